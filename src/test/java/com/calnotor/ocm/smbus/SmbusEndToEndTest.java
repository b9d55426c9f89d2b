/*
 * Follows one member event from the MEMBERMSG topic to an SMS recorded by the stub. It resets the
 * market, member, identity, keyword and keyword-mapping rows of ent_id 9001 across the ocmmdm and
 * ocminfo schemas. Then it defines scene A06 as an SMS template that fills in the member's name,
 * publishes the event and polls stubSent for that SMS. The name carries System.nanoTime, so only
 * this run's SMS can match.
 */
package com.calnotor.ocm.smbus;

import static com.calnotor.ocm.smbus.SmbusTestData.ENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/** A business event on the proxy's topic ends as an SMS at the stand-in (proxy, SENDMSG task, bus, channel). */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class SmbusEndToEndTest {

	@Autowired
	private ApplicationContext ctx;

	@Test
	public void memberEventEndsAsSmsAtTheStandIn() throws Exception {
		SmbusTestData.setUp(ctx);
		JdbcTemplate db = SmbusTestData.db(ctx);
		String name = "Zhang-" + System.nanoTime();
		// Fixed keys such as C9001, M9001 and K9001A06 are reinserted on every run, so the old
		// rows are deleted first.
		db.update("delete from ocmmdm.market where ent_id = ?", ENT);
		db.update("delete from ocminfo.custmember where ent_id = ?", ENT);
		db.update("delete from ocminfo.custidentity where ent_id = ?", ENT);
		db.update("delete from smb_templet2keys where ent_id = ?", ENT);
		db.update("delete from smb_keywords where ent_id = ?", ENT);
		db.update("insert into ocmmdm.market (ent_id, code, name, jygs) values (?, 'M9001', 'Store 9001', 'C9001')", ENT);
		// The member points to market M9001 through cmmkt; its mobile 13900139001 is the number
		// the SMS is asserted to reach.
		db.update("insert into ocminfo.custmember (ent_id, cid, cmname, cmmkt, cmmobile1) values (?, 'C9001', 'Zhang', 'M9001', '13900139001')", ENT);
		db.update("insert into ocminfo.custidentity (ent_id, cid, idtype, idcode, nsta) values (?, 'C9001', '2', '13900139001', 2021)", ENT);
		// scene A06 (the proxy's scene of MEMBERMSG) as an SMS filling in the member's name
		SmbusTestData.scene(db, "A06", SmbusTestData.SMS_ZH, "MBA06", "1",
				"{\"send\":{\"template_id\":\"1006\",\"data\":{\"name\":{\"value\":\"${cmname}\"}}}}", "smb_templet2smstemp", "1006", "gfts");
		db.update("insert into smb_keywords (ent_id, zdbm, mc, xxbm, flmc, bm) values (?, 'K9001cmname', 'name', 'cmname', 'hyxx', 'hyxx')", ENT);
		// The keyword K9001cmname is bound to template MBA06 with sx 1.
		db.update("insert into smb_templet2keys (bh, ent_id, mbbh, gjz, cz, zdbm, sx) values ('K9001A06', ?, 'MBA06', 'name', '0', 'K9001cmname', 1)", ENT);

		// The event's data carries cid C9001 and the unique name, which must come back among the
		// SMS params.
		SmbusTestData.publish(ctx, "MEMBERMSG", "{\"keyvalue\":\"" + name + "\",\"data\":{\"cid\":\"C9001\",\"ent_id\":\"" + ENT + "\",\"cmname\":\"" + name + "\"}}");
		JSONObject sms = SmbusTestData.await(() -> {
			// stubSent lists every call the stub received, including other tests' calls, so only
			// an sms call whose params contain this name counts.
			for (Object o : SmbusTestData.stubSent()) {
				JSONObject body = JSON.parseObject(((JSONObject) o).getString("body"));
				if ("sms".equals(((JSONObject) o).getString("api")) && body.getJSONArray("params").contains(name)) {
					return body;
				}
			}
			return null;
		});
		assertNotNull(sms);
		// tpl_id 1006 is the value given to scene A06 in its smb_templet2smstemp row.
		assertEquals(1006, sms.getIntValue("tpl_id"));
		assertEquals("13900139001", sms.getJSONObject("tel").getString("mobile"));
	}
}
