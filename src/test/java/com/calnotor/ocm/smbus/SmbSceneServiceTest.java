/*
 * Drives the ocm.smbus.scene operations on enterprise 910: Excel imports of SMS and WeChat
 * templates, saving and deleting scenes and templates, keyword and channel lookups, a WeChat
 * template sync through a send channel, and the queuing of a customer group. Excel files are built
 * with MgmtTestData.xlsx and posted with upload. Other calls go through ok(), which fails the test
 * on a non-zero returncode, so refusals show up as result codes inside data. Some cases also call
 * HTTP endpoints through SmbusTestData.http before checking rows directly with the JdbcTemplate.
 */
package com.calnotor.ocm.smbus;

import static com.calnotor.ocm.smbus.MgmtTestData.delivery;
import static com.calnotor.ocm.smbus.MgmtTestData.ok;
import static com.calnotor.ocm.smbus.MgmtTestData.upload;
import static com.calnotor.ocm.smbus.MgmtTestData.xlsx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

/** Template imports, scenes, templates and WeChat templates of a channel (ocm.smbus.scene), on enterprise 910. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class SmbSceneServiceTest {

	@Autowired
	private ApplicationContext ctx;

	private JdbcTemplate db;

	@Before
	public void setUp() throws Exception {
		// The first call in the JVM loads mgmt-data.sql; later calls reuse those rows.
		db = MgmtTestData.setUp(ctx);
	}

	@Test
	public void smsAndWechatTemplatesImportedFromExcel() throws Exception {
		JSONObject rs = upload("scene.getSmsImport", "{}", "sms.xlsx", xlsx(new Object[] { "template_id", "template_name", "template_detail" },
				new Object[] { "SMS910A", "sms A", "Hello {1}" }, new Object[] { "SMS910B", "sms B", "Bye {1}" }));
		// elapsed opens with a summary of the import: 2 rows in total, 2 succeeded, 0 failed.
		assertTrue(rs.toJSONString(), rs.getString("elapsed").startsWith("导入数据合计2条,成功2条，失败0条"));
		assertTrue(ok("scene.getSmsTemplate", "{}").getJSONArray("smsTemplate").toJSONString().contains("\"sms_template_name\":\"sms B\""));
		rs = upload("scene.getWechatImport", "{}", "wx.xlsx", xlsx(new Object[] { "template_id", "title", "content", "appid" },
				new Object[] { "WX910A", "wx A", "{{first.DATA}}", "wx910app" }));
		// The WeChat import reports its stored rows in impcount; the row is kept under both
		// template_id and appid.
		assertEquals("1", rs.getString("impcount"));
		assertEquals("wx A", db.queryForObject("select title from smb_wxtemplate where template_id = 'WX910A' and appid = 'wx910app'", String.class));
	}

	@Test
	public void importsSkipStoredTemplatesAndRefuseEmptyFields() throws Exception {
		byte[] file = xlsx(new Object[] { "template_id", "template_name", "template_detail" }, new Object[] { "SMS910C", "sms C", "C {1}" });
		// The first upload stores SMS910C. Sending the same file again counts its one row as
		// failed, because the id is already stored.
		upload("scene.getSmsImport", "{}", "sms.xlsx", file);
		assertTrue(upload("scene.getSmsImport", "{}", "sms.xlsx", file).getString("elapsed").startsWith("导入数据合计1条,成功0条，失败1条"));
		JSONObject rs = upload("scene.getSmsImport", "{}", "sms.xlsx", xlsx(new Object[] { "template_id", "template_name", "template_detail" },
				new Object[] { "SMS910D", "", "D {1}" }));
		assertEquals("10000 模板名称不能为空!", rs.getString("returncode") + " " + rs.getString("data"));
		assertEquals(0, (int) db.queryForObject("select count(*) from smb_smstemplate where sms_template_id = 'SMS910D'", Integer.class));
	}

	@Test
	public void scenes() throws Exception {
		// A new cjbm gives result 1; inserting the same cjbm again gives 2 and does not overwrite
		// it, while flag U does update the name.
		assertEquals(1, ok("scene.saveScene", "{\"flag\":\"I\",\"cjbm\":\"S910B\",\"mc\":\"scene B\"}").getIntValue("result"));
		assertEquals(2, ok("scene.saveScene", "{\"flag\":\"I\",\"cjbm\":\"S910B\",\"mc\":\"again\"}").getIntValue("result"));
		ok("scene.saveScene", "{\"flag\":\"U\",\"cjbm\":\"S910B\",\"mc\":\"scene B2\"}");
		assertTrue(ok("scene.getSceneList", "{}").getJSONArray("deliverydefList").toJSONString().contains("\"mc\":\"scene B2\""));
		// A page of size 1: total_results still counts all 2 matches, while the list holds one
		// row, rendered as [code]name in cjbmmc.
		JSONObject page = ok("scene.getWxSceneList", "{\"page_no\":1,\"page_size\":1,\"cjbm\":\"S910\"}");
		assertEquals("2 1 [S910]scene 910", page.getString("total_results") + " " + page.getJSONArray("wxSceneList").size() + " "
				+ page.getJSONArray("wxSceneList").getJSONObject(0).getString("cjbmmc"));
		ok("scene.deleteScene", "{\"cjbm\":\"S910B\"}");
		// The delete must remove the S910B row from smb_scenedef.
		assertEquals(0, (int) db.queryForObject("select count(*) from smb_scenedef where ent_id = '910' and cjbm = 'S910B'", Integer.class));
	}

	@Test
	public void wechatAndSmsTemplatesSavedReadPreviewedAndDeleted() throws Exception {
		// One keyword is fixed text (cz 1, Hello) and one comes from a field (cz 0, K910name);
		// ctype links customer type G1.
		assertEquals(1, ok("scene.saveWechatTemplate", "{\"tjr\":\"u910\",\"templateDef\":{\"flag\":\"I\",\"mbbh\":\"P910X\",\"mc\":\"wx X\","
				+ "\"cjbm\":\"S910\",\"xqurl\":\"http://shop.invalid/x\",\"ext\":\"pages/x\",\"ext_appid\":\"wxmini910\",\"sfqy\":\"1\"},"
				+ "\"tempateWx\":[{\"mbbh\":\"P910X\",\"wxmb\":\"WXT910\",\"wxmbmc\":\"title\",\"tdbh\":\"CH910\"}],"
				+ "\"tempateWxKeys\":[{\"mbbh\":\"P910X\",\"gjz\":\"first\",\"cz\":\"1\",\"zdbm\":\"Hello\"},{\"mbbh\":\"P910X\",\"gjz\":\"keyword1\",\"cz\":\"0\",\"zdbm\":\"K910name\"}],"
				+ "\"ctype\":[{\"code\":\"G1\",\"name\":\"grade 1\"}]}").getIntValue("result"));
		JSONObject wx = ok("scene.getWxMsgTemplate", "{\"mbbh\":\"P910X\"}");
		assertEquals("WXT910 2 G1", wx.getJSONArray("wxTemplate").getJSONObject(0).getString("wxmb") + " " + wx.getJSONArray("loadWxTemplate").size()
				+ " " + wx.getJSONArray("ctypeList").getJSONObject(0).getString("code"));
		// mbnr is JSON stored as a string inside the preview, so it is parsed again.
		JSONObject mbnr = JSON.parseObject(ok("scene.preview", "{\"mbbh\":\"P910X\"}").getJSONObject("smbTempletdef").getString("mbnr"));
		// The preview must show keyword1 as the ${cmname} placeholder, first as its fixed text,
		// and the mini-program appid from ext_appid.
		assertEquals("${cmname} Hello wxmini910", mbnr.getJSONObject("data").getJSONObject("keyword1").getString("value") + " "
				+ mbnr.getJSONObject("data").getJSONObject("first").getString("value") + " " + mbnr.getJSONObject("miniprogram").getString("appid"));
		// Saving P910X for 910 must leave enterprise 911's row with the same mbbh and its own
		// ext_appid.
		assertEquals("wxmini911", db.queryForObject("select ext_appid from smb_templetdef where ent_id = '911' and mbbh = 'P910X'", String.class));
		// an SMS template whose text has no keywords
		ok("scene.saveMsgTemplate", "{\"tjr\":\"u910\",\"templateDef\":{\"flag\":\"I\",\"mbbh\":\"P910Y\",\"mc\":\"sms Y\",\"cjbm\":\"S910\",\"sfqy\":\"1\"},"
				+ "\"templateKeys\":[],\"templateSms\":[{\"wxmb\":\"SMS910Y\",\"wxmbmc\":\"sms Y\"}],\"ctype\":[]}");
		assertEquals("SMS910Y", ok("scene.getSmsMsgTemplate", "{\"mbbh\":\"P910Y\"}").getJSONArray("smsTemplate").getJSONObject(0).getString("wxmb"));
		assertTrue(ok("scene.getTemplateList", "{}").getJSONArray("defList").toJSONString().contains("[P910Y]sms Y---短信"));
		// result 1 means deleted, and the template's keyword rows go with it.
		assertEquals(1, ok("scene.deleteWxScene", "{\"mbbh\":\"P910X\"}").getIntValue("result"));
		assertEquals(0, (int) db.queryForObject("select count(*) from smb_templet2keys where ent_id = '910' and mbbh = 'P910X'", Integer.class));
		// a template a delivery uses stays
		delivery("P910Y", LocalDate.now().toString(), LocalDate.now().toString(), "08:00");
		// Because P910Y is used by a delivery, the delete answers 2 instead of 1.
		assertEquals(2, ok("scene.deleteWxScene", "{\"mbbh\":\"P910Y\"}").getIntValue("result"));
	}

	@Test
	public void templateListsKeywordsAndSendTask() throws Exception {
		// insert ignore lets a second run pass over the fixed bh; the stored zdbm K910points is
		// expected back as xxbm points.
		db.update("insert ignore into smb_templetkeys (bh, ent_id, flbm, zdbm) values ('K910-1', '910', 'F910K', 'K910points')");
		assertEquals("points", ok("scene.getKeywordByTemplateclass", "{\"flbm\":\"F910K\"}").getJSONArray("keywordList").getJSONObject(0).getString("xxbm"));
		assertEquals(1, ok("scene.getWechatTemplate", "{}").getIntValue("result"));
		assertTrue(ok("scene.getMiniproAppid", "{}").get("result") instanceof java.util.List);
		String tdbh = delivery("P910W", LocalDate.now().plusDays(1).toString(), LocalDate.now().plusDays(1).toString(), "08:00", "TAG910A");
		// Sending the delivery's task directly writes one trace row per TAG910A member, without an
		// audit; an unknown tdbh gives result 0.
		assertEquals(1, ok("scene.sendDeleveryTask", "{\"tdbh\":\"" + tdbh + "\"}").getIntValue("result"));
		assertEquals(2, (int) db.queryForObject("select count(*) from smb_msgtracelog where from_key = ? and msg_type = 'S910'", Integer.class, tdbh));
		assertEquals(0, ok("scene.sendDeleveryTask", "{\"tdbh\":\"none\"}").getIntValue("result"));
	}

	@Test
	public void wechatTemplatesOfAChannelLoadedFromWechat() throws Exception {
		// Takes an access token from the token endpoint for the test APPID, then registers a
		// template under a title unique to this run, so the checks below find this run's template.
		String token = JSON.parseObject(SmbusTestData.http("GET", "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid="
				+ SmbusTestData.APPID + "&secret=stubsecret0001", null)).getString("access_token");
		String title = "TM910-" + System.nanoTime();
		String id = JSON.parseObject(SmbusTestData.http("POST", "https://api.weixin.qq.com/cgi-bin/template/api_add_template?access_token=" + token,
				"{\"template_id_short\":\"" + title + "\"}")).getString("template_id");
		// replace into makes the channel row repeatable; cs0 holds the token and pz the app
		// credentials.
		db.update("replace into smb_sendchannel (ent_id, bh, mc, lx, sfqy, sn0, cs0, pz) values ('910', 'CH910', 'wx 910', 'WX', '1', ?, ?, ?)",
				SmbusTestData.APPID, token, "{\"appId\":\"" + SmbusTestData.APPID + "\",\"appSecret\":\"stubsecret0001\"}");
		assertTrue(ok("scene.getChanel", "{}").getJSONArray("listSendChannel").toJSONString().contains("\"bh\":\"CH910\""));
		// The channel also appears in channelService.listSendChannel, which is called directly
		// rather than through ok().
		assertTrue(ServiceCall.call("channelService.listSendChannel", MgmtTestData.ENT, "{}").getJSONObject("data").getJSONArray("channel").toJSONString().contains("\"bh\":\"CH910\""));
		// type load fetches the channel's templates from WeChat; stored reads the ones saved
		// earlier.
		String load = "{\"channel\":[\"CH910\"],\"type\":\"load\",\"mbbh\":\"\"}";
		assertTrue(ok("scene.getWechatTemplateByChanel", load).getJSONArray("wechatTem").toJSONString().contains("\"wxmbmc\":\"" + title + "\""));
		// loading again keeps the stored list the live one
		ok("scene.getWechatTemplateByChanel", load);
		assertTrue(ok("scene.getWechatTemplateByChanel", load.replace("load", "stored")).getJSONArray("wechatTem").toJSONString()
				.contains("\"wxmb\":\"" + id + "\""));
		// a channel without a row, or without a token, is refused, one whose token WeChat refuses fails; its stored templates stay
		assertEquals(2, ok("scene.getWechatTemplateByChanel", load.replace("\"CH910\"", "\"CH910\",\"CH910X\"")).getIntValue("result"));
		db.update("update smb_sendchannel set cs0 = 'expired910' where ent_id = '910' and bh = 'CH910'");
		assertEquals(0, ok("scene.getWechatTemplateByChanel", load).getIntValue("result"));
		db.update("update smb_sendchannel set cs0 = null where ent_id = '910' and bh = 'CH910'");
		assertEquals(2, ok("scene.getWechatTemplateByChanel", load).getIntValue("result"));
		// After the refused and failed calls, the stored row for this run's template id is still
		// there, exactly once.
		assertEquals(1, (int) db.queryForObject("select count(*) from smb_wxtemplate where ent_id = '910' and template_id = ?", Integer.class, id));
	}

	@Test
	public void aCustomerGroupIsQueuedInPagesOfItsWholeSize() throws Exception {
		StringBuilder cids = new StringBuilder();
		// 501 member ids, C910G0 to C910G500, registered as group CG910.
		for (int i = 0; i < 501; i++) {
			cids.append(i == 0 ? "" : ",").append("\"C910G").append(i).append('"');
		}
		SmbusTestData.http("POST", "http://127.0.0.1:18081/custgrp?key=ocm-inhouse&ent_id=910", "{\"cgid\":\"CG910\",\"cid\":[" + cids + "]}");
		// Clearing smb_taskmanage leaves only this call's rows to be counted.
		db.update("delete from smb_taskmanage");
		ServiceCall.call("ocm.smbus.scene.getGrupList", MgmtTestData.ENT, "CG910");
		// The 501 members must be queued as two pages, numbered 0 and 1.
		assertEquals("[0, 1]", db.queryForList("select page_no from smb_taskmanage order by page_no", Integer.class).toString());
	}
}
