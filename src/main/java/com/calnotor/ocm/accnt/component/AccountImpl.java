/*
 * Implements the account service: read operations over balances, batches, ledger logs and account
 * types, and write operations (change, reverse, reverse by order, transfer) that call MyBatis
 * statements with a parameter map. The same map is then read back for output keys such as o_Outrtn
 * and o_Outmsg. Public entry points check the session and JSON, then delegate to do* methods.
 * Those build Spring Data Criteria queries or MyBatis parameter maps and run them through an
 * FMybatisTemplate from getStorageOperations, which every method destroys in a finally block.
 * Paged reads return their row total by clearing and refilling a caller-supplied StringBuffer,
 * which callers parse into rows_count and page_count. The batch write loops mark the current
 * transaction rollback-only on the first hard failure.
 */
package com.calnotor.ocm.accnt.component;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.calnotor.ocm.accnt.entity.AccntGroupBean;
import com.calnotor.ocm.accnt.entity.AccountBatchBean;
import com.calnotor.ocm.accnt.entity.AccountBatchSumBean;
import com.calnotor.ocm.accnt.entity.AccountLogBean;
import com.calnotor.ocm.accnt.entity.AccountLogG01Bean;
import com.calnotor.ocm.accnt.entity.AccountLogG02Bean;
import com.calnotor.ocm.accnt.entity.AccountLogG03Bean;
import com.calnotor.ocm.accnt.entity.AccountLogG04Bean;
import com.calnotor.ocm.accnt.entity.AccountLogG05Bean;
import com.calnotor.ocm.accnt.entity.AccountSummaryBean;
import com.calnotor.ocm.accnt.entity.AccountTypeBean;
import com.calnotor.ocm.accnt.intf.AccountService;
import com.calnotor.ocm.common.component.BasicComponent;
import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocm.common.util.DateUtils;
import com.calnotor.ocm.common.util.StorageUtils;
import com.calnotor.ocm.common.util.UniqueID;
import com.calnotor.omd.storage.FMybatisTemplate;

import java.math.BigDecimal;
import java.text.DecimalFormat;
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
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Field;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.StringUtils;

/**
 * 账户服务接口
 */


public class AccountImpl extends BasicComponent implements AccountService{
	
	/**
	 * 
	 * 账户服务-累计账类余额
	 */
	@Override
	public ServiceResponse gettotal(ServiceSession session, JSONObject jsonparam) throws Exception {
		// A missing session yields a failure response rather than an exception; buildFailure is
		// still handed the null session.
		if (session == null) return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
		// 参数不能为空
		if (StringUtils.isEmpty(jsonparam)) return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
		if (!(jsonparam instanceof JSONObject)) {
			throw new ServiceException("50005", "{0}  is not  JSONObject ", new Object[] { "param in" });
		}
		//服务处理
		return ServiceResponse.buildSuccess(this.doGetTotal(session.getEnt_id(), jsonparam));
	}

	/**
	 * 
	 * 账户服务-按账类查余额
	 */
	@Override
	public ServiceResponse get(ServiceSession session, JSONObject jsonparam) throws Exception {
		if (session == null) return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
		// 参数不能为空
		if (StringUtils.isEmpty(jsonparam)) return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
		
		//服务处理
		return ServiceResponse.buildSuccess(this.doGet(session.getEnt_id(), jsonparam));
	}

	/**
	 * 
	 * 账户服务-查询账类台账
	 */
	@Override
	public ServiceResponse getdetail(ServiceSession session, JSONObject jsonparam) throws Exception {
		if (session == null) return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
		// 参数不能为空
		if (StringUtils.isEmpty(jsonparam)) return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
		//服务处理
		return ServiceResponse.buildSuccess(this.doGetdetail(session.getEnt_id(), jsonparam));
	}

	/**
	 * 
	 * 账户服务-查询账类
	 */
	@Override
	public ServiceResponse gettypelist(ServiceSession session, JSONObject jsonparam) throws Exception {
		if (session == null) return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
		// 参数不能为空
		if (StringUtils.isEmpty(jsonparam)) return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });

		// doGettypelist requires only channel_id; paging keys are optional there.
		return ServiceResponse.buildSuccess(this.doGettypelist(session.getEnt_id(), jsonparam));
	}
	
	/**
	 * 
	 * 账户服务-账户变动
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public ServiceResponse change(ServiceSession session, JSONObject jsonparam) throws Exception {
		// Unlike the read entry points, missing inputs here throw ServiceException instead of
		// returning a failure response, and the session is not null-checked.
		if(StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"channel_id"});
		}
		if(StringUtils.isEmpty(jsonparam.get("cust_accnt_changes"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"cust_accnt_changes"});
		}
		String channel_id = jsonparam.getString("channel_id");
		
		// The array is read as a raw Object so that a wrong JSON shape, such as a single object,
		// can be rejected by the else branch below with code 10000.
		Object param =  jsonparam.get("cust_accnt_changes");
		JSONArray result = new JSONArray();
		if(param instanceof JSONArray){
			JSONArray jsonarray = (JSONArray)param;
			// Declared outside the try so the finally block can destroy whatever template was
			// obtained, even if a later step throws.
			FMybatisTemplate storage = null;
			try {
				storage = (FMybatisTemplate)this.getStorageOperations();
				SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
				// Created empty for each request and passed to every doChange call in the loop;
				// doChange only reads it when deciding whether a token is required.
				Map<String,String> groupids = new HashMap<String,String>();
				for (int i = 0; i < jsonarray.size(); i++) {
					JSONObject json = jsonarray.getJSONObject(i);
					JSONObject ret = new JSONObject();
					// The request-level channel_id is written onto each item, replacing any
					// channel_id the item carried, so doChange sends the same p_Channel for all
					// items.
					json.put("channel_id", channel_id);
					// doChange returns its parameter map after the statement call, so the o_*
					// output keys are read from the same map that carried the p_* inputs.
					Map<String, Object> map = this.doChange(session, json, groupids, sqlsession);
					String o_Outmsg = null;
					// The statement is expected to have set o_Outrtn; 0 means the item succeeded,
					// and its optional outputs are copied only when non-empty.
					if (Integer.parseInt(map.get("o_Outrtn").toString()) == 0) {
						//成功的情况
						ret.put("Outrtn", storage.decodeChartsetString(map.get("o_Outrtn").toString()));
						if (!StringUtils.isEmpty(map.get("o_Trans_No"))) {
							ret.put("trans_no", storage.decodeChartsetString(map.get("o_Trans_No").toString()));
						}
						if (!StringUtils.isEmpty(map.get("o_Accnt_No"))) {
							ret.put("accnt_no", storage.decodeChartsetString(map.get("o_Accnt_No").toString()));
						}
						if (!StringUtils.isEmpty(map.get("o_Balance"))) {
							ret.put("balance", storage.decodeChartsetString(map.get("o_Balance").toString()));
						}
					} else {
						//失败的情况
						if (Integer.parseInt(map.get("o_Outrtn").toString()) == -99) {
							o_Outmsg = storage.decodeChartsetString(map.get("o_Outmsg").toString());
							ret.put("o_Outmsg", o_Outmsg);
							TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
							return ServiceResponse.buildFailure(session, "99", ret.toJSONString());
						}
						// Any other non-zero code does not stop the loop or mark rollback: the
						// item's Outrtn and Outmsg are recorded and processing continues. For
						// example, items returning 0, 5, 0 give a success response with three
						// entries, the middle one carrying Outrtn "5", so callers must check each
						// entry.
						ret.put("Outrtn", storage.decodeChartsetString(map.get("o_Outrtn").toString()));
						o_Outmsg = storage.decodeChartsetString(map.get("o_Outmsg").toString());
						ret.put("Outmsg", o_Outmsg);
					}
					result.add(ret);
				}
				
			} finally {
				if (storage != null)storage.destroy();
			}
			// One result entry per input item, in input order; an empty array gives a success
			// response with an empty result.
			return ServiceResponse.buildSuccess(result);
		}else{
			throw new ServiceException("10000", "{0} \u683c\u5f0f\u5316\u9519\u8bef ", new Object[]{"cust_accnt_changes"});
		}
	}
	
	/**
	 * 
	 * 账户变动接口
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public Map<String, Object> doChange(ServiceSession session, JSONObject jsonparam,Map<String,String> groupids,SqlSessionTemplate sqlsession) throws Exception{
		
		// The parameter type is already JSONObject, so this check only guards the declared
		// contract before the map is built.
		if (!(jsonparam instanceof JSONObject)) {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[]{"param in"});
		}
		
		String trans_type = jsonparam.getString("trans_type");
		String group_id = jsonparam.getString("group_id");
		String cid = jsonparam.getString("cid");
		
		//trans_type为02且该账类已标记为Y时必须传入token
		if("02".equals(trans_type) && groupids.containsKey(group_id) && "Y".equalsIgnoreCase(groupids.get(group_id))) {
			if (StringUtils.isEmpty(jsonparam.get("token"))){
				throw new ServiceException("10000", "{0} is NULL ", new Object[]{"token"});
			}
		}	
		
		// Request keys are renamed to the p_* names the statement binds; absent keys are put as
		// null rather than left out.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("p_Cid", jsonparam.get("cid"));
		map.put("p_Channel", jsonparam.get("channel_id"));
		map.put("p_Transtype", jsonparam.get("trans_type"));
		map.put("p_Op", jsonparam.get("op"));
		map.put("p_Trans_No", jsonparam.get("trans_no"));
		map.put("p_Group_Id", jsonparam.get("group_id"));
		map.put("p_Type_Id", jsonparam.get("type_id"));
		map.put("p_Accnt_No", jsonparam.get("accnt_no"));
		map.put("p_Face_Value", jsonparam.get("face_value"));
		map.put("p_Amount", jsonparam.get("amount"));
		map.put("p_Min_Date", jsonparam.get("min_date"));
		map.put("p_Max_Date", jsonparam.get("max_date"));
		map.put("p_Order_No", jsonparam.get("order_no"));
		map.put("p_Occur_Date", jsonparam.get("occur_date"));
		map.put("p_Memo", jsonparam.get("memo"));
		// The row returned by selectOne is not used; callers read the o_* keys written back into
		// this map, which is why the map itself is returned.
		sqlsession.selectOne("mybatis.sql.CALL_ACCNT_CHANGE",map);
		return map;
	}
	/**
	 * 
	 * 账户服务-账户冲正
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public ServiceResponse reverse(ServiceSession session, JSONObject jsonparam) throws Exception {
		
		if(StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"channel_id"});
		}
		if(StringUtils.isEmpty(jsonparam.get("cust_accnt_reverses"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"cust_accnt_reverses"});
		}
		String channel_id = jsonparam.getString("channel_id");
		Object param =  jsonparam.get("cust_accnt_reverses");
		JSONArray jsonarray = null;
		if(param instanceof JSONArray){
			 jsonarray = (JSONArray)param;
		}else{
			throw new ServiceException("10000", "{0} \u683c\u5f0f\u5316\u9519\u8bef ", new Object[]{"cust_accnt_reverses"});
		}
		
		// One response object is shared across iterations; it only ever receives o_Outmsg, on the
		// failing item.
		JSONObject ret = new JSONObject();
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
			for (int i = 0; i < jsonarray.size(); i++) {
				JSONObject json = jsonarray.getJSONObject(i);
				// As in change, the request-level channel_id overrides any per-item value before
				// the statement call.
				json.put("channel_id", channel_id);
				Map<String, Object> map = this.doReverse(session, json, sqlsession);
				String o_Outmsg = null;
				// Any non-negative o_Outrtn is success. The first negative code stops the loop and
				// undoes the earlier items: -99 gives code 99 and any other negative gives code 1000,
				// each carrying the decoded message.
				if (Integer.parseInt(map.get("o_Outrtn").toString()) >= 0) {
					//成功的情况
				}else {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					if (Integer.parseInt(map.get("o_Outrtn").toString()) == -99) {
						o_Outmsg = storage.decodeChartsetString(map.get("o_Outmsg").toString());
						ret.put("o_Outmsg", o_Outmsg);
						return ServiceResponse.buildFailure(session, "99", ret.toJSONString());
					}
					o_Outmsg = storage.decodeChartsetString(map.get("o_Outmsg").toString());
					ret.put("o_Outmsg", o_Outmsg);
					return ServiceResponse.buildFailure(session, "1000", ret.toJSONString());
				}
			}
			// On success no per-item output is returned; the payload is null whatever the array
			// length, including zero items.
			return ServiceResponse.buildSuccess(null);
		} finally {
			if (storage != null)storage.destroy();
		}
	}
	
	/**
	 * 
	 * 账户服务-账户冲正接口
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public Map<String, Object> doReverse(ServiceSession session, JSONObject jsonparam,SqlSessionTemplate sqlsession) throws Exception{
		
		if (!(jsonparam instanceof JSONObject)) {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[]{"param in"});
		}
		
		// Same p_* parameter set as doChange, so an item shaped for a change can be sent for
		// reversal unchanged.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("p_Cid", jsonparam.get("cid"));
		map.put("p_Channel", jsonparam.get("channel_id"));
		map.put("p_Transtype", jsonparam.get("trans_type"));
		map.put("p_Op", jsonparam.get("op"));
		map.put("p_Trans_No", jsonparam.get("trans_no"));
		map.put("p_Group_Id", jsonparam.get("group_id"));
		map.put("p_Type_Id", jsonparam.get("type_id"));
		map.put("p_Accnt_No", jsonparam.get("accnt_no"));
		map.put("p_Face_Value", jsonparam.get("face_value"));
		map.put("p_Amount", jsonparam.get("amount"));
		map.put("p_Min_Date", jsonparam.get("min_date"));
		map.put("p_Max_Date", jsonparam.get("max_date"));
		map.put("p_Order_No", jsonparam.get("order_no"));
		map.put("p_Occur_Date", jsonparam.get("occur_date"));
		map.put("p_Memo", jsonparam.get("memo"));
		// selectList is used here instead of selectOne; its rows are likewise ignored and the
		// outputs are read from map.
		sqlsession.selectList("mybatis.sql.CALL_ACCNT_REVERSE",map);
		return map;
	}
	
	/**
	 * 
	 * 账户服务-账户根据订单号退款
	 */
	public ServiceResponse reversebyorder(ServiceSession session, JSONObject jsonparam) throws Exception {
 
		// These early failures use bare codes 50001 and 50003, unlike the 10000 codes used by the
		// other entry points.
		if (session == null) return ServiceResponse.buildFailure(session, "50001");
		if (StringUtils.isEmpty(jsonparam)) return ServiceResponse.buildFailure(session, "50003");
		
		// A null or empty message means success; any exception raised by the statement call
		// propagates to the caller instead of becoming a message.
		String msg = this.doReversebyorder(session, jsonparam);
		if (StringUtils.isEmpty(msg)) return ServiceResponse.buildSuccess(null);
		return ServiceResponse.buildFailure(session, "10000", msg, new Object[]{});
		
	}

	
	/**
	 * 
	 * 账户冲正接口
	 */
	private String doReversebyorder(ServiceSession session, JSONObject jsonparam){
		// Obtained before the try, so the finally block destroys it on every path, including the
		// instanceof exception.
		FMybatisTemplate storage = (FMybatisTemplate)this.getStorageOperations();
		try {
			SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
			if (!(jsonparam instanceof JSONObject)) {
				throw new ServiceException("10000", "{0} is not JSONObject ", new Object[]{"param in"});
			}

			Map<String,Object> map = new HashMap<String,Object>();
			// This statement takes plain key names rather than the p_* names used by the change,
			// reverse and transfer calls.
			map.put("ent_id", session.getEnt_id());
			map.put("channel_id", jsonparam.get("channel_id"));
			map.put("op", jsonparam.get("op"));
			map.put("occur_date", jsonparam.get("occur_date"));
			map.put("order_no", jsonparam.get("order_no"));
			map.put("group_id", jsonparam.get("group_id"));
			// The request's user_id wins whenever the key exists, even when its value is null;
			// otherwise the session's user id is sent as a string. For example {"user_id": null}
			// sends null rather than falling back to the session.
			map.put("user_id", jsonparam.containsKey("user_id")?jsonparam.get("user_id"):String.valueOf(session.getUser_id()));
			// The rows returned are discarded; reaching the next line counts as success.
			sqlsession.selectList("mybatis.sql.call_reversebyorder",map);
			return null;
		} finally {
			if (storage != null)storage.destroy();
		}
	}
	
	/**
	 * 
	 * 账户服务-账户转移
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public ServiceResponse transfer(ServiceSession session, JSONObject jsonparam) throws Exception {
		// Transfer takes a single object rather than an array, and all eight fields checked below
		// must be present and non-empty.
		if(StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"channel_id"});
		}
		if(StringUtils.isEmpty(jsonparam.get("cid"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"cid"});
		}
		if(StringUtils.isEmpty(jsonparam.get("targ_cid"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"targ_cid"});
		}
		if(StringUtils.isEmpty(jsonparam.get("trans_no"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"trans_no"});
		}
		if(StringUtils.isEmpty(jsonparam.get("group_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"group_id"});
		}
		if(StringUtils.isEmpty(jsonparam.get("type_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"type_id"});
		}
		if(StringUtils.isEmpty(jsonparam.get("amount"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"amount"});
		}
		if(StringUtils.isEmpty(jsonparam.get("occur_date"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"occur_date"});
		}
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
			Map<String,String> groupids = new HashMap<String,String>();
			JSONObject ret = new JSONObject();
			// doTransfer returns the filled parameter map; the o_* keys read below come from it.
			Map<String, Object> map = this.doTransfer(session, jsonparam,groupids,sqlsession);
			String o_Outmsg = null;
			// On code 0 the response collects the transfer outputs, each added only when the
			// statement set a non-empty value.
			if (Integer.parseInt(map.get("o_Outrtn").toString()) == 0) {
				ret.put("Outrtn", storage.decodeChartsetString(map.get("o_Outrtn").toString()));
				if (!StringUtils.isEmpty(map.get("o_Trans_No"))) {
					ret.put("trans_no", storage.decodeChartsetString(map.get("o_Trans_No").toString()));
				}
				if (!StringUtils.isEmpty(map.get("o_Cid"))) {
					ret.put("Cid", storage.decodeChartsetString(map.get("o_Cid").toString()));
				}
				if (!StringUtils.isEmpty(map.get("o_Balance"))) {
					ret.put("balance", storage.decodeChartsetString(map.get("o_Balance").toString()));
				}
				if (!StringUtils.isEmpty(map.get("o_TargCid"))) {
					ret.put("TargCid", storage.decodeChartsetString(map.get("o_TargCid").toString()));
				}
				if (!StringUtils.isEmpty(map.get("o_TargName"))) {
					ret.put("TargName", storage.decodeChartsetString(map.get("o_TargName").toString()));
				}
				if (!StringUtils.isEmpty(map.get("o_Amount"))) {
					ret.put("Amount", storage.decodeChartsetString(map.get("o_Amount").toString()));
				}
			} else {
				// -99 returns code 99 with the decoded message as the text and the response object
				// as the single format argument.
				if (Integer.parseInt(map.get("o_Outrtn").toString()) == -99) {
					o_Outmsg = storage.decodeChartsetString(map.get("o_Outmsg").toString());
					ret.put("o_Outmsg", o_Outmsg);
					return ServiceResponse.buildFailure(session, "99", o_Outmsg, new Object[] { ret });
				}
				// Any other non-zero code returns code 1000 with the decoded Outrtn and Outmsg in
				// the response object.
				ret.put("Outrtn", storage.decodeChartsetString(map.get("o_Outrtn").toString()));
				o_Outmsg = storage.decodeChartsetString(map.get("o_Outmsg").toString());
				ret.put("Outmsg", o_Outmsg);
				return ServiceResponse.buildFailure(session, "1000", o_Outmsg,new Object[] { ret });
			}
			return ServiceResponse.buildSuccess(ret);
		} finally {
			if (storage != null)storage.destroy();
		}
	}
	
	
	/**
	 * 
	 * 账户转移接口
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public Map<String, Object> doTransfer(ServiceSession session, JSONObject jsonparam,Map<String,String> groupids,SqlSessionTemplate sqlsession) throws Exception{
		
		if (!(jsonparam instanceof JSONObject)) {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[]{"param in"});
		}
		
		// Unlike doChange there are no trans_type, op, dates or face value; the target customer
		// goes in p_Targ_Cid.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("p_Cid", jsonparam.get("cid"));
		map.put("p_Targ_Cid", jsonparam.get("targ_cid"));
		map.put("p_Channel", jsonparam.get("channel_id"));
		map.put("p_Trans_No", jsonparam.get("trans_no"));
		map.put("p_Group_Id", jsonparam.get("group_id"));
		map.put("p_Type_Id", jsonparam.get("type_id"));
		map.put("p_Accnt_No", jsonparam.get("accnt_no"));
		map.put("p_Amount", jsonparam.get("amount"));
		map.put("p_Occur_Date", jsonparam.get("occur_date"));
		map.put("p_Memo", jsonparam.get("memo"));
		// As in doReverse, the rows from selectList are ignored and outputs are read back from
		// map.
		sqlsession.selectList("mybatis.sql.CALL_ACCNT_TRANSFER",map);
		return map;
	}
	
	// --------------------------------------业务方法实现----------------------------------

	/**
	 * 获取累计账类余额数据
	 * @param jsonparam
	 * @return
	 * @throws ServiceException 
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public JSONArray doGetTotal(long entid,JSONObject jsonparam) throws Exception {
		// SimpleDateFormat is not thread-safe, so each call makes its own instance instead of
		// sharing one.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"channel_id"});
		}
		if (StringUtils.isEmpty(jsonparam.get("cid"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"cid"});
		}

		// 未指定账类时默认查询01-04
		Object groups = jsonparam.get("group_id");
		// With no group_id the four groups 01 to 04 are queried; a comma list such as "02,05"
		// gives one result entry per known group, in the order given.
		if (StringUtils.isEmpty(groups)) groups = "01,02,03,04";
		// A list such as "01,,02" yields an empty middle entry; only non-empty ids are looked up.
		String[] groupids = groups.toString().split(",");
		
		JSONArray retArray = new JSONArray();
		
		for(int i=0;i<groupids.length;i++){
			String group_id = groupids[i];
			// The single id is written back into the caller's jsonparam so the batch-sum query
			// filters by it; after the loop jsonparam holds the last id processed.
			jsonparam.put("group_id", group_id);
			Boolean isValidateGroupid = true;
			if(StringUtils.isEmpty(group_id)) {
				isValidateGroupid = false;
			}
			AccntGroupBean group = null;
			if(isValidateGroupid){
				// An id with no group record for this enterprise yields null and is skipped
				// without an error or an entry.
				group = this.queryAccntGroupByGroupid(entid, group_id);
			}

			// 是否存在此账类
			if (!isValidateGroupid || null != group) {
				
				Date now_date = null;
				try {
					// Formatting then parsing drops the time of day, so a call at 15:30 compares
					// batch dates against midnight of the same day.
					now_date = sd.parse(sd.format(new Date()));
				} catch (ParseException e) {
					throw new ServiceException("10000", "{0} \u683c\u5f0f\u9519\u8bef ", new Object[] { "now_date" });
				}
				
				JSONObject retparam = new JSONObject();
				retparam.put("group_id", group.getGid());
				retparam.put("group_name", group.getName());

				// Passed to the batch-sum query only to match its signature; that query leaves it
				// untouched.
				StringBuffer total = new StringBuffer();
				
				// Group 02 runs the sum statement four times, for status 1 to 4; the first row of
				// each result supplies the valid, used, overdue and not-yet-effective counts, so
				// every result must contain at least one row.
				if("02".equals(group.getGid())){
					List<Map<String, Object>> batchs1 = queryAccntBatchSumForSQL(entid,total,jsonparam,"1",now_date);
					List<Map<String, Object>> batchs2 = queryAccntBatchSumForSQL(entid,total,jsonparam,"2",now_date);
					List<Map<String, Object>> batchs3 = queryAccntBatchSumForSQL(entid,total,jsonparam,"3",now_date);
					List<Map<String, Object>> batchs4 = queryAccntBatchSumForSQL(entid,total,jsonparam,"4",now_date);
					
					retparam.put("validcnt", batchs1.get(0).get("batchcount"));
					retparam.put("usedcnt", batchs2.get(0).get("batchcount"));
					retparam.put("overduecnt", batchs3.get(0).get("batchcount"));
					retparam.put("noteffcnt", batchs4.get(0).get("batchcount"));
					
					Double balance = 0.0;
					Double freezeamt = 0.0;
					
					// Balance and usable come only from the status 1 rows: balance sums balance,
					// and usable is that sum minus the summed freezeamt. For example rows (100,
					// frozen 30) and (50, frozen 0) give balance 150 and usable 120. Empty values
					// count as 0.
					for(Map<String, Object> batch1 : batchs1) {
						balance += (StringUtils.isEmpty(batch1.get("balance"))?0.0:Double.valueOf(batch1.get("balance").toString()));
						freezeamt += (StringUtils.isEmpty(batch1.get("freezeamt"))?0.0:Double.valueOf(batch1.get("freezeamt").toString()));
					}
					
					// These two figures are not rounded, unlike the other groups' figures.
					retparam.put("balance", balance);
					retparam.put("usable", balance-freezeamt);
				}else{
					// Other groups run one query with an empty status, and sum balance and
					// freezeamt over all returned rows.
					List<Map<String, Object>> batchs = queryAccntBatchSumForSQL(entid,total,jsonparam,"",now_date);
					Double balance = 0.0;
					Double freezeamt = 0.0;
					for(int n=0;n<batchs.size();n++) {
						balance += (StringUtils.isEmpty(batchs.get(n).get("balance"))?0.0:Double.valueOf(batchs.get(n).get("balance").toString()));
						freezeamt += (StringUtils.isEmpty(batchs.get(n).get("freezeamt"))?0.0:Double.valueOf(batchs.get(n).get("freezeamt").toString()));
					}
					// The ".##" pattern rounds to at most two decimals and Double.valueOf reads
					// the text back, so 10.456 becomes 10.46; 0.5 formats as ".5", which still
					// parses.
					DecimalFormat df = new DecimalFormat(".##");
					retparam.put("balance", Double.valueOf(df.format(balance)));
					retparam.put("usable", Double.valueOf(df.format(balance-freezeamt)));
				}
				
				retArray.add(retparam);
			}
		}
		return retArray;
	}
	
	/**
	 * 获取客户的某单个账类下的明细数据
	 * @param jsonparam
	 * @return
	 * @throws ServiceException 
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public JSONObject doGet(long entid,JSONObject jsonparam) throws ServiceException {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		if (jsonparam instanceof JSONObject){
		}else {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[]{"param in"});
		}
		
		if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"channel_id"});
		}
		if (StringUtils.isEmpty(jsonparam.get("cid"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"cid"});
		}
		if (StringUtils.isEmpty(jsonparam.get("page_size"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"page_size"});
		}
		if (StringUtils.isEmpty(jsonparam.get("page_no"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"page_no"});
		}
		
		Date now_date = null;
		try {
			// Midnight of today, used as the reference date by the status filters in
			// queryAccntBatchSumByCid.
			now_date = sd.parse(sd.format(new Date()));
		} catch (ParseException e) {
			throw new ServiceException("10000", "{0} \u683c\u5f0f\u9519\u8bef ", new Object[] { "now_date" });
		}
		
		JSONObject retparam = new JSONObject();
	
		StringBuffer total = new StringBuffer();
		
		// Status defaults to "0", the combined view whose per-row status is worked out below; the
		// default is written into the caller's jsonparam.
		if (StringUtils.isEmpty(jsonparam.get("status"))) jsonparam.put("status", "0");
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// A comma list of status codes is queried one code at a time and the rows concatenated, so
		// "1,3" returns the active rows followed by the expired ones.
		String[] statuses = jsonparam.getString("status").split(",");
		for(int n=0;n<statuses.length;n++){
			String status = statuses[n];
			List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
			// Only codes 0 to 4 run a query; any other code contributes no rows.
			if("0".equals(status) || "1".equals(status) || "2".equals(status) || "3".equals(status) || "4".equals(status)){
				lst = this.queryAccntBatchSumByCid(entid, total, jsonparam,status,now_date);
			}

			//查询状态为0时按记录状态和有效期换算出实际状态
			for (int m=0;m<lst.size();m++) {
				Map<String, Object> obj = lst.get(m);
				// For status 0 each row's stored status and dates are mapped to a display code: X
				// or N gives 2, a missing eff_date or exp_date gives 4, today within [eff_date,
				// exp_date] gives 1, past exp_date gives 3, and before eff_date gives 4.
				if ("0".equals(status)) {
					if ("X".equals(obj.get("status").toString())) {
						obj.put("status", "2");
					} else if (StringUtils.isEmpty(obj.get("eff_date")) || StringUtils.isEmpty(obj.get("exp_date"))) {
						obj.put("status", "4");
					} else {
						
						long eff_date_time=0L,exp_date_time=0L,now_date_time=0L;
						try {
							// The string form of each date must begin with yyyy-MM-dd, or the
							// ParseException becomes a 10000 error that fails the whole call.
							eff_date_time = sd.parse(obj.get("eff_date").toString()).getTime();
							exp_date_time = sd.parse(obj.get("exp_date").toString()).getTime();
							now_date_time = sd.parse(sd.format(new Date())).getTime();
						} catch (ParseException e) {
							throw new ServiceException("10000","eff_date or exp_date \u683c\u5f0f\u9519\u8bef ", new Object[]{});
						}
						
						if ("N".equalsIgnoreCase(obj.get("status").toString())) {
							obj.put("status", "2");
						} else if (eff_date_time <= now_date_time && now_date_time <= exp_date_time) {
							obj.put("status", "1");
						} else if (now_date_time > exp_date_time) {
							obj.put("status", "3");
						} else if (now_date_time < eff_date_time) {
							obj.put("status", "4");
						}
					}
				} else {
					// For an explicit status code each row is stamped with that code, replacing
					// the stored status letter.
					obj.put("status", status);
				}
			}
			
			list.addAll(lst);
		}
		
		int pagesize = Integer.parseInt(jsonparam.get("page_size").toString());
		// The total buffer is filled by queryAccntBatchSumByCid; an empty buffer counts as zero
		// rows.
		int rowscount = (StringUtils.isEmpty(total.toString())?0:Integer.parseInt(total.toString()));
		// Ceiling division: 45 rows at page_size 20 gives (45 + 19) / 20 = 3 pages, and 0 rows
		// gives 0 pages. page_size must be positive because it is the divisor.
		retparam.put("page_count", (rowscount + pagesize - 1) / pagesize);
		retparam.put("rows_count", rowscount);
		retparam.put("cust_accnts", list);
		
		return retparam;
	}
	/**
	 * 根据客户和账类明细和批次信息查询明细详情
	 * @param entid
	 * @param jsonparam
	 * @return
	 * @throws ServiceException 
	 */
	public JSONObject doGetdetail(long entid,JSONObject jsonparam) throws Exception {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		if (jsonparam instanceof JSONObject){
		}else {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[]{"param in"});
		}
		
		if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"channel_id"});
		}

		if (StringUtils.isEmpty(jsonparam.get("page_size"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"page_size"});
		}
		if (StringUtils.isEmpty(jsonparam.get("page_no"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"page_no"});
		}
		if (StringUtils.isEmpty(jsonparam.get("group_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"group_id"});
		}
		
		// group_id chooses which per-group log table the query reads; only 01 to 05 return rows.
		String ls_GroupId = jsonparam.get("group_id").toString();

		// channel_id is removed from the caller's object before it is passed on to the log query.
		jsonparam.remove("channel_id");
		
		Date startdate = null;
		Date enddate = null;
		
		try {
			if (!StringUtils.isEmpty(jsonparam.get("start_date"))) {
				startdate = sd.parse(jsonparam.get("start_date").toString());
			}
			if (!StringUtils.isEmpty(jsonparam.get("end_date"))) {
				enddate = sd.parse(jsonparam.get("end_date").toString());
				// One day is added to end_date so the inclusive upper bound reaches midnight after
				// the requested day and covers the whole of it.
				enddate = DateUtils.addDays(enddate, 1);
			}
		} catch (ParseException e) {
			throw new ServiceException("10000", "{0} parse error, please check ", new Object[]{"start_date or end_date"});
		}
		
		JSONObject retparam = new JSONObject();
		
		StringBuffer total = new StringBuffer();
		
		List<Map<String, Object>> list = this.queryAccntLogBycidForMap(entid, ls_GroupId, startdate, enddate,total,jsonparam);

		int pagesize = Integer.parseInt(jsonparam.get("page_size").toString());
		// The log query always writes a number into total, 0 for an unknown group, so this parse
		// has a value; for that group cust_accnt_logs is null.
		int rowscount = Integer.parseInt(total.toString());
		retparam.put("page_count", (rowscount + pagesize - 1) / pagesize);
		retparam.put("rows_count", rowscount);
		retparam.put("cust_accnt_logs", list);

		return retparam;
		
	}
	
	/**
	 * 查询账类信息
	 * @param entid
	 * @param jsonparam
	 * @return
	 * @throws ServiceException 
	 */
	public JSONObject doGettypelist(long entid, JSONObject jsonparam) throws Exception {
		
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		if (jsonparam instanceof JSONObject){
		}else {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[]{"param in"});
		}
		
		if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[]{"channel_id"});
		}
		
		// channel_id is removed from the caller's object before it is passed on to the type query.
		jsonparam.remove("channel_id");
		
		Date validity_sdate = null;
		Date validity_edate = null;
		
		try {
			if (!StringUtils.isEmpty(jsonparam.get("validity_sdate"))) {
				validity_sdate = sd.parse(jsonparam.get("validity_sdate").toString());
			}
			if (!StringUtils.isEmpty(jsonparam.get("validity_edate"))) {
				// Both validity dates are matched by exact equality in queryAccntTypeForMap, not
				// used as a range.
				validity_edate = sd.parse(jsonparam.get("validity_edate").toString());
			}
		} catch (ParseException e) {
			throw new ServiceException("10000", "{0} parse error, please check ", new Object[]{"validity_sdate or validity_edate"});
		}
		
		JSONObject retparam = new JSONObject();
		
		StringBuffer total = new StringBuffer();
		
		List<Map<String, Object>> list = this.queryAccntTypeForMap(entid, validity_sdate, validity_edate, total, jsonparam);

		// With neither paging key given, page_count is computed with a page size of 40, so 85 rows
		// give 3 pages.
		if (StringUtils.isEmpty(jsonparam.get("page_no")) 
				&& StringUtils.isEmpty(jsonparam.get("page_size"))) {
			retparam.put("page_count", (Integer.parseInt(total.toString()) + 40 - 1) / 40);
			retparam.put("rows_count", Integer.parseInt(total.toString()));
		} else {
			// When either paging key is present, page_size must be present too, because it is
			// parsed here as the divisor.
			int pagesize = Integer.parseInt(jsonparam.get("page_size").toString());
			retparam.put("page_count", 
					(Integer.parseInt(total.toString()) + pagesize - 1) / pagesize);
			retparam.put("rows_count", Integer.parseInt(total.toString()));
		}
		
		retparam.put("accnt_type", list);

		return retparam;
	}
	
	
	/**
	 * 根据客户号查询批次汇总
	 * @throws ServiceException 
	 */
	public List<Map<String, Object>> queryAccntBatchSumByCid(long entid, StringBuffer total,JSONObject json, String status, Date now_date) throws ServiceException {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		// cid must be present, because toString is called on it; ent_id and cid are always part of
		// the filter.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("cid").is(json.get("cid").toString());//Y-有效,N-冻结
		
		if (!StringUtils.isEmpty(json.get("group_id"))) criteria.and("group_id").is(json.get("group_id").toString());
		if (!StringUtils.isEmpty(json.get("type_id"))) criteria.and("type_id").is(json.get("type_id").toString());
		if (!StringUtils.isEmpty(json.get("accnt_no"))) criteria.and("accnt_no").is(json.get("accnt_no").toString());
		if (!StringUtils.isEmpty(json.get("media"))) criteria.and("media").is(json.get("media").toString());
		// Numeric filters are read with getDouble, so a stored value only matches when it compares
		// equal as a number.
		if (!StringUtils.isEmpty(json.get("face_value"))) criteria.and("face_value").is(json.getDouble("face_value"));
		if (!StringUtils.isEmpty(json.get("balance"))) criteria.and("balance").is(json.getDouble("balance"));
		if (!StringUtils.isEmpty(json.get("roe"))) criteria.and("roe").is(json.getDouble("roe"));
		if (!StringUtils.isEmpty(json.get("evt_scd"))) criteria.and("evt_scd").is(json.get("evt_scd").toString());
		if (!StringUtils.isEmpty(json.get("evt_id"))) criteria.and("evt_id").is(json.get("evt_id").toString());
		if (!StringUtils.isEmpty(json.get("use_scope"))) criteria.and("use_scope").is(json.get("use_scope").toString());
		if (!StringUtils.isEmpty(json.get("src_buid"))) criteria.and("src_buid").is(json.get("src_buid").toString());
		if (!StringUtils.isEmpty(json.get("src_orderno"))) criteria.and("src_orderno").is(json.get("src_orderno").toString());
		
		// Status 0 adds no status filter. 1 means Y and effective today (eff_date <= now <=
		// exp_date), 2 means N, 3 means Y and past exp_date, and 4 means Y not yet effective or
		// any S row. Other codes filter Y rows by the request's own eff_date/exp_date range.
		if (!"0".equals(status)) {
			if ("1".equals(status)) {
				criteria.and("status").is("Y");
				// The date bounds are applied only when a reference date was passed in; otherwise
				// status 1 matches every Y row.
				if(!StringUtils.isEmpty(now_date)) criteria.and("eff_date").lte(now_date);
				if(!StringUtils.isEmpty(now_date)) criteria.and("exp_date").gte(now_date);
			} else if ("2".equals(status)) {
				criteria.and("status").is("N");
			} else if ("3".equals(status)) {
				criteria.and("status").is("Y");
				if(!StringUtils.isEmpty(now_date)) criteria.and("exp_date").lt(now_date);
			} else if ("4".equals(status)) {
				Criteria c = Criteria.where("status").is("Y");
				if(!StringUtils.isEmpty(now_date)) c.and("eff_date").gt(now_date);
				// Status 4 is an OR of two branches, a Y row not yet in effect or any S row,
				// joined to the other filters with AND.
				criteria.orOperator(c, Criteria.where("status").is("S"));
			} else {
				Date eff_date = null;
				Date exp_date = null;
				if (!StringUtils.isEmpty(json.get("eff_date"))) {
					try {
						eff_date = sd.parse(json.getString("eff_date"));
					} catch (ParseException e) {
						throw new ServiceException("10000", "{0} \u683c\u5f0f\u9519\u8bef ", new Object[] { "eff_date" });
					}
					criteria.and("eff_date").gte(eff_date);
				}
				if (!StringUtils.isEmpty(json.get("exp_date"))) {
					try {
						exp_date = sd.parse(json.getString("exp_date"));
					} catch (ParseException e) {
						throw new ServiceException("10000", "{0} \u683c\u5f0f\u9519\u8bef ", new Object[] { "exp_date" });
					}
					criteria.and("exp_date").lte(exp_date);
				}
				criteria.and("status").is("Y");
			}
		}

		Query query = new Query(criteria);

		if (!StringUtils.isEmpty(json.get("fields"))) {
			String fields = json.get("fields").toString();
			// Requested field names not declared on the entity are dropped, and the filtered list
			// is written back into json so the projection below uses only real fields.
			fields = this.filterField(fields, AccountBatchSumBean.class);
			json.put("fields", fields);
		}

		FMybatisTemplate storage = null;
		List<Map<String, Object>> list = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			// The private builder is called with mustpage true, so this query is always paged:
			// page 1 of 40 rows unless the request says otherwise.
			query = this.buildQueryFormJson(query, json, true);
			list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(AccountBatchSumBean.class));
			if (total != null) {
				total.delete(0, total.length());
				// The buffer is cleared first so a count from an earlier call never remains when
				// it is reused.
				total.append(storage.count(query, AccountBatchSumBean.class));
			}
		} finally {
			if (storage != null)storage.destroy();
		}
		return list;
	}
	
	/**
	 * 根据客户号查询批次汇总
	 * @throws ServiceException 
	 */
	public List<Map<String, Object>> queryAccntBatchSumForSQL(long entid, StringBuffer total,JSONObject json,String status,Date now_date) throws ServiceException {
		FMybatisTemplate storage = null;
		List<Map<String, Object>> list = null;
		// Optional filters go into the map only when non-empty; cid, ent_id, status and now_date
		// are always set, with status "" for the non-02 groups.
		Map<String, Object> paramap = new HashMap<String, Object>();
		
		if (!StringUtils.isEmpty(json.get("type_id"))) paramap.put("type_id",json.getString("type_id"));
		if (!StringUtils.isEmpty(json.get("group_id"))) paramap.put("group_id",json.getString("group_id"));
		
		if (!StringUtils.isEmpty(json.get("accnt_no"))) paramap.put("accnt_no", json.get("accnt_no"));
		if (!StringUtils.isEmpty(json.get("media"))) paramap.put("media", json.getString("media"));
		if (!StringUtils.isEmpty(json.get("face_value"))) paramap.put("face_value", json.get("face_value")); //面值
		if (!StringUtils.isEmpty(json.get("balance"))) paramap.put("balance", json.get("balance")); //余额
		if (!StringUtils.isEmpty(json.get("roe"))) paramap.put("roe", json.get("roe"));
		if (!StringUtils.isEmpty(json.get("evt_scd"))) paramap.put("evt_scd", json.get("evt_scd")); //活动
		if (!StringUtils.isEmpty(json.get("evt_id"))) paramap.put("evt_id", json.get("evt_id"));
		if (!StringUtils.isEmpty(json.get("use_scope"))) paramap.put("use_scope", json.get("use_scope"));
		if (!StringUtils.isEmpty(json.get("src_buid"))) paramap.put("src_buid", json.get("src_buid"));
		if (!StringUtils.isEmpty(json.get("src_orderno"))) paramap.put("src_orderno", json.get("src_orderno"));
		
		paramap.put("cid", json.getString("cid"));
		paramap.put("ent_id", entid);
		paramap.put("status", status);
		paramap.put("now_date", now_date);
		
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			
			// The total argument is not filled here; callers read balances and counts from the
			// rows of this statement.
			list = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_batch_sum",paramap);
			
		} finally {
			if (storage != null)storage.destroy();
		}
		return list;
	}
	/**
	 * 根据客户号查询批次
	 * @throws ServiceException 
	 */
	public List<Map<String, Object>> queryAccntBatchByCid(long entid, StringBuffer total,JSONObject json) throws ServiceException {
		Criteria criteria = Criteria.where("ent_id").is(entid).and("cid").is(json.get("cid").toString());
		if (!StringUtils.isEmpty(json.get("group_id"))) criteria.and("group_id").is(json.get("group_id").toString());
		if (!StringUtils.isEmpty(json.get("type_id"))) criteria.and("type_id").is(json.get("type_id").toString());
		if (!StringUtils.isEmpty(json.get("accnt_no"))) criteria.and("accnt_no").is(json.get("accnt_no").toString());
		// Only batches with a positive balance are returned.
		criteria.and("balance").gt(0);
		
		Query query = new Query(criteria);

		if (!StringUtils.isEmpty(json.get("fields"))) {
			String fields = json.get("fields").toString();
			fields = this.filterField(fields, AccountBatchBean.class);
			json.put("fields", fields);
		}

		String order_field = "exp_date";
		// Each with(Sort) call adds to the existing sort, giving exp_date ascending, then
		// use_scope descending, then batch_id ascending.
		Sort order = new Sort(order_field.split(","));
		query.with(order);
		order_field = "use_scope";
		order = new Sort(Sort.Direction.DESC, order_field.split(","));
		query.with(order);
		order_field = "batch_id";
		order = new Sort(order_field.split(","));
		query.with(order);
		
		FMybatisTemplate storage = null;
		List<Map<String, Object>> list = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			
			// This uses the shared StorageUtils builder rather than the class's private one, so
			// paging defaults come from that utility.
			query = StorageUtils.buildQueryFormJson(query, json,true);
			
			list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(AccountBatchBean.class));
			
			if (total != null) {
				total.delete(0, total.length());
				total.append(storage.count(query, AccountBatchBean.class));
			}
			
		} finally {
			if (storage != null)storage.destroy();
		}
		return list;
	}
	/**
	 * 根据客户号查询批次
	 * @throws ServiceException 
	 */
	public List<Map<String, Object>> queryAccntBatchBySql(long entid, StringBuffer total,JSONObject json) throws ServiceException {

		FMybatisTemplate storage = null;
		List<Map<String, Object>> list = null;
		Map<String, Object> paramap = new HashMap<String, Object>();
		
		if (!StringUtils.isEmpty(json.get("type_id"))) paramap.put("type_id",json.getString("type_id"));
		if (!StringUtils.isEmpty(json.get("group_id"))) paramap.put("group_id",json.getString("group_id"));

		// src_orderno is always put, as null when absent, unlike the optional type and group
		// filters above.
		paramap.put("src_orderno",json.getString("src_orderno"));
		paramap.put("cid", json.getString("cid"));
		paramap.put("ent_id", entid);

		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			
			list = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_batch",paramap);
			
			if (total != null) {
				total.delete(0, total.length());
				List<Map<String, Object>> counts = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_batch_count",paramap);
				
				// The count is read from a column keyed exactly "count(*)", so the count statement
				// must return it under that name.
				total.append(counts.get(0).get("count(*)").toString());
			}
			
		} finally {
			if (storage != null)storage.destroy();
		}
		return list;
	}
	/**
	 * 根据客户号查询批次汇总
	 * @throws ServiceException 
	 */
	public List<Map<String, Object>> queryAccntBatchTotalBySql(long entid, StringBuffer total,JSONObject json) throws ServiceException {

		FMybatisTemplate storage = null;
		List<Map<String, Object>> list = null;
		Map<String, Object> paramap = new HashMap<String, Object>();
		
		if (!StringUtils.isEmpty(json.get("type_id"))) paramap.put("type_id",json.getString("type_id"));
		if (!StringUtils.isEmpty(json.get("group_id"))) paramap.put("group_id",json.getString("group_id"));
		if (!StringUtils.isEmpty(json.get("accnt_no"))) paramap.put("accnt_no", json.get("accnt_no"));
		if (!StringUtils.isEmpty(json.get("media"))) paramap.put("media", json.getString("media"));
		if (!StringUtils.isEmpty(json.get("face_value"))) paramap.put("face_value", json.get("face_value"));
		if (!StringUtils.isEmpty(json.get("use_scope"))) paramap.put("use_scope", json.get("use_scope"));
		if (!StringUtils.isEmpty(json.get("use_buid"))) paramap.put("use_buid", json.get("use_buid"));

		paramap.put("cid", json.getString("cid"));
		paramap.put("ent_id", entid);
		// The request's channel_id is sent to this statement as src_channel.
		paramap.put("src_channel", json.get("channel_id"));

		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			
			list = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_batch_total",paramap);
			if (total != null) {
				total.delete(0, total.length());
				List<Map<String, Object>> counts = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_batch_total_count",paramap);
				
				total.append(counts.get(0).get("count(*)").toString());
			}
		} finally {
			if (storage != null)storage.destroy();
		}
		return list;
	}

	public AccntGroupBean queryAccntGroupByGroupid(long entid, String groupid) throws ServiceException {
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			Criteria criteria = Criteria.where("ent_id").is(entid).and("gid").is(groupid);
			Query query = new Query(criteria);
			// selectOne returns null when this enterprise has no such group; the finally block
			// still destroys the template.
			return storage.selectOne(query, AccntGroupBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
	}
	
	/**
	 * 根据客户号查询账户台账
	 * @throws ServiceException 
	 */
	public List<AccountLogBean> queryAccntLogBycid(long entid,Date startdate,Date enddate, StringBuffer total,JSONObject json) throws ServiceException {
		Criteria criteria = Criteria.where("ent_id").is(entid)
					.and("cid").is(json.getString("cid"));
		
		// getString turns non-string JSON values into text, so numeric ids still pass the
		// emptiness check and filter as strings.
		if (!StringUtils.isEmpty(json.getString("group_id"))) criteria.and("group_id").is(json.getString("group_id"));
		if (!StringUtils.isEmpty(json.getString("type_id"))) criteria.and("type_id").is(json.getString("type_id"));
		if (!StringUtils.isEmpty(json.get("batch_id"))) criteria.and("batch_id").is(json.getLong("batch_id"));
		
		if (!StringUtils.isEmpty(json.getString("media"))) criteria.and("media").is(json.getString("media"));
		if (!StringUtils.isEmpty(json.getString("summary"))) criteria.and("summary").is(json.getString("summary"));
		if (!StringUtils.isEmpty(json.getString("face_value"))) criteria.and("face_value").is(json.getDouble("face_value"));
		if (!StringUtils.isEmpty(json.get("amount"))) criteria.and("amount").is(json.getDouble("amount"));
		if (!StringUtils.isEmpty(json.get("balance"))) criteria.and("balance").is(json.getDouble("balance"));
		
		if (!StringUtils.isEmpty(json.get("user_id"))) criteria.and("user_id").is(json.getLong("user_id"));
		if (!StringUtils.isEmpty(json.getString("occur_date"))) criteria.and("occur_date").is(json.getString("occur_date"));
		if (!StringUtils.isEmpty(json.getString("status"))) criteria.and("status").is(json.getString("status"));
		if (!StringUtils.isEmpty(json.getString("getevtscd"))) criteria.and("get_evt_scd").is(json.getString("getevtscd"));
		if (!StringUtils.isEmpty(json.getString("getevtid"))) criteria.and("get_evt_id").is(json.getString("getevtid"));
		if (!StringUtils.isEmpty(json.getString("getruleid"))) criteria.and("get_rule_id").is(json.getString("getruleid"));
		if (!StringUtils.isEmpty(json.getString("evt_id"))) criteria.and("evt_id").is(json.getString("evt_id"));
		if (!StringUtils.isEmpty(json.getString("trans_id"))) criteria.and("trans_id").is(json.getString("trans_id"));
		
		if (!StringUtils.isEmpty(json.getString("src_channel"))) criteria.and("src_channel").is(json.getString("src_channel"));
		if (!StringUtils.isEmpty(json.getString("src_corp"))) criteria.and("src_corp").is(json.getString("src_corp"));
		if (!StringUtils.isEmpty(json.getString("src_buid"))) criteria.and("src_buid").is(json.getString("src_buid"));
		
		if (!StringUtils.isEmpty(json.getString("occur_term"))) criteria.and("occur_term").is(json.getString("occur_term"));
		if (!StringUtils.isEmpty(json.get("occur_invno"))) criteria.and("occur_invno").is(json.getLong("occur_invno"));
		if (!StringUtils.isEmpty(json.getString("occur_orderno"))) criteria.and("occur_orderno").is(json.getString("occur_orderno"));
		// The request key occur_transseq filters the occur_consseq field.
		if (!StringUtils.isEmpty(json.get("occur_transseq"))) criteria.and("occur_consseq").is(json.getLong("occur_transseq"));
		if (!StringUtils.isEmpty(json.getString("occur_workno"))) criteria.and("occur_workno").is(json.getString("occur_workno"));
		if (!StringUtils.isEmpty(json.getString("occur_channel"))) criteria.and("occur_channel").is(json.getString("occur_channel"));
		if (!StringUtils.isEmpty(json.getString("occur_corp"))) criteria.and("occur_corp").is(json.getString("occur_corp"));
		if (!StringUtils.isEmpty(json.getString("occur_buid"))) criteria.and("occur_buid").is(json.getString("occur_buid"));
		
		// The date range is added only when startdate is set, and then enddate is used as the
		// upper bound.
		if (!StringUtils.isEmpty(startdate)) criteria.and("occur_date").gte(startdate).lte(enddate);
		
		Query query = new Query(criteria);

		query = StorageUtils.buildQueryFormJson(query, json, true);
		
		List<AccountLogBean> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();

			list = storage.select(query,AccountLogBean.class);
			if (total != null) {
				total.delete(0, total.length());
				total.append(storage.count(query, AccountLogBean.class));
			}
		} finally {
			if (storage != null)storage.destroy();
		}
		return list;
	}
	
	/**
	 * 根据客户号查询账户台账
	 * @throws ServiceException 
	 */
	public List<Map<String, Object>> queryAccntLogBycidForMap(long entid,String groupid,Date startdate,Date enddate, StringBuffer total,JSONObject json) throws ServiceException {
		// Unlike the other log query, cid is optional here, so without it the query covers every
		// customer of the enterprise.
		Criteria criteria = Criteria.where("ent_id").is(entid);
		
		if (!StringUtils.isEmpty(json.get("cid"))) criteria.and("cid").is(json.getString("cid"));
		if (!StringUtils.isEmpty(json.get("group_id"))) criteria.and("group_id").is(json.getString("group_id"));
		if (!StringUtils.isEmpty(json.get("type_id"))) criteria.and("type_id").is(json.getString("type_id"));
		if (!StringUtils.isEmpty(json.getString("src_corp"))) criteria.and("src_corp").is(json.getString("src_corp"));
		
		// src_buid must be a JSON array; a plain string is rejected with 10000. An empty array is
		// non-empty text ("[]"), so it passes this check but adds no filter.
		if (!StringUtils.isEmpty(json.getString("src_buid"))) {
			Object param =  json.get("src_buid");
			JSONArray jsonarray = null;
			if(param instanceof JSONArray){
				jsonarray = (JSONArray)param;
			}else{
				throw new ServiceException("10000", "{0} \u683c\u5f0f\u5316\u9519\u8bef ", new Object[]{"src_buid"});
			}
			
			if(jsonarray.size()>0){
				ArrayList<String> mktlist = new ArrayList<String>();
				for(int i=0;i<jsonarray.size();i++){
					String jsonmkt = jsonarray.getString(i);
					mktlist.add(jsonmkt);
				}
				String[] mktArray = mktlist.toArray(new String[mktlist.size()]);
				// The listed values are matched with in, so any one of them qualifies a row.
				criteria.and("src_buid").in(mktArray); 
			}
		} 
		
		if (!StringUtils.isEmpty(json.getString("src_buname"))) {
			Object param =  json.get("src_buname");
			JSONArray jsonarray = null;
			if(param instanceof JSONArray){
				jsonarray = (JSONArray)param;
			}else{
				throw new ServiceException("10000", "{0} \u683c\u5f0f\u5316\u9519\u8bef ", new Object[]{"src_buname"});
			}
			
			if(jsonarray.size()>0){
				ArrayList<String> mktlist = new ArrayList<String>();
				for(int i=0;i<jsonarray.size();i++){
					String jsonmkt = jsonarray.getString(i);
					mktlist.add(jsonmkt);
				}
				String[] mktArray = mktlist.toArray(new String[mktlist.size()]);
				criteria.and("src_buname").in(mktArray); 
			}
		}
		
		if (!StringUtils.isEmpty(json.getString("src_corpname"))) criteria.and("src_corpname").is(json.getString("src_corpname"));
		if (!StringUtils.isEmpty(json.getString("occur_term"))) criteria.and("occur_term").is(json.getString("occur_term"));
		if (!StringUtils.isEmpty(json.get("occur_invno"))) criteria.and("occur_invno").is(json.getLong("occur_invno"));
		if (!StringUtils.isEmpty(json.getString("occur_orderno"))) criteria.and("occur_orderno").is(json.getString("occur_orderno"));
		if (!StringUtils.isEmpty(json.getString("occur_workno"))) criteria.and("occur_workno").is(json.getString("occur_workno"));

		if (!StringUtils.isEmpty(json.get("fields"))) {
			String fields = json.get("fields").toString();
			fields = this.filterField(fields, AccountLogBean.class);
			json.put("fields", fields);
		}
		
		// The three branches give a closed range, an open upper end, or an open lower end
		// depending on which dates are set.
		if (!StringUtils.isEmpty(startdate) && !StringUtils.isEmpty(enddate)) criteria.and("occur_date").gte(startdate).lte(enddate);
		else if (!StringUtils.isEmpty(startdate)) criteria.and("occur_date").gte(startdate);
		else if (!StringUtils.isEmpty(enddate)) criteria.and("occur_date").lte(enddate);
		
		Query query = new Query(criteria);

		query = StorageUtils.buildQueryFormJson(query, json, true);
		
		// Results come newest first by occur_date.
		String order_field = "occur_date";
		Sort order = new Sort(Sort.Direction.DESC,order_field.split(","));
		query.with(order);

		List<Map<String, Object>> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			
			// Each group id 01 to 05 reads its own table; the row count uses the bean class that
			// matches that table.
			if("01".equals(groupid)) {
				list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(AccountLogG01Bean.class));
				if (total != null) {
					total.delete(0, total.length());
					total.append(storage.count(query,AccountLogG01Bean.class));
				}
			} else if("02".equals(groupid)) {
				list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(AccountLogG02Bean.class));
				if (total != null) {
					total.delete(0, total.length());
					total.append(storage.count(query,AccountLogG02Bean.class));
				}
			} else if("03".equals(groupid)) {
				list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(AccountLogG03Bean.class));
				if (total != null) {
					total.delete(0, total.length());
					total.append(storage.count(query,AccountLogG03Bean.class));
				}
			} else if("04".equals(groupid)) {
				list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(AccountLogG04Bean.class));
				if (total != null) {
					total.delete(0, total.length());
					total.append(storage.count(query,AccountLogG04Bean.class));
				}
			} else if("05".equals(groupid)) {
				list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(AccountLogG05Bean.class));
				if (total != null) {
					total.delete(0, total.length());
					total.append(storage.count(query,AccountLogG05Bean.class));
				}
			} else {
				// Any other group returns a null list and a total of 0, so callers must pass a
				// non-null total for such ids.
				total.delete(0, total.length());
				total.append(0);
			}
			
		} finally {
			if (storage != null)storage.destroy();
		}
		return list;
	}
	
	/**
	 * 查询账类信息
	 * @throws ServiceException 
	 */
	public List<Map<String, Object>> queryAccntTypeForMap(long entid,Date validity_sdate,Date validity_edate, StringBuffer total,JSONObject json) throws ServiceException {
		Criteria criteria = Criteria.where("ent_id").is(entid);
		
		if (!StringUtils.isEmpty(json.get("group_id"))) criteria.and("group_id").is(json.getString("group_id"));
		// The request's type_id and type_name are matched against the tid and name fields.
		if (!StringUtils.isEmpty(json.get("type_id"))) criteria.and("tid").is(json.getString("type_id"));
		if (!StringUtils.isEmpty(json.get("type_name"))) criteria.and("name").is(json.getString("type_name"));

		if (!StringUtils.isEmpty(json.get("pid"))) criteria.and("pid").is(json.getString("pid"));
		if (!StringUtils.isEmpty(json.get("mkt"))) criteria.and("mkt").is(json.getString("mkt"));
		if (!StringUtils.isEmpty(json.get("channel"))) criteria.and("channel").is(json.getString("channel"));		
		if (!StringUtils.isEmpty(json.get("custtype"))) criteria.and("custtype").is(json.getString("custtype"));
		if (!StringUtils.isEmpty(json.get("return_rate"))) criteria.and("return_rate").is(json.getDouble("return_rate"));
		if (!StringUtils.isEmpty(json.get("is_jf"))) criteria.and("is_jf").is(json.getString("is_jf"));
		if (!StringUtils.isEmpty(json.get("is_fq"))) criteria.and("is_fq").is(json.getString("is_fq"));
		if (!StringUtils.isEmpty(json.get("status"))) criteria.and("status").is(json.getString("status"));
		if (!StringUtils.isEmpty(json.get("memo"))) criteria.and("memo").is(json.getString("memo"));
		if (!StringUtils.isEmpty(json.get("media"))) criteria.and("media").is(json.getString("media"));
		if (!StringUtils.isEmpty(json.get("execlusive"))) criteria.and("execlusive").is(json.getString("execlusive"));
		if (!StringUtils.isEmpty(json.get("face_mode"))) criteria.and("face_mode").is(json.getString("face_mode"));
		if (!StringUtils.isEmpty(json.get("face_val"))) criteria.and("face_val").is(json.getDouble("face_val"));
		if (!StringUtils.isEmpty(json.get("validity_mode"))) criteria.and("validity_mode").is(json.getString("validity_mode"));
		if (!StringUtils.isEmpty(json.get("validity_days"))) criteria.and("validity_days").is(json.getLong("validity_days"));
		if (!StringUtils.isEmpty(json.get("description"))) criteria.and("description").is(json.getString("description"));
		if (!StringUtils.isEmpty(json.get("predefined"))) criteria.and("predefined").is(json.getString("predefined"));
		if (!StringUtils.isEmpty(json.get("maxje"))) criteria.and("maxje").is(json.getDouble("maxje"));
		if (!StringUtils.isEmpty(json.get("prexincludecode"))) criteria.and("prexincludecode").is(json.getString("prexincludecode"));
		if (!StringUtils.isEmpty(json.get("prexincludename"))) criteria.and("prexincludename").is(json.getLong("prexincludename"));
		if (!StringUtils.isEmpty(json.get("paycode"))) criteria.and("paycode").is(json.getString("paycode"));
		if (!StringUtils.isEmpty(json.get("usescope"))) criteria.and("usescope").is(json.getString("usescope"));
		if (!StringUtils.isEmpty(json.get("usertype"))) criteria.and("usertype").is(json.getString("usertype"));
		if (!StringUtils.isEmpty(json.get("prsymbol"))) criteria.and("prsymbol").is(json.getString("prsymbol"));
		if (!StringUtils.isEmpty(json.get("je"))) criteria.and("je").is(json.getDouble("je"));
		// Validity dates are matched exactly, so only types whose stored date equals the parsed
		// day are returned.
		if (!StringUtils.isEmpty(validity_sdate)) criteria.and("validity_sdate").is(validity_sdate);
		if (!StringUtils.isEmpty(validity_edate)) criteria.and("validity_edate").is(validity_edate);

		if (!StringUtils.isEmpty(json.get("fields"))) {
			String fields = json.get("fields").toString();
			// Undeclared field names are removed from the projection before the query is built, as
			// in the other list queries.
			fields = this.filterField(fields, AccountTypeBean.class);
			json.put("fields", fields);
		}
		
		Query query = new Query(criteria);

		query = StorageUtils.buildQueryFormJson(query, json, true);
		
		List<Map<String, Object>> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(AccountTypeBean.class));
			if (total != null) {
				total.delete(0, total.length());
				total.append(storage.count(query, AccountTypeBean.class));
			}
		} finally {
			if (storage != null)storage.destroy();
		}
		return list;
	}
	
	/**
	 * 根据订单号统计账户台账条数
	 * @throws ServiceException 
	 */
	
	public long queryAccntLogByOrdernoForCount(long entid,String orderno,String op) throws ServiceException {
		// op may be a comma list matched with in, so "A,B" counts logs for either op; only rows
		// with isrollback 0 are counted.
		Criteria criteria = Criteria.where("ent_id").is(entid).and("occur_orderno").is(orderno).and("occur_op").in(Arrays.asList(op.split(",")))
						.and("isrollback").is(0);
		Query query = new Query(criteria);
		FMybatisTemplate storage = null;
		long i = 0;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			i = storage.count(query, AccountLogBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return i;
	}

	/**
	 * 根据条件查询批次
	 * @throws ServiceException 
	 */
	public List<AccountBatchBean> queryAccntBatchForIncrease(AccountBatchBean batch) throws ServiceException {
		FMybatisTemplate storage = null;
		// A batch matches only when every identity field agrees; the batch's src_* values are
		// compared against the occur_* fields.
		Criteria criteria = Criteria.where("ent_id").is(batch.getEnt_id())
							.and("group_id").is(batch.getGroup_id());
		criteria.and("type_id").is(batch.getType_id()).and("accnt_no").is(batch.getAccnt_no());
		criteria.and("evt_scd").is(batch.getEvt_scd()).and("evt_id").is(batch.getEvt_id());
		criteria.and("use_scope").is(batch.getUse_scope()).and("occur_corp").is(batch.getSrc_corp());
		criteria.and("occur_buid").is(batch.getSrc_buid()).and("occur_op").is(batch.getSrc_op());
		criteria.and("occur_orderno").is(batch.getSrc_orderno()).and("occur_workno").is(batch.getSrc_workno());
		criteria.and("getevtscd").is(batch.getGetevtscd()).and("getevtid").is(batch.getGetevtid());
		criteria.and("getruleid").is(batch.getGetruleid());
		// Only batches effective at this moment and with status Y are returned.
		criteria.and("eff_date").lte(new Date()).and("exp_date").gte(new Date());
		criteria.and("status").is("Y");
		Query query = new Query(criteria);
		List<AccountBatchBean> batchs = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			batchs = storage.select(query, AccountBatchBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return batchs;
	}

	/**
	 * 根据条件查询批次
	 * @throws ServiceException 
	 */
	public List<AccountBatchBean> queryAccntBatchForReduce(long entid, String cid, String group_id,
			String type_id, String accnt_no) throws ServiceException {
		FMybatisTemplate storage = null;
		Criteria criteria = Criteria.where("ent_id").is(entid)
							.and("group_id").is(group_id);
		criteria.and("type_id").is(type_id).and("accnt_no").is(accnt_no);
		criteria.and("cid").is(cid).and("status").is("Y");
		Query query = new Query(criteria);
		// Both keys sort ascending, so batches expiring earliest come first and, among equal
		// dates, the smallest balance first.
		String order_field = "exp_date,balance";
		Sort order = new Sort(order_field.split(","));
		query.with(order);
		List<AccountBatchBean> batchs = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			batchs = storage.select(query, AccountBatchBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return batchs;
	}

	public void insertAccountBatchBean(AccountBatchBean batch) throws ServiceException {
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			storage.insert(batch);
		} finally {
			if (storage != null)storage.destroy();
		}
	}

	/**
	 * 更新批次
	 * @throws ServiceException 
	 */
	public int updateAccountBatchBeanForIncrease(AccountBatchBean batch) throws ServiceException {
		FMybatisTemplate storage = null;
		// Matches with the same identity and date filters as queryAccntBatchForIncrease but
		// without the status filter; the return value is the number of rows updated.
		Criteria criteria = Criteria.where("ent_id").is(batch.getEnt_id()).and("group_id").is(batch.getGroup_id());
		criteria.and("type_id").is(batch.getType_id()).and("accnt_no").is(batch.getAccnt_no());
		criteria.and("evt_scd").is(batch.getEvt_scd()).and("evt_id").is(batch.getEvt_id());
		criteria.and("use_scope").is(batch.getUse_scope()).and("occur_corp").is(batch.getSrc_corp());
		criteria.and("occur_buid").is(batch.getSrc_buid()).and("occur_op").is(batch.getSrc_op());
		criteria.and("occur_orderno").is(batch.getSrc_orderno()).and("occur_workno").is(batch.getSrc_workno());
		criteria.and("getevtscd").is(batch.getGetevtscd()).and("getevtid").is(batch.getGetevtid());
		criteria.and("getruleid").is(batch.getGetruleid());
		criteria.and("eff_date").lte(new Date()).and("exp_date").gte(new Date());
		Query query = new Query(criteria);
		Update upt = new Update();
		// Only balance and face_value are overwritten; every other field of the matched batches is
		// left as stored.
		upt.set("balance", batch.getBalance());
		upt.set("face_value", batch.getFace_value());
		int u = 0;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			u = storage.update(query, upt, AccountBatchBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return u;
	}
	
	/**
	 * 更新批次
	 * @throws ServiceException 
	 */
	public int updateAccountBatchBeanForReduce(AccountBatchBean batch,String status) throws ServiceException {
		FMybatisTemplate storage = null;
		// Matches a single batch by id within the enterprise and overwrites its balance and
		// status.
		Criteria criteria = Criteria.where("ent_id").is(batch.getEnt_id()).and("batch_id").is(batch.getBatch_id());
		Query query = new Query(criteria);
		Update upt = new Update();
		upt.set("balance", batch.getBalance());
		upt.set("status", status);
		int u = 0;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			u = storage.update(query, upt, AccountBatchBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return u;
	}

	/**
	 * 创建账户台账记录
	 * @throws ServiceException 
	 */
	public AccountLogBean createAccountLogBean(AccountBatchBean accountBatch, Double amount, long userid, 
			String work_no,JSONObject jsonparam, Date occur_date) throws ServiceException {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		AccountLogBean log = new AccountLogBean();

		// One id is drawn per log; a null list or a 0 id aborts with a 10000 error instead of
		// creating a log.
		List<Long> logid = UniqueID.getUniqueIDArray(1);
		if (null != logid && 0 != logid.get(0)) {
			log.setLog_seq(logid.get(0));
			log.setEnt_id(accountBatch.getEnt_id());
			log.setBatch_id(accountBatch.getBatch_id());
			log.setType_id(accountBatch.getType_id());
			log.setGroup_id(accountBatch.getGroup_id());
			log.setCid(accountBatch.getCid());
			log.setMedia(accountBatch.getMedia());
			log.setAccnt_no(accountBatch.getAccnt_no());
			log.setFace_value(accountBatch.getFace_value());

			log.setAmount(amount);
			log.setBalance(accountBatch.getBalance());
			log.setEff_date(accountBatch.getEff_date());
			log.setExp_date(accountBatch.getExp_date());
			log.setExpire_mode(accountBatch.getExpire_mode());
			Date logdate = null;
			try {
				// logdate is today's date with the time dropped, while occur_date is taken as
				// passed in.
				logdate = sd.parse(sd.format(new Date()));
			} catch (ParseException e) {
				throw new ServiceException("10000", "create {0} parse error ", new Object[] {"logdate" });
			}
			log.setLogdate(logdate);
			log.setOccur_date(occur_date);
			log.setStatus(accountBatch.getStatus());
			log.setEvt_id(accountBatch.getEvt_id());
			log.setEvt_scd(accountBatch.getEvt_scd());
			log.setUse_scope(accountBatch.getUse_scope());
			
			// trans_no is stored as the log's trans_id and must be numeric, because it is read
			// with getLong.
			if(!StringUtils.isEmpty(jsonparam.get("trans_no"))) log.setTrans_id(jsonparam.getLong("trans_no"));
			if(!StringUtils.isEmpty(jsonparam.get("term_operator"))) log.setUser_id(jsonparam.getString("term_operator"));
			log.setSrc_channel(accountBatch.getSrc_channel());
			log.setSrc_corp(accountBatch.getSrc_corp());
			log.setSrc_buid(accountBatch.getSrc_buid());
			// The mall, term and order fields come from the request, not the batch; absent keys
			// are set as null.
			log.setOccur_buid(jsonparam.getString("occur_mkt"));//所属商城
			log.setOccur_workno(work_no);
			log.setOccur_term(jsonparam.getString("term_id"));
			log.setOccur_orderno(jsonparam.getString("order_no"));
			if(!StringUtils.isEmpty(jsonparam.get("getevtscd"))) log.setGet_evt_scd(jsonparam.getString("getevtscd"));
			if(!StringUtils.isEmpty(jsonparam.get("getevtid"))) log.setGet_evt_id(jsonparam.getString("getevtid"));
			if(!StringUtils.isEmpty(jsonparam.get("getruleid"))) log.setGet_rule_id(jsonparam.getString("getruleid"));
			// A batch_id in the request replaces the batch's own id set earlier in this method.
			if(!StringUtils.isEmpty(jsonparam.get("batch_id"))) log.setBatch_id(jsonparam.getLong("batch_id"));
			log.setOccur_consseq(jsonparam.getLong("inv_no"));
			log.setOccur_op(accountBatch.getSrc_op());
			if(!StringUtils.isEmpty(accountBatch.getIssue_date())) log.setIssue_date(accountBatch.getIssue_date());
			if(!StringUtils.isEmpty(accountBatch.getDelay_days())) log.setDelay_days(accountBatch.getDelay_days());
			if(!StringUtils.isEmpty(accountBatch.getValidity_mode())) log.setValidity_mode(accountBatch.getValidity_mode());
			if(!StringUtils.isEmpty(accountBatch.getValidity_days())) log.setValidity_days(accountBatch.getValidity_days());
			return log;
		} else {
			throw new ServiceException("10000", "createAccountLogBean {0} generate err", new Object[]{"UniqueID"});
		}
	}

	/**
	 * 插入账户台账
	 * @throws ServiceException 
	 */
	public void insertAccountLog(AccountLogBean log) throws ServiceException {
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			storage.insert(log);
		} finally {
			if (storage != null)storage.destroy();
		}
	}

	/**
	 * 根据trans_id查询账户台账明细
	 * @throws ServiceException 
	 */
	public List<AccountLogBean> queryAccountLogByTransidforupdate(Long entid, Long transid, String occur_date, String sum_id, Object src_orderno, Object op) throws ServiceException {
		// Builds raw SQL text that the forupdate statement receives as its parameter. entid and
		// transid are Longs appended as numbers, occur_date is quoted with any single quote
		// doubled, and sum_id, src_orderno and op go through numericLiteral.
		String sql = "select * from accnt_log where ent_id = "+entid;
		if (!StringUtils.isEmpty(transid)) sql += " and trans_id = "+transid; 
		if (!StringUtils.isEmpty(occur_date)) sql += " and occur_date = to_date('"+occur_date.replace("'", "''")+"','YYYY-MM-DD')"; 
		// numericLiteral accepts only text BigDecimal can parse, so a value such as "12a" fails
		// with a 10000 error naming the field before any SQL runs.
		if (!StringUtils.isEmpty(sum_id)) sql += " and summary = "+numericLiteral("sum_id", sum_id); 
		if (!StringUtils.isEmpty(src_orderno)) sql += " and occur_orderno = "+numericLiteral("src_orderno", src_orderno); 
		if (!StringUtils.isEmpty(op)) sql += " and occur_op = "+numericLiteral("op", op); 
		
		List<AccountLogBean> logs = null;
		FMybatisTemplate storage = null;
		SqlSessionTemplate dbsession = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			
			dbsession = storage.getSqlSessionTemplate();
			// Each returned row is converted to AccountLogBean with fastjson's TypeUtils, keeping
			// row order.
			logs = this.toJavaObjectList(dbsession.selectList("mybatis.sql.forupdate",sql), AccountLogBean.class);
		} finally {
			if (dbsession != null) dbsession.close();
			if (storage != null)storage.destroy();
		}
		return logs;
	}

	/**
	 * 根据oper查询账户汇总信息
	 * @throws ServiceException 
	 */
	public AccountSummaryBean queryAccountSummaryByOp(Long entid,String oper,int sign) throws ServiceException {
		// Only status Y summaries are considered, and selectOne gives a single match or null.
		Criteria criteria = Criteria.where("ent_id").is(entid)
					.and("oper").is(oper).and("sign").is(sign).and("status").is("Y");
		Query query = new Query(criteria);
		AccountSummaryBean accountSummary = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			accountSummary = storage.selectOne(query, AccountSummaryBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return accountSummary;
	}

	/**
	 * 根据czsrc查询账户汇总信息
	 * @throws ServiceException 
	 */
	public AccountSummaryBean queryAccountSummaryByCzsrc(Long entid, String czsrc) throws ServiceException {
		Criteria criteria = Criteria.where("ent_id").is(entid)
					.and("czsrc").is(czsrc).and("status").is("Y");
		Query query = new Query(criteria);
		AccountSummaryBean accountSummary = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			accountSummary = storage.selectOne(query, AccountSummaryBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return accountSummary;
	}
	
	/**
	 * 根据type查询账户汇总信息
	 * @throws ServiceException 
	 */
	public List<AccountSummaryBean> queryAccountSummaryByType(Long entid, String type) throws ServiceException {
		Criteria criteria = Criteria.where("ent_id").is(entid)
					.and("type").is(type).and("status").is("Y");
		Query query = new Query(criteria);
		List<AccountSummaryBean> accountSummarys = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			// Several active summaries may share a type, so this returns a list.
			accountSummarys = storage.select(query, AccountSummaryBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return accountSummarys;
	}

	/**
	 * 根据sum_id查询账户汇总信息
	 * @throws ServiceException 
	 */
	public List<AccountSummaryBean> queryAccountSummaryBySumid(Long entid, String sumid) throws ServiceException {
		Criteria criteria = Criteria.where("ent_id").is(entid)
					.and("sum_id").is(sumid).and("status").is("Y");
		Query query = new Query(criteria);
		List<AccountSummaryBean> accountSummarys = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			accountSummarys = storage.select(query, AccountSummaryBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return accountSummarys;
	}
	
	/**
	 * 根据batch_id查询账户批次信息
	 * @throws ServiceException 
	 */
	public AccountBatchBean queryAccountBatchByBatchid(Long entid, long batch_id) throws ServiceException {
		Criteria criteria = Criteria.where("ent_id").is(entid)
					.and("batch_id").is(batch_id);
		Query query = new Query(criteria);
		AccountBatchBean accountBatch = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			accountBatch = storage.selectOne(query, AccountBatchBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return accountBatch;
	}

	/**
	 * 根据orderno查询账户批次信息
	 * @throws ServiceException 
	 */
	public List<AccountBatchBean> queryAccountBatchByOrderno(Long entid, String op, String orderno) throws ServiceException {
		Criteria criteria = Criteria.where("ent_id").is(entid)
					.and("status").is("N");
		if (!StringUtils.isEmpty(op)) criteria.and("occur_op").is(op);
		if (!StringUtils.isEmpty(orderno)) criteria.and("occur_orderno").is(orderno);
		criteria.and("balance").gt(0d);
		Query query = new Query(criteria);
		List<AccountBatchBean> accountBatchs = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate)this.getStorageOperations();
			accountBatchs = storage.select(query, AccountBatchBean.class);
		} finally {
			if (storage != null)storage.destroy();
		}
		return accountBatchs;
	}

	//账户变动冲正
	public void reverseForChange(Long entid,Long userid,String trans_type, Long inv_no,AccountSummaryBean summary2, AccountLogBean log) throws ServiceException {
		// The batch recorded on the log must still exist, or the reversal stops with a 10000
		// error.
		AccountBatchBean batch = this.queryAccountBatchByBatchid(entid,log.getBatch_id());
		if(StringUtils.isEmpty(batch)) throw new ServiceException("10000", "\u6b64\u6279\u6b21\u4e0d\u5b58\u5728 ", new Object[]{ });
		
		//数据处理
		Double balance = null;
		if("01".equals(trans_type)) {
			// The original log amount is subtracted from the batch balance and the amount is
			// negated. For example a batch at 100 and a log of 30 give balance 70 and amount -30,
			// while a log of -20 gives balance 120 and amount 20.
			balance = batch.getBalance()-log.getAmount();
			log.setAmount(-log.getAmount());
		}else if("02".equals(trans_type)) {
			balance = batch.getBalance()-log.getAmount();
			log.setAmount(-log.getAmount());
		}
		batch.setBalance(balance);
		log.setBalance(balance);//余额
		
		// A balance below zero stops the reversal before anything is written.
		if(balance<0) throw new ServiceException("10000", "AccountBatchBean batch_id[{0}] reverse balance is less than 0 ", new Object[]{batch.getBatch_id()});
		
		// A balance of exactly zero sets the batch status to N; any positive balance sets it to Y.
		if(balance==0) {
			this.updateAccountBatchBeanForReduce(batch, "N");//更新
		}else {
			this.updateAccountBatchBeanForReduce(batch, "Y");//更新
		}
		
		// The reversal log gets a fresh sequence, so it is inserted as a new row rather than
		// overwriting the original log.
		List<Long> logid = UniqueID.getUniqueIDArray(1);
		if (null != logid && 0 != logid.get(0)) {
			log.setLog_seq(logid.get(0));
			log.setOccur_invno(inv_no);
			
			log.setUser_id(String.valueOf(userid));
			log.setSummary(log.getSummary());
			
			// The bean is validated before insertion, so an invalid log fails before reaching
			// storage.
			log.validateBean();
			
			this.insertAccountLog(log);//插入台帐表
		} else {
			throw new ServiceException("10000", "createAccountLogBean {0} generate err", new Object[]{"UniqueID"});
		}
		
	}
	
	//拓展方法************************
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Query buildQueryFormJson(Query quy, JSONObject json,boolean mustpage) {
		// A comma list of field names becomes an include projection; blank entries and surrounding
		// spaces are ignored.
		if (json.containsKey("fields") && !StringUtils.isEmpty(json.get("fields"))) {
			Field flds = quy.fields();
			String[] ss = json.getString("fields").split(",");
			for (int i = 0; i < ss.length; i++) {
				if (!StringUtils.isEmpty(ss[i].trim()))flds.include(ss[i].trim());
			}
		}
		
		// pageno -1 means no paging; with mustpage true paging always starts from page 1.
		int pageno = -1;
		int pagesize = 40;
		Sort order = null;
		if(mustpage) pageno = 1;
		
		if (json.containsKey("page_no") && !StringUtils.isEmpty(json.get("page_no"))) {
			pageno = json.getInteger("page_no");
			// Zero or negative page numbers become 1.
			if (pageno <= 0) pageno = 1;
		}
		
		if (json.containsKey("page_size") && !StringUtils.isEmpty(json.get("page_size"))) {
			pagesize = json.getInteger("page_size");
			// page_size is clamped: 0 or less becomes 40, and above 9999 becomes 9999, so 20000
			// pages at 9999 rows.
			if (pagesize <= 0) pagesize = 40;
			if (pagesize > 9999) pagesize = 9999;
		}
		

		if (json.containsKey("order_field") && !StringUtils.isEmpty(json.get("order_field"))) {
			if (json.containsKey("order_direction")  && !StringUtils.isEmpty(json.get("order_direction"))) {
				String[] dirs = json.getString("order_direction").split(",");
				String[] flds = json.getString("order_field").split(",");
				
				List<Sort.Order> lst = new ArrayList<Sort.Order>();
				for (int i = 0; i < flds.length; i++) {
					// Directions pair with fields by index, and fields without one sort ascending.
					// For example order_field "a,b,c" with order_direction "desc" gives a
					// descending, then b and c ascending.
					if(i<dirs.length){
						lst.add(new Sort.Order(Sort.Direction.fromString(dirs[i]), flds[i].trim()));
					}else{
						lst.add(new Sort.Order(flds[i].trim()));
					}
				}
				order = new Sort(lst);
			} else {
				// Without directions every listed field sorts ascending.
				order = new Sort(json.getString("order_field").split(","));
			}
		}
		
		if (pageno >= 1) {
			// PageRequest pages are zero-based, so page_no 3 with size 20 skips 40 rows; the sort,
			// if any, goes into the same request.
			quy.with(new PageRequest(pageno - 1, pagesize, order));
		} else if(order != null) {
			// Without paging the sort is still applied on its own.
			quy.with(order);
		}
		
		return quy;
	}
	
	private String filterField(String fields,Class<?> entityClass) {
		StringBuffer sb = new StringBuffer();
		// Collects the entity's declared field names as a comma list in sb, which is reused
		// afterwards for the output.
		AbstractEntityBean.fetchAllDeclaredField(entityClass, sb);
		List<String> sbs = Arrays.asList(sb.toString().split(","));
		List<String> field = Arrays.asList(fields.split(","));
		List<String> lst = new ArrayList<String>(field);
		for(String f:field){
			// Names are compared exactly, so " cid" with a leading space is dropped. For example
			// "cid,foo,balance" with foo undeclared becomes "cid,balance", in the order given.
			if(!sbs.contains(f)){
				lst.remove(f);
			}
		}
		
		// The buffer is cleared and reused to join the kept names with commas and no trailing
		// separator.
		sb.setLength(0);
		for(int i=0;i<lst.size();i++){
			if(i==0){
				sb.append(lst.get(i));
			}else{
				sb.append(","+lst.get(i));
			}
		}
		return sb.toString();
	}
	
	private String numericLiteral(String name, Object value) {
		// The value is trimmed, and the trimmed text is returned only after BigDecimal accepts it,
		// so only numeric text is put into the SQL.
		String text = value.toString().trim();
		try {
			new BigDecimal(text);
		} catch (NumberFormatException e) {
			throw new ServiceException("10000", "{0} parse error, please check ", new Object[]{name});
		}
		return text;
	}
	
	private <T> T toJavaObject(Object obj,Class<T> entityClass) {
		// Casting uses fastjson's global parser configuration, so field mapping follows its
		// default rules.
		return TypeUtils.cast(obj, entityClass, ParserConfig.getGlobalInstance());
	}

	
	private <T> List<T> toJavaObjectList(List<?> objlist,Class<T> entityClass) {
		// A new list is built with one converted element per input element, in the same order.
		List<T> list = new ArrayList<T>();
		for(Object obj:objlist) {
			list.add(this.toJavaObject(obj,entityClass));
		}
		return list;
	}

}
