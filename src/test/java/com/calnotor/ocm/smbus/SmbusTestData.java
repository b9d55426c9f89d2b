/*
 * Shared data and helpers for the smbus tests. setUp clears the ent_id 9001 rows, writes the
 * channels, scenes, templates and the SENDMSG source channel, and refreshes SmbusMsgProcessor,
 * once per JVM. The helpers build WeChat and SMS message JSON, publish through one producer
 * started on first use, poll with await, and call the bus's REST service and the stub's record of
 * what it sent. setUp must run before anything is published or translated, because the bus looks
 * up the scenes and channels it writes.
 */
package com.calnotor.ocm.smbus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnotor.ocm.smbus.service.SmbusMsgProcessor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.message.Message;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The message-bus tests' rows (ent_id 9001: WeChat and SMS channels, good and with wrong credentials, their scenes and
 * templates, a source channel on SENDMSG), messages put on RocketMQ, calls to the bus's REST service and what the
 * WeChat/SMS stand-in received.
 */
class SmbusTestData {

	static final String ENT = "9001";
	static final String APPID = "wxstub0000000001";
	/**
	 * WX_ZH and SMS_ZH map the bus's __smbus_ fields to message fields; for example __smbus_sn1 is
	 * openid for WeChat and phone for SMS.
	 */
	static final String WX_ZH = "{\"__smbus_sn0\":\"appid\",\"__smbus_sn1\":\"openid\",\"__smbus_msgBody\":\"data\",\"__smbus_cid\":\"cid\","
			+ "\"__smbus_uuid\":\"log_seq\",\"__smbus_src\":\"from\",\"__smbus_templetid\":\"template_id\"}";
	static final String SMS_ZH = "{\"__smbus_sn1\":\"phone\",\"__smbus_msgBody\":\"data\",\"__smbus_cid\":\"cid\",\"__smbus_uuid\":\"log_seq\"}";
	/**
	 * WX_MBNR is filled from the message: ${openid}, ${template_id} and ${first}, which wechat()
	 * puts in data.
	 */
	static final String WX_MBNR = "{\"touser\":\"${openid}\",\"template_id\":\"${template_id}\",\"data\":{\"first\":{\"value\":\"${first}\"}}}";
	static final String SMS_MBNR = "{\"send\":{\"template_id\":\"1001\",\"data\":{\"name\":{\"value\":\"${name}\"}}}}";
	static final String SMS_CLASS = "com.calnotor.ocm.smbus.msg.TechSmsSendMessage";

	/**
	 * Static, so once one test class has run setUp, later classes in the same JVM skip it; it is
	 * set only after every step succeeded.
	 */
	private static boolean ready;
	private static DefaultMQProducer producer;

	static JdbcTemplate db(ApplicationContext ctx) {
		// A new JdbcTemplate is built on each call, over the dataSource_ocmsmbus bean.
		return new JdbcTemplate(ctx.getBean("dataSource_ocmsmbus", DataSource.class));
	}

	static synchronized void setUp(ApplicationContext ctx) {
		if (ready) {
			return;
		}
		JdbcTemplate db = db(ctx);
		// the channels stay (with the WeChat token the running node holds)
		for (String t : new String[] { "smb_sourcechannel", "smb_scenedef", "smb_templetdef", "smb_templet2wxtemp",
				"smb_templet2smstemp", "smb_deliverydetail", "smb_deliverytask", "smb_deliverymem" }) {
			// The table names come only from the fixed list above.
			db.update("delete from " + t + " where ent_id = ?", ENT);
		}
		// Each channel type has a good and a bad channel; insert ignore leaves rows from earlier
		// runs, with their stored token, untouched.
		channel(db, "WXT", "WX", APPID, "{\"appId\":\"" + APPID + "\",\"appSecret\":\"stubsecret0001\"}");
		channel(db, "WXBAD", "WX", APPID, "{\"appId\":\"" + APPID + "\",\"appSecret\":\"wrongsecret\"}");
		channel(db, "gfts", "TS", null, "{\"appId\":\"1400000001\",\"appkey\":\"stubappkey0001\",\"channel\":\"" + SMS_CLASS + "\"}");
		channel(db, "TSBAD", "TS", null, "{\"appId\":\"1400000001\",\"appkey\":\"wrongkey\",\"channel\":\"" + SMS_CLASS + "\"}");
		// Each scene pairs a template with a channel; the B scenes reuse the same template on the
		// bad channel.
		scene(db, "SCNW", WX_ZH, "MBW", "0", WX_MBNR, "smb_templet2wxtemp", "TPL001", "WXT");
		scene(db, "SCNWB", WX_ZH, "MBWB", "0", WX_MBNR, "smb_templet2wxtemp", "TPL001", "WXBAD");
		scene(db, "SCNS", SMS_ZH, "MBS", "1", SMS_MBNR, "smb_templet2smstemp", "1001", "gfts");
		scene(db, "SCNSB", SMS_ZH, "MBSB", "1", SMS_MBNR, "smb_templet2smstemp", "1001", "TSBAD");
		// The bus then consumes topic SENDMSG with group smbus_test_sendmsg.
		sourceChannel(ctx, "T9001SENDMSG", "SENDMSG", "smbus_test_sendmsg");
		// refresh makes the processor reload the rows just written.
		SmbusMsgProcessor.getInstance().refresh();
		ready = true;
	}

	static void channel(JdbcTemplate db, String bh, String lx, String sn0, String pz) {
		// insert ignore: if the row already exists, its pz and other columns stay as they were.
		db.update("insert ignore into smb_sendchannel (ent_id, bh, mc, lx, sfqy, sn0, pz) values (?, ?, ?, ?, '1', ?, ?)", ENT, bh, bh, lx, sn0, pz);
	}

	static void scene(JdbcTemplate db, String cjbm, String zh, String mbbh, String mblx, String mbnr, String mapping, String wxmb, String tdbh) {
		// Writes the scene with its zh mapping, the template holding mbnr, and a row in the
		// mapping table whose bh is ENT plus mbbh, for example 9001MBS.
		db.update("insert into smb_scenedef (ent_id, cjbm, mc, lx, cl, zh) values (?, ?, ?, '0', '', ?)", ENT, cjbm, cjbm, zh);
		db.update("insert into smb_templetdef (ent_id, mbbh, mc, mblx, cjbm, mbnr, sfqy) values (?, ?, ?, ?, ?, ?, '1')", ENT, mbbh, mbbh,
				mblx, cjbm, mbnr);
		db.update("insert into " + mapping + " (bh, ent_id, mbbh, wxmb, wxmbmc, tdbh, sx) values (?, ?, ?, ?, ?, ?, 1)", ENT + mbbh, ENT,
				mbbh, wxmb, wxmb, tdbh);
	}

	static void sourceChannel(ApplicationContext ctx, String bh, String topic, String group) {
		String ns = ctx.getEnvironment().getProperty("rocketmq.namesrv");
		// The name server comes from the rocketmq.namesrv property the application itself uses.
		db(ctx).update("insert into smb_sourcechannel (ent_id, bh, lx, pz) values (?, ?, 'ROCKETMQ', ?)", ENT, bh,
				"{\"nameServer\":\"" + ns + "\",\"topic\":\"" + topic + "\",\"groupId\":\"" + group + "\"}");
	}

	static synchronized void publish(ApplicationContext ctx, String topic, String body) throws Exception {
		// The producer is started on the first publish and reused; synchronized stops two threads
		// from starting it twice.
		if (producer == null) {
			producer = new DefaultMQProducer("smbus_test_produce");
			producer.setNamesrvAddr(ctx.getEnvironment().getProperty("rocketmq.namesrv"));
			producer.setVipChannelEnabled(false);
			producer.start();
		}
		// Sent with tag "*" and the body in UTF-8.
		producer.send(new Message(topic, "*", body.getBytes(StandardCharsets.UTF_8)));
	}

	/** A WeChat message of scene SCNW (or another WeChat scene) to openid, with its own source uuid. */
	static String wechat(String scene, String openid, String uuid) {
		return "{\"scene\":\"" + scene + "\",\"ent_id\":\"" + ENT + "\",\"appid\":\"" + APPID + "\",\"openid\":\"" + openid + "\",\"log_seq\":\""
				+ uuid + "\",\"data\":{\"first\":\"hello " + uuid + "\"}}";
	}

	static String sms(String scene, String phone, String uuid) {
		return "{\"scene\":\"" + scene + "\",\"ent_id\":\"" + ENT + "\",\"phone\":\"" + phone + "\",\"log_seq\":\"" + uuid
				+ "\",\"data\":{\"name\":\"" + uuid + "\"}}";
	}

	/** The send status of the message of source uuid suid once it is finished (clzt 4), waiting up to 60 s. */
	static Integer finishedStatus(ApplicationContext ctx, String suid) throws Exception {
		return await(() -> {
			java.util.List<Integer> s = db(ctx).queryForList("select fszt from smb_deliverydetail where ent_id = ? and suid = ? and clzt = '4'",
					Integer.class, ENT, suid);
			return s.isEmpty() ? null : s.get(0);
		});
	}

	static <T> T await(Callable<T> c) throws Exception {
		// 120 tries with 500 ms between them make up about 60 s; on timeout it returns null, which
		// callers assert against.
		for (int i = 0; i < 120; i++) {
			T v = c.call();
			if (v != null) {
				return v;
			}
			Thread.sleep(500);
		}
		return null;
	}

	/** What the stand-in received: [{api, app, id, time, access_token?, body}]. */
	static JSONArray stubSent() throws Exception {
		return JSON.parseArray(http("GET", "https://api.weixin.qq.com/stub/sent", null));
	}

	/** The stand-in's record of the message whose body contains text, or null. */
	static com.alibaba.fastjson.JSONObject stubSent(String text) throws Exception {
		// Returns the first record whose body contains the text, so the text must be unique to the
		// test, such as its uuid.
		for (Object o : stubSent()) {
			com.alibaba.fastjson.JSONObject m = (com.alibaba.fastjson.JSONObject) o;
			if (m.getString("body").contains(text)) {
				return m;
			}
		}
		return null;
	}

	static String smbus(String pathAndQuery, String body) throws Exception {
		// A null body selects GET, otherwise POST; the port comes from server.port, since the
		// application runs on a defined port.
		return http(body == null ? "GET" : "POST", "http://127.0.0.1:" + System.getProperty("server.port") + "/smbus/rest/" + pathAndQuery, body);
	}

	static String http(String method, String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// For status 400 and above the error stream is read, so the error body is returned as text
		// instead of an exception being thrown.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reading stops when read returns 0 or less, or when there is no stream at all.
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				b.write(buf, 0, n);
			}
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
