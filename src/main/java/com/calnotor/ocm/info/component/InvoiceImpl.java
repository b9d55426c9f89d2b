/*
 * Manages a customer's invoice records within an enterprise: adding or editing them, deleting them
 * and searching them. Each public entry point checks the session and JSON input, then hands off to
 * a private worker. The worker takes a storage template from getStorageOperations, runs Criteria
 * queries scoped to the session's ent_id, and destroys the template in a finally block. Before a
 * record is marked as the default, adding clears the existing isdefault "Y" flags for the same
 * cid. Searching filters on whichever JSON keys are non-empty, sorts newest tmdd first, and
 * derives page counts from a separate row count.
 */
package com.calnotor.ocm.info.component;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.component.BasicComponent;
import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocm.common.util.StorageUtils;
import com.calnotor.ocm.common.util.UniqueID;
import com.calnotor.ocm.info.entity.CustInvoiceInfoBean;
import com.calnotor.ocm.info.intf.InvoiceService;
import com.calnotor.omd.storage.FMybatisTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class InvoiceImpl extends BasicComponent implements InvoiceService{

	@Override
	public ServiceResponse add(ServiceSession session, JSONObject jsonparam) throws Exception {
		if (session == null) {
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
		}
		// StringUtils.isEmpty on an Object is true for null or an empty String, so for a
		// JSONObject this in effect rejects null.
		if (StringUtils.isEmpty(jsonparam)) {
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
		}
		CustInvoiceInfoBean invoice;
		// A failure in parsing or in validateBean surfaces as ServiceException 50005, with the
		// underlying message as the second format argument.
		try {
			invoice = StorageUtils.parseBeanObject(jsonparam, CustInvoiceInfoBean.class);
			
			invoice.validateBean();
		} catch (Exception myex) {
			throw new ServiceException("50005", "{0} {1}  is INVALID ",
					new Object[] { "CustInvoiceInfo", myex.getMessage() });
		}
		// The success payload is a map holding only inv_no.
		return ServiceResponse.buildSuccess(doAdd(session,invoice));
	}
	
	@SuppressWarnings("unused")
	private Map<String, Object> doAdd(ServiceSession session, CustInvoiceInfoBean invoice) throws ServiceException {
		Map<String, Object> map = new HashMap<String, Object>();
		FMybatisTemplate storage = null;
		try {
		storage = (FMybatisTemplate) getStorageOperations();
		
		// An inv_no of 0 means a new invoice. Any other value edits the record identified by
		// ent_id, cid and inv_no.
		if(invoice.getInv_no() == 0L){
			
			// Demotes every record of this enterprise and cid that is flagged Y to N, stamping
			// cmdb and tmdd, before this invoice is saved with its own flag.
			if("Y".equalsIgnoreCase(invoice.getIsdefault())){
				Update upt = new Update();
				
				upt.set("cmdb",session.getUser_name());
				upt.set("tmdd",new Date().getTime());
				upt.set("isdefault", "N");
				
				Criteria criteria = Criteria.where("ent_id").is(session.getEnt_id());
				criteria = criteria.and("cid").is(invoice.getCid()).and("isdefault").is("Y");
				Query query = new Query(criteria);
				
				storage.update(query, upt, CustInvoiceInfoBean.class);
				
			}
			
			
			// One id is reserved up front and written into the bean, but it is persisted only if
			// the duplicate check below finds nothing.
			List<Long> llid = UniqueID.getUniqueIDArray(1);

			invoice.setEnt_id(session.getEnt_id());
			invoice.setInv_no(llid.get(0));
			invoice.setTcrd(new Date().getTime());
			invoice.setTmdd(new Date().getTime());
			invoice.setCcrb(session.getUser_name());
			
			// The duplicate check compares only the fields that are non-empty. For example, cid
			// "c1" with an empty title matches a c1 record with any title that has the same type
			// and company.
			Criteria criteria = Criteria.where("ent_id").is(session.getEnt_id());
			if(!StringUtils.isEmpty(invoice.getCid())){
				criteria.and("cid").is(invoice.getCid());
			}
			if(!StringUtils.isEmpty(invoice.getInv_type())){
				criteria.and("inv_type").is(invoice.getInv_type());
			}
			if(!StringUtils.isEmpty(invoice.getInv_title())){
		
				criteria.and("inv_title").is(invoice.getInv_title());
		
			}
			if(!StringUtils.isEmpty(invoice.getInv_company())){
				criteria.and("inv_company").is(invoice.getInv_company());
			}
			Query query = new Query(criteria);
			List<CustInvoiceInfoBean> lst = storage.select(query, CustInvoiceInfoBean.class);
			
			// With no matching record the invoice is inserted. Otherwise tmdd is refreshed on every
			// match (and a default request makes it the default again, as the reset above cleared
			// it), and the first match's inv_no is returned in place of the new id.
			if(lst.size() == 0){
				storage.insert(invoice);
				map.put("inv_no", llid.get(0));
			}else{
				Update upt = new Update();

				upt.set("tmdd",new Date().getTime());
				if("Y".equalsIgnoreCase(invoice.getIsdefault())){
					upt.set("isdefault", invoice.getIsdefault());
				}
				
				storage.update(query, upt, CustInvoiceInfoBean.class);
				map.put("inv_no", lst.get(0).getInv_no());
			}    
		}else{
			// The demotion update and the final update share upt. Because set replaces a key, the
			// final cmdb, tmdd and isdefault values overwrite the ones written for the demotion.
			Update upt = new Update();
			Criteria criteria = Criteria.where("ent_id").is(session.getEnt_id());
			criteria.and("cid").is(invoice.getCid());			
			if("Y".equalsIgnoreCase(invoice.getIsdefault())){
				upt.set("cmdb",session.getUser_name());
				upt.set("tmdd",new Date().getTime());
				upt.set("isdefault", "N");
				// The demotion can also hit the target record if it is already flagged Y. The
				// final update then writes the requested isdefault back onto it.
				criteria = criteria.and("isdefault").is("Y");
				Query query = new Query(criteria);
				storage.update(query, upt, CustInvoiceInfoBean.class);
			}
			
			// The criteria are rebuilt from scratch because the previous chain still carries the
			// isdefault = Y condition.
			criteria = Criteria.where("ent_id").is(session.getEnt_id());
			criteria.and("cid").is(invoice.getCid());
			criteria.and("inv_no").is(invoice.getInv_no());
			Query query = new Query(criteria);
			
			
			upt.set("isdefault", invoice.getIsdefault());			
			upt.set("inv_type",invoice.getInv_type());
			upt.set("inv_title",invoice.getInv_title());
			upt.set("inv_company",invoice.getInv_company());			
			upt.set("cmdb",session.getUser_name());
			upt.set("tmdd",new Date().getTime());
			storage.update(query, upt, CustInvoiceInfoBean.class);
			// The caller's inv_no is returned whether or not the update matched any record.
			map.put("inv_no", invoice.getInv_no());
		}							
		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}
		return map;
	}

	@Override
	public ServiceResponse delete(ServiceSession session, JSONObject jsonparam) throws Exception {
		if (session == null) {
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
		}		
		if (StringUtils.isEmpty(jsonparam)) {
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
		}
		
		if (jsonparam instanceof JSONObject) {			
			// channel_id is required here, yet the delete filter below uses only ent_id, cid and
			// inv_no.
			if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
				throw new ServiceException("10000", "{0} is NULL ", new Object[] { "channel_id" });
			}
			if (StringUtils.isEmpty(jsonparam.get("cid"))) {
				throw new ServiceException("10000", "{0} is NULL ", new Object[] { "cid" });
			}
			if (StringUtils.isEmpty(jsonparam.get("inv_no"))) {
				throw new ServiceException("10000", "{0} is NULL ", new Object[] { "inv_no" });
			}
		} else {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[] { "param in" });
		}
		return ServiceResponse.buildSuccess(doDelete(session, jsonparam));
	}
	
	private Object doDelete(ServiceSession session, JSONObject jsonparam) throws ServiceException {
		Map<String, Object> map = new HashMap<String, Object>();
		
		String channel_id = jsonparam.getString("channel_id");

		String cid = jsonparam.getString("cid"); 
		// delete has already rejected an empty inv_no, so unboxing the Long here never meets null
		// when called through delete.
		long inv_no = jsonparam.getLong("inv_no");
		
		
		FMybatisTemplate storage = null;
		
		try {
			storage = (FMybatisTemplate)getStorageOperations();
			Criteria criteria = Criteria.where("ent_id").is(session.getEnt_id());
			criteria = criteria.and("cid").is(cid)
					.and("inv_no").is(inv_no);
			Query query = new Query(criteria);
			// Every record matching the three conditions is removed. The response echoes inv_no
			// even if nothing was deleted.
			storage.delete(query, CustInvoiceInfoBean.class);
			
		}finally {
			if (storage != null) {
				storage.destroy();
			}
		}								
		
		map.put("inv_no", inv_no); 
		return map;
	}

	@Override
	public ServiceResponse search(ServiceSession session, JSONObject jsonparam) throws Exception {
		// Only a ServiceException is logged and turned into a failure response. Any other
		// exception propagates to the caller.
		try{
			if (session == null) {
				return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
			}		
			if (StringUtils.isEmpty(jsonparam)) {
				return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
			}
			
			if (jsonparam instanceof JSONObject) {					
				if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
					throw new ServiceException("10000", "{0} is NULL ", new Object[] { "channel_id" });
				}
				if (StringUtils.isEmpty(jsonparam.get("cid"))) {
					throw new ServiceException("10000", "{0} is NULL ", new Object[] { "cid" });
				}
			} else {
				throw new ServiceException("10000", "{0} is not JSONObject ", new Object[] { "param in" });
			}
			
			// Only the enterprise id from the session reaches the worker, which scopes every
			// filter to it.
			return ServiceResponse.buildSuccess(doSearchForMap(session.getEnt_id(), jsonparam));
		}catch(ServiceException ex){
			getLogger().error(ex.getMessage(), ex);
			return ServiceResponse.buildFailure(session, ex.getErrorCode(), ex.getMessage(), ex.getErrorArgs());
		}
	}
	
	@SuppressWarnings("unused")
	private Map doSearch(ServiceSession session, JSONObject jsonparam) {
		Map map = new HashMap();
		Map<String,Object> paramap = new HashMap<>();
		
		String channel_id = (String) jsonparam.get("channel_id");
		
		String cid = (String) jsonparam.get("cid");	
		
		
		String fields = "";
		if(jsonparam.get("fields") != null){
			 fields = (String) jsonparam.get("fields");
			 paramap.put("fields", fields);
		 }
		
		String order_field = "";
		if(jsonparam.get("order_field") != null){
		    order_field = (String) jsonparam.get("order_field");
		    paramap.put("order_field", order_field);
		}	
		
		int page_no = 1;
		// The value must already be an Integer. Any other type fails the cast, and that is
		// reported as ServiceException 10000 naming the parameter.
		if(jsonparam.get("page_no") != null){
			try {
				page_no = (Integer) (jsonparam.get("page_no"));
				paramap.put("page_no", page_no);
			} catch (Exception ex) {
				throw new ServiceException("10000", "{0}  parseInt error  ", new Object[] { "page_no" });
			}
		}
		
		int page_size = 40;
		if(jsonparam.get("page_size") != null){
			try {
				page_size = (Integer) (jsonparam.get("page_size"));
				paramap.put("page_size", page_size);
			} catch (Exception ex) {
				throw new ServiceException("10000", "{0}  parseInt error  ", new Object[] { "page_size" });
			}
		}		
		
		long inv_no = 0;
		if(jsonparam.get("inv_no") != null){
			try {
				inv_no = (Long) jsonparam.get("inv_no");
				paramap.put("inv_no", inv_no);
			} catch (Exception ex) {
				throw new ServiceException("10000", "{0}  parseLong error  ", new Object[] { "inv_no" });
			}
		}
		
		String inv_type = "";
		if(jsonparam.get("inv_type") != null){
			inv_type = (String) jsonparam.get("inv_type");
			paramap.put("inv_type", inv_type);
		}
		String inv_title = "";
		if(jsonparam.get("inv_title") != null){
			inv_title = (String) jsonparam.get("inv_title");
			paramap.put("inv_title", inv_title);
		}
		
		String inv_company = "";
		if(jsonparam.get("inv_company") != null){
			inv_company = (String) jsonparam.get("inv_company");
			paramap.put("inv_company", inv_company);
		}		
		
		String isdefault = "";
		if(jsonparam.get("isdefault") != null){
			isdefault = (String) jsonparam.get("isdefault");
			paramap.put("isdefault", isdefault);
		}			
		
		
		FMybatisTemplate storage = null;		
		try {
						
			storage = (FMybatisTemplate)getStorageOperations();
			// A given inv_no triggers a single-record lookup that reports page_count and
			// rows_count as 1, even when the list comes back empty.
			if(inv_no != 0){
				Criteria criteria = Criteria.where("ent_id").is(session.getEnt_id());
				
				criteria = criteria.and("cid").is(cid).and("inv_no").is(inv_no);
				Query query = new Query(criteria);
				
				List<CustInvoiceInfoBean> lcs = storage.select(query, CustInvoiceInfoBean.class);
				map.put("custinvoice", lcs);
				map.put("page_count", 1);
				map.put("rows_count", 1);
			}else{
				// Rows are 1-based and inclusive. For example, page_no 3 with page_size 40 gives
				// startrow 81 and endrow 120.
				int endrow = page_no * page_size;
				int startrow = (page_no - 1) * page_size + 1;
				
				paramap.put("startrow", startrow);
				paramap.put("endrow", endrow);				
				
				paramap.put("cid", cid);
				paramap.put("ENT_ID", session.getEnt_id());
				
				List<Map<String,Object>> lcs = storage.getSqlSessionTemplate().selectList("info.invoice.select_Invoice",paramap);
				List<CustInvoiceInfoBean> lcb = new ArrayList<CustInvoiceInfoBean>();
				//计算page_count
				List<Map<String,Object>> count = storage.getSqlSessionTemplate().selectList("info.invoice.select_Invoice_count",paramap);
				if(lcs != null){
					for(Map<String,Object> cb : lcs){
						lcb.add(storage.toJavaObject(cb, CustInvoiceInfoBean.class));
					}
				}
				map.put("custinvoice", lcb);
				
				if(count != null && count.size() > 0){
					Map map1 = count.get(0);			
					// The total is read from the column key "count(*)" and rounded up to whole
					// pages. For example, 81 rows at size 40 gives 2 with remainder 1, so 3 pages.
					int mycount = Integer.parseInt(map1.get("count(*)").toString());
					int ye = mycount / page_size;
					if(mycount % page_size != 0){
						ye ++;
					}
					map.put("page_count", ye);
					map.put("rows_count", mycount);
				}else{
					map.put("page_count", 0);
					map.put("rows_count", 0);
				}
			}
					          			
		}finally {
			if (storage != null) {
				storage.destroy();
			}
		}				
    	
		return map;
	}
	
	/**
	 * total is an out-parameter: the query method fills it with the row count as text, which is
	 * then parsed here.
	 */
	private Map<String, Object> doSearchForMap(long entid, JSONObject jsonparam) {
		JSONObject retparam = new JSONObject();
		StringBuffer total = new StringBuffer();
		List<Map<String, Object>> list = queryCustInvoiceInfoBycidForMap(entid, total, jsonparam);
		if (jsonparam.containsKey("page_no") && jsonparam.containsKey("page_size")) {
			// The page count is a ceiling division: 81 rows at size 40 gives (81 + 39) / 40 = 3. A
			// page_size of 0 throws ArithmeticException. Without both paging keys, the response
			// carries only custinvoice.
			int pagesize = Integer.parseInt(jsonparam.get("page_size").toString());
			int rowscount = Integer.parseInt(total.toString());
			retparam.put("page_count", (rowscount + pagesize - 1) / pagesize);
			retparam.put("rows_count", rowscount);
		}
		retparam.put("custinvoice", list);
		return retparam;
	}
	
	public List<Map<String, Object>> queryCustInvoiceInfoBycidForMap(long entid, StringBuffer total,
			JSONObject json) throws ServiceException {
		
		// Each non-empty key adds an equality filter. Absent or empty keys leave that column
		// unconstrained.
		Criteria criteria = Criteria.where("ent_id").is(entid);
		if(!StringUtils.isEmpty(json.get("cid"))){
			criteria.and("cid").is(json.getString("cid"));			
		}
		if(!StringUtils.isEmpty(json.get("inv_no"))){
			criteria.and("inv_no").is(json.getLong("inv_no"));
		}
		if(!StringUtils.isEmpty(json.get("inv_type"))){
			criteria.and("inv_type").is(json.getString("inv_type"));
		}
		if(!StringUtils.isEmpty(json.get("inv_title"))){
			criteria.and("inv_title").is(json.getString("inv_title"));
		}
		if(!StringUtils.isEmpty(json.get("inv_company"))){
			criteria.and("inv_company").is(json.getString("inv_company"));
		}
		if(!StringUtils.isEmpty(json.get("isdefault"))){
			criteria.and("isdefault").is(json.getString("isdefault"));
		}
		
		//支持fields字段
		if (!StringUtils.isEmpty(json.get("fields"))) {
			// The filtered list is written back into the caller's JSON, so buildQueryFormJson sees
			// only real field names. The caller's object is modified as a result.
			String fields = json.get("fields").toString();
			fields = filterField(fields, CustInvoiceInfoBean.class);
			json.put("fields", fields);
		}		
		
		Query query = new Query(criteria);
		query = StorageUtils.buildQueryFormJson(query, json, true);
		
		// Sorting is fixed to tmdd descending, and any order_field in the JSON is not read here.
		// The split allows a comma-separated list of columns.
		String order_field = "tmdd";

		Sort order = new Sort(Sort.Direction.DESC, order_field.split(","));
		query.with(order);

		List<Map<String, Object>> list = null;
				
		FMybatisTemplate storage = null;
		
		try {
			storage = (FMybatisTemplate) getStorageOperations();	
			// Selecting by the annotated table name returns raw maps rather than
			// CustInvoiceInfoBean instances.
			list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(CustInvoiceInfoBean.class));
			if (total != null) {
				// The buffer is cleared first, so a reused buffer ends up holding only this
				// query's count.
				total.delete(0, total.length());
				total.append(storage.count(query, CustInvoiceInfoBean.class));
			}
		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}
		return list;
	
	}
	
	/**
	 * Keeps only the requested names that are declared fields of entityClass, in their original
	 * order, joined by commas. For example, "inv_no,foo,inv_title" becomes "inv_no,inv_title", and
	 * the result is "" if none match.
	 */
	private String filterField(String fields, Class<?> entityClass) {
		
		StringBuffer sb = new StringBuffer();
		AbstractEntityBean.fetchAllDeclaredField(entityClass, sb);
		List<String> sbs = Arrays.asList(sb.toString().split(","));
		List<String> field = Arrays.asList(fields.split(","));
		List<String> lst = new ArrayList<String>(field);
		for(String f:field){
			if(!sbs.contains(f)){
				// remove drops the first occurrence of a name. Because the loop visits every
				// occurrence of an unknown name, all of them are dropped, while duplicates of
				// known names are kept.
				lst.remove(f);
			}
		}	
		
		sb.setLength(0);
		for(int i=0;i< lst.size();i++){
			if(i==0){
				sb.append(lst.get(i));
			}else{
				sb.append(","+lst.get(i));
			}
		}
		
		return sb.toString();
	}
	
}
