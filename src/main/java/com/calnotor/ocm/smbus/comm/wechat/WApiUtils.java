/*
 * Static helpers over the WeChat official-account HTTP API: the access token, server IPs, the
 * network check, industry settings, template management and template messages. Each call takes a
 * token from get_access_token and appends it to a fixed URL. Most calls turn a small parameter map
 * into a JSON body with fastjson, send it through HttpUtils, and parse the JSON reply into a map
 * that is returned as it stands, error replies included. Two file readers load text from a path or
 * from the classpath.
 */
package com.calnotor.ocm.smbus.comm.wechat;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class WApiUtils {

	// 获取access_token的接口地址（GET）
	private final static String ACCESSTOKEN_URL = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential";

	// 微信服务器地址
	private final static String WECHAT_SRV_URL = "https://api.weixin.qq.com/cgi-bin/getcallbackip?access_token=";

	// 微信服务器网络监测
	private final static String CHECK_NET_URL = "https://api.weixin.qq.com/cgi-bin/callback/check?access_token=";

	// 设置所属行业
	private final static String TEMPLATE_SET_INDUSTRY_URL = "https://api.weixin.qq.com/cgi-bin/template/api_set_industry?access_token=";

	// 获取设置的行业信息
	private final static String TEMPLATE_GET_INDUSTRY_URL = "https://api.weixin.qq.com/cgi-bin/template/get_industry?access_token=";

	// 获得模板ID
	private final static String TEMPLATE_ID_URL = "https://api.weixin.qq.com/cgi-bin/template/api_add_template?access_token=";

	// 获取模板列表
	private final static String TEMPLATE_GET_URL = "https://api.weixin.qq.com/cgi-bin/template/get_all_private_template?access_token=";

	// 删除模板
	private final static String TEMPLATE_DEL_URL = "https://api.weixin.qq.com/cgi-bin/template/del_private_template?access_token=";
	
	// 发送模板消息
	private final static String TEMPLATE_SEND_URL = "https://api.weixin.qq.com/cgi-bin/message/template/send?access_token=";

	/**
	 * appid and secret are joined into the query string without encoding. The parsed reply is
	 * returned whole, so callers must read the token from it themselves.
	 */
	public static Map<String, Object> get_access_token(WConfig config)
			throws Exception {
		String appid = config.getAppId();
		String secret = config.getAppSecret();
		String jsonStr = HttpUtils.get(ACCESSTOKEN_URL.concat("&appid=")
				+ appid + "&secret=" + secret);
		return JSONObject.parseObject(jsonStr);
	}

	/*
	 * 获取微信服务器 IP 地址
	 */
	public static List<String> get_wechat_ip(String token) throws Exception {
		String url = WECHAT_SRV_URL + token;
		String jsonStr = HttpUtils.get(url);
		// JSONObject implements Map, so the parsed reply can be returned or queried directly.
		Map<String, Object> map = JSONObject.parseObject(jsonStr);
		// Map.get gives null when the reply has no ip_list, as in an error reply. The cast to
		// List<String> is unchecked.
		return (List<String>) map.get("ip_list");
	}

	/*
	 * 微信服务器网络监测
	 */
	public static Map<String, Object> check_network(String token)
			throws Exception {
		String url = CHECK_NET_URL + token;
		Map<String, String> params = new HashMap<String, String>();
		// These two entries are serialized below into the JSON body
		// {"action":"all","check_operator":"DEFAULT"}.
		params.put("action", "all");
		params.put("check_operator", "DEFAULT");
		String post = JSONObject.toJSONString(params);
		String jsonStr = HttpUtils.post(url, post);
		return JSONObject.parseObject(jsonStr);
	}

	/*
	 * 设置所属行业
	 */
	public static Map<String, Object> template_set_industry(String token,
			String id1, String id2) throws Exception {
		String url = TEMPLATE_SET_INDUSTRY_URL + token;
		Map<String, String> params = new HashMap<String, String>();
		params.put("industry_id1", id1);
		params.put("industry_id2", id2);
		String post = JSONObject.toJSONString(params);
		String jsonStr = HttpUtils.post(url, post);
		return JSONObject.parseObject(jsonStr);
	}

	/*
	 * 获取设置的行业信息
	 */
	public static Map<String, Object> template_get_industry(String token)
			throws Exception {
		String url = TEMPLATE_GET_INDUSTRY_URL + token;
		String jsonStr = HttpUtils.get(url);
		return JSONObject.parseObject(jsonStr);
	}

	/*
	 * 获得模板ID
	 */
	public static Map<String, Object> template_get_id(String token,
			String shortId) throws Exception {
		String url = TEMPLATE_ID_URL + token;
		Map<String, String> params = new HashMap<String, String>();
		params.put("template_id_short", shortId);
		String post = JSONObject.toJSONString(params);
		String jsonStr = HttpUtils.post(url, post);
		return JSONObject.parseObject(jsonStr);
	}

	/*
	 * 获取模板列表
	 */
	public static Map<String, Object> template_get_all(String token)
			throws Exception {
		String url = TEMPLATE_GET_URL + token;
		String jsonStr = HttpUtils.get(url);
		return JSONObject.parseObject(jsonStr);
	}

	/*
	 * 删除模板
	 */
	public static Map<String, Object> template_del(String token, String id)
			throws Exception {
		String url = TEMPLATE_DEL_URL + token;
		Map<String, String> params = new HashMap<String, String>();
		params.put("template_id", id);
		String post = JSONObject.toJSONString(params);
		String jsonStr = HttpUtils.post(url, post);
		return JSONObject.parseObject(jsonStr);
	}

	/*
	 * 
	 * 发送模板消息
	 */
	public static Map<String, Object> templage_send(String token,
			JSONObject send) throws Exception {
		String url = TEMPLATE_SEND_URL + token;
		// This overload serializes the given JSONObject. The String overload below posts its text
		// unchanged, so the caller must pass well-formed JSON.
		String post = JSONObject.toJSONString(send);
		String jsonStr = HttpUtils.post(url, post);
		return JSONObject.parseObject(jsonStr);
	}

	/*
	 * 
	 * 发送模板消息
	 */
	public static Map<String, Object> templage_send(String token, String send)
			throws Exception {
		String url = TEMPLATE_SEND_URL + token;
		String jsonStr = HttpUtils.post(url, send);
		return JSONObject.parseObject(jsonStr);
	}

	/*
	 * 
	 * 清空接口调用次数
	 */
	public static Map<String, Object> clear_access_token(String token,
			String send) throws Exception {
		// The URL is built inline, and the whole request body comes from the caller.
		String url = "https://api.weixin.qq.com/cgi-bin/clear_quota?access_token="
				+ token;
		String jsonStr = HttpUtils.post(url, send);
		return JSONObject.parseObject(jsonStr);
	}
	
	/**
	 * Manual trial that fetches a token with a default-built WConfig and prints the parsed reply.
	 */
	public static void main(String[] args) throws Exception {

		WConfig config = new WConfig();
		
		Map token=get_access_token(config);
		
		System.out.println(token);
		
		JSONObject o=new JSONObject();
		
		o.put("appid", "YOUR_APP_ID");
	}

	public static String readFile(String path) throws IOException {

		StringBuffer buf = new StringBuffer(512);

		// The file is decoded as UTF-8, and readLine drops line terminators, so a file holding
		// "a", a newline and "b" is returned as "ab".
		InputStreamReader read = new InputStreamReader(new FileInputStream(path), "UTF-8");

		BufferedReader br = new BufferedReader(read);
		
		String line;

		while ((line = br.readLine()) != null) {

			buf.append(line);
		}

		br.close();

		return buf.toString();
	}
	
	public static String read(String fname) throws IOException {

		StringBuffer buf = new StringBuffer(512);
		
		// A resource that is not on the classpath gives null here, and new Scanner then fails with
		// NullPointerException.
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fname);
		
		// Scanner(InputStream) decodes with the platform default charset, unlike readFile, which
		// fixes UTF-8. Lines are joined with no separator.
		try(Scanner scanner = new Scanner(is)){
			
			 while (scanner.hasNextLine()) {    
				 
				 buf.append(scanner.nextLine());
			 }
			
		}finally{
			
			try{
				// Closing the scanner has already closed the stream, and any exception from this
				// second close is ignored.
				is.close();
			}catch(Exception e){
				
			}
		}
		
		return buf.toString();
	}
	
	
}
