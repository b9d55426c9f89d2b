/*
 * Stand-in for the in-house services outside this project that the program calls by method name through
 * RestClientUtils (ocmsmproxy-restservice.ini points the names here):
 *   wfj-coupon-service  POST /wfj-coupon-service?key=K  {"accnt_no","type_id","order_no"}  (coupon use status,
 *                       pushed by AccountMessageQueueImpl); answers {"Code":"0000"} when it accepts the three
 *                       values, another Code with a Message when not.
 *   custgrp.catalog.data.listCustgrpMember  POST /custgrp.catalog.data.listCustgrpMember?key=K&ent_id=E
 *                       {"cgid","pageSize","pageIndex"} (the members of a customer group, SmbSceneService); answers
 *                       {"returncode":"0","data":{"total":N,"data":[{"cid":…},…]}}, page pageIndex (from 0) of
 *                       pageSize members, from the groups it was given by
 *                       POST /custgrp?key=K&ent_id=E {"cgid":"G","cid":["C1",…]} (sets the members of group G).
 * Every call must carry the shared key (query parameter key, INHOUSE_KEY, default ocm-inhouse); a wrong key gets 401.
 * What it was sent is kept: GET /received?key=K lists the accepted requests as a JSON array.
 * Run: java stubs/InhouseServices.java [port]   (default 18081)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InhouseServices {

	static final String KEY = System.getenv().getOrDefault("INHOUSE_KEY", "ocm-inhouse");
	static final List<String> received = new ArrayList<>();
	static final Map<String, List<String>> custgrps = new HashMap<>(); // ent_id/cgid -> member cids

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wfj-coupon-service", InhouseServices::couponStatus);
		server.createContext("/custgrp.catalog.data.listCustgrpMember", InhouseServices::listCustgrpMember);
		server.createContext("/custgrp", InhouseServices::setCustgrp);
		server.createContext("/received", ex -> {
			if (!authorized(ex)) return;
			synchronized (received) {
				answer(ex, 200, "[" + String.join(",", received) + "]");
			}
		});
		server.start();
		System.out.println("in-house services stand-in on 127.0.0.1:" + port);
	}

	/** Coupon use status: accepted when accnt_no, type_id and order_no are all given. */
	static void couponStatus(HttpExchange ex) throws IOException {
		if (!authorized(ex)) return;
		if (!"POST".equals(ex.getRequestMethod())) {
			answer(ex, 405, "{\"Code\":\"9405\",\"Message\":\"POST only\"}");
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> status = new LinkedHashMap<>();
		for (String name : new String[] { "accnt_no", "type_id", "order_no" }) {
			Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
			String value = m.find() ? m.group(1) : "";
			if (value.isEmpty()) {
				answer(ex, 200, "{\"Code\":\"1001\",\"Message\":\"" + name + " is empty\"}");
				return;
			}
			status.put(name, value);
		}
		synchronized (received) {
			received.add("{\"accnt_no\":\"" + status.get("accnt_no") + "\",\"type_id\":\"" + status.get("type_id")
					+ "\",\"order_no\":\"" + status.get("order_no") + "\"}");
		}
		answer(ex, 200, "{\"Code\":\"0000\",\"Message\":\"OK\"}");
	}

	/** Sets the members of a customer group of an enterprise. */
	static void setCustgrp(HttpExchange ex) throws IOException {
		if (!authorized(ex)) return;
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String cgid = string(body, "cgid");
		Matcher list = Pattern.compile("\"cid\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
		if (cgid.isEmpty() || !list.find()) {
			answer(ex, 200, "{\"returncode\":\"10000\",\"data\":\"cgid and cid[] are required\"}");
			return;
		}
		List<String> cids = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(list.group(1));
		while (m.find()) {
			cids.add(m.group(1));
		}
		synchronized (custgrps) {
			custgrps.put(query(ex, "ent_id") + "/" + cgid, cids);
		}
		synchronized (received) {
			received.add(body);
		}
		answer(ex, 200, "{\"returncode\":\"0\",\"data\":" + cids.size() + "}");
	}

	/** One page of the members of a customer group; an unknown group is an error. */
	static void listCustgrpMember(HttpExchange ex) throws IOException {
		if (!authorized(ex)) return;
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (received) {
			received.add(body);
		}
		List<String> cids;
		synchronized (custgrps) {
			cids = custgrps.get(query(ex, "ent_id") + "/" + string(body, "cgid"));
		}
		if (cids == null) {
			answer(ex, 200, "{\"returncode\":\"10000\",\"data\":\"customer group " + string(body, "cgid") + " not found\"}");
			return;
		}
		int size = Integer.parseInt(number(body, "pageSize", "10")), index = Integer.parseInt(number(body, "pageIndex", "0"));
		List<String> page = new ArrayList<>();
		for (int i = index * size; i < Math.min(cids.size(), (index + 1) * size); i++) {
			page.add("{\"cid\":\"" + cids.get(i) + "\"}");
		}
		answer(ex, 200, "{\"returncode\":\"0\",\"data\":{\"total\":" + cids.size() + ",\"data\":[" + String.join(",", page) + "]}}");
	}

	static String string(String body, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
		return m.find() ? m.group(1) : "";
	}

	static String number(String body, String name, String dflt) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(body);
		return m.find() ? m.group(1) : dflt;
	}

	static String query(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	static boolean authorized(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("key=") && KEY.equals(URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8))) {
					return true;
				}
			}
		}
		answer(ex, 401, "{\"Code\":\"9401\",\"Message\":\"bad key\"}");
		return false;
	}

	static void answer(HttpExchange ex, int code, String json) throws IOException {
		byte[] out = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
