/*
 * Point accounts (type JF92, group 01) are tested through the dispatcher: earning, spending,
 * listing, reversing, transferring, and the refusals around them. One test calls the stored
 * procedures directly on a JDBC connection. Only the accounts database is seeded, once per test
 * class. Every test uses its own customer ids and transaction numbers, so balances do not leak
 * between tests.
 */
package com.calnotor.ocm.accnt;

import static com.calnotor.ocm.accnt.AccntTestData.call;
import static com.calnotor.ocm.accnt.AccntTestData.change;
import static com.calnotor.ocm.accnt.AccntTestData.ok;
import static com.calnotor.ocm.accnt.AccntTestData.okList;
import static com.calnotor.ocm.accnt.AccntTestData.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.Application;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/** Accounts (ocm.accnt) through the dispatcher, on enterprise 9002. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class AccountImplTest {

	private static boolean reset;

	@Autowired
	@Qualifier("dataSource_ocmaccnt")
	private DataSource dataSource;

	@Before
	public void data() {
		// Unlike the coupon and gift tests, no member rows are seeded, because no test here checks
		// membership.
		if (!reset) AccntTestData.reset(new JdbcTemplate(dataSource));
		reset = true;
	}

	@Test
	public void changeEarnsAndSpends() throws Exception {
		// Earning 100 gives a balance of "100", and spending 30 then gives 70 with Outrtn "0".
		// Balances are compared in their text form.
		assertEquals("100", change("CCHANGE", "01", "501", 100, "O501").getJSONArray("data").getJSONObject(0).getString("balance"));
		JSONObject spend = change("CCHANGE", "02", "502", 30, "O502").getJSONArray("data").getJSONObject(0);
		assertEquals("0", spend.getString("Outrtn"));
		assertEquals("70", spend.getString("balance"));
	}

	@Test
	public void gettotalAndGetShowTheBalance() throws Exception {
		// The 80 points earned show up both in gettotal's usable figure and in a single batch with
		// status "1".
		change("CGET", "01", "101", 80, "O101");
		assertEquals(80, points("CGET"), 0.001);
		JSONObject batches = ok("get", "{\"channel_id\":\"T92\",\"cid\":\"CGET\",\"page_size\":10,\"page_no\":1}");
		JSONObject batch = batches.getJSONArray("cust_accnts").getJSONObject(0);
		assertEquals("1", batch.getString("status"));
		assertEquals(80, batch.getDoubleValue("balance"), 0.001);
	}

	@Test
	public void getdetailListsTheLog() throws Exception {
		change("CDETAIL", "01", "301", 50, "O301");
		change("CDETAIL", "02", "302", 20, "O302");
		JSONObject detail = ok("getdetail", "{\"channel_id\":\"T92\",\"cid\":\"CDETAIL\",\"group_id\":\"01\",\"page_size\":10,\"page_no\":1}");
		// One earn (+50) and one spend (-20) give two log rows.
		assertEquals(2, detail.getIntValue("rows_count"));
		JSONArray logs = detail.getJSONArray("cust_accnt_logs");
		// The two rows may come back in either order, so their amounts are summed, giving 30.
		assertEquals(-20 + 50, logs.getJSONObject(0).getDoubleValue("amount") + logs.getJSONObject(1).getDoubleValue("amount"), 0.001);
	}

	@Test
	public void gettypelist() throws Exception {
		JSONObject types = ok("gettypelist", "{\"channel_id\":\"T92\",\"group_id\":\"01\"}");
		// JF92 is the only type seeded in group 01.
		assertEquals("JF92", types.getJSONArray("accnt_type").getJSONObject(0).getString("tid"));
	}

	@Test
	public void reverseRestoresAndReversebyorderRefunds() throws Exception {
		// Earning 100 and then spending 40 leaves 60.
		change("CREVERSE", "01", "601", 100, "O601");
		change("CREVERSE", "02", "602", 40, "O602");
		// Reversing the spend 602 restores the balance to 100.
		ok("reverse", "{\"channel_id\":\"T92\",\"cust_accnt_reverses\":[{\"cid\":\"CREVERSE\",\"trans_no\":\"602\"}]}");
		assertEquals(100, points("CREVERSE"), 0.001);
		// Reversing the earning order O601 takes those 100 points back, which leaves 0.
		ok("reversebyorder", "{\"channel_id\":\"T92\",\"order_no\":\"O601\",\"group_id\":\"01\"}");
		assertEquals(0, points("CREVERSE"), 0.001);
	}

	@Test
	public void transferMovesPoints() throws Exception {
		change("CTRANSFER", "01", "701", 100, "O701");
		// 35 of the 100 points move, which leaves 65 on the source and 35 on CTARGET.
		JSONObject moved = ok("transfer", "{\"channel_id\":\"T92\",\"cid\":\"CTRANSFER\",\"targ_cid\":\"CTARGET\",\"trans_no\":\"702\","
				+ "\"group_id\":\"01\",\"type_id\":\"JF92\",\"amount\":35,\"occur_date\":\"2026-01-01\"}");
		assertEquals("65", moved.getString("balance"));
		assertEquals(35, points("CTARGET"), 0.001);
	}

	@Test
	public void spendPastTheBalanceIsRefused() throws Exception {
		change("R1", "01", "1101", 10, "O1101");
		// Spending 11 with only 10 available fails the item with Outrtn -1, and the balance is
		// unchanged.
		JSONObject item = change("R1", "02", "1102", 11, "O1102").getJSONArray("data").getJSONObject(0);
		assertEquals("-1", item.getString("Outrtn"));
		assertTrue(item.getString("Outmsg"), item.getString("Outmsg").contains("余额不足"));
		assertEquals(10, points("R1"), 0.001);
		// A transfer past the balance is refused for the whole call with 1000.
		assertEquals("1000", call("transfer", "{\"channel_id\":\"T92\",\"cid\":\"R1\",\"targ_cid\":\"R1T\",\"trans_no\":\"1103\","
				+ "\"group_id\":\"01\",\"type_id\":\"JF92\",\"amount\":11,\"occur_date\":\"2026-01-01\"}").getString("returncode"));
	}

	@Test
	public void aLongerRefusalAfterAShorterOneKeepsItsWholeText() throws Exception {
		// The cast requires the accounts data source to be a Tomcat JDBC pool, because its URL and
		// credentials are reused for a separate connection.
		org.apache.tomcat.jdbc.pool.DataSource pool = (org.apache.tomcat.jdbc.pool.DataSource) dataSource;
		String order = "O1701-an-order-with-nothing-to-reverse";
		// A single connection is opened outside the pool, so both procedure calls run in the same
		// session.
		try (Connection c = DriverManager.getConnection(pool.getUrl(), pool.getUsername(), pool.getPoolProperties().getPassword());
				Statement s = c.createStatement()) {
			// A spend of 5 by R7, who has no points, is refused, and its refusal text is left in
			// @msg.
			s.execute("CALL ACCNT_CHANGE('R7', 'T92', '02', '02', '1701', '01', 'JF92', NULL, NULL, '5', NULL, NULL, NULL, NULL, NULL,"
					+ " @rtn, @msg, @t, @a, @b)");
			java.sql.ResultSet refused = s.executeQuery("SELECT @msg");
			assertTrue(refused.next() && refused.getString(1).startsWith("余额不足"));
			// This order has nothing to reverse. Its long number makes this error message longer
			// than the earlier refusal, so the catch checks that the whole text survives.
			s.execute("CALL ACCNT_REVERSEBYORDER(9002, 'T92', NULL, NULL, '" + order + "', '01', NULL)");
			// fail() throws an AssertionError, which the SQLException catch does not take, so the
			// test fails if the call succeeds.
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("订单 [" + order + "] 没有可退的交易"));
		}
	}

	@Test
	public void aRepeatedTransNoIsRefused() throws Exception {
		change("R2", "01", "1201", 10, "O1201");
		// Repeating trans_no 1201 fails the second item, which leaves 10 points rather than 20.
		JSONObject item = change("R2", "01", "1201", 10, "O1201").getJSONArray("data").getJSONObject(0);
		assertEquals("-1", item.getString("Outrtn"));
		assertEquals(10, points("R2"), 0.001);
	}

	@Test
	public void aFailedItemUndoesTheEarlierItemsOfItsBatch() throws Exception {
		String earn = "{\"cid\":\"R8\",\"trans_type\":\"01\",\"op\":\"01\",\"group_id\":\"01\",\"type_id\":\"JF92\",\"amount\":10,\"trans_no\":";
		// The second earn carries month 13 in its occur_date. That fails the whole call with 99
		// and undoes the first earn, so the balance stays at 0.
		assertEquals("99", call("change", "{\"channel_id\":\"T92\",\"cust_accnt_changes\":[" + earn + "\"1801\"}," + earn
				+ "\"1802\",\"occur_date\":\"2026-13-01\"}]}").getString("returncode"));
		assertEquals(0, points("R8"), 0.001);
		change("R8", "01", "1803", 10, "O1803");
		// Trans 1899 does not exist, so the reverse is refused with 1000. The reverse of 1803 in
		// the same batch is undone too, so the 10 points stay.
		assertEquals("1000", call("reverse", "{\"channel_id\":\"T92\",\"cust_accnt_reverses\":[{\"cid\":\"R8\",\"trans_no\":\"1803\"},"
				+ "{\"cid\":\"R8\",\"trans_no\":\"1899\"}]}").getString("returncode"));
		assertEquals(10, points("R8"), 0.001);
	}

	@Test
	public void aReversedTransactionCannotBeReversedAgain() throws Exception {
		change("R3", "01", "1301", 10, "O1301");
		ok("reverse", "{\"channel_id\":\"T92\",\"cust_accnt_reverses\":[{\"cid\":\"R3\",\"trans_no\":\"1301\"}]}");
		// A transaction that has already been reversed is refused with 1000.
		assertEquals("1000", call("reverse", "{\"channel_id\":\"T92\",\"cust_accnt_reverses\":[{\"cid\":\"R3\",\"trans_no\":\"1301\"}]}")
				.getString("returncode"));
	}

	@Test
	public void aRefundThatWouldGoBelowZeroIsRefused() throws Exception {
		change("R4", "01", "1401", 10, "O1401");
		change("R4", "02", "1402", 5, "O1402");
		// After earning 10 and spending 5, taking back the 10 would leave -5, so the call is
		// refused with 50000 and 5 points stay.
		assertEquals("50000", call("reversebyorder", "{\"channel_id\":\"T92\",\"order_no\":\"O1401\",\"group_id\":\"01\"}")
				.getString("returncode"));
		assertEquals(5, points("R4"), 0.001);
	}

	@Test
	public void getListsNotYetEffectiveBatchesUnderStatus4() throws Exception {
		// With min_date and max_date far in the future, the earned points form a batch that is not
		// yet effective.
		okList("change", "{\"channel_id\":\"T92\",\"cust_accnt_changes\":[{\"cid\":\"R6\",\"trans_type\":\"01\",\"op\":\"01\","
				+ "\"trans_no\":\"1601\",\"group_id\":\"01\",\"type_id\":\"JF92\",\"amount\":10,\"min_date\":\"2098-01-01\","
				+ "\"max_date\":\"2099-01-01\"}]}");
		JSONObject batches = ok("get", "{\"channel_id\":\"T92\",\"cid\":\"R6\",\"status\":\"4\",\"page_size\":10,\"page_no\":1}");
		// That batch is listed only under status "4", and none of it counts as usable.
		assertEquals(1, batches.getIntValue("rows_count"));
		assertEquals(0, points("R6"), 0.001);
	}

	@Test
	public void changeChecksItsParameters() throws Exception {
		// A missing channel_id is reported as that exact data text, including its trailing space.
		assertEquals("channel_id is NULL ", call("change", "{\"cust_accnt_changes\":[{}]}").getString("data"));
		// An object given where an array is expected is refused with 10000, and the message starts
		// with the field's name.
		JSONObject notArray = call("change", "{\"channel_id\":\"T92\",\"cust_accnt_changes\":{\"cid\":\"R5\"}}");
		assertEquals("10000", notArray.getString("returncode"));
		assertTrue(notArray.getString("data").startsWith("cust_accnt_changes"));
	}
}
