/*
 * Calls SmbusMsgService directly, without RocketMQ, to check how a message becomes a list of
 * SendMessage. It covers filterPolicy narrowing a template map, and translateMessage dropping a
 * repeated source uuid, an unknown scene and a template of another WeChat app id. It also checks
 * that translateMessage keeps the task and works without a body. The remaining tests use channels
 * with wrong credentials: a direct send is expected to end with status 100, and a send through the
 * bus with status 200.
 */
package com.calnotor.ocm.smbus;

import static com.calnotor.ocm.smbus.SmbusTestData.ENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calnotor.ocm.proxy.Application;
import com.calnotor.ocm.smbus.comm.SendMessage;
import com.calnotor.ocm.smbus.entity.n.VsmbScenetempletWithBLOBs;
import com.calnotor.ocm.smbus.msg.TechSmsSendMessage;
import com.calnotor.ocm.smbus.service.SmbusMsgService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;

/** The rules the bus rests on: which templates a message goes out with, duplicates, wrong credentials. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class SmbusRulesTest {

	@Autowired
	private ApplicationContext ctx;

	@Autowired
	private SmbusMsgService msgSrv;

	@Before
	public void setUp() {
		SmbusTestData.setUp(ctx);
	}

	@Test
	public void policyKeepsTheTemplatesOfItsChannelType() {
		Map<String, VsmbScenetempletWithBLOBs> t = templets();
		// filterPolicy changes the map in place, so a fresh map is built for each policy: 3 keeps
		// only the TS template (key S), 6 only WX (key X), and 1 keeps both.
		msgSrv.filterPolicy("3", t);
		assertEquals("[S]", t.keySet().toString());
		t = templets();
		msgSrv.filterPolicy("6", t);
		assertEquals("[X]", t.keySet().toString());
		t = templets();
		msgSrv.filterPolicy("1", t);
		assertEquals(2, t.size());
	}

	@Test
	public void aSourceUuidIsSentOnce() {
		String u = "R2-" + System.nanoTime();
		assertEquals(1, msgSrv.translateMessage("test", "test", SmbusTestData.sms("SCNS", "13800138002", u)).size());
		// The same uuid is translated twice: the first call yields one message and the second
		// none, so the service remembers uuids across calls.
		assertEquals(0, msgSrv.translateMessage("test", "test", SmbusTestData.sms("SCNS", "13800138002", u)).size());
	}

	@Test
	public void aMessageOfAnUndefinedSceneIsDropped() {
		// An unknown scene yields null rather than an empty list.
		assertNull(msgSrv.translateMessage("test", "test", SmbusTestData.sms("SCNNONE", "13800138004", "R6-" + System.nanoTime())));
	}

	@Test
	public void aMessageKeepsItsTask() {
		String u = "R7-" + System.nanoTime();
		// The replace puts __smbus_task in front of the first field, scene.
		String m = SmbusTestData.sms("SCNS", "13800138005", u).replace("{\"scene\"", "{\"__smbus_task\":\"T9001\",\"scene\"");
		assertEquals("T9001", msgSrv.translateMessage("test", "test", m).get(0).getTask());
	}

	@Test
	public void aMessageWithoutBodyIsSentWithItsTemplate() {
		String u = "R8-" + System.nanoTime();
		// The message has no data field, yet one message is still produced from the template.
		String m = "{\"scene\":\"SCNS\",\"ent_id\":\"" + ENT + "\",\"phone\":\"13800138006\",\"log_seq\":\"" + u + "\"}";
		assertEquals(1, msgSrv.translateMessage("test", "test", m).size());
	}

	@Test
	public void aRefusedSmsIsTriedAgain() {
		String u = "R9-" + System.nanoTime();
		SendMessage m = msgSrv.translateMessage("test", "test", SmbusTestData.sms("SCNSB", "13800138007", u)).get(0);
		TechSmsSendMessage sms = new TechSmsSendMessage();
		// The sender is initialised directly with the wrong key, so the send does not go through
		// the bus.
		sms.init("TSBAD", "TS", "{\"appId\":\"1400000001\",\"appkey\":\"wrongkey\"}");
		sms.sendMessage(m);
		// Sent directly, the refused message keeps status 100, whereas wrongSmsKeyFails sees 200
		// once the bus has finished with it.
		assertEquals(100, m.getStatus());
	}

	@Test
	public void aTemplateOfAnotherWechatAccountIsNotUsed() {
		String u = "R3-" + System.nanoTime();
		// Replacing APPID changes the message's appid, so no template of scene SCNW matches and
		// the list is empty.
		assertEquals(0, msgSrv.translateMessage("test", "test", SmbusTestData.wechat("SCNW", "o-" + u, u).replace(SmbusTestData.APPID, "wxother"))
				.size());
	}

	@Test
	public void wrongWechatSecretFails() throws Exception {
		String u = "R4-" + System.nanoTime();
		SmbusTestData.publish(ctx, "SENDMSG", SmbusTestData.wechat("SCNWB", "o-" + u, u));
		assertEquals(Integer.valueOf(200), SmbusTestData.finishedStatus(ctx, u));
	}

	@Test
	public void wrongSmsKeyFails() throws Exception {
		String u = "R5-" + System.nanoTime();
		SmbusTestData.publish(ctx, "SENDMSG", SmbusTestData.sms("SCNSB", "13800138003", u));
		assertEquals(Integer.valueOf(200), SmbusTestData.finishedStatus(ctx, u));
	}

	/**
	 * Builds one template per channel type, keyed by lx without its first letter: WX becomes X and
	 * TS becomes S.
	 */
	private static Map<String, VsmbScenetempletWithBLOBs> templets() {
		Map<String, VsmbScenetempletWithBLOBs> t = new HashMap<String, VsmbScenetempletWithBLOBs>();
		for (String lx : new String[] { "WX", "TS" }) {
			VsmbScenetempletWithBLOBs v = new VsmbScenetempletWithBLOBs();
			v.setEntId(ENT);
			v.setTdlx(lx);
			t.put(lx.substring(1), v);
		}
		return t;
	}
}
