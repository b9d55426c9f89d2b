/*
 * Runs the message bus inside the running application. Messages are published to RocketMQ topics
 * through SmbusTestData.publish, and the tests poll smb_deliverydetail or stubSent until the bus
 * has handled them. Other tests check the node's registration, the WeChat token held by
 * SmbWechatService, the node client, the source-channel processor and the bus's REST methods. All
 * of them share the ent_id 9001 rows that SmbusTestData.setUp writes once. Each message carries a
 * uuid built from System.nanoTime, so rows left by earlier runs or other tests never match.
 */
package com.calnotor.ocm.smbus;

import static com.calnotor.ocm.smbus.SmbusTestData.ENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.Application;
import com.calnotor.ocm.smbus.comm.CacheMsgPool;
import com.calnotor.ocm.smbus.comm.SmbMessage;
import com.calnotor.ocm.smbus.service.SmbWechatService;
import com.calnotor.ocm.smbus.service.SmbusMsgProcessor;
import com.calnotor.ocm.smbus.service.SmbusNodeClient;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/** The message bus: messages from RocketMQ sent through the WeChat/SMS stand-in, the node, its REST. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class SmbusBusTest {

	@Autowired
	private ApplicationContext ctx;

	/**
	 * A JdbcTemplate on the bus's data source, rebuilt before each test.
	 */
	private JdbcTemplate db;

	@Before
	public void setUp() {
		SmbusTestData.setUp(ctx);
		db = SmbusTestData.db(ctx);
	}

	@Test
	public void intakeRecordsOneDeliveryPerTemplate() throws Exception {
		String u = "IN-" + System.nanoTime();
		SmbusTestData.publish(ctx, "SENDMSG", SmbusTestData.wechat("SCNW", "o-" + u, u));
		// await polls every 500 ms, up to 120 times, and returns the first row once the consumer
		// has written it.
		Map<String, Object> row = SmbusTestData.await(() -> db.queryForList(
				"select tdbh, src, rwbh, fsnr from smb_deliverydetail where ent_id = ? and suid = ?", ENT, u).stream().findFirst().orElse(null));
		assertNotNull(row);
		assertEquals("WXT", row.get("tdbh"));
		assertEquals("0", row.get("rwbh"));
		// The stored fsnr is WX_MBNR with openid, template TPL001 and first filled in, so the
		// mapping of scene SCNW was applied.
		assertEquals("{\"touser\":\"o-" + u + "\",\"template_id\":\"TPL001\",\"data\":{\"first\":{\"value\":\"hello " + u + "\"}}}", row.get("fsnr"));
	}

	@Test
	public void wechatMessageReachesStandInWithTheChannelsToken() throws Exception {
		String u = "WX-" + System.nanoTime();
		SmbusTestData.publish(ctx, "SENDMSG", SmbusTestData.wechat("SCNW", "o-" + u, u));
		// finishedStatus waits for clzt 4 and returns fszt; the sends that succeed here end with
		// 1, while the channels with wrong credentials in SmbusRulesTest end with 200.
		assertEquals(Integer.valueOf(1), SmbusTestData.finishedStatus(ctx, u));
		JSONObject sent = SmbusTestData.stubSent("o-" + u);
		assertEquals(SmbusTestData.APPID, sent.getString("app"));
		// The token the stub received must equal cs0 of channel WXT, the same value getAccessToken
		// is compared with below.
		assertEquals(db.queryForObject("select cs0 from smb_sendchannel where ent_id = ? and bh = 'WXT'", String.class, ENT),
				sent.getString("access_token"));
	}

	@Test
	public void smsReachesStandIn() throws Exception {
		String u = "SMS-" + System.nanoTime();
		SmbusTestData.publish(ctx, "SENDMSG", SmbusTestData.sms("SCNS", "13800138000", u));
		assertEquals(Integer.valueOf(1), SmbusTestData.finishedStatus(ctx, u));
		// The stub keeps the SMS request body as a string, so it is parsed again; tpl_id 1001
		// comes from the mapping of scene SCNS.
		JSONObject body = JSON.parseObject(SmbusTestData.stubSent(u).getString("body"));
		assertEquals("13800138000", body.getJSONObject("tel").getString("mobile"));
		assertEquals(1001, body.getIntValue("tpl_id"));
	}

	@Test
	public void nodeIsMasterAndHoldsTheChannelsToken() throws Exception {
		Map<String, Object> reg = db.queryForMap("select zfw, gzport from smb_register where zcip = '127.0.0.1' and zcport = ?",
				Integer.valueOf(System.getProperty("server.port")));
		assertEquals("Y", reg.get("zfw"));
		String token = SmbWechatService.getInstance().getAccessToken(ENT, "WXT");
		assertEquals(db.queryForObject("select cs0 from smb_sendchannel where ent_id = ? and bh = 'WXT'", String.class, ENT), token);
		assertTrue(token.length() > 0);
	}

	@Test
	public void anInterruptedTokenWaitEndsOnlyThatCall() throws Exception {
		// A one-element array lets the lambda hand back the interrupt flag, since captured locals
		// must be effectively final.
		boolean[] keptInterrupt = new boolean[1];
		Thread t = new Thread(() -> {
			// No channel row for WXNONE is written by these tests, so this call is expected to
			// keep waiting until the interrupt one second later.
			SmbWechatService.getInstance().getAccessToken(ENT, "WXNONE");
			keptInterrupt[0] = Thread.currentThread().isInterrupted();
		});
		t.start();
		Thread.sleep(1000);
		t.interrupt();
		t.join();
		// The call must end with the thread's interrupt status still set.
		assertTrue(keptInterrupt[0]);
		// After the interrupted wait, a new channel must still get a token, so only that one call
		// was ended; insert ignore keeps the row on reruns.
		SmbusTestData.channel(db, "WXT2", "WX", SmbusTestData.APPID, "{\"appId\":\"" + SmbusTestData.APPID + "\",\"appSecret\":\"stubsecret0001\"}");
		assertTrue(SmbWechatService.getInstance().getAccessToken(ENT, "WXT2").length() > 0);
	}

	@Test
	public void aMessageToTheLeastUsedNodeArrives() throws Exception {
		SmbMessage m = new SmbMessage();
		m.setEnt_id(ENT);
		m.setMsg("WXS3");
		m.setCode("token-s3");
		m.setType(101);
		m.setScope(3);
		// addMsg sends the message out through the node client; the assertion holds only once a
		// node has taken it in and stored code as the token of WXS3.
		SmbusNodeClient.getInstance().addMsg(m);
		assertEquals("token-s3", SmbWechatService.getInstance().getAccessToken(ENT, "WXS3"));
	}

	@Test
	public void aSourceChannelThatCannotStartIsNotTakenAsStarted() throws Exception {
		String bh = "T9001BAD" + System.nanoTime();
		SmbusTestData.sourceChannel(ctx, bh, "smbus", "smbus.test.group");
		// With group smbus.test.group, statPull is expected to report the channel as not started.
		assertFalse(SmbusMsgProcessor.getInstance().statPull(ENT, bh));
	}

	@Test
	public void doAuditorStartsASourceChannelAddedLater() throws Exception {
		// This channel is inserted after setUp refreshed the processor, so only the doAuditor call
		// can start its consumer; the delivery row for the later publish to topic smbus shows that
		// it did.
		SmbusTestData.sourceChannel(ctx, "T9001SMBUS" + System.nanoTime(), "smbus", "smbus_test_smbus");
		assertEquals("{\"data\":{},\"returncode\":\"0\"}", SmbusTestData.smbus("?method=doAuditor", "{}"));
		String u = "AUD-" + System.nanoTime();
		SmbusTestData.publish(ctx, "smbus", SmbusTestData.sms("SCNS", "13800138001", u));
		assertNotNull(SmbusTestData.await(() -> db.queryForList("select bh from smb_deliverydetail where ent_id = ? and suid = ?", String.class,
				ENT, u).stream().findFirst().orElse(null)));
	}

	@Test
	public void deliveryMsgCountOfATask() throws Exception {
		db.update("insert into smb_deliverytask (ent_id, rwbh, tdbh, zt) values (?, 'R9001', 'D9001', '0')", ENT);
		db.update("insert into smb_deliverymem (ent_id, tdbh, cid) values (?, 'D9001', 'C1'), (?, 'D9001', 'C2')", ENT, ENT);
		// Task R9001 with list D9001 holding two members, plus three detail rows with fszt 1, 200
		// and 0.
		db.update("insert into smb_deliverydetail (ent_id, bh, rwbh, fszt) values (?, 'R1', 'R9001', 1), (?, 'R2', 'R9001', 200), (?, 'R3', 'R9001', 0)",
				ENT, ENT, ENT);
		JSONObject data = JSON.parseObject(SmbusTestData.smbus("?method=getDeliveryMsgCount", "{\"rwbh\":\"R9001\"}")).getJSONObject("data");
		// plan 2 matches the two smb_deliverymem rows, and suc, error and dai are one each, like
		// the three fszt values inserted above.
		assertEquals("{\"dai\":1,\"error\":1,\"plan\":2,\"suc\":1}", JSON.toJSONString(data, com.alibaba.fastjson.serializer.SerializerFeature.MapSortField));
	}

	@Test
	public void refreshEmptiesTheCache() throws Exception {
		// A marker entry goes into the scenedef cache directly; refresh must answer with the
		// command name and leave the cache empty.
		CacheMsgPool.get(CacheMsgPool.CACHE_SCENEDEF_ID).put("x", "y");
		assertEquals("scenedef", SmbusTestData.smbus("refresh?cmd=scenedef", null));
		assertTrue(CacheMsgPool.get(CacheMsgPool.CACHE_SCENEDEF_ID).isEmpty());
	}

	@Test
	public void testSendsOneWechatMessage() throws Exception {
		String u = "TST-" + System.nanoTime();
		assertEquals("OK", SmbusTestData.smbus("test", SmbusTestData.wechat("SCNW", "o-" + u, u)));
		// There is no await here, so the stub must already hold the message by the time the test
		// endpoint has answered OK.
		assertNotNull(SmbusTestData.stubSent("o-" + u));
	}
}
