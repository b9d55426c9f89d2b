/*
 * Exercises customer-member operations of ocm.info.main end to end over HTTP for enterprise 4401:
 * registration, base info, the several authentication modes, search, status, password, identity
 * binding, markets and one-time card codes. Every call goes through InfoTestData, whose reset puts
 * the VIP type with card prefix V and the channel app mapped to market M01 in place once per
 * class. Each test registers its own mobile number, so tests don't depend on one another's members
 * or on run order. The last test reaches the account service and shows that it rejects an unknown
 * cid with the same message as main.auth.
 */
package com.calnotor.ocm.info;

import static com.calnotor.ocm.info.InfoTestData.call;
import static com.calnotor.ocm.info.InfoTestData.fails;
import static com.calnotor.ocm.info.InfoTestData.ok;
import static com.calnotor.ocm.info.InfoTestData.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.ServiceCall;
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

/** Customer members (ocm.info.main) through the dispatcher, on enterprise 4401. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class CustomerImplTest {

	/**
	 * Static because JUnit builds a new instance for each test method; the database reset
	 * therefore runs only before the first test of this class.
	 */
	private static boolean reset;

	@Autowired
	@Qualifier("dataSource_ocminfo")
	private DataSource dataSource;

	@Before
	public void data() {
		if (!reset) InfoTestData.reset(new JdbcTemplate(dataSource));
		reset = true;
	}

	/**
	 * When password is null, id_password is left out of the body entirely, which is how the
	 * empty-password answer is reached.
	 */
	private static JSONObject auth(String method, String idType, String keyword, String password) throws Exception {
		return call("main." + method, "{\"channel_id\":\"app\",\"id_type\":\"" + idType + "\",\"id_keyword\":\"" + keyword + "\""
				+ (password == null ? "" : ",\"id_password\":\"" + password + "\"") + "}");
	}

	@Test
	public void registerFastAndWithBaseInfo() throws Exception {
		JSONObject fast = ok("main.fastregister", "{\"channel_id\":\"app\",\"reg_method\":\"2\",\"reg_keyword\":\"13944000001\"}");
		// Channel app is mapped to type VIP in the reset data, so a fast registration gets that
		// type, and its card number is VIP's prefix V followed by the cid.
		assertEquals("VIP", fast.getString("cust_type"));
		assertEquals("V" + fast.getString("cid"), fast.getString("cardno"));
		String cid = ok("main.baseregister", "{\"channel_id\":\"app\",\"reg_method\":\"2\",\"reg_keyword\":\"13944000002\",\"name\":\"王五\","
				+ "\"cust_baseinfo\":{\"cmsex\":\"F\",\"cmbirthday\":\"1990-05-06\"}}").getString("cid");
		JSONObject member = ok("main.getbase", "{\"channel_id\":\"app\",\"cid\":\"" + cid + "\"}").getJSONObject("custmember");
		assertEquals("F", member.getString("cmsex"));
		// The birthday is sent as a bare date and comes back with a midnight time appended.
		assertEquals("1990-05-06 00:00:00", member.getString("cmbirthday"));
		// No market is given, so the member takes M01 from the channel's row.
		assertEquals("M01", member.getString("cmmkt"));
	}

	@Test
	public void registrationNeedsANewIdentityAndAKnownChannel() throws Exception {
		register("13944000003", null);
		// The message of a duplicate registration has to contain the already-registered text, and
		// for an unknown channel it has to name the channel.
		assertTrue(fails("10000", "main.fastregister", "{\"channel_id\":\"app\",\"reg_method\":\"2\",\"reg_keyword\":\"13944000003\"}")
				.contains("已注册"));
		assertTrue(fails("10000", "main.fastregister", "{\"channel_id\":\"nochannel\",\"reg_method\":\"2\",\"reg_keyword\":\"13944000004\"}")
				.contains("nochannel"));
		// A cmmobile1 inside cust_baseinfo is rejected during registration.
		fails("10000", "main.baseregister", "{\"channel_id\":\"app\",\"reg_method\":\"2\",\"reg_keyword\":\"13944000004\","
				+ "\"cust_baseinfo\":{\"cmmobile1\":\"1\"}}");
		// Custcheck still answers 0 for this mobile, so none of the failed registrations above
		// left a member behind.
		assertEquals("0", ok("main.custcheck", "{\"idtype\":\"2\",\"idcode\":\"13944000004\"}").getString("retcode"));
	}

	@Test
	public void updateAndGetBase() throws Exception {
		String cid = register("13944000005", null);
		ok("main.updatebase", "{\"channel_id\":\"app\",\"cid\":\"" + cid + "\",\"cust_baseinfo\":{\"cmname\":\"赵六\",\"cmaddr\":\"北京\"}}");
		// fields limits custmember to the listed columns, here only cmaddr, while the name still
		// comes back at the top level.
		JSONObject base = ok("main.getbase", "{\"channel_id\":\"app\",\"cid\":\"" + cid + "\",\"fields\":\"cmaddr\"}");
		assertEquals("赵六", base.getString("name"));
		assertEquals("{\"cmaddr\":\"北京\"}", base.getJSONObject("custmember").toJSONString());
		fails("10000", "main.updatebase", "{\"channel_id\":\"app\",\"cid\":\"" + cid + "\",\"cust_baseinfo\":{\"cmmobile1\":\"1\"}}");
		assertTrue(fails("10000", "main.updatebase", "{\"channel_id\":\"app\",\"cid\":\"nobody\",\"cust_baseinfo\":{\"cmname\":\"x\"}}")
				.contains("不存在"));
	}

	@Test
	public void authByPasswordCardAndIdentity() throws Exception {
		String cid = register("13944000006", "pw6");
		// id_type 2 looks the member up by mobile number, 1 by card number and C by cid; adminauth
		// with C needs no password.
		JSONObject byMobile = auth("auth", "2", "13944000006", "pw6").getJSONObject("data");
		assertEquals(cid, byMobile.getString("cid"));
		assertEquals("普通会员", byMobile.getString("cust_typename"));
		// Without fields, custmember does not carry cmchr50.
		assertEquals(null, byMobile.getJSONObject("custmember").get("cmchr50"));
		// With a password set, the mobile number is no longer accepted as a password, even when
		// fields are asked for. The message is compared exactly, with its surrounding spaces.
		assertEquals(" 密码验证失败！ ", call("main.auth", "{\"channel_id\":\"app\",\"id_type\":\"2\",\"id_keyword\":\"13944000006\","
				+ "\"id_password\":\"13944000006\",\"fields\":\"cmpaypwd,cmmobile1\"}").getString("data"));
		assertEquals("V" + cid, auth("auth", "1", "V" + cid, "pw6").getJSONObject("data").getString("cardno"));
		assertEquals(cid, auth("adminauth", "C", cid, null).getJSONObject("data").getString("cid"));
		assertEquals(" 密码验证失败！ ", auth("auth", "C", cid, "wrong").getString("data"));
		assertEquals("传入密码为空 ", auth("auth", "C", cid, null).getString("data"));
		assertEquals("cid 无效", auth("auth", "C", "nobody", "x").getString("data"));
	}

	@Test
	public void withoutAPasswordTheMobileIsTheFirstPassword() throws Exception {
		String cid = register("13944000007", null);
		// A member registered without a password can log in by mobile with the mobile number
		// itself as the password.
		assertEquals(cid, auth("auth", "2", "13944000007", "13944000007").getJSONObject("data").getString("cid"));
		assertEquals(cid, call("main.auth", "{\"channel_id\":\"app\",\"id_type\":\"2\",\"id_keyword\":\"13944000007\","
				+ "\"id_password\":\"13944000007\",\"fields\":\"cmname\"}").getJSONObject("data").getString("cid"));
		assertEquals("10000", auth("auth", "2", "13944000007", "other").getString("returncode"));
		// By cid the same attempt is refused with the password-not-set message, so the mobile
		// fallback applies only to mobile lookups.
		assertEquals(" 密码未设置 ", auth("auth", "C", cid, "13944000007").getString("data"));
	}

	@Test
	public void authentWithoutAPasswordTakesTheMobileAndIdNumber() throws Exception {
		String cid = register("13944000020", null);
		// Authent refuses the mobile alone and tells the caller to use the mobile plus the
		// identity number.
		assertEquals(" 密码未设置，可用手机号+身份证号初始登录！ ", auth("authent", "2", "13944000020", "13944000020").getString("data"));
		ok("main.updatebase", "{\"channel_id\":\"app\",\"cid\":\"" + cid + "\",\"cust_baseinfo\":{\"cmidno\":\"110101199001010020\"}}");
		// Once cmidno is stored, the password is the mobile followed directly by the identity
		// number: 13944000020 then 110101199001010020.
		assertEquals(cid, auth("authent", "2", "13944000020", "13944000020110101199001010020").getJSONObject("data").getString("cid"));
	}

	@Test
	public void searchCustcheckAndCheckmobile() throws Exception {
		register("13944000008", null);
		JSONObject page = ok("main.search", "{\"channel_id\":\"app\",\"cmmobile1\":\"13944000008\",\"fields\":\"cid,cmname\","
				+ "\"page_no\":1,\"page_size\":10}");
		assertEquals(1, page.getIntValue("rows_count"));
		// Register names each member 会员 followed by its mobile, which is the cmname that the
		// search returns.
		assertEquals("会员13944000008", page.getJSONArray("custmember").getJSONObject(0).getString("cmname"));
		// Custcheck answers 1 for a mobile that is registered and 0 for an unknown one.
		assertEquals("1", ok("main.custcheck", "{\"idtype\":\"2\",\"idcode\":\"13944000008\"}").getString("retcode"));
		assertEquals("0", ok("main.custcheck", "{\"idtype\":\"2\",\"idcode\":\"13944009999\"}").getString("retcode"));
		assertEquals("Y", ok("main.checkmobile", "{\"channel_id\":\"app\",\"mobile\":\"13944000008\"}").getString("isexist"));
		assertEquals("N", ok("main.checkmobile", "{\"channel_id\":\"app\",\"mobile\":\"13944009999\"}").getString("isexist"));
	}

	@Test
	public void changeStatusFreezesTheCards() throws Exception {
		String cid = register("13944000009", "pw9");
		// Flag 05 freezes the member's cards. effcnt 1 counts the single V card made at
		// registration.
		JSONObject changed = ok("main.changestatus", "{\"channel_id\":\"app\",\"cid\":\"" + cid + "\",\"custflag\":\"05\",\"desc\":\"冻结\"}");
		assertEquals("05", changed.getString("custflag"));
		assertEquals("1", changed.getString("effcnt"));
		// Card authentication on the frozen card fails with a message containing the frozen text;
		// setting flag 04 makes it succeed again.
		assertTrue(auth("auth", "1", "V" + cid, "pw9").getString("data").contains("已冻结"));
		ok("main.changestatus", "{\"channel_id\":\"app\",\"cid\":\"" + cid + "\",\"custflag\":\"04\"}");
		assertEquals("0", auth("auth", "1", "V" + cid, "pw9").getString("returncode"));
		fails("10000", "main.changestatus", "{\"channel_id\":\"app\",\"cid\":\"nobody\",\"custflag\":\"05\"}");
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		String cid = register("13944000010", "old");
		// The first %s is the old password and the second is the confirmation, so one template
		// produces each case.
		String change = "{\"channel_id\":\"app\",\"cid\":\"" + cid + "\",\"old_pass\":\"%s\",\"new_pass1\":\"new\",\"new_pass2\":\"%s\"}";
		// A wrong old password is reported first, and two new passwords that differ are reported
		// next. Only after the successful change does the new password work and the old one fail.
		assertTrue(fails("10000", "main.changepassword", String.format(change, "bad", "new")).contains("原密码不匹配"));
		assertTrue(fails("10000", "main.changepassword", String.format(change, "old", "other")).contains("两次输入密码不相等"));
		ok("main.changepassword", String.format(change, "old", "new"));
		assertEquals("0", auth("auth", "C", cid, "new").getString("returncode"));
		assertEquals("10000", auth("auth", "C", cid, "old").getString("returncode"));
	}

	@Test
	public void bindListAndUnbindAnIdentity() throws Exception {
		String cid = register("13944000011", "pw11");
		String other = register("13944000012", null);
		// Reg_method 5 binds a keyword identity. The same body is reused to bind to another member
		// and to unbind.
		String bind = "{\"channel_id\":\"app\",\"cid\":\"%s\",\"reg_method\":\"5\",\"reg_keyword\":\"wx44#-#openid11\"}";
		ok("main.binding", String.format(bind, cid));
		// Two identities: the mobile from registration plus the bound keyword.
		assertEquals(2, ok("main.bindsearch", "{\"cid\":\"" + cid + "\"}").getJSONArray("Custidentity").size());
		// Authentication through the bound identity uses the member's own password.
		assertEquals(cid, auth("auth", "5", "wx44#-#openid11", "pw11").getJSONObject("data").getString("cid"));
		// A keyword that is already bound to one member cannot be bound to a second.
		assertTrue(fails("10000", "main.binding", String.format(bind, other)).contains("已绑定其他会员"));
		ok("main.unbundling", String.format(bind, cid));
		assertEquals(0, ok("main.bindsearch", "{\"cid\":\"" + cid + "\",\"idtype\":\"5\"}").getJSONArray("Custidentity").size());
		// Unbinding an identity that is no longer bound fails.
		fails("10000", "main.unbundling", String.format(bind, cid));
	}

	@Test
	public void marketsAndAOneTimeCardCode() throws Exception {
		JSONObject page = ok("main.mkt", "{\"channel_id\":\"app\",\"page_no\":1,\"page_size\":1,\"fields\":\"mktid,mktname\"}");
		assertEquals(1, page.getJSONArray("market").size());
		// page_size 1 limits the list to one market, while rows_count still counts all of them, at
		// least M01 and M02 from the reset.
		assertTrue(page.getIntValue("rows_count") >= 2);
		String cid = register("13944000013", null);
		String code = ok("main.getcdno", "{\"channel_id\":\"app\",\"method\":\"2\",\"keyword\":\"13944000013\"}").getString("dyncode");
		// The dynamic code from getcdno authenticates once with id_type A and resolves to the
		// member's card.
		assertEquals("V" + cid, auth("auth", "A", code, null).getJSONObject("data").getString("cardno"));
		// The same code fails to parse on a second use, so each code works only once.
		assertTrue(auth("auth", "A", code, null).getString("data").contains("解析失败"));
		// For track-style input, the digits before the equals sign are taken as the card number,
		// and the error names that number.
		assertTrue(auth("auth", "A", ";6228480402564890018=4912?", null).getString("data").contains("6228480402564890018不存在"));
		fails("10000", "main.getcdno", "{\"channel_id\":\"app\",\"method\":\"2\",\"keyword\":\"13944009999\"}");
	}

	@Test
	public void accountsCheckMembersThroughAuth() throws Exception {
		String cid = register("13944000014", "secret");
		String activate = "{\"channel_id\":\"app\",\"type_id\":\"NONE44\",\"cid\":\"%s\"}";
		// An unknown coupon type gives 20004 for a valid member, while an unknown cid gives 20002
		// with main.auth's invalid-cid message.
		assertEquals("20004", ServiceCall.call("ocm.accnt.coupon.appactive", InfoTestData.ENT, String.format(activate, cid))
				.getString("returncode"));
		JSONObject unknown = ServiceCall.call("ocm.accnt.coupon.appactive", InfoTestData.ENT, String.format(activate, "nobody"));
		assertEquals("20002", unknown.getString("returncode"));
		assertTrue(unknown.getString("data").contains("cid 无效"));
	}
}
