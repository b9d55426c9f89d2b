/*
 * Answers sales-order queries: a paged list of orders for one cid, and the line items and payments
 * of one order number. get and getdetail check the session and the request, then doGet or
 * doGetdetail validate the required keys and call the query methods. Each query method builds a
 * Criteria from the request JSON, sorts it, selects through a storage template taken from the base
 * component, and destroys that template in a finally block. Row counts come back through a
 * StringBuffer that the caller passes in and later parses as an int. filterField cuts any
 * requested "fields" list down to the fields the target entity declares before the query is built.
 * testrest sends a fixed request to a REST service and returns its data.
 */
package com.calnotor.ocm.info.component;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.component.BasicComponent;
import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocm.common.util.DateUtils;
import com.calnotor.ocm.smbus.comm.RestClientUtils;
import com.calnotor.ocm.common.util.StorageUtils;
import com.calnotor.ocm.info.entity.CustSaleBean;
import com.calnotor.ocm.info.entity.CustSaleDetBean;
import com.calnotor.ocm.info.entity.CustSalePayBean;
import com.calnotor.ocm.info.intf.OrdersService;
import com.calnotor.omd.storage.FMybatisTemplate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 单据查询服务实现
 */
public class OrdersImpl extends BasicComponent implements OrdersService {

	@Override
	public ServiceResponse get(ServiceSession session, JSONObject jsonparam)
			throws Exception {
        if(session == null){
			return ServiceResponse.buildFailure(session,"50001");
		}	
        // Spring's StringUtils.isEmpty(Object) is true only for null or "", so for a JSONObject it
        // catches only null; an empty {} gets through and fails later on the channel_id check.
        if(StringUtils.isEmpty(jsonparam)){
        	return ServiceResponse.buildFailure(session,"50003");
		}
        if(!(jsonparam instanceof JSONObject)){
        	throw new ServiceException("50005","{0}  is not  JSONObject ","param in");
        }
        return ServiceResponse.buildSuccess(doGet(session, jsonparam));
	}

	@Override
	public ServiceResponse getdetail(ServiceSession session, JSONObject jsonparam)
			throws Exception {
		if(session == null){
			return ServiceResponse.buildFailure(session,"50001");
		}	
        if(StringUtils.isEmpty(jsonparam)){
        	return ServiceResponse.buildFailure(session,"50003");
		}
        if(!(jsonparam instanceof JSONObject)){
        	throw new ServiceException("50005","{0}  is not  JSONObject ","param in");
        }
        return ServiceResponse.buildSuccess(doGetdetail(session,jsonparam));
	}
	
	public JSONObject doGet(ServiceSession session,JSONObject json) throws Exception{
		
		// channel_id is only checked for presence here; the list query filters on cid and never
		// reads channel_id.
		if(StringUtils.isEmpty(json.get("channel_id"))){
			throw new ServiceException("10000","{0} is NULL ","channel_id");
		}
		if(StringUtils.isEmpty(json.get("cid"))){
			throw new ServiceException("10000","{0} is NULL ","cid");
		}
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		Date startdate = null;
		Date enddate = null;
		try{
			// Both dates are optional and must be yyyy-MM-dd; a value that does not parse ends in
			// the ServiceException below.
			if(!StringUtils.isEmpty(json.get("start_date"))){
				startdate = sd.parse(json.get("start_date").toString());
			}
			if(!StringUtils.isEmpty(json.get("end_date"))){
				enddate = sd.parse(json.get("end_date").toString());
				// end date is inclusive: query up to the start of the following day
				enddate = DateUtils.addDays(enddate, 1);
			}
			
		}catch(ParseException e){
			throw new ServiceException("10000","{0} parse error, please check ","start_date or end_date");
		}
		
		JSONObject retparam = new JSONObject();
		StringBuffer total = new StringBuffer();
		// total is filled by queryCustSale with the row count as text, so it must be read only
		// after this call returns.
		List<Map<String,Object>> list = queryCustSale(startdate, enddate,total,json);
		// page_size must be present and a positive integer, since toString and parseInt run on it
		// unguarded and it is the divisor below.
		int pagesize = Integer.parseInt(json.get("page_size").toString());
		int rowscount = Integer.parseInt(total.toString());
		// Ceiling division gives the page count: 250 rows at page size 100 gives (250 + 99) / 100
		// = 3, and 0 rows gives 0 pages.
		retparam.put("page_count",(rowscount + pagesize -1)/pagesize );
		retparam.put("rows_count", rowscount);
		retparam.put("cust_sale", list);
		return retparam;
	}
	public JSONObject doGetdetail(ServiceSession session,JSONObject json) throws Exception{
		
		if(StringUtils.isEmpty(json.get("channel_id"))){
			throw new ServiceException("10000","{0} is NULL ","channel_id");
		}
		if(StringUtils.isEmpty(json.get("cid"))){
			throw new ServiceException("10000","{0} is NULL ","cid");
		}
		if(StringUtils.isEmpty(json.get("occur_orderno"))){
			throw new ServiceException("10000","{0} is NULL ","occur_orderno");
		}
		JSONObject retparam = new JSONObject();
		StringBuffer total_det = new StringBuffer();
		StringBuffer total_pay = new StringBuffer();
		String orderno = json.get("occur_orderno").toString();
		// The detail query runs first and works on its own copy of the request, so the pay query
		// that follows still sees the request's original "fields" value.
		List<Map<String,Object>> list_det = queryCustSaleDet(orderno,total_det,json);
		List<Map<String,Object>> list_pay = queryCustSalePay(orderno,total_pay,json);
		retparam.put("det_rows",Integer.parseInt(total_det.toString()));
		retparam.put("pay_rows", Integer.parseInt(total_pay.toString()));
		retparam.put("cust_sale_det", list_det);
		retparam.put("cust_sale_pay", list_pay);
		return retparam;
	}
	
	@Transactional(propagation = Propagation.REQUIRED)
	public List<Map<String,Object>> queryCustSale(Date startdate,Date enddate,StringBuffer total,JSONObject json) throws ServiceException{

		// cid is always a filter; every other filter below is added only when its key holds a
		// non-empty value.
		Criteria criteria = Criteria.where("cid").is(json.getString("cid"));
		
		if(!StringUtils.isEmpty(json.getString("src_corp"))){
			criteria.and("src_corp").is(json.getString("src_corp"));
		}
		if(!StringUtils.isEmpty(json.getString("src_corpname"))){
			criteria.and("src_corpname").is(json.getString("src_corpname"));
		}
		// src_buid must be a JSON array and becomes an "in" filter; a plain string is rejected,
		// and an empty array adds no filter at all.
		if(!StringUtils.isEmpty(json.getString("src_buid"))){
			Object param = json.get("src_buid");
			JSONArray jsonarray = null;
			if(param instanceof JSONArray){
				jsonarray = (JSONArray)param;
				if(jsonarray.size() >0){
					List<String> mktlist = new ArrayList<>();
					for(int i=0;i<jsonarray.size();i++){
						String jsonmkt = jsonarray.getString(i);
						mktlist.add(jsonmkt);
					}
					String[]mktArray=mktlist.toArray(new String[mktlist.size()]);
					criteria.and("src_buid").in(mktArray);
				}
			}else{
				throw new ServiceException("10000","{0} 格式化错误 ","src_buid");
			}
		}
		// Same rule as src_buid: the value must be an array, and an empty array leaves the filter
		// out.
		if(!StringUtils.isEmpty(json.getString("src_buname"))){
			Object param = json.get("src_buname");
			JSONArray jsonarray = null;
			if(param instanceof JSONArray){
				jsonarray = (JSONArray)param;
				if(jsonarray.size() >0){
					List<String> mktlist = new ArrayList<>();
					for(int i=0;i<jsonarray.size();i++){
						String jsonmkt = jsonarray.getString(i);
						mktlist.add(jsonmkt);
					}
					String[]mktArray=mktlist.toArray(new String[mktlist.size()]);
					criteria.and("src_buname").in(mktArray);
				}
			}else{
				throw new ServiceException("10000","{0} 格式化错误 ","src_buname");
			}
		}
		
		// The lower bound is inclusive and the upper bound exclusive, so a range that has only one
		// side gets only that bound; with no dates the query has no date filter.
		if(!StringUtils.isEmpty(startdate) && !StringUtils.isEmpty(enddate)) {
			criteria.and("occur_date").gte(startdate).lt(enddate);
		} else if(!StringUtils.isEmpty(startdate)) {
			criteria.and("occur_date").gte(startdate);
		} else if(!StringUtils.isEmpty(enddate)){
			criteria.and("occur_date").lt(enddate);
		}
		
		if(!StringUtils.isEmpty(json.get("fields"))){
			String fields = json.get("fields").toString();
			fields = filterField(fields,CustSaleBean.class);
			// The filtered list is written back into the caller's json so that buildQueryFormJson
			// reads it; this changes the request object that doGet received.
			json.put("fields", fields);
		}

		Query query = new Query(criteria);
		
		// The request JSON, now holding the filtered fields, is handed on to finish building the
		// query.
		query = StorageUtils.buildQueryFormJson(query,json,true);
		String order_field = "occur_date";
		// Orders are returned newest first by occur_date.
		Sort order = new Sort(Sort.Direction.DESC,order_field.split(","));
		query.with(order);
		List<Map<String,Object>> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate) getStorageOperations();
			list=storage.select(query,AbstractEntityBean.fetchAnnotationTableName(CustSaleBean.class));
			// The buffer is cleared before the count is appended, so a reused buffer holds only
			// this query's count.
			if(total != null){
				total.delete(0, total.length());
				total.append(storage.count(query, CustSaleBean.class));
			}
		} finally {
			// The template is destroyed even when select or count throws, so each call releases
			// the storage it took.
			if (storage != null) {
				storage.destroy();
			}
		}
		return list;
	}
	
	@Transactional(propagation = Propagation.REQUIRED)
	public List<Map<String,Object>> queryCustSaleDet(String orderno,StringBuffer total,JSONObject json) throws ServiceException{

		// The filter reads occur_orderno from json; doGetdetail passes that same value as orderno,
		// so the two agree.
		Criteria criteria = Criteria.where("occur_orderno").is(json.getString("occur_orderno"));

		if(!StringUtils.isEmpty(json.get("fields"))){
			String fields = json.get("fields").toString();
			fields = filterField(fields,CustSaleDetBean.class);
			json = (JSONObject) json.clone();	// the pay query filters the request's own fields
			json.put("fields", fields);
		}

		Query query = new Query(criteria);
		
		query = StorageUtils.buildQueryFormJson(query,json,true);
		String order_field = "rowno";
		// Lines come back in ascending rowno order.
		Sort order = new Sort(Sort.Direction.ASC,order_field.split(","));
		query.with(order);
		List<Map<String,Object>> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate) getStorageOperations();
			list=storage.select(query,AbstractEntityBean.fetchAnnotationTableName(CustSaleDetBean.class));
			if(total != null){
				total.delete(0, total.length());
				total.append(storage.count(query, CustSaleDetBean.class));
			}
		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}
		return list;
	}
	
	@Transactional(propagation = Propagation.REQUIRED)
	public List<Map<String,Object>> queryCustSalePay(String orderno,StringBuffer total,JSONObject json) throws ServiceException{

		Criteria criteria = Criteria.where("occur_orderno").is(json.getString("occur_orderno"));


		if(!StringUtils.isEmpty(json.get("fields"))){
			String fields = json.get("fields").toString();
			fields = filterField(fields,CustSalePayBean.class);
			// Unlike the detail query, this writes the filtered fields into the caller's own json
			// object.
			json.put("fields", fields);
		}

		Query query = new Query(criteria);
		
		query = StorageUtils.buildQueryFormJson(query,json,true);
		String order_field = "rowno";
		Sort order = new Sort(Sort.Direction.ASC,order_field.split(","));
		query.with(order);
		List<Map<String,Object>> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate) getStorageOperations();
			list=storage.select(query,AbstractEntityBean.fetchAnnotationTableName(CustSalePayBean.class));
			if(total != null){
				total.delete(0, total.length());
				total.append(storage.count(query, CustSalePayBean.class));
			}
		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}
		return list;
	}
	
	// keeps only the requested fields that are declared on the entity class
	private String filterField(String fields,Class<?> entityClass){
		// The entity's declared field names are collected as one comma-separated string and split
		// into a lookup list.
		StringBuffer sb = new StringBuffer();
		AbstractEntityBean.fetchAllDeclaredField(entityClass,sb);
		List<String> sbs = Arrays.asList(sb.toString().split(","));
		List<String> field = Arrays.asList(fields.split(","));
		List<String> lst = new ArrayList<>(field);
		// The loop walks the unmodified split list and removes from a copy, so it never changes
		// the list it iterates over. Each occurrence of an unknown name removes one copy, so
		// duplicates of unknown names all go, while duplicates of known names stay. With "a,x,b"
		// and declared a and b, the result is "a,b"; if no name matches, the result is an empty
		// string.
		for(String f:field){
			if(!sbs.contains(f)){
				lst.remove(f);
			}
		}
		// The buffer is reused to join the surviving names in their requested order.
		sb.setLength(0);
		for(int i=0;i<lst.size();i++){
			if(i==0){
				sb.append(lst.get(i));
			}else{
				sb.append("," + lst.get(i));
			}
		}
		return sb.toString();
	}
	
	@Override
	public ServiceResponse testrest(ServiceSession session,JSONObject jsonparam) throws Exception{
		ServiceResponse response = null;
		String data = null;
		try{
			JSONObject json = new JSONObject();
			json.put("channel_id", "1");
			json.put("cid", "0000000017");
			json.put("page_size", "100");
			json.put("page_no", "1");
			// The request carries fixed values for channel, cid and paging, and is sent to the
			// accnt.get service.
			response = RestClientUtils.getRestUtils().sendRequest("calnotor.ocm.accnt.get", json.toString());
			String returncode = response.getReturncode();
			// A return code of "0" means success; any other code is turned into an exception that
			// carries the response data.
			if(!"0".equals(returncode)){
				throw new ServiceException("10000","Rest失败1,原因:{0}",response.getData());
			}
			data = response.getData().toString();
		}catch(Exception e){
			throw new ServiceException("10000","Rest失败2,原因:{0}",e.getMessage());
		}
		return ServiceResponse.buildSuccess(data);
	}
}
