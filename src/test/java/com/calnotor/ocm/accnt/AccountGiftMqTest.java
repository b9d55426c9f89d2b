/*
 * Gift listing and redemption are tested against the seeded gifts, along with the push of coupon
 * use statuses driven by the mq methods. The push tests need the outside coupon service to be
 * running, and their assertions report STUB when nothing arrives. Seeding runs once per test
 * class, as in the other account tests. Each test earns points for its own customer before it
 * redeems.
 */
package com.calnotor.ocm.accnt;

import static com.calnotor.ocm.accnt.AccntTestData.call;
import static com.calnotor.ocm.accnt.AccntTestData.change;
import static com.calnotor.ocm.accnt.AccntTestData.ok;
import static com.calnotor.ocm.accnt.AccntTestData.okList;
import static com.calnotor.ocm.accnt.AccntTestData.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

/**
 * Gifts for points (ocm.accnt.gift) and the coupon use status pushed to the outside coupon service
 * (ocm.accnt.mq; the stand-in stubs/InhouseServices.java must run), on enterprise 9002.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class AccountGiftMqTest {

	/**
	 * This is the failure message for the two push assertions. It is shown when no log row appears
	 * because the outside service did not accept the push.
	 */
	private static final String STUB = "sent to the stand-in (stubs/InhouseServices.java on 127.0.0.1:18081, started by scripts/test.sh)";

	private static boolean reset;

	@Autowired
	@Qualifier("dataSource_ocmaccnt")
	private DataSource dataSource;

	@Autowired
	@Qualifier("dataSource_ocminfo")
	private DataSource infoSource;

	/**
	 * This is rebuilt before every test and used for the direct table checks below.
	 */
	private JdbcTemplate db;

	@Before
	public void data() {
		db = new JdbcTemplate(dataSource);
		if (!reset) {
			AccntTestData.reset(db);
			AccntTestData.member(new JdbcTemplate(infoSource));
		}
		reset = true;
	}

	@Test
	public void giftListRedemptionAndRecords() throws Exception {
		// The range "1-50" matches only G92A at 25 points among the seeded gifts. G92B needs 80
		// and G92C needs 90.
		JSONObject gifts = ok("gift.getgiftlist", "{\"channel_id\":\"T92\",\"page_size\":10,\"page_no\":1,\"gift_points\":\"1-50\"}");
		assertEquals("G92A", gifts.getJSONArray("cust_gifts").getJSONObject(0).getString("gift_id"));
		change("G1", "01", "2101", 60, "O2101");
		// 60 points are earned, and two G92A gifts cost 2 × 25 = 50, which leaves the 10 checked
		// below.
		JSONObject bill = ok("gift.giftredemption", "{\"channel_id\":\"T92\",\"cid\":\"G1\",\"gift_id\":\"G92A\",\"gift_type\":\"1\","
				+ "\"gift_points\":25,\"redemp_num\":2,\"occur_date\":\"2026-01-01\"}");
		assertEquals(10, points("G1"), 0.001);
		JSONArray records = okList("gift.giftredempresult", "{\"channel_id\":\"T92\",\"cid\":\"G1\"}");
		assertEquals(bill.getString("billno"), records.getJSONObject(0).getString("billno"));
		// The record holds the total points of the bill, 50, not the 25 per gift.
		assertEquals(50, records.getJSONObject(0).getIntValue("gift_points"));
		assertEquals(1, records.getJSONObject(0).getJSONArray("billflow").size());
	}

	@Test
	public void getgiftlistOffersAMemberTheGiftsOfItsType() throws Exception {
		// The range "80-90" covers both G92B (80) and G92C (90).
		String list = "{\"channel_id\":\"T92\",\"page_size\":10,\"page_no\":1,\"gift_points\":\"80-90\"";
		// M92's customer K92 is of type '92', while G92C is limited to type '99', so only G92B is
		// offered.
		JSONArray gifts = ok("gift.getgiftlist", list + ",\"cid\":\"M92\"}").getJSONArray("cust_gifts");
		assertEquals("[G92B]", gifts.stream().map(g -> ((JSONObject) g).getString("gift_id")).collect(java.util.stream.Collectors.toList()).toString());
		// Without a cid there is no type filter, so both gifts count.
		assertEquals(2, ok("gift.getgiftlist", list + "}").getIntValue("rows_count"));
		// An unknown cid is refused with 10000 rather than treated as having no type.
		assertEquals("10000", call("gift.getgiftlist", list + ",\"cid\":\"NONE92\"}").getString("returncode"));
	}

	@Test
	public void aGiftWithAnSmsNoticeRecordsTheNotice() throws Exception {
		// The 90 points earned match G92C's 90 exactly. G92C is seeded with jfmode '2'.
		change("G3", "01", "2301", 90, "O2301");
		String billno = ok("gift.giftredemption", "{\"channel_id\":\"T92\",\"cid\":\"G3\",\"gift_id\":\"G92C\",\"gift_type\":\"1\","
				+ "\"gift_points\":90,\"redemp_num\":1,\"occur_date\":\"2026-01-01\"}").getString("billno");
		// The bill row copies the gift's jfmode.
		assertEquals("2", db.queryForObject("SELECT jfmode FROM custzpfllist WHERE billno = ?", String.class, billno));
		// Exactly one SMS notice row is recorded for the bill, with status E.
		assertEquals("[E]", db.queryForList("SELECT curstatus FROM custzpfllistlog WHERE opbillno = ? AND optype = 'SMS'", String.class, billno).toString());
	}

	@Test
	public void aRedemptionPastThePointsIsRefused() throws Exception {
		change("G2", "01", "2201", 60, "O2201");
		// 60 points against a gift costing 80 is refused, and the balance stays at 60.
		JSONObject refused = call("gift.giftredemption", "{\"channel_id\":\"T92\",\"cid\":\"G2\",\"gift_id\":\"G92B\",\"gift_type\":\"1\","
				+ "\"gift_points\":80,\"redemp_num\":1,\"occur_date\":\"2026-01-01\"}");
		assertEquals("10000", refused.getString("returncode"));
		assertTrue(refused.getString("data"), refused.getString("data").contains("余额不足"));
		assertEquals(60, points("G2"), 0.001);
	}

	@Test
	public void sendstatusPushesAcceptedRowsAndKeepsRejectedOnes() throws Exception {
		// Two rows are queued. The first has an order number and the second has a NULL one.
		db.update("INSERT INTO accnt_sendstatus (log_seq, ent_id, src_channel_id, src_accnt_no, src_order_no, src_type_id, logdate)"
				+ " VALUES (9002001, 9002, 'T92', 'Q92A', 'S92A', 'CP92', sysdate), (9002002, 9002, 'T92', 'Q92B', NULL, 'CP92', sysdate)");
		ok("mq.sendstatus", "{}");
		// The accepted row gets a log row under its log_seq.
		assertEquals(STUB, 1, (int) db.queryForObject("SELECT COUNT(*) FROM accnt_sendstatus_log WHERE log_seq = 9002001", Integer.class));
		String memo = db.queryForObject("SELECT memo FROM accnt_sendstatus WHERE log_seq = 9002002", String.class);
		// The rejected row stays in the queue, with a memo that contains "1001".
		assertTrue(memo, memo.contains("1001"));
	}

	@Test
	public void quartzprocPushesTheDefaultEnterprise() throws Exception {
		// The earlier run's log row is cleared so that the count reflects only this run.
		db.update("DELETE FROM accnt_sendstatus_log WHERE log_seq = 9002003");
		// This row belongs to enterprise 1, not 9002, and the test never pushes it itself, so only
		// a scheduled job can send it.
		db.update("INSERT INTO accnt_sendstatus (log_seq, ent_id, src_channel_id, src_accnt_no, src_order_no, src_type_id, logdate)"
				+ " VALUES (9002003, 1, 'T92', 'Q92C', 'S92C', 'CP92', sysdate)");
		int sent = 0;
		// The test polls once a second, up to 30 times, and stops at the first log row, so it
		// waits about 30 seconds at most.
		for (int i = 0; i < 30 && sent == 0; i++) {
			Thread.sleep(1000);
			sent = db.queryForObject("SELECT COUNT(*) FROM accnt_sendstatus_log WHERE log_seq = 9002003", Integer.class);
		}
		assertEquals(STUB, 1, sent);
	}
}
