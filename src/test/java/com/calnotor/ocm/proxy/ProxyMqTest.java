/*
 * Checks that business events published to RocketMQ topics and due rows in smb_mqtask each lead to
 * SENDMSG messages. ProxyTests publishes the events and returns the messages sent for a cid, on
 * the smbus datasource and name server that it is given before each test. Each event's keyvalue
 * ends in the current time, so a run never matches template or trace rows from earlier runs. The
 * checks cover one message per event with the scene chosen by topic, a repeated keyvalue being
 * ignored, a redelivery after saving failed, and timed deliveries being sent only inside their
 * window and then deleted.
 */
package com.calnotor.ocm.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/** Business events on RocketMQ (ProxyMessageProcessor) and timed deliveries (MqTask) become SENDMSG tasks. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class ProxyMqTest {

	@Autowired
	@Qualifier("dataSource_ocmsmbus")
	private DataSource ds;

	@Value("${rocketmq.namesrv}")
	private String namesrv;

	private JdbcTemplate db;

	@Before
	public void setUp() throws Exception {
		ProxyTests.setUp(ds, namesrv);
		db = new JdbcTemplate(ds);
	}

	@Test
	public void eventOnEachTopicGivesTraceRowsAndOneSendmsgPerMessage() throws Exception {
		String run = String.valueOf(System.currentTimeMillis());
		JSONObject accnt = JSONObject.parseObject("{\"group_id\":\"01\",\"cid\":\"C90501\",\"ent_id\":\"905\",\"amount\":5,"
				+ "\"occur_op\":\"01\",\"occur_buid\":\"M905\",\"log_seq\":1}");
		JSONObject sale = JSONObject.parseObject("{\"saleorders\":[{\"consumers_id\":\"C90502\",\"ent_id\":\"905\","
				+ "\"market\":\"M905\",\"sale_date\":\"2026-01-02 10:00:00\",\"invoice_type\":\"1\",\"ought_pay\":30,\"billno\":\"B1\"}]}");
		JSONObject coupon = JSONObject.parseObject("{\"cid\":\"C90503\",\"ent_id\":\"905\",\"occur_buid\":\"M905\",\"batch_id\":\"1\","
				+ "\"name\":\"Coupon 10\",\"exp_date\":\"2026-12-31\",\"eff_date\":\"2026-01-01\",\"day_nums\":\"3\"}");
		JSONObject member = JSONObject.parseObject("{\"cid\":\"C90504\",\"ent_id\":\"905\",\"points\":\"88\"}");
		// Each row lists the topic, its payload, the cid expected in the message and the expected
		// scene. The account-log payload alone is sent wrapped in an array.
		Object[][] events = { { "PACKACCNTLOGMSG", new JSONArray().fluentAdd(accnt), "C90501", "A01" },
				{ "SALEORDERS", sale, "C90502", "A02" }, { "COUPON_EXPIRE_MSG", coupon, "C90503", "A05" },
				{ "MEMBERMSG", member, "C90504", "A06" } };
		for (Object[] e : events) {
			ProxyTests.send((String) e[0], new JSONObject().fluentPut("keyvalue", e[0] + run).fluentPut("data", e[1]));
		}
		for (Object[] e : events) {
			List<JSONObject> sent = ProxyTests.sendmsgs((String) e[2], 1);
			assertEquals(1, sent.size());
			JSONObject m = sent.get(0);
			assertEquals(e[3], m.getString("scene"));
			// The phone is 138009050 followed by the cid from index 4; for C90501 that is the
			// prefix then 01.
			assertEquals("138009050" + ((String) e[2]).substring(4), m.getString("phone"));
			assertEquals("o" + e[2], m.getJSONArray("wechatIdentify").getJSONObject(0).getString("openid"));
			assertEquals("wx905", m.getJSONArray("wechatIdentify").getJSONObject(0).getString("appid"));
			// Exactly one smb_msgtem row is stored per keyvalue.
			assertEquals(1, (int) db.queryForObject("select count(*) from smb_msgtem where msg_key = ?", Integer.class, e[0] + run));
			// The trace row links the event's keyvalue to the sent message's key, with SENDMSG- in
			// front.
			assertEquals("SENDMSG-" + m.getString("keyValue"), db.queryForObject(
					"select msg_key from smb_msgtracelog where from_key = ?", String.class, e[0] + run));
		}
	}

	@Test
	public void repeatedKeyvalueIsIgnored() throws Exception {
		String key = "dup" + System.currentTimeMillis();
		JSONObject event = JSONObject.parseObject("{\"data\":{\"cid\":\"C90505\",\"ent_id\":\"905\",\"points\":\"1\"}}");
		event.put("keyvalue", key);
		ProxyTests.send("MEMBERMSG", event);
		assertEquals(1, ProxyTests.sendmsgs("C90505", 1).size());
		ProxyTests.send("MEMBERMSG", event);
		// The wait gives the repeated event time to be processed before counting, so a second
		// message would show up here.
		Thread.sleep(5000);
		assertEquals(1, ProxyTests.sendmsgs("C90505", 1).size());
		// The duplicate adds no trace row either.
		assertEquals(1, (int) db.queryForObject("select count(*) from smb_msgtracelog where from_key = ?", Integer.class, key));
	}

	@Test
	public void eventWhoseSavingFailedIsSentWhenRedelivered() throws Exception {
		// C90514 has no market: saving its message fails; once it has one, the redelivered event is sent
		JSONObject event = JSONObject.parseObject("{\"data\":{\"cid\":\"C90514\",\"ent_id\":\"905\",\"points\":\"3\"}}");
		ProxyTests.send("MEMBERMSG", event.fluentPut("keyvalue", "retry" + System.currentTimeMillis()));
		// The wait lets the first attempt fail before the market is set. The update names the
		// ocminfo schema because it runs through the smbus datasource.
		Thread.sleep(3000);
		db.update("update ocminfo.custmember set cmmkt = 'M905' where ent_id = 905 and cid = 'C90514'");
		assertEquals(1, ProxyTests.sendmsgs("C90514", 1).size());
	}

	@Test
	public void mqTaskSendsADueTimedDeliveryAndDeletesIt() throws Exception {
		LocalDate today = LocalDate.now();
		String insert = "insert into smb_mqtask (ph_key, ent_id, tdbh, tdfs, scene, tdksrq, tdjsrq, tdkssj) values (?, '905', ?, '1', 'A06', ?, ?, ?)";
		Timestamp startOfDay = Timestamp.valueOf("1970-01-01 00:00:00");
		// The due row's window runs from yesterday to tomorrow, with a start time of midnight
		// whose date part is not used.
		db.update(insert, "P905due", "T905B", Date.valueOf(today.minusDays(1)), Date.valueOf(today.plusDays(1)), startOfDay);
		// This row's window only starts tomorrow, so it must neither be sent nor be deleted.
		db.update(insert, "P905later", "T905C", Date.valueOf(today.plusDays(1)), Date.valueOf(today.plusDays(2)), startOfDay);
		// a start given as a full date and time counts by its time of day
		db.update(insert, "P905today", "T905D", Date.valueOf(today), Date.valueOf(today), Timestamp.valueOf(today.atStartOfDay()));
		try {
			// The due row's message goes to C90509 with its tdbh as businessKey, and the row is
			// then deleted.
			List<JSONObject> sent = ProxyTests.sendmsgs("C90509", 1);
			assertEquals(1, sent.size());
			assertEquals("T905B", sent.get(0).getString("businessKey"));
			assertTrue(sent.get(0).getString("data").contains("Member 9"));
			assertEquals(0, (int) db.queryForObject("select count(*) from smb_mqtask where ph_key = 'P905due'", Integer.class));
			assertEquals(1, (int) db.queryForObject("select count(*) from smb_mqtask where ph_key = 'P905later'", Integer.class));
			assertEquals(1, ProxyTests.sendmsgs("C90515", 1).size());
			assertEquals(0, (int) db.queryForObject("select count(*) from smb_mqtask where ph_key = 'P905today'", Integer.class));
		} finally {
			// Removes every remaining task of enterprise 905 even when an assertion fails, so the
			// later row can't fire in another run.
			db.update("delete from smb_mqtask where ent_id = '905'");
		}
	}
}
