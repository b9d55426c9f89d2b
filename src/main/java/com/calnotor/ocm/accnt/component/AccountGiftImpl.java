/*
 * Implements the points-redemption gift service: it lists redeemable gifts filtered by customer
 * type, ids and value or points ranges, redeems a gift through a stored procedure, and returns a
 * customer's redemption records, each with its flow log. The three public service methods check
 * the session and parameter, then delegate to the do* methods, which build either a MyBatis
 * parameter map or a Spring Data Criteria/Query and run it through the query* helpers. Every
 * storage access takes an FMybatisTemplate from getStorageOperations and destroys it in a finally
 * block, so no template outlives one call. In giftredemption the log procedure runs after the
 * redemption, because it needs the bill number the redemption returns.
 */
package com.calnotor.ocm.accnt.component;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.calnotor.ocm.accnt.entity.CurredeemPointRuleBean;
import com.calnotor.ocm.accnt.entity.CustzpfllistBean;
import com.calnotor.ocm.accnt.entity.CustzpfllistLogBean;
import com.calnotor.ocm.accnt.intf.AccountGiftService;
import com.calnotor.ocm.common.component.BasicComponent;
import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocm.smbus.comm.RestClientUtils;
import com.calnotor.ocm.common.util.StorageUtils;
import com.calnotor.omd.storage.FMybatisTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 用户积分兑换礼品组件类
 */
public class AccountGiftImpl extends BasicComponent implements AccountGiftService {

	/**
	 * 获取用户礼品列表组件
	 */
	@Override
	public ServiceResponse getgiftlist(ServiceSession session, JSONObject jsonparam) throws Exception {
		// 检验参数是否合法
		if (session == null) {
			// A null session yields a failure response rather than an exception, and buildFailure
			// receives that null session.
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
		}
		// Spring's StringUtils.isEmpty(Object) is true only for null or an object equal to "", so
		// for a JSONObject this check catches null.
		if (StringUtils.isEmpty(jsonparam)) {
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
		}
		if (!(jsonparam instanceof JSONObject)) {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[] { "param in" });
		}

		// ServiceExceptions thrown by doGetgiftlist for missing fields are not caught here and
		// reach the caller as exceptions.
		JSONObject retparam = doGetgiftlist(session, jsonparam);
		return ServiceResponse.buildSuccess(retparam);
	}

	/**
	 * 用户积分兑换组件
	 */
	@Override
	public ServiceResponse giftredemption(ServiceSession session, JSONObject jsonparam) throws Exception {
		// 检验参数是否合法
		if (session == null) {
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
		}
		if (StringUtils.isEmpty(jsonparam)) {
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
		}
		if (!(jsonparam instanceof JSONObject)) {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[] { "param in" });
		}

		JSONObject ret = null;
		try {
			// Any exception from the redemption, including the decoded stored-procedure message,
			// becomes a failure response carrying that message, so the log step below only runs
			// after a successful redemption.
			ret = doGiftredemption(session, jsonparam);
		} catch (Exception e1) {
			return ServiceResponse.buildFailure(session, "10000", "{0}", new Object[] { e1.getMessage() });
		}

		// o_Billno has already been charset-decoded by doGiftredemption.
		String o_Billno = ret.getString("o_Billno");
		// Defaults to "N", so a result without the flag skips the log step.
		String o_Needsendsms = "N";
		if (ret.containsKey("o_Needsendsms")) {
			o_Needsendsms = ret.getString("o_Needsendsms");
		}
		String o_Sendmsg = null;
		if (ret.containsKey("o_Sendmsg")) {
			o_Sendmsg = ret.getString("o_Sendmsg");
		}
		String o_Mobile = null;
		if (ret.containsKey("o_Mobile")) {
			o_Mobile = ret.getString("o_Mobile");
		}

		// The log call always receives status "E" and an empty message; doGiftredemptionForLog
		// leaves the empty message out of its parameter map.
		String p_Status = "E";
		String p_Errmsg = "";

		// 需要发送短信时记录兑换流程日志
		if ("Y".equalsIgnoreCase(o_Needsendsms)) {
			// The log parameters are written into the caller's jsonparam, which
			// doGiftredemptionForLog reads back by these keys.
			jsonparam.put("p_Seqno", o_Billno);
			jsonparam.put("p_Status", p_Status);
			jsonparam.put("p_Errmsg", p_Errmsg);
			// An exception from the log procedure is not caught here, so it propagates even though
			// the redemption procedure has already returned.
			doGiftredemptionForLog(session, jsonparam);
		}

		// The success response carries only the bill number under the key "billno".
		JSONObject retBillno = new JSONObject();
		retBillno.put("billno", o_Billno);
		return ServiceResponse.buildSuccess(retBillno);
	}

	/**
	 * 兑换结果查询接口组件
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	public ServiceResponse giftredempresult(ServiceSession session, JSONObject jsonparam) throws Exception {
		// 检验参数是否合法
		if (session == null) {
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
		}
		if (StringUtils.isEmpty(jsonparam)) {
			return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
		}
		if (!(jsonparam instanceof JSONObject)) {
			throw new ServiceException("10000", "{0} is not JSONObject ", new Object[] { "param in" });
		}

		// Each map in the list has renamed keys and a "billflow" list attached by
		// doGiftredempresult.
		List<Map<String, Object>> list = doGiftredempresult(session, jsonparam);
		return ServiceResponse.buildSuccess(list);
	}

	/**
	 * 获取用户礼品列表
	 * 
	 * @param session
	 * @param jsonparam
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public JSONObject doGetgiftlist(ServiceSession session, JSONObject jsonparam) throws Exception {

		// The three paging fields are required, though the shown query uses only page_size, and
		// only for the page count.
		if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "channel_id" });
		}
		if (StringUtils.isEmpty(jsonparam.get("page_size"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "page_size" });
		}
		if (StringUtils.isEmpty(jsonparam.get("page_no"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "page_no" });
		}

		String custtype = null;
		// cid is optional; when given, the customer type comes from the remote
		// "ocm.info.main.auth" service, which is asked for only the cid field with id_type "C".
		if (!StringUtils.isEmpty(jsonparam.get("cid"))) {
			String channel_id = jsonparam.getString("channel_id");
			String cid = jsonparam.getString("cid");
			JSONObject param = new JSONObject();
			param.put("channel_id", channel_id);
			param.put("id_type", "C");
			param.put("id_keyword", cid);
			param.put("fields", "cid");
			ServiceResponse response = RestClientUtils.getRestUtils().sendRequest("ocm.info.main.auth",
					param.toJSONString());
			// The response data is cast to JSONObject and cust_type read from it; without a cid,
			// custtype stays null and no custtype filter is applied.
			JSONObject json = (JSONObject) response.getData();
			custtype = json.getString("cust_type");
		}

		JSONObject retparam = new JSONObject();
		// Out-parameter: the query method clears this buffer and writes the total row count into
		// it as text.
		StringBuffer total = new StringBuffer();

		// 调用原子组件
		List<Map<String, Object>> curredeemPointRules = queryCurredeemPointRuleBycidForSql(total, custtype, jsonparam);

		// Page count is a ceiling division: 23 rows with page size 10 gives (23 + 9) / 10 = 3, 20
		// rows gives 2, 0 rows gives 0; a page size of 0 throws ArithmeticException.
		int pagesize = Integer.parseInt(jsonparam.get("page_size").toString());
		int rowscount = Integer.parseInt(total.toString());
		retparam.put("page_count", (rowscount + pagesize - 1) / pagesize);
		retparam.put("rows_count", rowscount);
		retparam.put("cust_gifts", curredeemPointRules);
		return retparam;
	}

	/**
	 * 用户积分兑换礼品
	 * 
	 * @param session
	 * @param jsonparam
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	@Transactional(propagation = Propagation.REQUIRED)
	public JSONObject doGiftredemption(ServiceSession session, JSONObject jsonparam) throws Exception {

		// All seven redemption fields are required; StringUtils.isEmpty rejects only null and "",
		// so 0 or a blank string passes.
		if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "channel_id" });
		}
		if (StringUtils.isEmpty(jsonparam.get("cid"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "cid" });
		}
		if (StringUtils.isEmpty(jsonparam.get("gift_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "gift_id" });
		}
		if (StringUtils.isEmpty(jsonparam.get("gift_type"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "gift_type" });
		}
		if (StringUtils.isEmpty(jsonparam.get("gift_points"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "gift_points" });
		}
		if (StringUtils.isEmpty(jsonparam.get("redemp_num"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "redemp_num" });
		}
		if (StringUtils.isEmpty(jsonparam.get("occur_date"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "occur_date" });
		}

		JSONObject ret = null;
		FMybatisTemplate storage = null;

		try {
			// The template is destroyed in the finally block whether the procedure succeeds or
			// throws.
			storage = (FMybatisTemplate) this.getStorageOperations();
			SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();

			Map<String, Object> map = new HashMap<String, Object>();
			// These keys are the procedure's input parameters; gift_points and redemp_num go in as
			// their raw JSON values, the rest as strings.
			map.put("p_Channel", jsonparam.getString("channel_id"));
			map.put("p_Memid", jsonparam.getString("cid"));
			map.put("p_Giftid", jsonparam.getString("gift_id"));
			map.put("p_Gifttype", jsonparam.getString("gift_type"));
			map.put("p_Jfnum", jsonparam.get("gift_points"));
			map.put("p_Giftnum", jsonparam.get("redemp_num"));
			map.put("p_Occurdate", jsonparam.getString("occur_date"));

			// order_no and memo are optional, and their keys are left out of the map when empty.
			if (!StringUtils.isEmpty(jsonparam.get("order_no"))) {
				map.put("p_Orderno", jsonparam.get("order_no"));
			}
			if (!StringUtils.isEmpty(jsonparam.get("memo"))) {
				map.put("p_Memo", jsonparam.get("memo"));
			}

			// With a callable MyBatis statement the procedure's output values are written back
			// into this same map, which is why o_Outrtn, o_Outmsg, o_Billno and the others are
			// read from map afterwards.
			sqlsession.selectOne("mybatis.sql.CALL_REDEEMPOINTS", map);
			// Any non-zero return code counts as failure, whereas the log procedure below fails
			// only on a negative code; the decoded o_Outmsg becomes the exception message.
			if (Integer.parseInt(map.get("o_Outrtn").toString()) != 0) {
				throw new ServiceException("10000", "兑换礼品失败,原因：{0} ",
						new Object[] { storage.decodeChartsetString(map.get("o_Outmsg").toString()) });
			}

			ret = new JSONObject();
			// Only the bill number is decoded; the SMS flag, message and mobile are copied as the
			// procedure returned them.
			ret.put("o_Billno", storage.decodeChartsetString(map.get("o_Billno").toString()));
			ret.put("o_Needsendsms", map.get("o_Needsendsms"));
			ret.put("o_Sendmsg", map.get("o_Sendmsg"));
			ret.put("o_Mobile", map.get("o_Mobile"));
		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}

		return ret;
	}

	/**
	 * 兑换礼品流程记录
	 * 
	 * @param session
	 * @param jsonparam 含p_Seqno、p_Status、p_Errmsg
	 * @throws Exception
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public JSONObject doGiftredemptionForLog(ServiceSession session, JSONObject jsonparam) throws Exception {

		// Uses the same take-and-destroy template pattern as doGiftredemption.
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate) this.getStorageOperations();
			SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();

			Map<String, Object> map = new HashMap<String, Object>();

			// Each of the three keys is copied only when non-empty, so the empty p_Errmsg sent by
			// giftredemption never reaches the procedure.
			if (!StringUtils.isEmpty(jsonparam.get("p_Seqno"))) {
				map.put("p_Seqno", jsonparam.get("p_Seqno"));
			}
			if (!StringUtils.isEmpty(jsonparam.get("p_Status"))) {
				map.put("p_Status", jsonparam.get("p_Status"));
			}
			if (!StringUtils.isEmpty(jsonparam.get("p_Errmsg"))) {
				map.put("p_Errmsg", jsonparam.get("p_Errmsg"));
			}

			// CALL_REDEEM_LOG writes its return code and message back into map, as in
			// doGiftredemption.
			sqlsession.selectOne("mybatis.sql.CALL_REDEEM_LOG", map);
			// Only a negative code is treated as failure; zero and positive codes are accepted.
			if (Integer.parseInt(map.get("o_Outrtn").toString()) < 0) {
				throw new ServiceException("10000", "兑换礼品流程记录失败,原因：{0} ",
						new Object[] { storage.decodeChartsetString(map.get("o_Outmsg").toString()) });
			}

		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}
		// Always returns null; giftredemption ignores the result.
		return null;
	}

	/**
	 * 兑换结果查询组件
	 * @param session
	 * @param jsonparam
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> doGiftredempresult(ServiceSession session, JSONObject jsonparam) throws Exception {

		// channel_id and cid are required because the record query matches on both.
		if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "channel_id" });
		}
		if (StringUtils.isEmpty(jsonparam.get("cid"))) {
			throw new ServiceException("10000", "{0} is NULL ", new Object[] { "cid" });
		}

		// The enterprise id from the session scopes the query, so records of other enterprises are
		// never returned.
		List<Map<String, Object>> zpfllist = queryCustzpfllistBycidForMap(session.getEnt_id(), jsonparam);

		// 根据兑换记录序号查询对应的流程日志，并转换字段名
		for (int i = 0; i < zpfllist.size(); i++) {
			Map<String, Object> zpfl = zpfllist.get(i);
			List<Map<String, Object>> zpfllistLogs = queryCustzpfllistLogByListseqnoForMap(session.getEnt_id(),
					Long.valueOf(zpfl.get("seqno").toString()));
			// Storage column names are renamed to the API names by put then remove; a rename is
			// skipped when its column is absent, e.g. when the requested fields left it out.
			if (zpfl.containsKey("channel")) {
				zpfl.put("src_channel", zpfl.get("channel"));
				zpfl.remove("channel");
			}
			if (zpfl.containsKey("status")) {
				zpfl.put("billflag", zpfl.get("status"));
				zpfl.remove("status");
			}
			if (zpfl.containsKey("jfnum")) {
				zpfl.put("gift_points", zpfl.get("jfnum"));
				zpfl.remove("jfnum");
			}
			if (zpfl.containsKey("giftnum")) {
				zpfl.put("redemp_num", zpfl.get("giftnum"));
				zpfl.remove("giftnum");
			}
			if (zpfl.containsKey("otherticketno")) {
				zpfl.put("serial_no", zpfl.get("otherticketno"));
				zpfl.remove("otherticketno");
			}
			if (zpfl.containsKey("memid")) {
				zpfl.put("submitby", zpfl.get("memid"));
				zpfl.remove("memid");
			}
			if (zpfl.containsKey("fldate")) {
				zpfl.put("submitdate", zpfl.get("fldate"));
				zpfl.remove("fldate");
			}

			// billflow is attached to every record, as an empty list when no log rows match.
			zpfl.put("billflow", zpfllistLogs);
		}
		return zpfllist;
	}

	/**
	 * 获取用户礼品列表
	 * 
	 * @param total 总数
	 * @param custtype
	 * @param json
	 * @return 
	 * @throws ServiceException
	 */
	public List<Map<String, Object>> queryCurredeemPointRuleBycidForSql(StringBuffer total, String custtype,
			JSONObject json) throws ServiceException {

		FMybatisTemplate storage = null;
		List<Map<String, Object>> list = null;

		Map<String, Object> paramap = new HashMap<String, Object>();
		// custtype is set only when the remote lookup in doGetgiftlist returned a type.
		if (!StringUtils.isEmpty(custtype)) {
			paramap.put("custtype", custtype);
		}
		if (!StringUtils.isEmpty(json.get("gift_id"))) {
			paramap.put("gift_id", json.getString("gift_id"));
		}
		if (!StringUtils.isEmpty(json.get("gift_name"))) {
			paramap.put("gift_name", json.get("gift_name"));
		}
		if (!StringUtils.isEmpty(json.get("gift_type"))) {
			paramap.put("gift_type", json.getString("gift_type"));
		}
		if (!StringUtils.isEmpty(json.get("gift_desc"))) {
			paramap.put("gift_desc", json.get("gift_desc"));
		}
		// A range "100-500" splits at the first dash (index 3) into min "100" and max "500";
		// "-500" (index 0) or "500" (no dash) adds no bounds, and "1-2-3" gives min "1", max
		// "2-3".
		if (!StringUtils.isEmpty(json.getString("gift_value"))) {
			int validx = json.getString("gift_value").indexOf("-");
			if (validx > 0) {
				String minvalue = json.getString("gift_value").substring(0, validx);
				String maxvalue = json.getString("gift_value").substring(validx + 1,
						json.getString("gift_value").length());

				paramap.put("minvalue", minvalue);
				paramap.put("maxvalue", maxvalue);
			}
		}
		if (!StringUtils.isEmpty(json.getString("gift_points"))) {
			int potidx = json.getString("gift_points").indexOf("-");
			if (potidx > 0) {
				String minpoints = json.getString("gift_points").substring(0, potidx);
				String maxpoints = json.getString("gift_points").substring(potidx + 1,
						json.getString("gift_points").length());
				paramap.put("minpoints", minpoints);
				paramap.put("maxpoints", maxpoints);
			}
		}
		// Requested fields are reduced to declared fields of CurredeemPointRuleBean; if none
		// survive, no fields key is passed.
		if (!StringUtils.isEmpty(json.get("fields"))) {
			String fields = filterField(json.getString("fields"), CurredeemPointRuleBean.class);
			if (!StringUtils.isEmpty(fields)) {
				paramap.put("fields", fields);
			}
		}

		try {
			storage = (FMybatisTemplate) this.getStorageOperations();
			list = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_gift_list", paramap);
			// A null total skips the count query; otherwise the buffer is cleared first so
			// repeated use does not append to an old value.
			if (total != null) {
				total.delete(0, total.length());
				List<Map<String, Object>> counts = storage.getSqlSessionTemplate()
						.selectList("mybatis.sql.select_get_gift_count", paramap);
				// Reads the first row of the count query under the column key "count(*)", so that
				// statement must return at least one row with that key.
				total.append(counts.get(0).get("count(*)").toString());
			}
		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}
		return list;
	}

	/**
	 * 获取用户礼品列表
	 * 
	 * @param total 总数
	 * @param custtype
	 * @param json
	 * @return 
	 * @throws ServiceException
	 */
	public List<Map<String, Object>> queryCurredeemPointRuleBycidForMap(StringBuffer total, String custtype,
			JSONObject json) throws ServiceException {

		// Unlike the SQL variant, this query always filters on channel_id.
		Criteria criteria = Criteria.where("channel_id").is(json.getString("channel_id"));
		if (!StringUtils.isEmpty(custtype)) {
			// With a customer type, gifts of type "0" or that type match; without one, only type
			// "0" matches.
			criteria.and("custtype").in("0", custtype);
		} else {
			criteria.and("custtype").is("0");
		}

		if (!StringUtils.isEmpty(json.get("gift_id"))) {
			criteria.and("gift_id").is(json.getString("gift_id"));
		}
		if (!StringUtils.isEmpty(json.get("gift_name"))) {
			criteria.and("gift_name").is(json.getString("gift_name"));
		}
		if (!StringUtils.isEmpty(json.get("gift_type"))) {
			// gift_type is compared as a Long here, while the SQL variant passes it as a string.
			criteria.and("gift_type").is(json.getLong("gift_type"));
		}
		if (!StringUtils.isEmpty(json.getString("gift_desc"))) {
			criteria.and("gift_desc").is(json.getString("gift_desc"));
		}
		if (!StringUtils.isEmpty(json.getString("gift_value"))) {
			int validx = json.getString("gift_value").indexOf("-");
			if (validx > 0) {
				String minvalue = json.getString("gift_value").substring(0, validx);
				String maxvalue = json.getString("gift_value").substring(validx + 1,
						json.getString("gift_value").length());

				// Bounds come from the same first-dash split as in the SQL variant and are passed
				// as strings.
				criteria.and("gift_value").gte(minvalue).lte(maxvalue);
			}
		}
		if (!StringUtils.isEmpty(json.getString("gift_points"))) {
			int potidx = json.getString("gift_points").indexOf("-");
			if (potidx > 0) {
				String minpoints = json.getString("gift_points").substring(0, potidx);
				String maxpoints = json.getString("gift_points").substring(potidx + 1,
						json.getString("gift_points").length());

				criteria.and("gift_points").gte(minpoints).lte(maxpoints);
			}
		}

		if (!StringUtils.isEmpty(json.get("fields"))) {
			String fields = json.get("fields").toString();
			fields = filterField(fields, CurredeemPointRuleBean.class);
			// The filtered field list is written back into the caller's json, so
			// buildQueryFormJson sees only the kept fields and the caller's object changes.
			json.put("fields", fields);
		}

		Query query = new Query(criteria);
		query = StorageUtils.buildQueryFormJson(query, json, true);

		List<Map<String, Object>> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate) this.getStorageOperations();
			list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(CurredeemPointRuleBean.class));
			if (total != null) {
				total.delete(0, total.length());
				// The count runs the same query, criteria and options from json included, as the
				// select.
				total.append(storage.count(query, CurredeemPointRuleBean.class));
			}
		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}
		return list;
	}

	/**
	 * 获取用户兑换记录列表
	 * 
	 * @param entid
	 * @param json
	 * @return
	 * @throws ServiceException
	 */
	public List<Map<String, Object>> queryCustzpfllistBycidForMap(long entid, JSONObject json) throws ServiceException {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		// Records must match channel, the session's enterprise id and the member id at once.
		Criteria criteria = Criteria.where("channel").is(json.getString("channel_id")).and("entid").is(entid)
				.and("memid").is(json.getString("cid"));

		if (!StringUtils.isEmpty(json.get("billno"))) {
			criteria.and("billno").is(json.getString("billno"));
		}

		if (!StringUtils.isEmpty(json.get("days"))) {

			long days = json.getLong("days");
			Date queryDate = null;
			Calendar date = Calendar.getInstance();
			// The lenient Calendar rolls a day below 1 back into the previous month, so 5 days
			// before March 3 is late February. The int cast drops the high bits of a long too
			// large for an int.
			date.set(Calendar.DATE, date.get(Calendar.DATE) - (int) days);
			try {
				// Formatting to yyyy-MM-dd and parsing back drops the time of day, so a point at
				// 15:20 becomes 00:00 of that day and the whole first day is included.
				queryDate = sd.parse(sd.format(date.getTime()));
			} catch (Exception e) {
				throw new ServiceException("10000", "查询时间解析出错  ", new Object[] {});
			}
			// Only records dated on or after that midnight are returned.
			criteria.and("fldate").gte(queryDate);
		}

		if (!StringUtils.isEmpty(json.get("fields"))) {
			String fields = json.get("fields").toString();
			fields = filterField(fields, CustzpfllistBean.class);
			// As in the gift query, the filtered field list replaces the caller's fields value.
			json.put("fields", fields);
		}

		Query query = new Query(criteria);
		query = StorageUtils.buildQueryFormJson(query, json, true);

		List<Map<String, Object>> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate) this.getStorageOperations();
			list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(CustzpfllistBean.class));
		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}
		return list;
	}

	/**
	 * 根据兑换记录序号查询对应的流程日志
	 * @param entid
	 * @param listseqno
	 * @return
	 * @throws ServiceException
	 */
	public List<Map<String, Object>> queryCustzpfllistLogByListseqnoForMap(long entid, long listseqno)
			throws ServiceException {
		// Logs are matched by the record's seqno and the enterprise id.
		Criteria criteria = Criteria.where("listseqno").is(listseqno).and("entid").is(entid);

		Query query = new Query(criteria);
		JSONObject json = new JSONObject();
		// The log projection is fixed to these five columns regardless of the caller's input.
		String fields = "listseqno,operdate,operuser,optype,memo";
		json.put("fields", fields);
		query = StorageUtils.buildQueryFormJson(query, json, true);
		List<Map<String, Object>> list = null;
		FMybatisTemplate storage = null;
		try {
			storage = (FMybatisTemplate) this.getStorageOperations();
			list = storage.select(query, AbstractEntityBean.fetchAnnotationTableName(CustzpfllistLogBean.class));
		} finally {
			if (storage != null) {
				storage.destroy();
			}
		}
		return list;
	}

	/*-----Private Area-----*/

	private String filterField(String fields, Class<?> entityClass) {
		// fetchAllDeclaredField fills this buffer with the entity's field names, which the next
		// line splits on commas.
		StringBuffer sb = new StringBuffer();
		AbstractEntityBean.fetchAllDeclaredField(entityClass, sb);

		List<String> sbs = Arrays.asList(sb.toString().split(","));
		List<String> field = Arrays.asList(fields.split(","));

		// A copy is needed because Arrays.asList returns a fixed-size list whose remove throws
		// UnsupportedOperationException.
		List<String> lst = new ArrayList<String>(field);

		// Iterating the original list while removing from the copy avoids
		// ConcurrentModificationException; names match exactly with no trimming, so "gift_id,
		// gift_name" keeps gift_id but drops " gift_name".
		for (String f : field) {
			if (!sbs.contains(f)) {
				// remove(Object) drops one occurrence per iteration, so an unknown name given
				// twice is removed twice.
				lst.remove(f);
			}
		}

		// The buffer is reused to rejoin the kept names with commas; an empty result gives "".
		sb.setLength(0);
		for (int i = 0; i < lst.size(); i++) {
			if (i == 0) {
				sb.append(lst.get(i));
			} else {
				sb.append("," + lst.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * 对象格式化 
	 * @param obj
	 * @param entityClass
	 * @return
	 */
	private <T> T toJavaObject(Object obj, Class<T> entityClass) {
		// Converts using fastjson's global parser configuration, so globally registered
		// deserializers apply.
		return TypeUtils.cast(obj, entityClass, ParserConfig.getGlobalInstance());
	}

	/**
	 * 对象List格式化 
	 * @param objlist
	 * @param entityClass
	 * @return
	 */
	private <T> List<T> toJavaObjectList(List<?> objlist, Class<T> entityClass) {
		// Converts each element in order through toJavaObject into a new list of the same size.
		List<T> list = new ArrayList<T>();
		for (Object obj : objlist) {
			list.add(toJavaObject(obj, entityClass));
		}
		return list;
	}

}
