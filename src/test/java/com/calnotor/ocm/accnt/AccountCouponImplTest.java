/*
 * Coupon methods are driven end to end through the dispatcher against enterprise 9002. The first
 * test of the class seeds the accounts and member databases, and later tests run on whatever rows
 * earlier tests left behind. Each test therefore uses its own customer ids, transaction numbers
 * and order numbers, so tests do not depend on the order they run in. The helpers return either
 * the asserted data of a successful call or the raw answer, so a test can inspect a refusal's
 * returncode or text.
 */
package com.calnotor.ocm.accnt;

import static com.calnotor.ocm.accnt.AccntTestData.call;
import static com.calnotor.ocm.accnt.AccntTestData.ok;
import static com.calnotor.ocm.accnt.AccntTestData.okList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.accnt.intf.AccntReturnCode;
import com.calnotor.ocm.proxy.Application;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/** Coupons (ocm.accnt.coupon) through the dispatcher, on enterprise 9002. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class AccountCouponImplTest {

	/**
	 * Static because JUnit builds a new instance for every test, so the seeding in data() runs
	 * once per test class rather than before each test.
	 */
	private static boolean reset;

	/**
	 * The accounts database, which the seeding wipes and refills for enterprise 9002.
	 */
	@Autowired
	@Qualifier("dataSource_ocmaccnt")
	private DataSource dataSource;

	/**
	 * The member database, which is needed so that member M92 exists for the appactive member
	 * check.
	 */
	@Autowired
	@Qualifier("dataSource_ocminfo")
	private DataSource infoSource;

	/**
	 * The flag is set only after both seeding calls return, so if either one throws, the next test
	 * tries the seeding again.
	 */
	@Before
	public void data() {
		if (!reset) {
			AccntTestData.reset(new JdbcTemplate(dataSource));
			AccntTestData.member(new JdbcTemplate(infoSource));
		}
		reset = true;
	}

	/** Buys n coupons of rule R92 for a customer on an order; their numbers. */
	private static JSONArray buy(String cid, long transNo, String orderNo, int n) throws Exception {
		// Every call needs a fresh trans_no and order_no, because repeating a pair is refused (see
		// aRepeatedPurchaseIsRefused). ok() asserts returncode "0". Rule R92 is seeded with maxnum
		// 5, so n should stay at or below that.
		JSONObject bought = ok("coupon.buyaccnt", "{\"user_id\":\"u92\",\"cid\":\"" + cid + "\",\"bu_id\":\"M92\",\"channel_id\":\"T92\","
				+ "\"term_id\":\"P1\",\"trans_no\":" + transNo + ",\"order_no\":\"" + orderNo + "\",\"buyaccnts\":[{\"group_id\":\"02\","
				+ "\"evtscd\":\"E92\",\"ruleid\":\"R92\",\"buynum\":" + n + "}]}");
		// buyresults has one entry per coupon, each carrying its accnt_no, so buying 2 gives 2
		// entries.
		return bought.getJSONArray("buyresults");
	}

	/**
	 * The raw answer is returned without an assertion, so callers can check refusals. The order
	 * number is "S" plus the trans number, so "1102" gives "S1102".
	 */
	private static JSONObject consume(String accntNo, String transNo) throws Exception {
		return call("coupon.consume", "{\"channel_id\":\"T92\",\"user_id\":\"u92\",\"corp_id\":\"C92\",\"bu_id\":\"M92\",\"accnt_no\":\""
				+ accntNo + "\",\"order_no\":\"S" + transNo + "\",\"term_no\":\"P1\",\"trans_no\":\"" + transNo + "\"}");
	}

	/**
	 * The raw answer is returned as well, because some callers expect a deactive to be refused.
	 */
	private static JSONObject deactive(String accntNo) throws Exception {
		return call("coupon.deactive", "{\"channel_id\":\"T92\",\"accnt_no\":\"" + accntNo + "\"}");
	}

	@Test
	public void getListsCouponsAndFallsBackToTheBatch() throws Exception {
		// With only a type and no customer, the call lists the coupon pool of that type. CPN92 has
		// the seeded row NACT92.
		JSONObject pool = ok("coupon.get", "{\"channel_id\":\"T92\",\"type_id\":\"CPN92\"}");
		assertTrue(pool.getIntValue("rows_count") >= 1);
		String no = buy("C8", 801, "B801", 1).getJSONObject(0).getString("accnt_no");
		JSONObject byNo = ok("coupon.get", "{\"channel_id\":\"T92\",\"accnt_no\":\"" + no + "\"}");
		// A coupon that has just been bought reads back with status Y.
		assertEquals("Y", byNo.getJSONArray("cust_coupons").getJSONObject(0).getString("status"));
		// The refusal text is compared exactly, including its trailing space.
		assertEquals("accnt_no Not Exists ", call("coupon.get", "{\"channel_id\":\"T92\",\"accnt_no\":\"NONE92\"}").getString("data"));
	}

	@Test
	public void activeGivesPublicCouponsAndSubstitutesPrivateOnes() throws Exception {
		// The first activation of the public coupon returns that same number.
		assertEquals("PUB92A", ok("coupon.active", "{\"channel_id\":\"T92\",\"cid\":\"C9\",\"accnt_no\":\"PUB92A\"}").getString("accnt_no"));
		// A second activation of PUB92A for the same customer is refused with 10000.
		assertEquals("10000", call("coupon.active", "{\"channel_id\":\"T92\",\"cid\":\"C9\",\"accnt_no\":\"PUB92A\"}").getString("returncode"));
		// PRV92 is seeded with conpon_usage '1', while PUB92A has '2'. Activating PRV92 returns a
		// new number each time, never PRV92 itself.
		String first = ok("coupon.active", "{\"channel_id\":\"T92\",\"cid\":\"C9\",\"accnt_no\":\"PRV92\"}").getString("accnt_no");
		String second = ok("coupon.active", "{\"channel_id\":\"T92\",\"cid\":\"C9B\",\"accnt_no\":\"PRV92\"}").getString("accnt_no");
		assertNotEquals("PRV92", first);
		assertNotEquals(first, second);
	}

	@Test
	public void appactiveIssuesOnePerTransSeq() throws Exception {
		// Two calls with the same trans_seq S1 must return the same coupon, so only one is issued.
		String no = ok("coupon.appactive", "{\"channel_id\":\"T92\",\"type_id\":\"CPS92\",\"trans_seq\":\"S1\"}").getString("accnt_no");
		assertEquals(no, ok("coupon.appactive", "{\"channel_id\":\"T92\",\"type_id\":\"CPS92\",\"trans_seq\":\"S1\"}").getString("accnt_no"));
		// A type that has no seeded coupon gives NO_COUPON.
		assertEquals(AccntReturnCode.AppActive.NO_COUPON, call("coupon.appactive", "{\"channel_id\":\"T92\",\"type_id\":\"NONE92\",\"trans_seq\":\"S2\"}")
				.getString("returncode"));
	}

	@Test
	public void appactiveChecksTheMember() throws Exception {
		// M92 exists only because member() seeded it. A cid that is not a member gives CUST_ERROR.
		assertEquals("APP92M", ok("coupon.appactive", "{\"channel_id\":\"T92\",\"type_id\":\"CPM92\",\"cid\":\"M92\"}").getString("accnt_no"));
		assertEquals(AccntReturnCode.AppActive.CUST_ERROR, call("coupon.appactive", "{\"channel_id\":\"T92\",\"type_id\":\"CPM92\",\"cid\":\"NONE92\"}")
				.getString("returncode"));
	}

	@Test
	public void aFailedAppactiveLeavesTheCouponToIssue() throws Exception {
		// CPF92 (FIX92) is seeded with date_mode '1' but with no eff_date or exp_date.
		String fixed = "{\"channel_id\":\"T92\",\"type_id\":\"CPF92\"";
		// Without dates in the request, the activation is refused with 10000.
		assertEquals("10000", call("coupon.appactive", fixed + "}").getString("returncode"));
		// Once dates are supplied, FIX92 is still handed out, which shows the refused call did not
		// use it up.
		assertEquals("FIX92", ok("coupon.appactive", fixed + ",\"eff_date\":\"2026-01-01\",\"exp_date\":\"2099-12-31\"}").getString("accnt_no"));
	}

	@Test
	public void buyReturnAndReverseByOrder() throws Exception {
		// Rule R92 is the only buy rule seeded for bu M92 in group 02.
		JSONArray rules = okList("coupon.querybuyrulelist", "{\"channel_id\":\"T92\",\"bu_id\":\"M92\",\"group_id\":\"02\"}");
		assertEquals("R92", rules.getJSONObject(0).getString("ruleid"));
		assertEquals(2, buy("C10", 1001, "B1001", 2).size());
		// This returns one of the two coupons bought on order B1001, which it names through
		// src_orderno. The returned coupon comes back with status X.
		JSONObject back = ok("coupon.buyaccntreturn", "{\"user_id\":\"u92\",\"cid\":\"C10\",\"bu_id\":\"M92\",\"channel_id\":\"T92\","
				+ "\"term_id\":\"P1\",\"trans_no\":1002,\"order_no\":\"B1002\",\"src_orderno\":\"B1001\",\"buyaccnts\":[{\"group_id\":\"02\","
				+ "\"evtscd\":\"E92\",\"ruleid\":\"R92\",\"buynum\":1}]}");
		assertEquals("X", back.getJSONArray("buyresults").getJSONObject(0).getString("status"));
		// A separate order is bought here so that the reverse below does not touch B1001.
		buy("C10", 1003, "B1003", 1);
		String reverse = "{\"user_id\":\"u92\",\"channel_id\":\"T92\",\"group_id\":\"02\",\"occur_date\":\"2026-01-01\",\"order_no\":\"B1003\"}";
		ok("coupon.reversebuyaccnt", reverse);
		// Reversing an order that has already been reversed is refused with 1000.
		assertEquals("1000", call("coupon.reversebuyaccnt", reverse).getString("returncode"));
	}

	@Test
	public void consumeAndDeactive() throws Exception {
		JSONArray bought = buy("C11", 1101, "B1101", 2);
		// The two coupons are used independently. One is consumed and the other is deactivated,
		// and both succeed.
		assertEquals("0", consume(bought.getJSONObject(0).getString("accnt_no"), "1102").getString("returncode"));
		assertEquals("0", deactive(bought.getJSONObject(1).getString("accnt_no")).getString("returncode"));
	}

	@Test
	public void usedReturnedAndNotActiveCodes() throws Exception {
		// Two coupons are bought so that one can be put into the used state and the other into the
		// returned state.
		JSONArray bought = buy("C12", 1201, "B1201", 2);
		String used = bought.getJSONObject(0).getString("accnt_no");
		String returned = bought.getJSONObject(1).getString("accnt_no");
		consume(used, "1202");
		deactive(returned);
		// A second consume of a coupon is refused, and its data text is checked for the matching
		// state word. The same check covers a returned coupon and NACT92, which is seeded with
		// status N and never activated.
		assertTrue(consume(used, "1203").getString("data").contains("已使用"));
		assertTrue(consume(returned, "1204").getString("data").contains("已退回"));
		assertTrue(consume("NACT92", "1205").getString("data").contains("未激活"));
		// Deactive gives a distinct returncode for each of the same three states.
		assertEquals(AccntReturnCode.DeActive.COUPON_USED, deactive(used).getString("returncode"));
		assertEquals(AccntReturnCode.DeActive.COUPON_BACKED, deactive(returned).getString("returncode"));
		assertEquals(AccntReturnCode.DeActive.COUPON_NOACTIVE, deactive("NACT92").getString("returncode"));
	}

	@Test
	public void aRepeatedPurchaseIsRefused() throws Exception {
		buy("C13", 1301, "B1301", 1);
		// This repeats the trans_no and order_no of the purchase above, and is refused with 10000.
		JSONObject again = call("coupon.buyaccnt", "{\"user_id\":\"u92\",\"cid\":\"C13\",\"bu_id\":\"M92\",\"channel_id\":\"T92\","
				+ "\"term_id\":\"P1\",\"trans_no\":1301,\"order_no\":\"B1301\",\"buyaccnts\":[{\"group_id\":\"02\",\"evtscd\":\"E92\","
				+ "\"ruleid\":\"R92\",\"buynum\":1}]}");
		assertEquals("10000", again.getString("returncode"));
	}
}
