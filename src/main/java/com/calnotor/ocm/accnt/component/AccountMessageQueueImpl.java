/*
 * Works through the queued send-status rows for one enterprise. It reads them with a paged query
 * and posts each row's account, type and order numbers as a JSON body through RestClientUtils
 * under the name "wfj-coupon-service". When the reply's Code is "0000" it copies the row into the
 * log entity and deletes it; otherwise it writes the reply text into the row's memo. A run starts
 * from sendstatus, using the session's enterprise id, or from quartzproc, using enterprise 1
 * behind a static busy flag. Each storage method gets its own FMybatisTemplate and destroys it in
 * a finally block.
 */
package com.calnotor.ocm.accnt.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.accnt.entity.AccntSendStatusBean;
import com.calnotor.ocm.accnt.entity.AccntSendStatusLogBean;
import com.calnotor.ocm.accnt.intf.AccountMessageQueueService;
import com.calnotor.ocm.common.component.BasicComponent;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocm.smbus.comm.RestClientUtils;
import com.calnotor.ocm.common.util.StorageUtils;
import com.calnotor.omd.storage.FMybatisTemplate;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.Date;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class AccountMessageQueueImpl extends BasicComponent implements AccountMessageQueueService {
	/**
	 * Shared by every instance of the class; quartzproc holds it true for one run, so a call that
	 * arrives meanwhile returns at once.
	 */
	static  boolean isQuartzRun=false;
	/**
	 * Any exception from the send, the String cast or the parse becomes a reply with Code "9999"
	 * and the exception message, so the caller only has to inspect Code.
	 */
	private JSONObject restToSendStatus(String method,JSONObject param) throws Exception {
		JSONObject json;
		try {
			Object result=RestClientUtils.getRestUtils().sendRequest(method, param, new RestClientUtils.requestCallback() {
				@Override
				public Object onSend(String url, Client client, Object param) {
					WebResource webResource = client.resource(url);
					MultivaluedMap<String, String> queryParams=new MultivaluedMapImpl();
					// The map is empty, so no query parameters are added and the payload travels
					// only as the JSON body.
					webResource = webResource.queryParams(queryParams);
					return webResource.type("application/json").post(String.class, param.toString());
				}
			});

			json=JSON.parseObject((String) result);
		}
		catch(Exception ex) {
			json=new JSONObject();
			json.put("Code", "9999");
			json.put("Message", ex.getMessage());
		}
		return json;
	}
	
	/**
	 * Matches rows by ent_id and passes page_size "100" and page_no "1" to
	 * StorageUtils.buildQueryFormJson, so each call asks for the first page only. Rows that fail
	 * are not removed, so they are read again on later calls.
	 */
	public List<AccntSendStatusBean> getSendList(long entid) throws ServiceException{
		Criteria criteria=Criteria.where("ent_id").is(entid);
		Query query=new Query(criteria);
		JSONObject json=new JSONObject();
		json.put("page_size", "100");
		json.put("page_no", "1");
		query=StorageUtils.buildQueryFormJson(query, json, true);
		
		List<AccntSendStatusBean> list=null;
		FMybatisTemplate storage= null;
		try {
			storage=(FMybatisTemplate) getStorageOperations();

			list =storage.select(query,AccntSendStatusBean.class);
		}finally {
			if(storage!=null) {
				storage.destroy();
			}
		}
		return list;
	}	
	
	/**
	 * Copies the row into a log bean with senddate set to now, validates and inserts it, then
	 * deletes the queue row matched by ent_id and log_seq and returns the delete count. Because
	 * the insert comes first, a failed insert leaves the row queued.
	 */
	public int UpdateAndMove(long entid,AccntSendStatusBean src) throws Exception {
		Criteria criteria=Criteria.where("ent_id").is(entid).and("log_seq").is(src.getLog_seq());
		Query query=new Query(criteria);
		FMybatisTemplate storage=null;
		try {
			storage=(FMybatisTemplate) getStorageOperations();
			AccntSendStatusLogBean log=new AccntSendStatusLogBean();
			log.setEnt_id(src.getEnt_id());
			log.setLog_seq(src.getLog_seq());
			log.setSrc_channel_id(src.getSrc_channel_id());
			log.setSrc_accnt_no(src.getSrc_accnt_no());
			log.setSrc_order_no(src.getSrc_order_no());
			log.setSrc_type_id(src.getSrc_type_id());
			// The source value is a java.sql.Date, a subclass of java.util.Date, so it is assigned
			// as is.
			log.setLogdate(src.getLogdate());
			log.setSenddate(new Date());
			log.validateBean(); 
			storage.insert(log); 
			return storage.delete(query, AccntSendStatusBean.class);
		} catch(Exception e) {
			// The message is e.toString() when no storage handle was obtained or there is no
			// cause; otherwise it is the cause's text passed through decodeChartsetString.
			throw new Exception(storage == null || e.getCause() == null ? e.toString() : storage.decodeChartsetString(e.getCause().toString()));
		} finally {
			if(storage!=null) {
				storage.destroy();
			}
		}
	}
	
	/**
	 * Sets only memo, so the row stays queued for the next run; returns the update count.
	 */
	public int UpdateStatus(long entid,AccntSendStatusBean src,String msg) throws Exception {
		Criteria criteria=Criteria.where("ent_id").is(entid).and("log_seq").is(src.getLog_seq());
		Query query=new Query(criteria);
		FMybatisTemplate storage=null;
		try {
			storage=(FMybatisTemplate) getStorageOperations();
			Update upt=new Update();
			upt.set("memo", msg);
			return storage.update(query, upt, AccntSendStatusBean.class);
		} catch(Exception e) {
			throw new Exception(storage == null || e.getCause() == null ? e.toString() : storage.decodeChartsetString(e.getCause().toString()));
		} finally {
			if(storage!=null) {
				storage.destroy();
			}
		}
	}

	/**
	 * One param object is reused, but all three keys are overwritten for each row, so nothing
	 * carries over. A failure on one row is logged and the loop goes on to the next.
	 */
	public void processSendList(long entid)throws Exception{
    	JSONObject param =new JSONObject();
    	
    	List<AccntSendStatusBean> queue=this.getSendList(entid);
    	if(queue.size()<=0)return;    	
    	
    	for(int i=0;i<queue.size();i++) {
    		try {
	    	    String accnt_no=queue.get(i).getSrc_accnt_no();
	    	    String type_id=queue.get(i).getSrc_type_id();
	    	    String order_no=queue.get(i).getSrc_order_no();

	    	    param.put("accnt_no", accnt_no);
	    	    param.put("type_id", type_id);
	    	    param.put("order_no", order_no);
	    	    
	    	    JSONObject retjson= restToSendStatus("wfj-coupon-service",param);

	    		// Anything other than an exact "0000" counts as failure, a missing Code included.
	    		// For example, {"Code":"9999","Message":"timeout"} logs the row's log_seq and
	    		// writes that JSON text to memo.
	    		if("0000".equals(retjson.getString("Code"))==false) {
	    			getLogger().error(String.format("发送核销状态失败[%s]:%s", queue.get(i).getLog_seq(),retjson.toString()));
	    			this.UpdateStatus(entid, queue.get(i),retjson.toString());
	    		}
	    		else {
	    			this.UpdateAndMove(entid, queue.get(i));
	    		}    	    		
    		}
    		catch(Exception ex) {
    			getLogger().error(ex.getMessage(), ex);
    		}
    	}
	}
	
	/**
	 * Returns success with no body; per-row failures do not change the response, and only errors
	 * from reading the list propagate.
	 */
	@Override
	public ServiceResponse sendstatus(ServiceSession session, JSONObject jsonparam) throws Exception {
		processSendList(session.getEnt_id());
		return ServiceResponse.buildSuccess(null);
	}
	
    @Override
	public void quartzproc() {
		// skip when a previous run is still in progress
		if(isQuartzRun==true)return;
		try {
			isQuartzRun=true;

			try {
				// Always uses enterprise 1; errors are printed to standard error and swallowed, so
				// the scheduler sees a normal return.
				this.processSendList(1);
			}catch(Exception e) {
				e.printStackTrace();
			}

		}finally {
			isQuartzRun=false;
		}
	}
}
