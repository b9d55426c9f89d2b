package com.calnotor.ocm.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the program's dispatcher over HTTP, as its clients do:
 * POST http://127.0.0.1:${server.port}/service?<query> with the JSON parameter as body.
 */
public class ServiceCall {

	/** method=<bean id>.<java method>&ent_id=<entId>; the answer {"returncode":…,"data":…}. */
	public static JSONObject call(String method, long entId, Object param) throws Exception {
		return call("method=" + method + "&ent_id=" + entId, param);
	}

	/** Any query (e.g. with user_id, app_id, token, signature…); a String param is sent as is. */
	public static JSONObject call(String query, Object param) throws Exception {
		URL url = new URL("http://127.0.0.1:" + System.getProperty("server.port", "8080") + "/service?" + query);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		OutputStream out = con.getOutputStream();
		out.write((param == null ? "" : param instanceof String ? (String) param : JSON.toJSONString(param)).getBytes("UTF-8"));
		out.close();
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return JSON.parseObject(body.toString("UTF-8"));
	}
}
