/*
 * Serves coupon account requests: it pages through raw coupons, activates a coupon by its number,
 * and issues and activates one coupon of a requested type. It also runs the buy, return, reverse,
 * consume and deactivate operations through stored procedures. Activation moves a raw coupon's
 * status with conditional updates (N to Y, or N to U to Y), so only the caller whose update
 * matched the row goes on. That caller then writes a batch row, an archive row and a log row, and
 * passes the log sequence to a procedure. Several steps write defaults or selected keys back into
 * the caller's jsonparam, and later steps read them. Every storage handle is fetched for one call
 * and destroyed in a finally block.
 */
package com.calnotor.ocm.accnt.component;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.accnt.entity.AccountBatchBean;
import com.calnotor.ocm.accnt.entity.AccountCouponArcBean;
import com.calnotor.ocm.accnt.entity.AccountCouponBean;
import com.calnotor.ocm.accnt.entity.AccountLogBean;
import com.calnotor.ocm.accnt.intf.AccntReturnCode;
import com.calnotor.ocm.accnt.intf.AccountCouponService;
import com.calnotor.ocm.common.component.BasicComponent;
import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocm.common.util.PrecisionUtils;
import com.calnotor.ocm.smbus.comm.RestClientUtils;
import com.calnotor.ocp.common.util.SpringBeanFactory;
import com.calnotor.ocm.common.util.StorageUtils;
import com.calnotor.ocm.common.util.UniqueID;
import com.calnotor.omd.storage.FMybatisTemplate;
import com.calnotor.omd.storage.mybatis.HashMapCase;

import java.sql.CallableStatement;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Implements AccountCouponService on top of BasicComponent, which supplies getStorageOperations
 * and getLogger. The get, active and appactive entry points let a ServiceException from their
 * do-methods propagate. The buy, query-rule, reverse, consume and deactivate entry points catch
 * ServiceException and turn it into a logged failure response.
 */
public class AccountCouponImpl extends BasicComponent implements AccountCouponService{

	/**
	 * 查询
	 */
	@Override
	public ServiceResponse get(ServiceSession session, JSONObject jsonparam) throws Exception {
		// A null session or an empty param returns a failure response with code 10000 and does not
		// throw. The same two checks open active and appactive.
		if(session == null)
		{
			return ServiceResponse.buildFailure(session,"10000","{0} is NULL ","session") ;
		}
		if(StringUtils.isEmpty(jsonparam))
		{
			return ServiceResponse.buildFailure(session,"10000","{0} is NULL ","param");
		}

		// Queries run for the session's enterprise id. Any ServiceException from doGet, such as a
		// missing channel_id or an unknown accnt_no, reaches the caller as an exception, not as a
		// failure response.
		return ServiceResponse.buildSuccess(doGet(session.getEnt_id(),jsonparam));
		
	}

	/**
	 * 激活
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public ServiceResponse active(ServiceSession session, JSONObject jsonparam) throws Exception {
		if(session == null)
		{
			return ServiceResponse.buildFailure(session,"10000","{0} is NULL ","session") ;
		}
		if(StringUtils.isEmpty(jsonparam))
		{
			return ServiceResponse.buildFailure(session,"10000","{0} is NULL ","param");
		}

		// The session user id is passed on so that the log row written during binding records
		// which user performed the activation.
		return ServiceResponse.buildSuccess(doActive(session.getEnt_id(),session.getUser_id(),jsonparam));
	}

	/**
	 * 按种类发放并激活
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public ServiceResponse appactive(ServiceSession session, JSONObject jsonparam) throws Exception {
		if(session == null)
		{
			return ServiceResponse.buildFailure(session,"10000","{0} is NULL ","session") ;
		}
		if(StringUtils.isEmpty(jsonparam))
		{
			return ServiceResponse.buildFailure(session,"10000","{0} is NULL ","param");
		}

		// Runs inside the transaction opened by this method. The claim, the binding rows and the
		// deletion in doAppactive therefore commit or roll back together, with whatever else the
		// storage layer enlists.
		return ServiceResponse.buildSuccess(doAppactive(session.getEnt_id(),session.getUser_id(),jsonparam));

	}

	/**
	 * 查询
	 * @param entid
	 * @param jsonparam (channel_id,group_id,accnt_no,...)
	 * @return
	 * @throws ServiceException 
	 */
	public JSONObject doGet(long entid, JSONObject jsonparam) throws ServiceException {
		// Returns page_count, rows_count and cust_coupons. cust_coupons comes from the raw coupon
		// table, or from the batch table when the raw lookup by accnt_no finds nothing.
		if(jsonparam instanceof JSONObject)
		{
			if(StringUtils.isEmpty(jsonparam.get("channel_id")))
			{
				throw new ServiceException("10000","{0} is NULL ","channel_id") ;
			}
			if(StringUtils.isEmpty(jsonparam.get("page_size")))
			{
				jsonparam.put("page_size", "100");
			}
			if(StringUtils.isEmpty(jsonparam.get("page_no")))
			{
				jsonparam.put("page_no", "1");
			}
			// The key is removed from the caller's own jsonparam, so the object handed to the
			// query builders no longer carries channel_id.
			jsonparam.remove("channel_id");

			JSONObject retparam = new JSONObject();
			StringBuffer total = new StringBuffer();
			List<?> list = null;
			// The presence of a fields key, even an empty one, selects the map-returning query,
			// which projects only the requested columns.
			if(!jsonparam.containsKey("fields"))
			{
			   list = this.queryAccntCouponByGroupid(entid, total, jsonparam);
			}
			else
			{
			   list = this.queryAccntCouponByGroupidForMap(entid, total, jsonparam);
			}
			// The raw coupon row no longer exists after activation deletes it, so a known accnt_no
			// falls back to the batch table. In that case total already holds "0" and the fallback
			// appends one more digit. For example "0" becomes "01", which parses as 1, or "00",
			// which parses as 0.
			if(list.size()==0 && !StringUtils.isEmpty(jsonparam.get("accnt_no")))
			{
				list = this.queryAccntCouponByAccntNo(entid, total, jsonparam);
				
				if(list.size()==0)
				{
					// This is reached only when both the raw coupon table and the batch table have
					// no row for the given accnt_no.
					throw new ServiceException("10000","{0} Not Exists ","accnt_no") ;
				}
			}
			
			int pagesize = Integer.parseInt(jsonparam.get("page_size").toString());
			int rowscount = Integer.parseInt(total.toString());

			// Ceiling division: with 250 rows and page_size 100, (250+99)/100 gives 3 pages. With
			// 0 rows the result is 0 pages.
			retparam.put("page_count", (((rowscount+pagesize-1)/pagesize)));
			retparam.put("rows_count", rowscount);
			retparam.put("cust_coupons", list);

			return retparam;	
		}
		else
		{
			throw new ServiceException("10000","{0} is not JSONObject ","param in") ;
		}
		

	}

	/**
	 * 激活
	 * 1,检查当前的券是否存在且状态为未激活
	 * 2,修改券状态为已激活
	 * 3,如果当前券的用途为1-私有, 获取新批号和公共区的替代券号; 否则券号不变
	 * 4,插BATCH流水,归档流水,日志流水
	 * 5,用途不为1-私有时删除原始券
	 * @param entid
	 * @param jsonparam (channel_id,cid,accnt_no,batch_id,order_no,eff_date,exp_date)
	 * @return
	 * @throws Exception 
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public JSONObject doActive(long entid, long userid, JSONObject jsonparam) throws Exception  {
		// The formatter is used only to truncate the current time to midnight. Every act_before
		// comparison below therefore uses the start of today.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		if(jsonparam instanceof JSONObject)
		{
			if(StringUtils.isEmpty(jsonparam.get("channel_id")))
			{
				// accnt_no is the key that the select and both conditional updates match on.
				// batch_id is an optional extra filter read from the same jsonparam.
				throw new ServiceException("10000","{0} is NULL ","channel_id") ;
			}
			if(StringUtils.isEmpty(jsonparam.get("cid")))
			{
				// When cid is absent, a fixed default value is written back into jsonparam. The
				// batch, archive and log rows read cid from there through toString, so the key
				// must exist before binding.
				jsonparam.put("cid","0000000000000");
			}
			if(StringUtils.isEmpty(jsonparam.get("accnt_no")))
			{
				throw new ServiceException("10000","{0} is NULL ","accnt_no") ;
			}		
			
			//1,检查当前的券是否存在且状态为未激活
			Date now=null;
			// Formatting and then parsing with yyyy-MM-dd drops the time of day. For example 15:42
			// today becomes 00:00 today, so coupons whose act_before is today still qualify.
			try{
				//系统当前日期
				now = sd.parse(sd.format(new Date()));
			}catch(ParseException e){
				throw new ServiceException("10000","[{0}]： 解析出错",now);
			}
			// The select does not filter on status, so an expired or missing coupon and an already
			// used coupon produce different messages. Only the first row returned is examined.
			List<AccountCouponBean> coupons = this.queryAccountCoupon(entid, jsonparam,now);
			if(coupons.size() == 0)
			{
				throw new ServiceException("10000","劵号为：[{0}] 的劵已过期或者不存在  ",jsonparam.get("accnt_no"));
			}
			if(!"N".equals(coupons.get(0).getStatus()))
			{
				throw new ServiceException("10000","劵号为：[{0}] 的劵已被使用  ",jsonparam.get("accnt_no"));
			}
			AccountCouponBean coupon = coupons.get(0);

			//2,修改券状态为已激活
			int i = this.updateAccountCoupon(entid, jsonparam, "N","Y",now);
			// The update matches status N as well as the number. It therefore acts as a
			// compare-and-set: zero rows means the coupon was no longer N at update time, for
			// example because another request activated it after the select.
			if(i <= 0)
			{
				throw new ServiceException("10000","劵号为： [{0}] 的劵激活出错, 请重试！",jsonparam.get("accnt_no"));
			}

			// By default the coupon keeps its own batch id and number. The private-usage branch
			// below replaces both before the binding rows are written.
			String retBatchId = String.valueOf(coupon.getBatch_id());
			String retAccntNo =  coupon.getAccnt_no();
			// Only the in-memory bean is marked Y. The batch, archive and log builders copy status
			// from this bean, so they record the activated state.
			coupon.setStatus("Y");

			//3,如果当前券的用途为1-私有, 从公共区获取替代券号
			if("1".equals(coupon.getConpon_usage()))
			{
				//私有券恢复为未激活状态
				int y = this.updateAccountCoupon(entid, jsonparam, "Y","N",now);
				// For usage 1 the raw row is set back from Y to N, so the original stays
				// available. The customer receives a new batch id from the database function and a
				// substitute number returned by the public-number procedure for the original
				// number.
				if(y <= 0)
				{
					throw new ServiceException("10000","劵号为： [{0}] 的劵激活出错 ",jsonparam.get("accnt_no"));
				}
				
				//获取批号batchid
				retBatchId = getFetchBatchid();
				//私有用途(替代券号)
				retAccntNo = getPubAccntno(coupon.getAccnt_no());
			}

			//4,插batch, arc以及日志流水
			bindAccntNoForCid(entid,userid,jsonparam,retAccntNo,retBatchId,coupon);
			//5,删除原始券
			if(!"1".equals(coupon.getConpon_usage()))
			{
				// For any usage other than 1, the raw coupon is deleted after binding. Here
				// retAccntNo and retBatchId still equal the coupon's own values, so exactly the
				// activated row is matched.
				removeAccountCoupon(entid, retAccntNo, retBatchId);
			}

			// The returned accnt_no is the original number, or the substitute for private usage,
			// and matches the number written to the batch row.
			JSONObject ret = new JSONObject();
			//返回原始券或者替代券
			ret.put("accnt_no",retAccntNo);

			return ret;	
		}
		else
		{
			throw new ServiceException("10000","{0} is not JSONObject ","param in") ;
		}

	}

	/**
	 * 按种类发放并激活
	 * 1,若传入cid则校验会员
	 * 2,若传入trans_seq则检查是否重复交易
	 * 3,按种类取一张状态为N的券, 用途须为2-公有或3-混合, 状态改为U
	 * 4,插BATCH流水,归档流水,日志流水, 状态改为Y
	 * 5,删除原始券
	 * @param entid
	 * @param jsonparam (channel_id,type_id,cid,trans_seq,order_no,eff_date,exp_date)
	 * @return
	 * @throws Exception 
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public JSONObject doAppactive(long entid, long userid, JSONObject jsonparam) throws Exception  {
		// Issues the first unexpired status-N coupon of type_id. If trans_seq is given, a row in
		// ACCNT_ACTIVETRANS keyed by channel and sequence makes a repeated request return the
		// coupon already issued instead of a second one.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		if(jsonparam instanceof JSONObject)
		{
			//检查是否传入了渠道
			if(StringUtils.isEmpty(jsonparam.get("channel_id")))
			{
				// Failures in this method use AccntReturnCode.AppActive codes, so callers can tell
				// parameter errors, member errors, duplicates, sold-out and busy states apart.
				// Date parsing is the only step that still uses 10000.
				throw new ServiceException(AccntReturnCode.AppActive.PARAM_ERROR,"{0} is NULL ","channel_id") ;
			}
			//检查是否传入了种类,用来查找状态为N的券
			if(StringUtils.isEmpty(jsonparam.get("type_id")))
			{
				throw new ServiceException(AccntReturnCode.AppActive.PARAM_ERROR,"{0} is NULL ","type_id") ;
			}
			//检查传进来的CID,若不传则为0000000000000, 传了就必须是ocm的会员
			if(StringUtils.isEmpty(jsonparam.get("cid")))
			{
				jsonparam.put("cid","0000000000000");
			}
			// Only a cid different from the default is checked. It is checked by a REST request
			// that looks the id up as type C and asks only for the cid field.
			if(!"0000000000000".equals(jsonparam.get("cid"))) {
				
				JSONObject auth_json = new JSONObject();
				auth_json.put("channel_id",jsonparam.get("channel_id"));
				auth_json.put("id_type","C"); 
				auth_json.put("id_keyword",jsonparam.get("cid")); 
				auth_json.put("fields","cid"); 
				
				ServiceResponse response = null;
				try {
					response = RestClientUtils.getRestUtils().sendRequest("ocm.info.main.auth", auth_json.toJSONString());
				} catch(Exception e1) {
					// A transport or client failure becomes CUST_ERROR carrying the exception
					// message. A reply whose return code is not "0" becomes CUST_ERROR carrying
					// the reply data text.
					throw new ServiceException(AccntReturnCode.AppActive.CUST_ERROR,e1.getMessage());
				}
		
				if(!"0".equals(response.getReturncode())) {
					throw new ServiceException(AccntReturnCode.AppActive.CUST_ERROR,response.getData().toString());
				}
				
			}
			// Truncated to midnight as in doActive. The same value is used for the select and for
			// every status update that follows.
			Date now=null;
			try{
				//系统当前日期
				now = sd.parse(sd.format(new Date()));
			}catch(ParseException e){
				throw new ServiceException("10000","[{0}]： 解析出错",now);
			}
			//如果传入了trans_seq,那先检查下是否重复交易
			if(!StringUtils.isEmpty(jsonparam.get("trans_seq")))
			{
				//渠道=流水号
				String ls_pkey =String.format("%s=%s", jsonparam.get("channel_id"),jsonparam.get("trans_seq")).replace("'", "''");
				// The key has the form channel=sequence: channel c1 and trans_seq 42 give c1=42.
				// Single quotes are doubled because the key is written directly into SQL text.
				FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
				try {
				    SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
				    // The insert is the claim on this channel and sequence. A unique-key violation
				    // (ORA-00001) means an earlier request already inserted the same key.
				    String insert_sql = String.format("Insert Into ACCNT_ACTIVETRANS VALUES('%s','%s',sysdate,null)",ls_pkey,jsonparam.toString().replace("'", "''"));
			        sqlsession.selectOne("mybatis.sql.insert",insert_sql);
				} catch(Exception e){
					//流水已存在(ORA-00001)
					if(e.getCause().toString().contains("ORA-00001"))
					{
						//查询这个流水已对应的券号
						try {
						    SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
						    String sel_sql = String.format("Select Accnt_NO From ACCNT_ACTIVETRANS Where Trans_SEQ = '%s'",ls_pkey);
						    Map<String,Object> map = sqlsession.selectOne("mybatis.sql.select",sel_sql);
						    if(map.containsKey("accnt_no"))
						    {
						        JSONObject ret = new JSONObject();
						        ret.put("accnt_no",map.get("accnt_no").toString());
						        return ret;
						    }
						    else
						    {
						    	// A row without accnt_no means the earlier request with this key
						    	// has not recorded a coupon. The repeat is then rejected as
						    	// DUP_TRANS.
						    	throw new ServiceException(AccntReturnCode.AppActive.DUP_TRANS,"[{0}]： 重复提交",jsonparam.get("trans_seq"));
						    }
						}catch (ServiceException Ex){
							// The rethrow keeps the original error code and message.
							throw new ServiceException(Ex.getErrorCode(),Ex.getMessage());
						}
					}
					else
					{
						// Any database error other than the duplicate key is rethrown as a plain
						// Exception holding the cause text.
						throw new Exception(e.getCause().toString());
					}
				} finally {
				    // This finally block also runs on the early duplicate return, so the handle is
				    // released on every path.
				    if(storage != null) {
				        storage.destroy();
				    }
				}		
			}

			//根据种类查到一张状态为N的券
			int i ;
			try {

				// The query is limited to one row, so at most one candidate comes back. An empty
				// list means no unexpired coupon of this type is still in status N.
				List<AccountCouponBean> coupons = this.queryAccountCouponByUsage(entid,now, jsonparam.get("type_id"));
				if(coupons.size() == 0)
				{
					throw new ServiceException(AccntReturnCode.AppActive.NO_COUPON,"优惠劵已发放完！ ");
				}
				AccountCouponBean coupon = coupons.get(0);
				// The chosen coupon's batch_id and accnt_no are written into jsonparam. Every
				// later updateAccountCoupon call filters on them, so the status changes touch only
				// this coupon.
				jsonparam.put("batch_id", coupon.getBatch_id());
				jsonparam.put("accnt_no", coupon.getAccnt_no());

				String retBatchId = String.valueOf(coupon.getBatch_id());
				String retAccntNo =  coupon.getAccnt_no();
				// The bean is set to Y before binding, so the batch, archive and log rows show the
				// final state even though the raw row is still U at that moment.
				coupon.setStatus("Y");

				//用途为1的券不在此处发放
				if("1".equals(coupon.getConpon_usage()))
				{
					// Usage 1 coupons are not issued by type. The coupon found is left at status N
					// because the claim below has not run yet.
					throw new ServiceException(AccntReturnCode.AppActive.PARAM_ERROR,"目前只处理私有劵发放,请查询此劵种：{0}是否包含公有劵！ ",jsonparam.get("type_id"));
				}
				//用途为2公有或3混合时继续处理
				if("2".equals(coupon.getConpon_usage()) || "3".equals(coupon.getConpon_usage()))
				{
					//将当前状态修改为U(这样别的进程就查不到了)
					i = this.updateAccountCoupon(entid, jsonparam, "N","U",now);
					// The N to U update claims the coupon. If another request moved it out of N
					// between the select and this update, zero rows change and the caller is told
					// to retry.
					if(i <= 0)
					{
						throw new ServiceException(AccntReturnCode.AppActive.SERVICE_BUSY,"服务忙,请重试！ ");
					}
				}
				else
				{
					// Any usage other than 1, 2 or 3 stops here, before anything is written.
					throw new ServiceException(AccntReturnCode.AppActive.PARAM_ERROR,"劵号为：{0} 劵种不被识别,请查看！ ",coupon.getAccnt_no());
				}
				//插batch, arc以及日志流水
				bindAccntNoForCid(entid,userid,jsonparam,retAccntNo,retBatchId,coupon);
				//绑定会员后将状态从U改为Y
				updateAccountCoupon(entid, jsonparam, "U","Y",now);										
				//删除原始券
				removeAccountCoupon(entid, retAccntNo, retBatchId);

				// After U to Y and the deletion, the raw coupon is gone. The number returned is
				// the coupon's own, since no substitute is fetched on this path.
				JSONObject ret = new JSONObject();
				ret.put("accnt_no",retAccntNo);

				if(!StringUtils.isEmpty(jsonparam.get("trans_seq")))
				{
					//记录流水对应的券号
					String ls_pkey =String.format("%s=%s", jsonparam.get("channel_id"),jsonparam.get("trans_seq")).replace("'", "''");
					FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
					try {
					    SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
					    // Both values come from the coupon row and the channel/sequence key built
					    // above.
					    String update_sql = String.format("UPDATE ACCNT_ACTIVETRANS Set Accnt_No = '%s' Where TRANS_SEQ = '%s'",retAccntNo,ls_pkey);
				        sqlsession.selectOne("mybatis.sql.update",update_sql);
					} catch(Exception e){
						throw new Exception(e.getCause().toString());
					} finally {
					    if(storage != null) {
					        storage.destroy();
					    }
					}
				}
				return ret;
			}
			catch(ServiceException ex)
			{
				// Code and message are saved first, because the cleanup below may itself throw and
				// replace the exception.
				String excode = ex.getErrorCode();
				String exinfo = ex.getMessage();
				// Only ServiceException reaches this cleanup. Other exception types leave the try
				// without deleting the trans row.
				if(!StringUtils.isEmpty(jsonparam.get("trans_seq")))
				{
					//删除流水记录
					String ls_pkey =String.format("%s=%s", jsonparam.get("channel_id"),jsonparam.get("trans_seq")).replace("'", "''");
					FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
					try {
					    SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
					    String delete_sql = String.format("Delete FROM ACCNT_ACTIVETRANS Where TRANS_SEQ = '%s'",ls_pkey);
				        sqlsession.selectOne("mybatis.sql.delete",delete_sql);
					} catch(Exception e){
						throw new Exception(e.getCause().toString());
					} finally {
					    if(storage != null) {
					        storage.destroy();
					    }
					}
				}
				// The rethrow keeps the original code and message, so the caller sees the failure
				// that triggered the cleanup.
				throw new ServiceException(excode,exinfo);
			}
			
		}
		else
		{
			throw new ServiceException(AccntReturnCode.AppActive.PARAM_ERROR,"{0} is not JSONObject ","param in") ;
		}

	}

	//会员绑定
	private void bindAccntNoForCid(long entid,long userid, JSONObject jsonparam,String retAccntNo,String retBatchId,AccountCouponBean coupon) throws Exception {
		//插BATCH流水
		insertAccountBatch(entid, jsonparam, retAccntNo, retBatchId, coupon);
		//归档流水
		insertAccountCouponArc(entid, jsonparam, retAccntNo, retBatchId, coupon);
		//日志流水
		AccountLogBean log = insertAccountLog(entid, userid, jsonparam, retAccntNo, retBatchId, coupon);
		
		//执行日志处理存储过程
		FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
		// The batch, archive and log rows are inserted first, in that order. The procedure call
		// then receives the enterprise id and the sequence of the log row just inserted. The
		// caller's transaction surrounds all four steps.
		try {
			SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
			Map<String, Object> map = new HashMap<String,  Object> ();
			map.put("p_Entid", entid);
			map.put("p_Logseq", log.getLog_seq());
			sqlsession.selectOne("mybatis.sql.CALL_POSHANLELOG",map);
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	//插会员绑定信息
	private void insertAccountBatch(long entid, JSONObject jsonparam,String retAccntNo,String retBatchId, AccountCouponBean coupon) throws Exception
	{
		// Builds the customer's batch row from the coupon and the request. Its balance starts
		// equal to face_value. getevtid keeps the coupon's original number, which differs from
		// accnt_no when a substitute was issued.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		AccountBatchBean batch = new AccountBatchBean();
		batch.setEnt_id(entid); 
		// jsonparam must already contain cid. Both activation paths set a default value when it is
		// missing.
		batch.setCid(jsonparam.get("cid").toString());
		batch.setBatch_id(Long.valueOf(retBatchId));
		batch.setType_id(coupon.getType_id());
		batch.setGroup_id(coupon.getGroup_id());
		batch.setMedia(coupon.getMedia());
		batch.setAccnt_no(retAccntNo);
		batch.setFace_value(coupon.getFace_value());
		batch.setBalance(coupon.getFace_value());
		batch.setExpire_mode(coupon.getExpire_mode());
		batch.setStatus(coupon.getStatus());
		batch.setEvt_id(coupon.getEvt_id());
		batch.setEvt_scd(coupon.getEvt_scd());
		batch.setUse_scope(coupon.getUse_scope());
		batch.setTrans_id(coupon.getTrans_id());
		batch.setSrc_channel(coupon.getSrc_channel());
		batch.setSrc_corp(coupon.getSrc_corp());
		batch.setSrc_buid(coupon.getSrc_buid());
		batch.setGetevtid(coupon.getAccnt_no());
		batch.setCash_cost(coupon.getCash_cost());
		
		if(!StringUtils.isEmpty(jsonparam.get("order_no")))
		{
		    batch.setSrc_orderno(jsonparam.get("order_no").toString());
		}
		//插入渠道(客户端渠道)
		batch.setSrc_channel(jsonparam.get("channel_id").toString());
		Date eff_date = null;
		Date exp_date = null;
		boolean flag = false;
		// The request's dates are used only when both eff_date and exp_date are present, non-empty
		// and parse as yyyy-MM-dd. A failed parse falls back to the coupon's dates without an
		// error.
		if(null != jsonparam.get("eff_date") && !"".equals(jsonparam.get("eff_date").toString()) &&
				null != jsonparam.get("exp_date") && !"".equals(jsonparam.get("exp_date").toString())
				){
			try {
				eff_date = sd.parse(jsonparam.get("eff_date").toString());
				exp_date = sd.parse(jsonparam.get("exp_date").toString());
				flag = true;
			} catch (ParseException e) {
				flag = false;
			}
		}else{
			flag = false;
		}
		
		
		//1固定 2 动态
		if("1".equals(coupon.getDate_mode())){
			
			if(flag){
				batch.setEff_date(eff_date);
				batch.setExp_date(exp_date);
			}else{
				if(StringUtils.isEmpty(coupon.getEff_date()) || StringUtils.isEmpty(coupon.getExp_date()))
				{
					throw new ServiceException("10000","生效日期或者失效日期为空,请检查！");
				}
				batch.setEff_date(coupon.getEff_date());
				batch.setExp_date(coupon.getExp_date());
			}	
		}else if("2".equals(coupon.getDate_mode())){
			
			// Date mode 2 is relative to today: eff_date is today at midnight and exp_date is
			// today plus eff_days. Date.setDate rolls past the month end, so day 25 plus 10 days
			// lands on the 4th or 5th of the next month.
			Date eff_now = new Date();
			Date exp_now = new Date();
			batch.setEff_date(sd.parse(sd.format(eff_now)));
			exp_now.setDate(exp_now.getDate()+coupon.getEff_days());
			batch.setExp_date(sd.parse(sd.format(exp_now)));
		}
		else
		{
			throw new ServiceException("10000","date_mode [{0}] don't be included",coupon.getDate_mode());
		}
		
		// The chosen dates are copied back onto the coupon bean. The archive and log rows, written
		// after this method, read their dates from the bean, so all three rows agree.
		coupon.setEff_date(batch.getEff_date());
		coupon.setExp_date(batch.getExp_date());
		// validateBean runs before the insert, so a bean rejected by its own checks is never
		// written.
		batch.validateBean();
		insertAccountBatchBean(batch);
	}

	//插会员绑定信息归档
	private void insertAccountCouponArc(long entid, JSONObject jsonparam,String retAccntNo,String retBatchId, AccountCouponBean coupon) throws Exception
	{
		// The archive row copies the coupon's type, dates and sources under the returned batch id
		// and number, and records the request cid and the current time as the archive moment.
		AccountCouponArcBean couponarc = new AccountCouponArcBean();
		couponarc.setEnt_id(entid);
		couponarc.setBatch_id(Long.valueOf(retBatchId));
		couponarc.setType_id(coupon.getType_id());
		couponarc.setGroup_id(coupon.getGroup_id());
		couponarc.setMedia(coupon.getMedia());
		couponarc.setAccnt_no(retAccntNo);
		couponarc.setFace_value(coupon.getFace_value());
		couponarc.setDate_mode(coupon.getDate_mode());
		couponarc.setEff_days(coupon.getEff_days());
		couponarc.setEff_date(coupon.getEff_date());
		couponarc.setExp_date(coupon.getExp_date());
		couponarc.setExpire_mode(coupon.getExpire_mode());
		couponarc.setAct_before(coupon.getAct_before());
		couponarc.setStatus(coupon.getStatus());
		couponarc.setEvt_id(coupon.getEvt_id());
		couponarc.setEvt_scd(coupon.getEvt_scd());
		couponarc.setUse_scope(coupon.getUse_scope());
		couponarc.setTrans_id(coupon.getTrans_id());
		couponarc.setSrc_channel(coupon.getSrc_channel());
		couponarc.setSrc_corp(coupon.getSrc_corp());
		couponarc.setSrc_buid(coupon.getSrc_buid());
		couponarc.setArc_date(new Date());
		couponarc.setArc_cid(jsonparam.get("cid").toString());
		couponarc.setCash_cost(coupon.getCash_cost());

		// Date fields here come from the coupon bean as updated by insertAccountBatch. Calling
		// this first would archive the coupon's stored dates instead.
		couponarc.validateBean();
		insertAccountCouponArc(couponarc);

	}

	/**
	 * Writes one log row for the activation and returns it, because bindAccntNoForCid needs its
	 * log_seq for the procedure call.
	 */
	private AccountLogBean insertAccountLog(long entid, long userid, JSONObject jsonparam,String retAccntNo,String retBatchId, AccountCouponBean coupon) throws Exception
	{
		// One unique id is requested. A null list or an id of 0 is treated as a generation failure
		// and nothing is inserted.
		List<Long> llid = UniqueID.getUniqueIDArray(1);
		if(null != llid && 0!=llid.get(0).longValue())
		{
			AccountLogBean log = new AccountLogBean();
			log.setLog_seq(llid.get(0).longValue());
			log.setEnt_id(entid);
			log.setBatch_id(Long.valueOf(retBatchId));
			log.setType_id(coupon.getType_id());
			log.setGroup_id(coupon.getGroup_id());	
			log.setCid(jsonparam.get("cid").toString());
			log.setMedia(coupon.getMedia());
			log.setAccnt_no(retAccntNo);
			log.setFace_value(coupon.getFace_value());
			log.setEff_date(coupon.getEff_date());
			log.setExp_date(coupon.getExp_date());
			log.setExpire_mode(coupon.getExpire_mode());

			//流水用户
			log.setUser_id(userid + "");
			// occur_date and logdate are both set to the current time at the moment the row is
			// built.
			log.setOccur_date(new Date());
			log.setStatus(coupon.getStatus());
			log.setEvt_id(coupon.getEvt_id());
			log.setEvt_scd(coupon.getEvt_scd());
			log.setUse_scope(coupon.getUse_scope());
			log.setTrans_id(coupon.getTrans_id());
			log.setSrc_channel(coupon.getSrc_channel());
			log.setSrc_corp(coupon.getSrc_corp());
			log.setSrc_buid(coupon.getSrc_buid());
			// src_accntno keeps the coupon's own number. accnt_no holds the returned number, which
			// differs from it when a substitute was issued.
			log.setSrc_accntno(coupon.getAccnt_no());

			//绑定券的激活流水
			log.setSummary("1610");
			log.setOccur_op("16");//激活
			// amount and balance are both set to face_value, so the log shows the full value
			// moving in at activation.
			log.setAmount(coupon.getFace_value());
			log.setBalance(coupon.getFace_value());

			log.setLogdate(new Date());
			log.validateBean();
			insertAccountLog(log);
			return log;
		}
		else
		{
			throw new ServiceException("10000", "createAccountLogBean {0} generate err", "UniqueID");
		}
	}

	/**
	 * 按条件查询原始券
	 * @param entid
	 * @param total
	 * @param json
	 * @return
	 * @throws ServiceException 
	 */
	public List<AccountCouponBean> queryAccntCouponByGroupid(long entid, StringBuffer total, JSONObject json) throws ServiceException
	{
		// Each non-empty key in json adds one equality filter on the raw coupon table. The date
		// keys instead add a range, and act_before an exact date.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		Criteria criteria = Criteria.where("ent_id").is(entid);

		if(!StringUtils.isEmpty(json.getString("group_id"))){
			criteria.and("group_id").is(json.getString("group_id"));
		}
		if(!StringUtils.isEmpty(json.getString("type_id"))){
			criteria.and("type_id").is(json.getString("type_id"));
		}
		if(!StringUtils.isEmpty(json.get("batch_id"))){
			criteria.and("batch_id").is(json.getLong("batch_id"));
		}
		if(!StringUtils.isEmpty(json.getString("media"))){
			criteria.and("media").is(json.getString("media"));
		}
		if(!StringUtils.isEmpty(json.get("accnt_no"))){
			criteria.and("accnt_no").is(json.get("accnt_no").toString());
		}
		if(!StringUtils.isEmpty(json.getString("face_value"))){
			criteria.and("face_value").is(json.getDouble("face_value"));
		}
		if(!StringUtils.isEmpty(json.getString("date_mode"))){
			criteria.and("date_mode").is(json.getString("date_mode"));
		}

		if(!StringUtils.isEmpty(json.get("eff_days"))){
			criteria.and("eff_days").is(json.getLong("eff_days"));
		}
		if(!StringUtils.isEmpty(json.getString("expire_mode"))){
			criteria.and("expire_mode").is(json.getString("expire_mode"));
		}
		if(!StringUtils.isEmpty(json.getString("coupon_usage"))){
			// The request key coupon_usage maps to the stored column conpon_usage. The request
			// must use the first spelling.
			criteria.and("conpon_usage").is(json.getString("coupon_usage"));
		}	
		if(!StringUtils.isEmpty(json.getString("status"))){
			criteria.and("status").is(json.getString("status"));
		}
		if(!StringUtils.isEmpty(json.get("evt_scd"))){
			criteria.and("evt_scd").is(json.getLong("evt_scd"));
		}			
		if(!StringUtils.isEmpty(json.get("evt_id"))){
			criteria.and("evt_id").is(json.getLong("evt_id"));
		}			
		if(!StringUtils.isEmpty(json.getString("use_scope"))){
			criteria.and("use_scope").is(json.getString("use_scope"));
		}
		if(!StringUtils.isEmpty(json.getString("trans_id"))){
			criteria.and("trans_id").is(json.getString("trans_id"));
		}
		if(!StringUtils.isEmpty(json.getString("src_channel"))){
			criteria.and("src_channel").is(json.getString("src_channel"));
		}
		if(!StringUtils.isEmpty(json.getString("src_corp"))){
			criteria.and("src_corp").is(json.getString("src_corp"));
		}
		if(!StringUtils.isEmpty(json.getString("src_buid"))){
			criteria.and("src_buid").is(json.getString("src_buid"));
		}
		if(!StringUtils.isEmpty(json.get("eff_date"))){
			Date eff_date=null;
			try{
				eff_date = sd.parse(json.getString("eff_date"));
			}catch(ParseException e){
				throw new ServiceException("10000","{0} 格式错误 ","eff_date");
			}
			// eff_date and exp_date together select coupons whose validity lies inside the
			// requested window: starting on or after eff_date and ending on or before exp_date.
			criteria.and("eff_date").gte(eff_date);
		}
		if(!StringUtils.isEmpty(json.get("exp_date"))){
			Date exp_date = null;
			try{
				exp_date = sd.parse(json.getString("exp_date"));
			}catch(ParseException e){
				throw new ServiceException("10000","{0} 格式错误 ","exp_date");
			}
			criteria.and("exp_date").lte(exp_date);
		}
		if(!StringUtils.isEmpty(json.get("act_before"))){
			Date act_before = null;
			try{
				act_before = sd.parse(json.getString("act_before"));
			}catch(ParseException e){
				throw new ServiceException("10000","{0} 格式错误 ","act_before");
			}
			// act_before matches an exact date, parsed at midnight.
			criteria.and("act_before").is(act_before);
		}
		
		Query query = new Query(criteria);
		// StorageUtils then applies further query settings taken from the same json. In doGet that
		// json carries page_size and page_no.
		query = StorageUtils.buildQueryFormJson(query,json,true);

		List<AccountCouponBean> list = null;	
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();						
			list = storage.select(query, AccountCouponBean.class);
			// The buffer is cleared before the count is appended, so it holds only this query's
			// count as text.
			if(total != null) {
				total.delete(0,total.length());
				total.append(storage.count(query, AccountCouponBean.class));
			}
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
			
		return list;
	}

	/**
	 * 按条件查询原始券, 只返回fields中的字段
	 * @param entid
	 * @param total
	 * @param json
	 * @return
	 * @throws ServiceException 
	 */
	public List<Map<String,Object>> queryAccntCouponByGroupidForMap(long entid, StringBuffer total, JSONObject json) throws ServiceException
	{
		// Builds the same criteria as queryAccntCouponByGroupid but returns rows as maps. Only the
		// requested fields are selected, from the table named on AccountCouponBean.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		Criteria criteria = Criteria.where("ent_id").is(entid);

		if(!StringUtils.isEmpty(json.getString("group_id"))){
			criteria.and("group_id").is(json.getString("group_id"));
		}
		if(!StringUtils.isEmpty(json.getString("type_id"))){
			criteria.and("type_id").is(json.getString("type_id"));
		}
		if(!StringUtils.isEmpty(json.get("batch_id"))){
			criteria.and("batch_id").is(json.getLong("batch_id"));
		}
		if(!StringUtils.isEmpty(json.getString("media"))){
			criteria.and("media").is(json.getString("media"));
		}
		if(!StringUtils.isEmpty(json.get("accnt_no"))){
			criteria.and("accnt_no").is(json.get("accnt_no").toString());
		}
		if(!StringUtils.isEmpty(json.getString("face_value"))){
			criteria.and("face_value").is(json.getDouble("face_value"));
		}
		if(!StringUtils.isEmpty(json.getString("date_mode"))){
			criteria.and("date_mode").is(json.getString("date_mode"));
		}

		if(!StringUtils.isEmpty(json.get("eff_days"))){
			criteria.and("eff_days").is(json.getLong("eff_days"));
		}
		if(!StringUtils.isEmpty(json.getString("expire_mode"))){
			criteria.and("expire_mode").is(json.getString("expire_mode"));
		}
		if(!StringUtils.isEmpty(json.getString("coupon_usage"))){
			criteria.and("conpon_usage").is(json.getString("coupon_usage"));
		}	
		if(!StringUtils.isEmpty(json.getString("status"))){
			criteria.and("status").is(json.getString("status"));
		}
		if(!StringUtils.isEmpty(json.get("evt_scd"))){
			criteria.and("evt_scd").is(json.getLong("evt_scd"));
		}			
		if(!StringUtils.isEmpty(json.get("evt_id"))){
			criteria.and("evt_id").is(json.getLong("evt_id"));
		}			
		if(!StringUtils.isEmpty(json.getString("use_scope"))){
			criteria.and("use_scope").is(json.getString("use_scope"));
		}
		if(!StringUtils.isEmpty(json.getString("trans_id"))){
			criteria.and("trans_id").is(json.getString("trans_id"));
		}
		if(!StringUtils.isEmpty(json.getString("src_channel"))){
			criteria.and("src_channel").is(json.getString("src_channel"));
		}
		if(!StringUtils.isEmpty(json.getString("src_corp"))){
			criteria.and("src_corp").is(json.getString("src_corp"));
		}
		if(!StringUtils.isEmpty(json.getString("src_buid"))){
			criteria.and("src_buid").is(json.getString("src_buid"));
		}
		if(!StringUtils.isEmpty(json.get("eff_date"))){
			Date eff_date=null;
			try{
				eff_date = sd.parse(json.getString("eff_date"));
			}catch(ParseException e){
				throw new ServiceException("10000","{0} 格式错误 ","eff_date");
			}
			criteria.and("eff_date").gte(eff_date);
		}
		if(!StringUtils.isEmpty(json.get("exp_date"))){
			Date exp_date = null;
			try{
				exp_date = sd.parse(json.getString("exp_date"));
			}catch(ParseException e){
				throw new ServiceException("10000","{0} 格式错误 ","exp_date");
			}
			criteria.and("exp_date").lte(exp_date);
		}
		if(!StringUtils.isEmpty(json.get("act_before"))){
			Date act_before = null;
			try{
				act_before = sd.parse(json.getString("act_before"));
			}catch(ParseException e){
				throw new ServiceException("10000","{0} 格式错误 ","act_before");
			}
			criteria.and("act_before").is(act_before);
		}
		
		// Requested field names that are not declared on AccountCouponBean are dropped before the
		// query is built. For example accnt_no,foo,status becomes accnt_no,status and is written
		// back into json.
		if(!StringUtils.isEmpty(json.get("fields"))){
			String fields = json.get("fields").toString();
			fields = filterField(fields,AccountCouponBean.class);
			json.put("fields", fields);
		}
		
		Query query = new Query(criteria);
		query = StorageUtils.buildQueryFormJson(query,json,true);

		List<Map<String, Object>> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			// The select targets the annotated table name, so each row comes back as a map rather
			// than a bean.
			list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(AccountCouponBean.class));
			if(total != null) {
				total.delete(0,total.length());
				// The count uses the same query as the select, so total matches the row count
				// before paging settings apply to the select.
				total.append(storage.count(query, AccountCouponBean.class));
			}
			return list;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * 根据批号查询已激活的优惠劵
	 * @param entid
	 * @param json (batch_id,accnt_no)
	 * @param now
	 * @return
	 * @throws ServiceException 
	 */
	public AccountCouponBean queryCouponByBatchid(long entid, JSONObject json, Date now) throws ServiceException
	{		
		// Finds a single activated coupon (status Y) whose act_before is on or after now. batch_id
		// and accnt_no narrow the match only when present.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("status").is("Y") ;

		criteria.and("act_before").gte(now);
		if(!StringUtils.isEmpty(json.get("batch_id"))){
			criteria.and("batch_id").is(json.get("batch_id"));
		}
		if(!StringUtils.isEmpty(json.get("accnt_no"))){
			criteria.and("accnt_no").is(json.get("accnt_no"));
		}
		
		Query query = new Query(criteria);		
		AccountCouponBean bean = null;	
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			bean = storage.selectOne(query, AccountCouponBean.class);
			return bean;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}						
	}

	/**
	 * 根据cid和accnt_no 查询批次优惠卷信息
	 * @param entid
	 * @param json (cid,accnt_no)
	 * @return
	 * @throws ServiceException 
	 */
	public List<AccountBatchBean> queryAccntBatchByCidAndAccntno(long entid,JSONObject json) throws ServiceException{
		// Both cid and accnt_no are always added as filters, even when missing from json.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("cid").is(json.getString("cid"));
		criteria.and("accnt_no").is(json.get("accnt_no"));
		Query query = new Query(criteria);
		List<AccountBatchBean>  beans = null;	
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();						
			beans = storage.select(query, AccountBatchBean.class);

			return beans;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * 根据accnt_no查询未激活的原始优惠劵
	 * @param entid
	 * @param accnt_no
	 * @return
	 * @throws ServiceException 
	 */
	public AccountCouponBean queryCouponByAccntno(long entid,String accnt_no) throws ServiceException
	{		
		// Unlike the other queries, act_before is compared with the current time including the
		// time of day, not with midnight. A coupon whose act_before is today at midnight therefore
		// no longer matches once the day has begun.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("accnt_no").is(accnt_no).and("status").is("N");
		criteria.and("act_before").gte(new Date());
		Query query = new Query(criteria);
		AccountCouponBean bean = null;	

		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			bean = storage.selectOne(query, AccountCouponBean.class);
			return bean;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}						
	}

	/**
	 * 根据accnt_no查询优惠劵(arc)
	 * @param entid
	 * @param accnt_no
	 * @return
	 * @throws ServiceException
	 */
	public AccountCouponArcBean queryCouponArcByAccntno(long entid,String accnt_no) throws ServiceException
	{		
		// Archive lookup by number alone, without status or date filters.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("accnt_no").is(accnt_no);
		Query query = new Query(criteria);
		AccountCouponArcBean bean = null;	

		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			bean = storage.selectOne(query, AccountCouponArcBean.class);
			return bean;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}						
	}

	/**
	 * 根据accnt_no查询单个批次优惠卷信息(BATCH流水)
	 * @param entid
	 * @param json (accnt_no)
	 * @return
	 * @throws ServiceException
	 */
	public AccountBatchBean queryAccntBatchByAccntno(long entid,JSONObject json) throws ServiceException{
		// Returns one batch row for the number, or null when none exists.
		// queryAccntCouponByAccntNo relies on that null.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("accnt_no").is(json.get("accnt_no"));
		Query query = new Query(criteria);
		AccountBatchBean beans = null;	
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();						
			beans = storage.selectOne(query, AccountBatchBean.class);

			return beans;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * 根据accnt_no从BATCH流水查询优惠劵信息
	 * @param entid
	 * @param total
	 * @param json (accnt_no)
	 * @return
	 * @throws ServiceException 
	 */
	public List<AccountCouponBean> queryAccntCouponByAccntNo(long entid, StringBuffer total, JSONObject json) throws ServiceException
	{
		// Rebuilds a coupon view from the customer's batch row for a number no longer in the raw
		// table. It appends exactly one digit to total: 0 when no batch row exists, 1 otherwise.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		List<AccountCouponBean> list = new ArrayList<AccountCouponBean>();
		AccountBatchBean batch = this.queryAccntBatchByAccntno(entid, json);
		if(batch == null) {
			// total is appended to, not cleared. In doGet it already holds the first query's
			// count, so the result is "00" or "01".
			total.append(0);
			return list;
		}

		AccountCouponBean coupon = new AccountCouponBean();
		coupon.setGroup_id(batch.getGroup_id());
		coupon.setType_id(batch.getType_id());
		coupon.setBatch_id(batch.getBatch_id());
		coupon.setMedia(batch.getMedia());
		coupon.setAccnt_no(batch.getAccnt_no());
		coupon.setFace_value(batch.getFace_value());
		//批量信息为静态
		coupon.setDate_mode("1");

		coupon.setEff_date(batch.getEff_date());
		coupon.setExp_date(batch.getExp_date());
		coupon.setUse_scope(batch.getUse_scope());
		//替代券为公有
		coupon.setConpon_usage("2"); 
		coupon.setSrc_channel(batch.getSrc_channel());
		coupon.setSrc_buid(batch.getSrc_buid());
		coupon.setSrc_corp(batch.getSrc_corp());
		coupon.setCash_cost(batch.getCash_cost());
		// Status precedence: X is kept; a positive balance equal to face_value at two decimals
		// becomes Y; a zero balance becomes E; any other balance keeps the batch status. For
		// example face 50 with balance 50 gives Y, balance 0 gives E, and balance 20 keeps the
		// stored status.
		if("X".equals(batch.getStatus())){
			coupon.setStatus("X");
		}
		else if(PrecisionUtils.doubleCompare(batch.getBalance(),batch.getFace_value(),2) == 0 && batch.getBalance() > 0){
			coupon.setStatus("Y");
		}
		else if(PrecisionUtils.doubleCompare(batch.getBalance(),0,2) == 0){
			coupon.setStatus("E");
		}
		else{
			coupon.setStatus(batch.getStatus());
		}
		
		// An otherwise unused (Y) coupon whose expiry date is before today is relabelled M when
		// cash_cost is at most 0, and Q when it is positive.
		if("Y".equalsIgnoreCase(coupon.getStatus())){
			long exp_date_time = 0;
			long now_date_time = 0;
			try {
				exp_date_time = sd.parse(coupon.getExp_date().toString()).getTime();
				now_date_time = sd.parse(sd.format(new Date())).getTime();
			} catch (ParseException e) {
				throw new ServiceException("10000","eff_date or exp_date 格式错误 ");
			}
			if(exp_date_time < now_date_time){
				if(coupon.getCash_cost()<=0){
					coupon.setStatus("M");
				}else{
					coupon.setStatus("Q");
				}
			}
		}
		coupon.setLast_orderno(batch.getLast_orderno());
		coupon.setLast_date(batch.getLast_date());
		list.add(coupon);
		// The appended 1 reflects the single coupon view added to the list.
		total.append(1);
		return list;
	}


	/**
	 * 插入批量流水
	 * @param batch
	 * @throws ServiceException
	 */
	public void insertAccountBatchBean(AccountBatchBean batch)
			throws ServiceException
	{	
		// Each insert helper fetches its own storage handle and destroys it in finally, whether
		// the insert succeeds or throws.
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			storage.insert(batch);
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * 插入日志流水
	 * @param log
	 * @throws ServiceException
	 */
	public void insertAccountLog(AccountLogBean log)
			throws ServiceException
	{	
		// Inserts the log bean as built, including the log_seq chosen by insertAccountLog, which
		// bindAccntNoForCid passes to the procedure.
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			storage.insert(log);
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * 插入批量流水归档
	 * @param couponarc
	 * @throws ServiceException
	 */
	public void insertAccountCouponArc(AccountCouponArcBean couponarc)
			throws ServiceException
	{	
		// Inserts the archive bean after the caller's validateBean check.
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			storage.insert(couponarc);
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * 按条件(batch_id,accnt_no)修改原始券的激活状态
	 * 从start_status->end_status
	 * @param entid
	 * @param json (batch_id,accnt_no)
	 * @param start_status
	 * @param end_status
	 * @param now
	 * @return
	 * @throws ServiceException
	 */
	public int updateAccountCoupon(long entid,JSONObject json,String start_status, String end_status,Date now)
			throws ServiceException
	{
		// The update changes status only on rows that still hold start_status and have act_before
		// on or after now. The returned count therefore shows whether this caller won the
		// transition: 1 for the row it moved, 0 if the row had already changed.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("status").is(start_status).and("act_before").gte(now);
		// batch_id and accnt_no are optional filters. Both activation paths in this class have
		// accnt_no set in json before any update.
		if(!StringUtils.isEmpty(json.get("batch_id"))){
			criteria.and("batch_id").is(json.get("batch_id"));
		}
		if(!StringUtils.isEmpty(json.get("accnt_no"))){
			criteria.and("accnt_no").is(json.get("accnt_no"));
		}
		Query query = new Query(criteria);
		Update upt = new Update();
		upt.set("status",end_status);
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();	
			return storage.update(query,upt,AccountCouponBean.class);
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * 删除公共区被打发走的劵
	 * @param entid
	 * @param accnt_no
	 * @param batch_id
	 * @return
	 * @throws ServiceException
	 */
	public int removeAccountCoupon(long entid,String accnt_no,String batch_id)
			throws ServiceException
	{
		// Deletes raw coupons by number, narrowed by batch_id when one is given. The count deleted
		// is returned, and the activation paths do not check it.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("accnt_no").is(accnt_no);
		if(!StringUtils.isEmpty(batch_id))
		{
			criteria.and("batch_id").is(batch_id);
		}
		Query query = new Query(criteria);
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();						
			return storage.delete(query,AccountCouponBean.class);
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}		
	}

	//按batch_id/accnt_no查询未过期的原始券
	public List<AccountCouponBean> queryAccountCoupon(long entid, JSONObject json, Date now) throws ServiceException
	{		
		// No status filter is applied, so doActive can report a used coupon separately from a
		// missing or expired one.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("act_before").gte(now);
		if(!StringUtils.isEmpty(json.get("batch_id"))){
			criteria.and("batch_id").is(json.get("batch_id"));
		}
		if(!StringUtils.isEmpty(json.get("accnt_no"))){
			criteria.and("accnt_no").is(json.get("accnt_no"));
		}

		Query query = new Query(criteria);		
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			return storage.select(query, AccountCouponBean.class);
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}						
	}

	//按种类查询一张状态为N的未过期原始券
	public List<AccountCouponBean> queryAccountCouponByUsage(long entid, Date now, Object type_id) throws ServiceException
	{		
		// Only unexpired status-N coupons qualify, limited by type when type_id is non-empty. The
		// first-page, size-one request caps the result at a single row.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("act_before").gte(now).and("status").is("N");
		if(!StringUtils.isEmpty(type_id)){
			criteria.and("type_id").is(type_id);
		}
		Query query = new Query(criteria);	
		PageRequest page = new PageRequest(0, 1);
		query.with(page);
		
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			return storage.select(query, AccountCouponBean.class);
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}						
	}

	/**
	 * A single-step activation by number: N becomes Y and eff_date is set to the current time.
	 * Expiry is compared with the full current time rather than midnight.
	 */
	public int updateAccountCoupon(long entid,String accnt_no)
			throws ServiceException
	{
		Criteria criteria = Criteria.where("ent_id").is(entid).and("accnt_no").is(accnt_no).and("status").is("N").and("act_before").gte(new Date());
		Query query = new Query(criteria);
		Update upt = new Update();
		upt.set("status","Y");
		upt.set("eff_date",new Date());
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();	
			return storage.update(query,upt,AccountCouponBean.class);
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	//通过数据库函数获取批号
	private String getFetchBatchid() throws Exception {

		// Calls the Accntcharge.Fgetbatchid database function on the session's connection and
		// returns its VARCHAR result. doActive parses it later with Long.valueOf, so it must be
		// numeric.
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();	
			SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
			CallableStatement callPlsql = sqlsession.getConnection().prepareCall("{? = call Accntcharge.Fgetbatchid()}");
			callPlsql.registerOutParameter(1, Types.VARCHAR);
			callPlsql.execute();
			String result = callPlsql.getNString(1);
			callPlsql.close();
			return result;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	//通过数据库函数获取券号
	private String getFgetaccntno() throws Exception {

		// Same call pattern as getFetchBatchid, using the Accntcharge.Fgetaccntno function.
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();	
			SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
			CallableStatement callPlsql = sqlsession.getConnection().prepareCall("{? = call Accntcharge.Fgetaccntno()}");
			callPlsql.registerOutParameter(1, Types.VARCHAR);
			callPlsql.execute();
			String result = callPlsql.getNString(1);
			callPlsql.close();
			return result;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}
	
	//获取公共券号
	private String getPubAccntno(String p_Accntno) throws Exception {

		// Passes the upper-cased original number to the procedure and reads the substitute from
		// the OUT value o_Pubno, decoded by the storage's charset helper. Any failure is rethrown
		// with the decoded cause text.
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)getStorageOperations();	
			SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
			Map<String, Object> map = new HashMap<String,  Object>();
			map.put("p_Accntno", p_Accntno.toUpperCase());
			sqlsession.selectOne("mybatis.sql.CALL_GET_PUBACCNTNO",map);
			return storage.decodeChartsetString(map.get("o_Pubno").toString());
		}catch(Exception e){
			throw new Exception(storage.decodeChartsetString(e.getCause().toString()));
		}finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}
	
	//只保留实体类中存在的字段
	private String filterField(String fields,Class<?> entityClass) {
		//全部字段
		StringBuffer sb = new StringBuffer();
		// sb is filled with the entity's declared field names, comma separated, and then reused
		// for the output. The requested order is kept and unknown names are removed. For example
		// b,x,a becomes b,a.
		AbstractEntityBean.fetchAllDeclaredField(entityClass, sb);
		List<String> sbs = Arrays.asList(sb.toString().split(","));
		List<String> field = Arrays.asList(fields.split(","));
		List<String> lst = new ArrayList<String> (field);
		for(String f : field) {
			if(!sbs.contains(f)) {
				// List.remove drops the first matching entry. Each occurrence of an unknown name
				// is met in the loop, so repeated unknown names are all removed, while repeated
				// known names stay.
				lst.remove(f);
			}
		}
		sb.setLength(0);
		for(int i=0;i<lst.size();i++) {
			if(i == 0) {
				sb.append(lst.get(i));
			} else {
				sb.append(","+lst.get(i));
			}
		}			
		return sb.toString();
	}

	/**
	 * Unlike get, this endpoint catches ServiceException, logs it, and returns a failure response
	 * built from its code, message and arguments. Missing channel_id, bu_id or group_id therefore
	 * yields failure code 50004.
	 */
	@Override
	public ServiceResponse querybuyrulelist(ServiceSession session, JSONObject jsonparam) throws Exception {
		try
		{
			if(session == null)
			{
				return ServiceResponse.buildFailure(session,"50001") ;
			}
			if(StringUtils.isEmpty(jsonparam))
			{
				return ServiceResponse.buildFailure(session,"50003") ;
			}
			if(StringUtils.isEmpty(jsonparam.getString("channel_id")))
			{
				throw new ServiceException("50004","{0} [{1}] is empty","","channel_id") ; 
			}
			if(StringUtils.isEmpty(jsonparam.getString("bu_id")))
			{
				throw new ServiceException("50004","{0} [{1}] is empty","","bu_id") ; 
			}
			if(StringUtils.isEmpty(jsonparam.getString("group_id")))
			{
				throw new ServiceException("50004","{0} [{1}] is empty","","group_id") ; 
			}

		
			return ServiceResponse.buildSuccess(doQueryBuyRuleList(session.getEnt_id(),jsonparam.getString("channel_id"),jsonparam.getString("bu_id"),jsonparam.getString("group_id")));
		}
		catch(ServiceException ex) {
			getLogger().error(ex.getMessage(),ex);
			return ServiceResponse.buildFailure(session,ex.getErrorCode(),ex.getMessage(),ex.getErrorArgs());
		}
	}

	//查购买规则
	@SuppressWarnings("unchecked")
	protected List<Map<String,Object>> doQueryBuyRuleList(long ent_id,String channel_id,String bu_id,String group_id){
		
		// Calls the buy-rule query procedure with enterprise, channel, business unit and group. It
		// returns the rows the procedure places in the o_CURSOR entry of the same parameter map.
		FMybatisTemplate storage = null;
		try {
			storage = SpringBeanFactory.getBean("StorageOperation", FMybatisTemplate.class);
			SqlSessionTemplate db = storage.getSqlSessionTemplate();
			
			HashMap<String,Object> map = new HashMap<String,Object>() ;
			map.put("p_Ent_Id", ent_id);
			map.put("p_Channel", channel_id);
			map.put("p_Mkt", bu_id);
			map.put("p_Groupid", group_id);
			db.selectOne("mybatis.sql.CALL_BUYACCNT_QUERY",map);
			return (List<Map<String,Object>>) map.get("o_CURSOR");
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * Wraps the per-item purchase results under buyresults. Validation failures come back as
	 * failure responses with the thrown code, while other exception types propagate.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	//购买卡券
	public ServiceResponse buyaccnt(ServiceSession session, JSONObject jsonparam) throws Exception {
		try
		{
			if(session == null)
			{
				return ServiceResponse.buildFailure(session,"50001") ;
			}
			if(StringUtils.isEmpty(jsonparam))
			{
				return ServiceResponse.buildFailure(session,"50003") ;
			}
			List<Map<String,Object>> ret = doBuyAccnt(session.getEnt_id(),jsonparam);
			JSONObject result = new JSONObject();
			result.put("buyresults", ret);
			return ServiceResponse.buildSuccess(result);
		}
		catch(ServiceException ex) {
			getLogger().error(ex.getMessage(),ex);
			return ServiceResponse.buildFailure(session,ex.getErrorCode(),ex.getMessage(),ex.getErrorArgs());
		}
	}

	/**
	 * Buys each entry of buyaccnts through the purchase procedure, one call per entry, and checks
	 * each returned cursor for an error row.
	 */
	@SuppressWarnings("unchecked")
	@Transactional(propagation=Propagation.REQUIRED)
	protected List<Map<String,Object>> doBuyAccnt(long ent_id,JSONObject jsonparam){
		if(StringUtils.isEmpty(jsonparam.getString("user_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","user_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("cid")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","cid") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("bu_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","bu_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("channel_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","channel_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("term_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","term_id") ; 
		}
		// trans_no must be present and positive because each item's transaction id is derived from
		// it below.
		if(!jsonparam.containsKey("trans_no") || jsonparam.getLong("trans_no")<=0)
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","trans_no") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("order_no")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","order_no") ; 
		}
		
		// buyaccnts must be non-empty and a JSONArray. Any other type, such as a single object, is
		// rejected as a format error.
		if(StringUtils.isEmpty(jsonparam.get("buyaccnts")))
		{
			throw new ServiceException("10000","{0} is NULL ","buyaccnts") ;
		}

		Object buy_param = jsonparam.get("buyaccnts");
		JSONArray buy_array = null;
		if(buy_param instanceof JSONArray)
		{
			buy_array = (JSONArray)buy_param;
		}
		else
		{
			throw new ServiceException("10000","{0} 格式化错误 ","buyaccnts") ;
		}
		
		FMybatisTemplate storage = null;
		try {
			storage = SpringBeanFactory.getBean("StorageOperation", FMybatisTemplate.class);
			SqlSessionTemplate db = storage.getSqlSessionTemplate();
			List<Map<String,Object>> result = null;
			for(int i=0;i<buy_array.size();i++)
			{
				JSONObject json = buy_array.getJSONObject(i);
				if(StringUtils.isEmpty(json.getString("group_id")))
				{
					throw new ServiceException("50004","{0} [{1}] is empty","","group_id") ; 
				}
				if(StringUtils.isEmpty(json.getString("evtscd")))
				{
					throw new ServiceException("50004","{0} [{1}] is empty","","evtscd") ; 
				}
				if(StringUtils.isEmpty(json.getString("ruleid")))
				{
					throw new ServiceException("50004","{0} [{1}] is empty","","ruleid") ; 
				}
				if(!json.containsKey("buynum") || json.getLong("buynum")<=0)
				{
					throw new ServiceException("50004","{0} [{1}] is empty","","buynum") ; 
				}
				
				HashMap<String,Object> map = new HashMap<String,Object>() ;
				map.put("p_Ent_Id", ent_id);
				map.put("p_Userid", jsonparam.getString("user_id"));
				map.put("p_Cid", jsonparam.getString("cid"));
				map.put("p_Mkt", jsonparam.getString("bu_id"));
				map.put("p_Channel", jsonparam.getString("channel_id"));
				map.put("p_Term_Id", jsonparam.getString("term_id"));
				// Each item gets its own transaction id: trans_no times 10 plus the item index.
				// For trans_no 123 with three items this gives 1230, 1231 and 1232.
				map.put("p_Trans_Id", jsonparam.getLong("trans_no")*10+i);
				map.put("p_Groupid", json.getString("group_id"));
				map.put("p_Orderno", jsonparam.getString("order_no"));
				map.put("p_Tpid", json.getString("evtscd"));
				map.put("p_Rulebillno", json.getString("ruleid"));
				map.put("p_Num", json.getLong("buynum"));
				db.selectOne("mybatis.sql.CALL_BUYACCNT_BUY",map);
				List<Map<String,Object>> cur_list =  (List<Map<String,Object>>) map.get("o_CURSOR");
				// A first row with a non-null retcode stops the loop with its retmessage. Earlier
				// items' calls have already run within the surrounding transaction.
				if (cur_list.size()>0)
				{
					if(cur_list.get(0).get("retcode")!=null)
					{
						throw new ServiceException("10000",cur_list.get(0).get("retmessage").toString());
					}
					else
					{
						// result is replaced on each successful item, so the method returns the
						// cursor of the last item that produced rows. It returns null when none
						// did.
						result = cur_list;
					}
				}
			}
			return result;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * Return of bought coupons. It has the same response shape as buyaccnt and additionally
	 * requires the original order number.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	//购买卡券退单
	public ServiceResponse buyaccntreturn(ServiceSession session, JSONObject jsonparam) throws Exception {
		try
		{
			if(session == null)
			{
				return ServiceResponse.buildFailure(session,"50001") ;
			}
			if(StringUtils.isEmpty(jsonparam))
			{
				return ServiceResponse.buildFailure(session,"50003") ;
			}
			List<Map<String,Object>> ret = doBuyAccntReturn(session.getEnt_id(),jsonparam);
			JSONObject result = new JSONObject();
			result.put("buyresults", ret);
			return ServiceResponse.buildSuccess(result);
		}
		catch(ServiceException ex) {
			getLogger().error(ex.getMessage(),ex);
			return ServiceResponse.buildFailure(session,ex.getErrorCode(),ex.getMessage(),ex.getErrorArgs());
		}
	}

	/**
	 * Mirrors doBuyAccnt but calls the back-order procedure and passes src_orderno. Its map keys
	 * and the cursor key o_cursor are lower-case.
	 */
	@SuppressWarnings("unchecked")
	@Transactional(propagation=Propagation.REQUIRED)
	protected List<Map<String,Object>> doBuyAccntReturn(long ent_id,JSONObject jsonparam){
		if(StringUtils.isEmpty(jsonparam.getString("user_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","user_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("cid")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","cid") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("bu_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","bu_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("channel_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","channel_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("term_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","term_id") ; 
		}
		if(!jsonparam.containsKey("trans_no") || jsonparam.getLong("trans_no")<=0)
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","trans_no") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("order_no")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","order_no") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("src_orderno")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","src_orderno") ; 
		}
		
		// A missing buyaccnts is not checked separately. A null value fails the instanceof test
		// and is reported as a format error.
		Object buy_param = jsonparam.get("buyaccnts");
		JSONArray buy_array = null;
		if(buy_param instanceof JSONArray)
		{
			buy_array = (JSONArray)buy_param;
		}
		else
		{
			throw new ServiceException("10000","{0} 格式化错误 ","buyaccnts") ;
		}
		
		FMybatisTemplate storage = null;
		try {
			storage = SpringBeanFactory.getBean("StorageOperation", FMybatisTemplate.class);
			SqlSessionTemplate db = storage.getSqlSessionTemplate();
			List<Map<String,Object>> result = null;
			for(int i=0;i<buy_array.size();i++)
			{
				JSONObject json = buy_array.getJSONObject(i);
				if(StringUtils.isEmpty(json.getString("group_id")))
				{
					throw new ServiceException("50004","{0} [{1}] is empty","","group_id") ; 
				}
				if(StringUtils.isEmpty(json.getString("evtscd")))
				{
					throw new ServiceException("50004","{0} [{1}] is empty","","evtscd") ; 
				}
				if(StringUtils.isEmpty(json.getString("ruleid")))
				{
					throw new ServiceException("50004","{0} [{1}] is empty","","ruleid") ; 
				}
				if(!json.containsKey("buynum") || json.getLong("buynum")<=0)
				{
					throw new ServiceException("50004","{0} [{1}] is empty","","buynum") ; 
				}

				HashMapCase<String,Object> map = new HashMapCase<String,Object>() ;
				map.put("p_ent_id", ent_id);
				map.put("p_userid", jsonparam.getString("user_id"));
				map.put("p_cid", jsonparam.getString("cid"));
				map.put("p_mkt", jsonparam.getString("bu_id"));
				map.put("p_channel", jsonparam.getString("channel_id"));
				map.put("p_term_id", jsonparam.getString("term_id"));
				// Transaction ids follow the same trans_no times 10 plus index scheme as in
				// doBuyAccnt.
				map.put("p_trans_id", jsonparam.getLong("trans_no")*10+i);
				map.put("p_groupid", json.getString("group_id"));
				map.put("p_orderno", jsonparam.getString("order_no"));
				map.put("p_src_orderno", jsonparam.getString("src_orderno"));
				map.put("p_tpid", json.getString("evtscd"));
				map.put("p_rulebillno", json.getString("ruleid"));
				map.put("p_num", json.getLong("buynum"));
				db.selectOne("mybatis.sql.call_buyaccnt_backorder",map);
				List<Map<String,Object>> cur_list =  (List<Map<String,Object>>) map.get("o_cursor");
				if (cur_list.size()>0)
				{
					if(cur_list.get(0).get("retcode")!=null)
					{
						throw new ServiceException("10000",cur_list.get(0).get("retmessage").toString());
					}
					else
					{
						result = cur_list;
					}
				}
			}
		
			return result;
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * Reversal by order has no transaction annotation here. An empty message from the procedure
	 * means success, and any message becomes failure code 1000 carrying that text.
	 */
	@Override
	//按订单冲正购买卡券
	public ServiceResponse reversebuyaccnt(ServiceSession session, JSONObject jsonparam) throws Exception {
		try
		{
			if(session == null)
			{
				return ServiceResponse.buildFailure(session,"50001") ;
			}
			if(StringUtils.isEmpty(jsonparam))
			{
				return ServiceResponse.buildFailure(session,"50003") ;
			}
			String o_Outmsg = doReverseBuyAccnt(session.getEnt_id(),jsonparam);
			if(StringUtils.isEmpty(o_Outmsg)){
				return ServiceResponse.buildSuccess(null);
			}else{
				return ServiceResponse.buildFailure(session,"1000",o_Outmsg) ;
			}
		}
		catch(ServiceException ex) {
			getLogger().error(ex.getMessage(),ex);
			return ServiceResponse.buildFailure(session,ex.getErrorCode(),ex.getMessage(),ex.getErrorArgs());
		}
	}

	/**
	 * Calls the reverse-by-order procedure. A non-negative o_Outrtn means success and returns
	 * null; a negative value returns the decoded o_Outmsg text.
	 */
	protected String doReverseBuyAccnt(long ent_id,JSONObject jsonparam){
		if(StringUtils.isEmpty(jsonparam.getString("user_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","user_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("channel_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","channel_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("group_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","group_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("occur_date")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","occur_date") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("order_no")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","order_no") ; 
		}
		FMybatisTemplate storage = null;
		try {
			storage = SpringBeanFactory.getBean("StorageOperation", FMybatisTemplate.class);
			SqlSessionTemplate db = storage.getSqlSessionTemplate();
			HashMapCase<String,Object> map = new HashMapCase<String,Object>() ;
			map.put("p_Ent_Id", ent_id);
			map.put("p_Userid", jsonparam.getString("user_id"));
			map.put("p_Channel", jsonparam.getString("channel_id"));
			map.put("p_Groupid", jsonparam.getString("group_id"));
			map.put("p_Order_No", jsonparam.getString("order_no"));
			// occur_date is passed as the raw JSON value, not parsed. Its format is whatever the
			// procedure accepts.
			map.put("p_Occur_Date", jsonparam.get("occur_date"));
			
			db.selectOne("mybatis.sql.CALL_BUYACCNT_REVERSEBYORDER",map);
			
			//解析错误代码
			if(Integer.parseInt(map.get("o_Outrtn").toString())>=0){
				return null;
			}else{
				return storage.decodeChartsetString(map.get("o_Outmsg").toString());
			}
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * Consumes a bought coupon through the consume procedure. An empty message maps to success,
	 * and any other message to failure code 1000.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public ServiceResponse consume(ServiceSession session, JSONObject jsonparam) throws Exception {
		try
		{
			if(session == null)
			{
				return ServiceResponse.buildFailure(session,"50001") ;
			}
			if(StringUtils.isEmpty(jsonparam))
			{
				return ServiceResponse.buildFailure(session,"50003") ;
			}
			String o_Outmsg = doConsume(session.getEnt_id(), jsonparam);
			if(StringUtils.isEmpty(o_Outmsg)){
				return ServiceResponse.buildSuccess(null);
			}else{
				return ServiceResponse.buildFailure(session,"1000",o_Outmsg) ;
			}
		}
		catch(ServiceException ex) {
			getLogger().error(ex.getMessage(),ex);
			return ServiceResponse.buildFailure(session,ex.getErrorCode(),ex.getMessage(),ex.getErrorArgs());
		}
	}
	
	/**
	 * Validates the request, fills defaults for occur_date (today as yyyy-MM-dd) and type ("0"),
	 * then calls the consume procedure. It reads o_Outrtn and o_Outmsg the same way as
	 * doReverseBuyAccnt.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	protected String doConsume(long ent_id,JSONObject jsonparam) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		if(StringUtils.isEmpty(jsonparam.getString("channel_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","channel_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("user_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","user_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("corp_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","corp_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("bu_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","bu_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("accnt_no")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","accnt_no") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("order_no")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","order_no") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("term_no")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","term_no") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("trans_no")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","trans_seq") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("occur_date")))
		{
			// The default date is written back into the caller's jsonparam, so the same value is
			// both passed to the procedure and visible to the caller afterwards.
			jsonparam.put("occur_date", sd.format(new Date()));
		}
		if(StringUtils.isEmpty(jsonparam.getString("type")))
		{
			jsonparam.put("type", "0");
		}
		FMybatisTemplate storage = null;
		try {
			storage = SpringBeanFactory.getBean("StorageOperation", FMybatisTemplate.class);
			SqlSessionTemplate db = storage.getSqlSessionTemplate();
			HashMapCase<String,Object> map = new HashMapCase<String,Object>() ;
			map.put("p_Ent_Id", ent_id);
			map.put("p_Channel", jsonparam.getString("channel_id"));
			map.put("p_UserId", jsonparam.getString("user_id"));
			map.put("p_CorpId", jsonparam.getString("corp_id"));
			map.put("p_Market", jsonparam.getString("bu_id"));
			map.put("p_Accnt_No", jsonparam.getString("accnt_no"));
			map.put("p_Order_No", jsonparam.getString("order_no"));
			map.put("p_Term_No", jsonparam.getString("term_no"));
			map.put("p_Trans_Seq", jsonparam.get("trans_no"));
			map.put("p_Occur_Date", jsonparam.get("occur_date"));
			map.put("p_Type", jsonparam.get("type"));
			db.selectOne("mybatis.sql.CALL_BUYACCNT_CONSUME",map);

			//解析错误代码
			if(Integer.parseInt(map.get("o_Outrtn").toString())>=0){
				return null;
			}else{
				return storage.decodeChartsetString(map.get("o_Outmsg").toString());
			}
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

	/**
	 * Turns the deactivation procedure's message into a response code and text.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public ServiceResponse deactive(ServiceSession session, JSONObject jsonparam) throws Exception {
		try
		{
			if(session == null)
			{
				return ServiceResponse.buildFailure(session,"50001") ;
			}
			if(StringUtils.isEmpty(jsonparam))
			{
				return ServiceResponse.buildFailure(session,"50003") ;
			}
			String o_Outmsg = doDeactive(session.getEnt_id(), jsonparam);
			if(StringUtils.isEmpty(o_Outmsg)){
				return ServiceResponse.buildSuccess(null);
			}else{
				// A message containing '=' loses its first 11 characters, and the rest is split on
				// '='. If the text after those 11 characters reads E01=closed, the failure code is
				// E01 and the message is closed. Messages without '=' use code 0011.
				if(o_Outmsg.contains("=")){
					String[] str = o_Outmsg.substring(11).split("=");
					return ServiceResponse.buildFailure(session,str[0],str[1]) ;	
				}
				return ServiceResponse.buildFailure(session,"0011",o_Outmsg) ;
			}
		}
		catch(ServiceException ex) {
			getLogger().error(ex.getMessage(),ex);
			return ServiceResponse.buildFailure(session,ex.getErrorCode(),ex.getMessage(),ex.getErrorArgs());
		}
	}

	/**
	 * Requires channel_id and accnt_no, calls the deactivate procedure, and returns null when
	 * o_Outrtn is non-negative, otherwise the decoded o_Outmsg text.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	protected String doDeactive(long ent_id,JSONObject jsonparam){
		if(StringUtils.isEmpty(jsonparam.getString("channel_id")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","channel_id") ; 
		}
		if(StringUtils.isEmpty(jsonparam.getString("accnt_no")))
		{
			throw new ServiceException("50004","{0} [{1}] is empty","","accnt_no") ; 
		}
		FMybatisTemplate storage = null;
		try {
			storage = SpringBeanFactory.getBean("StorageOperation", FMybatisTemplate.class);
			SqlSessionTemplate db = storage.getSqlSessionTemplate();
			HashMapCase<String,Object> map = new HashMapCase<String,Object>() ;
			map.put("p_Ent_Id", ent_id);
			map.put("p_Channel", jsonparam.getString("channel_id"));
			map.put("p_Accnt_No", jsonparam.getString("accnt_no"));
			db.selectOne("mybatis.sql.CALL_BUYACCNT_DEACTIVE",map);

			//解析错误代码
			if(Integer.parseInt(map.get("o_Outrtn").toString())>=0){
				return null;
			}else{
				return storage.decodeChartsetString(map.get("o_Outmsg").toString());
			}
		} finally {
			if(storage != null) {
				storage.destroy();
			}
		}
	}

}
