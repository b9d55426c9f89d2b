/*
 * Drives the proxy's REST endpoints on the configured port and checks the SENDMSG tasks that come
 * out on RocketMQ for members of enterprise 905. Each case posts either a scene request to
 * /rest/?method=getSendDataByScene or a raw business event to /rest/test?topic=..., then waits
 * through ProxyTests.sendmsgs for the tasks of one member cid and compares their fields with the
 * rows from proxy-data.sql. setUp has to run before any post, because it loads those rows and
 * starts the consumer that collects the tasks. Tasks from every case land in one shared list, so
 * each case uses its own member cid to keep its results apart.
 */
package com.calnotor.ocm.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.comm.CacheMsgPool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/** The proxy's REST service (/rest/) and the translation rules of the business events. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class ProxyRestTest {

	/**
	 * The dataSource_ocmsmbus pool: ProxyTests.setUp loads the test rows through it, and the
	 * trace-log check in sceneToTheMembersOfADelivery reads through it.
	 */
	@Autowired
	@Qualifier("dataSource_ocmsmbus")
	private DataSource ds;

	/**
	 * Name server address for both the event producer and the SENDMSG consumer that ProxyTests
	 * starts.
	 */
	@Value("${rocketmq.namesrv}")
	private String namesrv;

	@Autowired
	private TestRestTemplate rest;

	@Before
	public void setUp() throws Exception {
		// Runs before each case, but ProxyTests.setUp returns at once once its producer exists, so
		// the SQL script runs and the consumer starts only once per JVM.
		ProxyTests.setUp(ds, namesrv);
	}

	/**
	 * Sends the body unchanged and parses the reply as a JSON object, for calls that answer with a
	 * returncode.
	 */
	private JSONObject post(String url, String body) {
		return JSONObject.parseObject(rest.postForObject(url, body, String.class));
	}

	/**
	 * Puts data into {"data": ...} without quoting it, so data must already be JSON text (an
	 * object or an array); the raw reply is returned, which cases compare with OK.
	 */
	private String test(String topic, String data) {
		return rest.postForObject("/rest/test?topic=" + topic, "{\"data\":" + data + "}", String.class);
	}

	/**
	 * A task's data field holds JSON as a string, so it is parsed a second time here.
	 */
	private static JSONObject data(JSONObject sendmsg) {
		return JSONObject.parseObject(sendmsg.getString("data"));
	}

	@Test
	public void sceneToTheMembersOfADelivery() throws Exception {
		// A scene call with a delivery number tdbh and no cid; the task is expected for C90506, a
		// member of delivery T905A.
		JSONObject rs = post("/rest/?method=getSendDataByScene", "{\"scene\":\"A06\",\"ent_id\":\"905\",\"tdbh\":\"T905A\"}");
		assertEquals("0", rs.getString("returncode"));
		// Waits until one task for C90506 has arrived (or 30 s have passed), then one more second,
		// so an unexpected second task would still fail the size check.
		List<JSONObject> sent = ProxyTests.sendmsgs("C90506", 1);
		assertEquals(1, sent.size());
		assertEquals("T905A", sent.get(0).getString("businessKey"));
		assertEquals("1", sent.get(0).getString("marker"));
		assertEquals("Member 6", data(sent.get(0)).getString("cmname"));
		// The trace log links the delivery to the task: msg_key is the task's keyValue with
		// SENDMSG- in front.
		assertEquals("SENDMSG-" + sent.get(0).getString("keyValue"), new JdbcTemplate(ds).queryForObject(
				"select msg_key from smb_msgtracelog where from_key = 'T905A' and cid = 'C90506'", String.class));
	}

	@Test
	public void sceneToOneCustomer() throws Exception {
		// With a cid the scene goes to that one customer, and the request's data object is
		// expected to come through in the task's data.
		JSONObject rs = post("/rest/?method=getSendDataByScene",
				"{\"scene\":\"A06\",\"ent_id\":\"905\",\"cid\":\"C90507\",\"data\":{\"points\":\"120\"}}");
		assertEquals("0", rs.getString("returncode"));
		List<JSONObject> sent = ProxyTests.sendmsgs("C90507", 1);
		assertEquals(1, sent.size());
		assertEquals("120", data(sent.get(0)).getString("points"));
		// Tasks made through this REST call carry from = http, and the phone is filled in from the
		// member's row.
		assertEquals("http", sent.get(0).getString("from"));
		assertEquals("13800905007", sent.get(0).getString("phone"));
	}

	@Test
	public void testRunsASaleOrderThroughTheTranslation() throws Exception {
		// sale_date is sent as epoch milliseconds and must come back as yyyy-MM-dd HH:mm:ss in the
		// JVM's default zone, as checked below.
		long saleDate = System.currentTimeMillis();
		assertEquals("OK", test("SALEORDERS", "{\"saleorders\":[{\"consumers_id\":\"C90508\",\"ent_id\":\"905\",\"market\":\"M905\","
				+ "\"sale_date\":" + saleDate + ",\"invoice_type\":\"1\",\"ought_pay\":100.4,\"billno\":\"B8\"}]}"));
		List<JSONObject> sent = ProxyTests.sendmsgs("C90508", 1);
		assertEquals(1, sent.size());
		assertEquals("A02", sent.get(0).getString("scene"));
		// The market code M905 is expected as its name, both on the task and inside its data.
		assertEquals("Store 905", sent.get(0).getString("mktname"));
		JSONObject d = data(sent.get(0));
		assertEquals("Store 905", d.getString("market"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(saleDate)), d.getString("sale_date"));
		assertEquals("100.4", d.getString("ought_pay"));
	}

	@Test
	public void saleOrderEventWithoutOrdersIsTranslated() throws Exception {
		// An event with an empty saleorders array must still answer OK; no task is waited for.
		assertEquals("OK", test("SALEORDERS", "{\"saleorders\":[]}"));
	}

	@Test
	public void refreshEmptiesTheNamedCache() {
		// Seeds the mktname cache by hand, under enterprise id followed by market code, so the
		// refresh has something to empty; the reply echoes cmd.
		CacheMsgPool.get("mktname").put("905M905", "Store 905");
		assertEquals("mktname", rest.getForObject("/rest/refresh?cmd=mktname", String.class));
		assertTrue(CacheMsgPool.get("mktname").isEmpty());
	}

	@Test
	public void accountLogsBySceneGroup() throws Exception {
		long logdate = System.currentTimeMillis();
		// rec is an unclosed JSON prefix shared by every record; each array element adds its own
		// fields and closing brace.
		String rec = "{\"cid\":\"C90510\",\"ent_id\":\"905\",\"occur_buid\":\"M905\",\"logdate\":" + logdate + ",";
		// Six account-log records in groups 01, 02, 05 and 04 must yield only three tasks, one
		// each for scenes A01, A03 and A04; A01's amount 0.3 is the two group 01 amounts 0.1 +
		// 0.2.
		assertEquals("OK", test("PACKACCNTLOGMSG", "[" + rec + "\"group_id\":\"01\",\"occur_op\":\"01\",\"amount\":0.1,\"log_seq\":2},"
				+ rec + "\"group_id\":\"01\",\"occur_op\":\"01\",\"amount\":0.2,\"log_seq\":1},"
				+ rec + "\"group_id\":\"02\",\"occur_op\":\"04\",\"type_id\":\"T02\",\"accnt_no\":\"N1\"},"
				+ rec + "\"group_id\":\"05\",\"occur_op\":\"02\",\"type_id\":\"T05\",\"transtype\":\"01\",\"dealtype\":\"0\",\"amount\":50},"
				+ rec + "\"group_id\":\"05\",\"occur_op\":\"02\",\"type_id\":\"T05\",\"transtype\":\"02\",\"dealtype\":\"0\"},"
				+ rec + "\"group_id\":\"04\",\"occur_op\":\"01\"}]"));
		List<JSONObject> sent = ProxyTests.sendmsgs("C90510", 3);
		assertEquals(3, sent.size());
		// A scene that never arrives leaves its variable null, and the asserts below then fail.
		JSONObject a01 = null, a03 = null, a04 = null;
		for (JSONObject m : sent) {
			switch (m.getString("scene")) {
			case "A01": a01 = data(m); break;
			case "A03": a03 = data(m); break;
			case "A04": a04 = data(m); break;
			}
		}
		assertEquals("0.3", a01.getString("amount"));
		assertEquals("Purchase points", a01.getString("optname"));
		String logday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(logdate));
		assertEquals("Coupon 10", a03.getString("accnttype"));
		assertEquals(logday, a03.getString("logdate"));
		assertEquals("Gift card", a04.getString("accnttype"));
		assertEquals("50", a04.getString("amount"));
	}

	@Test
	public void returnOrderPaysNegativeWholeAmount() throws Exception {
		// invoice_type 4 with ought_pay 100.4 must give -100: negated, with the fraction dropped.
		// sale_date is already a formatted string here.
		test("SALEORDERS", "{\"saleorders\":[{\"consumers_id\":\"C90511\",\"ent_id\":\"905\",\"market\":\"M905\","
				+ "\"sale_date\":\"2026-01-02 10:00:00\",\"invoice_type\":\"4\",\"ought_pay\":100.4,\"billno\":\"R11\"}]}");
		assertEquals("-100", data(ProxyTests.sendmsgs("C90511", 1).get(0)).getString("ought_pay"));
	}

	@Test
	public void couponDatesAreDays() throws Exception {
		// Expiry three days ahead and start one day back, both in epoch milliseconds; the task
		// must show them as days only, and the padded name must come back trimmed.
		long exp = System.currentTimeMillis() + 3 * 86400000L;
		long eff = System.currentTimeMillis() - 86400000L;
		test("COUPON_EXPIRE_MSG", "{\"cid\":\"C90512\",\"ent_id\":\"905\",\"occur_buid\":\"M905\",\"batch_id\":\"7\","
				+ "\"name\":\" Coupon 10 \",\"exp_date\":" + exp + ",\"eff_date\":" + eff + ",\"day_nums\":\"3\"}");
		JSONObject d = data(ProxyTests.sendmsgs("C90512", 1).get(0));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.format(new Date(exp)), d.getString("exp_date"));
		assertEquals(day.format(new Date(eff)), d.getString("eff_date"));
		assertEquals("Coupon 10", d.getString("name"));
	}

	@Test
	public void eventSceneIsSentBesidesTheConfiguredOne() throws Exception {
		// The body carries its own scene A06 next to data, so one sale order must produce two
		// tasks for C90513: the configured A02 and the given A06.
		rest.postForObject("/rest/test?topic=SALEORDERS", "{\"scene\":\"A06\",\"data\":{\"saleorders\":[{\"consumers_id\":\"C90513\","
				+ "\"ent_id\":\"905\",\"market\":\"M905\",\"sale_date\":\"2026-01-02 10:00:00\",\"invoice_type\":\"4\",\"ought_pay\":20,"
				+ "\"billno\":\"B13\"}]}}", String.class);
		List<JSONObject> sent = ProxyTests.sendmsgs("C90513", 2);
		assertEquals(2, sent.size());
		for (JSONObject m : sent) {
			assertEquals("M905", m.getString("mktid"));
			assertEquals("Store 905", m.getString("mktname"));
		}
		// The != works as an exclusive or: exactly one of the two tasks is A02, in whatever order
		// they arrived.
		assertTrue(sent.get(0).getString("scene").equals("A02") != sent.get(1).getString("scene").equals("A02"));
		// Only the A02 task's data is checked for the negated whole amount -20 of invoice_type 4.
		assertEquals("-20", data(sent.get(0).getString("scene").equals("A02") ? sent.get(0) : sent.get(1)).getString("ought_pay"));
	}
}
