package com.calnotor.ocm.info;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.ServiceCall;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The customer-data tests' own enterprise (4401), channel (app, registering members of type VIP at market M01) and
 * orders (numbers ORD-…): their rows are put back to a known start, and calls go through the dispatcher.
 */
public class InfoTestData {

	public static final long ENT = 4401;

	/** Deletes enterprise 4401's rows and puts in its customer type, channel, markets and orders. */
	public static void reset(JdbcTemplate db) {
		for (String t : new String[] { "custmember", "custidentity", "customer", "custtype", "cardmain", "cardlog", "custchannel",
				"carddyncode", "market", "custinvoiceinfo", "custaddress" }) {
			db.update("DELETE FROM " + t + " WHERE ent_id = ?", ENT);
		}
		for (String t : new String[] { "cust_sale", "cust_sale_det", "cust_sale_pay" }) {
			db.update("DELETE FROM " + t + " WHERE occur_orderno LIKE 'ORD-%'");
		}
		db.update("INSERT INTO custtype (ent_id, ctcode, ctname, ctprestr, ctnum5) VALUES (4401, 'VIP', '普通会员', 'V', '1')");
		db.update("INSERT INTO custchannel (ent_id, channel_id, chname, ctcode, mktid) VALUES (4401, 'app', '会员APP', 'VIP', 'M01')");
		db.update("INSERT INTO market (ent_id, mktid, mktname) VALUES (4401, 'M01', '一号店'), (4401, 'M02', '二号店')");
		db.update("INSERT INTO cust_sale (ent_id, occur_orderno, cid, occur_date, src_buid, amount) VALUES"
				+ " (4401, 'ORD-1', 'ORDCID', '2026-03-01 10:00:00', 'B1', 150), (4401, 'ORD-2', 'ORDCID', '2026-03-05 00:00:00', 'B2', 20),"
				+ " (4401, 'ORD-3', 'ORDCID', '2026-03-04 23:00:00', 'B2', 30)");
		db.update("INSERT INTO cust_sale_det (ent_id, occur_orderno, rowno, item_id, item_name, saleprice, salecnt, amount) VALUES"
				+ " (4401, 'ORD-1', 2, 'B2', '香蕉', 20, 5, 100), (4401, 'ORD-1', 1, 'A1', '苹果', 10, 5, 50)");
		db.update("INSERT INTO cust_sale_pay (ent_id, occur_orderno, rowno, pay_id, pay_name, pay_amount) VALUES"
				+ " (4401, 'ORD-1', 1, '01', '现金', 100), (4401, 'ORD-1', 2, '02', '银行卡', 50)");
	}

	/** Calls ocm.info.<method> for enterprise 4401 and returns the answer {returncode, data}. */
	public static JSONObject call(String method, String json) throws Exception {
		return ServiceCall.call("method=ocm.info." + method + "&ent_id=" + ENT + "&user_name=tester", json);
	}

	/** The data of a call that must succeed. */
	public static JSONObject ok(String method, String json) throws Exception {
		JSONObject answer = call(method, json);
		assertEquals(answer.toJSONString(), "0", answer.getString("returncode"));
		return answer.getJSONObject("data");
	}

	/** The message of a call that must fail with the code. */
	public static String fails(String code, String method, String json) throws Exception {
		JSONObject answer = call(method, json);
		assertEquals(answer.toJSONString(), code, answer.getString("returncode"));
		return answer.getString("data");
	}

	/** Registers a member by mobile on channel app (password optional); its cid. */
	public static String register(String mobile, String password) throws Exception {
		return ok("main.fastregister", "{\"channel_id\":\"app\",\"reg_method\":\"2\",\"reg_keyword\":\"" + mobile + "\","
				+ (password == null ? "" : "\"reg_password\":\"" + password + "\",") + "\"name\":\"会员" + mobile + "\"}").getString("cid");
	}
}
