/*
 * Runs the ocm.smbus delivery operations through the service dispatcher on enterprise 910 and
 * checks the resulting rows with a JdbcTemplate. Each case saves a fresh delivery with
 * MgmtTestData.delivery. It may then audit that delivery through checkOrCancelData. It then
 * inspects smb_deliverydef, smb_deliverymem, smb_mqtask, smb_deliverytask, smb_deliverydetail or
 * smb_msgtracelog. Because every case works on a delivery number it just got, cases do not depend
 * on each other's order. The shared rows are loaded once per JVM by MgmtTestData.setUp.
 */
package com.calnotor.ocm.smbus;

import static com.calnotor.ocm.smbus.MgmtTestData.delivery;
import static com.calnotor.ocm.smbus.MgmtTestData.ok;
import static com.calnotor.ocm.smbus.MgmtTestData.upload;
import static com.calnotor.ocm.smbus.MgmtTestData.xlsx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calnotor.ocm.common.ServiceCall;
import com.calnotor.ocm.proxy.Application;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/** Deliveries (ocm.smbus.delivery) through the dispatcher, on enterprise 910. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class SmbDeliveryServiceTest {

	/**
	 * ISO yyyy-MM-dd strings fixed when the class loads; a run that crosses midnight keeps the
	 * earlier day.
	 */
	private static final String TODAY = LocalDate.now().toString(), TOMORROW = LocalDate.now().plusDays(1).toString();

	@Autowired
	private ApplicationContext ctx;

	private JdbcTemplate db;

	@Before
	public void setUp() throws Exception {
		// Only the first call in the JVM runs mgmt-data.sql; later calls just wrap the same pool.
		db = MgmtTestData.setUp(ctx);
	}

	private int count(String sql, Object... args) {
		// Unboxes the result, so the query must return exactly one row.
		return db.queryForObject(sql, Integer.class, args);
	}

	/**
	 * zt Y approves and C cancels. ok() already fails the test on a non-zero returncode, so
	 * callers read result to see whether the operation itself succeeded.
	 */
	private JSONObject audit(String tdbh, String zt) throws Exception {
		return ok("delivery.checkOrCancelData", "{\"tdbh\":\"" + tdbh + "\",\"zt\":\"" + zt + "\",\"userCode\":\"a910\",\"userName\":\"Auditor\"}");
	}

	@Test
	public void saveSearchGetAndDeleteADelivery() throws Exception {
		// The head is sent with an empty tdbh; delivery() asserts result 1 and returns the number
		// the server assigned.
		String tdbh = delivery("P910W", TODAY, TOMORROW, "08:00", "TAG910A", "TAG910B");
		// the members of both groups, each once
		assertEquals("[C91001, C91002, C91003]", db.queryForList("select cid from smb_deliverymem where tdbh = ? order by cid", String.class, tdbh).toString());
		JSONObject found = ok("delivery.search", "{\"ent_id\":\"910\",\"tdbh\":\"" + tdbh + "\"}").getJSONArray("smbDeliverydef").getJSONObject(0);
		// Coded fields come back rendered as [code]name.
		assertEquals("[P910W]wechat 910", found.getString("mbbh_text"));
		assertEquals("[1]定时投递", found.getString("tdfs_text"));
		assertEquals("[u910]Tester", ok("delivery.get", "{\"tdbh\":\"" + tdbh + "\"}").getJSONObject("smbDeliverydef").getString("tjr"));
		// without a number, another enterprise finds none of 910's deliveries
		assertNull(ServiceCall.call("ocm.smbus.delivery.get", 912, "{}").getJSONObject("data").get("smbDeliverydef"));
		// Saved before the delete, so the final check compares against a number given after tdbh.
		String later = delivery("P910W", TODAY, TOMORROW, "08:00");
		assertEquals(1, ok("delivery.deleteData", "{\"tdbhArray\":[{\"tdbh\":\"" + tdbh + "\"}]}").getIntValue("result"));
		// The sum is zero only if both the head row and all its member rows are gone.
		assertEquals(0, count("select count(*) from smb_deliverydef where tdbh = ?", tdbh) + count("select count(*) from smb_deliverymem where tdbh = ?", tdbh));
		// after a delete, the next number still follows the last one given
		assertTrue(delivery("P910W", TODAY, TOMORROW, "08:00").compareTo(later) > 0);
	}

	@Test
	public void auditingATimedDeliverySchedulesItAndMqTaskSendsItWhenDue() throws Exception {
		// Starts tomorrow, so MqTask cannot send it before the test moves its date.
		String tdbh = delivery("P910W", TOMORROW, TOMORROW, "08:00", "TAG910A");
		assertEquals("[a910]Auditor", audit(tdbh, "Y").getJSONObject("smbDeliverydef").getString("shr"));
		// Right after approval the delivery's task is in state 0.
		assertEquals("0", ok("delivery.getDeliveryTask", "{\"tdbh\":\"" + tdbh + "\"}").getJSONObject("deliverTask").getString("zt"));
		assertEquals("S910", db.queryForObject("select scene from smb_mqtask where tdbh = ?", String.class, tdbh));
		// its day and hour come: the proxy's MqTask (every 10 s) hands it to the members and deletes it
		db.update("update smb_mqtask set tdksrq = ?, tdkssj = '1970-01-01 00:00:00' where tdbh = ?", TODAY, tdbh);
		// Polls every 500 ms, at most 60 times (30 s), until MqTask has deleted the row.
		for (int i = 0; i < 60 && count("select count(*) from smb_mqtask where tdbh = ?", tdbh) > 0; i++) {
			Thread.sleep(500);
		}
		// One trace row is expected for each of the two TAG910A members.
		assertEquals(2, count("select count(*) from smb_msgtracelog where from_key = ? and msg_type = 'S910'", tdbh));
	}

	@Test
	public void cancellingAnAuditTakesBackItsSchedule() throws Exception {
		String tdbh = delivery("P910W", TOMORROW, TOMORROW, "08:00", "TAG910A");
		audit(tdbh, "Y");
		assertEquals(1, count("select count(*) from smb_mqtask where tdbh = ?", tdbh));
		// Cancelling sets zt to C and must also remove the scheduled mqtask row.
		assertEquals("C", audit(tdbh, "C").getJSONObject("smbDeliverydef").getString("zt"));
		assertEquals(0, count("select count(*) from smb_mqtask where tdbh = ?", tdbh));
	}

	@Test
	public void anAuditThatFailsLeavesTheDeliveryAsItWas() throws Exception {
		String tdbh = delivery("P910W", TOMORROW, TOMORROW, "", "TAG910A"); // timed, but without its hour
		// The dispatcher still answers returncode 0; the refusal shows only as result 0.
		assertEquals(0, audit(tdbh, "Y").getIntValue("result"));
		// The sum covers both effects an approval would leave: an approved head and a task row.
		assertEquals(0, count("select count(*) from smb_deliverydef where tdbh = ? and zt = 'Y'", tdbh) + count("select count(*) from smb_deliverytask where tdbh = ?", tdbh));
	}

	@Test
	public void countsOfADeliveryAndItsTask() throws Exception {
		String tdbh = delivery("P910W", TOMORROW, TOMORROW, "08:00", "TAG910A", "TAG910B");
		audit(tdbh, "Y");
		String rwbh = ok("delivery.getDeliveryTask", "{\"tdbh\":\"" + tdbh + "\"}").getJSONObject("deliverTask").getString("rwbh");
		// Adds three detail rows to the task with fszt 1, 0 and 201, one per member, so each count
		// category below gets exactly one.
		db.update("insert into smb_deliverydetail (ent_id, bh, cid, fszt, rwbh) values ('910', ?, 'C91001', 1, ?), ('910', ?, 'C91002', 0, ?),"
				+ " ('910', ?, 'C91003', 201, ?)", rwbh + "1", rwbh, rwbh + "2", rwbh, rwbh + "3", rwbh);
		// MapSortField orders the keys, so the string comparison does not depend on map order.
		assertEquals("{\"dai\":1,\"error\":1,\"plan\":3,\"suc\":1}",
				JSON.toJSONString(ok("delivery.getDeliveryMsgCount", "{\"rwbh\":\"" + rwbh + "\"}"), SerializerFeature.MapSortField));
		// The row with fszt 201, C91003, is the one reported as failed.
		assertEquals("C91003", ok("delivery.getErrorSendMsgCid", "{\"tdbh\":\"" + tdbh + "\"}").getJSONArray("list").getJSONObject(0).getString("cid"));
		JSONObject init = ok("delivery.getInitMemtype", "{\"tdbh\":\"" + tdbh + "\"}");
		// Joined in one string: 3 planned members, 1 good and 1 bad detail, the hour 08:00 and the
		// two tag groups.
		assertEquals("3 1 1 08:00 2", init.getString("defcount") + " " + init.getString("suctask") + " " + init.getString("badTask") + " "
				+ init.getString("tdkssj") + " " + init.getJSONArray("memtypeList").size());
	}

	@Test
	public void importexcelReplacesTheMembers() throws Exception {
		String wx = delivery("P910W", TOMORROW, TOMORROW, "08:00", "TAG910A");
		// First row holds the titles; C91003 has an openid and C91004 an empty one.
		JSONObject rs = upload("delivery.importexcel", "{\"billno\":\"" + wx + "\"}", "members.xlsx",
				xlsx(new Object[] { "cid", "copenid" }, new Object[] { "C91003", "wx910#-#oC91003" }, new Object[] { "C91004", "" }));
		// impcount 2: the row with an empty openid is stored too, and the members from TAG910A are
		// replaced.
		assertEquals("0 2", rs.getString("returncode") + " " + rs.getString("impcount"));
		assertEquals("[C91003 wx910#-#oC91003, C91004 ]", db.queryForList("select concat(cid, ' ', copenid) from smb_deliverymem where tdbh = ? order by cid",
				String.class, wx).toString());
		// an SMS delivery takes the phone column; a phone typed as a number is kept as its digits
		String sms = delivery("P910S", TOMORROW, TOMORROW, "08:00");
		// The phone is passed as a Long, so xlsx writes a numeric cell; it must be stored as plain
		// digits, without a decimal point or exponent.
		upload("delivery.importexcel", "{\"billno\":\"" + sms + "\"}", "phones.xlsx", xlsx(new Object[] { "会员编号", "手机号" }, new Object[] { "C91001", 13800910001L }));
		assertEquals("13800910001", db.queryForObject("select cmobile from smb_deliverymem where tdbh = ?", String.class, sms));
	}

	@Test
	public void importexcelRefusesARowWithoutCidAndAnUnsavedDelivery() throws Exception {
		String wx = delivery("P910W", TOMORROW, TOMORROW, "08:00");
		JSONObject rs = upload("delivery.importexcel", "{\"billno\":\"" + wx + "\"}", "members.xlsx",
				xlsx(new Object[] { "cid", "copenid" }, new Object[] { "C91001", "" }, new Object[] { "", "wx910#-#o" }));
		assertEquals("10000 cid不能为空!", rs.getString("returncode") + " " + rs.getString("data"));
		assertEquals(0, count("select count(*) from smb_deliverymem where tdbh = ?", wx));
		// No billno in param, i.e. a delivery that has not been saved, is refused before the file
		// is read.
		rs = upload("delivery.importexcel", "{}", "members.xlsx", xlsx(new Object[] { "cid" }, new Object[] { "C91001" }));
		assertEquals("10000 必须先保存,然后上传文件!", rs.getString("returncode") + " " + rs.getString("data"));
		// a member given twice cannot be stored: the import says it failed
		rs = upload("delivery.importexcel", "{\"billno\":\"" + wx + "\"}", "members.xlsx", xlsx(new Object[] { "cid" }, new Object[] { "C91001" }, new Object[] { "C91001" }));
		// returncode 50000 here, unlike the 10000 of the checked refusals above.
		assertEquals("50000", rs.getString("returncode"));
	}
}
