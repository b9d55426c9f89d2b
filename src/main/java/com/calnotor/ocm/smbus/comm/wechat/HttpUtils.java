/*
 * Performs one blocking HTTP GET or POST with HttpURLConnection and returns the full response body
 * decoded as UTF-8; post also writes its body as UTF-8 JSON.
 */
package com.calnotor.ocm.smbus.comm.wechat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP(S) GET/POST, 请求和应答都是UTF-8文本
 */
public class HttpUtils {

	public static String get(String url) throws IOException {
		return request(url, "GET", null);
	}

	public static String post(String url, String body) throws IOException {
		return request(url, "POST", body);
	}

	private static String request(String url, String method, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A connect taking over 10 seconds, or a read waiting over 30 seconds, raises an
		// IOException to the caller.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Statuses of 400 or more read the error stream, so the caller gets the error body as text
		// instead of an exception.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; in != null && (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
