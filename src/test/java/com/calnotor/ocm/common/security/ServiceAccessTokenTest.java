/*
 * Checks the dispatcher's access-token scheme against a temporary app configuration. Before each
 * test, the app.properties under the web root class path is overwritten to enable the check with
 * expire 600 and app id fwapp holding key fwkey; after each test, the bytes read at the start are
 * written back. The test first gets a token through GetAccessToken. It then signs calls with MD5
 * and asserts the return code for a valid call, a changed signature, an unknown token and an
 * unsigned call.
 */
package com.calnotor.ocm.common.security;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.ServiceCall;
import com.calnotor.ocm.common.util.MD5Utils;
import com.calnotor.ocm.common.util.WebPathUtils;
import com.calnotor.ocm.proxy.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/** Tokens issued for a configured app id and key, and the dispatcher's check of each call. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class ServiceAccessTokenTest {

	private final File cfg = new File(WebPathUtils.getWebRootClassPath() + "/conf/app.properties");
	private byte[] shipped;

	@Before
	public void enable() throws Exception {
		shipped = Files.readAllBytes(cfg.toPath());
		// Replaces the whole file, so any other key in the shipped configuration is absent while
		// the test runs.
		Files.write(cfg.toPath(), "enable=true\nexpire=600\nfwapp=fwkey\n".getBytes("UTF-8"));
	}

	@After
	public void restore() throws Exception {
		Files.write(cfg.toPath(), shipped);
	}

	/**
	 * Only the token and signature vary; every other parameter is fixed so that the string signed
	 * in the test matches what is sent.
	 */
	private static String signed(String token, String signature) {
		return "method=fw.none.call&ent_id=9901&app_id=fwapp&token=" + token + "&signature_method=md5&timestamp=20260101&signature=" + signature;
	}

	@Test
	public void tokenIssuedAndChecked() throws Exception {
		assertEquals("30000", ServiceCall.call("method=GetAccessToken&app_id=fwapp&app_key=bad", null).getString("returncode"));
		assertEquals("20000", ServiceCall.call("method=GetAccessToken&app_id=other&app_key=fwkey", null).getString("returncode"));
		JSONObject tok = ServiceCall.call("method=GetAccessToken&app_id=fwapp&app_key=fwkey", null);
		assertEquals("0", tok.getString("returncode"));
		// The configured expire of 600 appears as a gap of 600000 between expires_in and
		// timestamp, 1000 times the configured number.
		assertEquals(600000, tok.getLongValue("expires_in") - tok.getLongValue("timestamp"));
		String token = tok.getString("token");
		// The signed text is each query parameter except signature, written as name then value,
		// with the names in alphabetical order: app_id, ent_id, method, signature_method,
		// timestamp, token.
		String sign = MD5Utils.MD5("app_idfwappent_id9901methodfw.none.callsignature_methodmd5timestamp20260101token" + token);

		// passes the check, then reaches the dispatcher's lookup of the (absent) bean
		JSONObject ok = ServiceCall.call(signed(token, sign), "{}");
		assertEquals("50000", ok.getString("returncode"));
		assertEquals("method [fw.none.call] not found", ok.getString("data"));

		// Overwriting the first two characters gives a signature that no longer matches the
		// parameters.
		assertEquals("99004", ServiceCall.call(signed(token, "00" + sign.substring(2)), "{}").getString("returncode"));
		// An unknown token fails even though its signature was computed for the real token.
		assertEquals("99003", ServiceCall.call(signed("ABC", sign), "{}").getString("returncode"));
		assertEquals("99001", ServiceCall.call("method=fw.none.call&ent_id=9901", "{}").getString("returncode"));

		// Writing the shipped file back inside the test makes the same unsigned call get past the
		// check and reach the dispatcher's not-found answer.
		Files.write(cfg.toPath(), shipped);
		assertEquals("50000", ServiceCall.call("method=fw.none.call&ent_id=9901", "{}").getString("returncode"));
	}
}
