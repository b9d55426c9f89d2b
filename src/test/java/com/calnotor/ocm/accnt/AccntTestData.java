package com.calnotor.ocm.accnt;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.ServiceCall;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The accounts tests' own enterprise (9002) and channel (T92): its rows are put back to a known start, and calls
 * go through the dispatcher.
 */
public class AccntTestData {

	public static final long ENT = 9002;

	/** Deletes enterprise 9002's rows and puts in its groups, types, coupons, buy rule and gifts. */
	public static void reset(JdbcTemplate db) {
		for (String t : new String[] { "accnt_group", "accnt_type", "accnt_batch", "accnt_log", "accnt_coupon",
				"accnt_coupon_arc", "accnt_buyrule", "accnt_sendstatus", "accnt_sendstatus_log", "redeempointrule" }) {
			db.update("DELETE FROM " + t + " WHERE ent_id = ?", ENT);
		}
		db.update("DELETE FROM custzpfllist WHERE entid = '9002'");
		db.update("DELETE FROM custzpfllistlog WHERE entid = '9002'");
		db.update("DELETE FROM accnt_activetrans WHERE trans_seq LIKE 'T92=%'");
		db.update("INSERT INTO accnt_group (ent_id, gid, name) VALUES (9002, '01', '积分'), (9002, '02', '优惠券')");
		db.update("INSERT INTO accnt_type (ent_id, group_id, tid, name, validity_days) VALUES (9002, '01', 'JF92', '积分', 365),"
				+ " (9002, '02', 'CP92', '50元券', NULL), (9002, '02', 'CPA92', '10元券', NULL), (9002, '02', 'CPP92', '5元券', NULL)");
		db.update("INSERT INTO accnt_coupon (ent_id, group_id, type_id, batch_id, accnt_no, face_value, date_mode, eff_days,"
				+ " eff_date, exp_date, act_before, status, conpon_usage) VALUES"
				+ " (9002, '02', 'CPA92', 92, 'PUB92A', 10, '1', 0, '2020-01-01', '2099-12-31', '2099-12-31', 'N', '2'),"
				+ " (9002, '02', 'CPS92', 92, 'APP92', 10, '2', 30, NULL, NULL, '2099-12-31', 'N', '3'),"
				+ " (9002, '02', 'CPM92', 92, 'APP92M', 10, '2', 30, NULL, NULL, '2099-12-31', 'N', '2'),"
				+ " (9002, '02', 'CPN92', 92, 'NACT92', 10, '1', 0, '2020-01-01', '2099-12-31', '2099-12-31', 'N', '2'),"
				+ " (9002, '02', 'CPP92', 93, 'PRV92', 5, '2', 7, NULL, NULL, '2099-12-31', 'N', '1'),"
				+ " (9002, '02', 'CPF92', 92, 'FIX92', 10, '1', 0, NULL, NULL, '2099-12-31', 'N', '2')");
		db.update("INSERT INTO accnt_buyrule (ent_id, rulebillno, tpid, rule_name, mkt, group_id, type_id, face_value, price,"
				+ " eff_days, maxnum) VALUES (9002, 'R92', 'E92', '50元券', 'M92', '02', 'CP92', 50, 45, 30, 5)");
		db.update("INSERT INTO redeempointrule (ent_id, gift_id, gift_name, gift_type, gift_value, gift_points, stock_cnt,"
				+ " type_id) VALUES (9002, 'G92A', '杯子', '1', 20, 25, 3, 'JF92'), (9002, 'G92B', '雨伞', '1', 50, 80, 10, 'JF92')");
		// a gift for customer type 99 only, handed out with an SMS notice
		db.update("INSERT INTO redeempointrule (ent_id, gift_id, gift_name, gift_type, gift_value, gift_points, stock_cnt,"
				+ " type_id, custtype, jfmode) VALUES (9002, 'G92C', '水壶', '1', 60, 90, 5, 'JF92', '99', '2')");
	}

	/** Member M92 of enterprise 9002 in ocminfo (custmember, customer, custtype), for the member checks. */
	public static void member(JdbcTemplate info) {
		info.update("DELETE FROM custmember WHERE ent_id = 9002 AND cid = 'M92'");
		info.update("DELETE FROM customer WHERE ent_id = 9002 AND custid = 'K92'");
		info.update("DELETE FROM custtype WHERE ent_id = 9002 AND ctcode = '92'");
		info.update("INSERT INTO custmember (ent_id, cid, cmname, custid) VALUES (9002, 'M92', '会员92', 'K92')");
		info.update("INSERT INTO customer (ent_id, custid, ctype) VALUES (9002, 'K92', '92')");
		info.update("INSERT INTO custtype (ent_id, ctcode, ctname) VALUES (9002, '92', '普通')");
	}

	/** Calls ocm.accnt.<method> for enterprise 9002 and returns the answer {returncode, data}. */
	public static JSONObject call(String method, String json) throws Exception {
		return ServiceCall.call("ocm.accnt." + method, ENT, json);
	}

	/** The data of a call that must succeed. */
	public static JSONObject ok(String method, String json) throws Exception {
		return succeeded(call(method, json)).getJSONObject("data");
	}

	/** The data (a list) of a call that must succeed. */
	public static JSONArray okList(String method, String json) throws Exception {
		return succeeded(call(method, json)).getJSONArray("data");
	}

	private static JSONObject succeeded(JSONObject answer) {
		assertEquals(answer.toJSONString(), "0", answer.getString("returncode"));
		return answer;
	}

	/** Earns (01) or spends (02) an amount of points type JF92 for a customer on channel T92. */
	public static JSONObject change(String cid, String transType, String transNo, double amount, String orderNo) throws Exception {
		return call("change", "{\"channel_id\":\"T92\",\"cust_accnt_changes\":[{\"cid\":\"" + cid + "\",\"trans_type\":\""
				+ transType + "\",\"op\":\"" + transType + "\",\"trans_no\":\"" + transNo + "\",\"group_id\":\"01\","
				+ "\"type_id\":\"JF92\",\"amount\":" + amount + ",\"order_no\":\"" + orderNo + "\"}]}");
	}

	/** The usable points of a customer (gettotal, group 01). */
	public static double points(String cid) throws Exception {
		JSONArray groups = okList("gettotal", "{\"channel_id\":\"T92\",\"cid\":\"" + cid + "\",\"group_id\":\"01\"}");
		return groups.getJSONObject(0).getDoubleValue("usable");
	}
}
