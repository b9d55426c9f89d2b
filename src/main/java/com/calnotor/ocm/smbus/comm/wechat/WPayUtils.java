/*
 * Static helpers for the XML-based WeChat Pay endpoints. Each request fills a sorted map with
 * appid, mch_id and a 32-character nonce, signs it through WTools.createPaySign with the API key,
 * and adds the sign. It then renders the map as XML through WTools.createXml, posts it, and logs
 * both the request and the reply. The map-returning variants parse the reply with WTools.parseXml
 * and give an empty TreeMap for a null or empty reply, while the String variants return the raw
 * text. verifyPaySign and createJsPay use the same signing step to check a received sign and to
 * build the signed parameters for the JS payment call.
 */
package com.calnotor.ocm.smbus.comm.wechat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信支付接口工具类
 */
public class WPayUtils {

	private static Logger logger = LoggerFactory.getLogger(WPayUtils.class);

	/**
	 * Date pattern for the default bill_date in downbills. It is public and not final, so a change
	 * affects later calls.
	 */
	public static String fmtDate = "yyyyMMdd";

	// 发货通知推送url
	private final static String DELIVERNOTIFY_URL = "https://api.weixin.qq.com/pay/delivernotify?access_token=";

	// 统一下单url
	private final static String UNIFIEDORD_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	// 订单查询url
	private final static String QUERYORD_URL = "https://api.mch.weixin.qq.com/pay/orderquery";

	// 关闭订单url
	private final static String CLOSEORD_URL = "https://api.mch.weixin.qq.com/pay/closeorder";

	// 下载对帐单url
	private final static String DOWNBILL_URL = "https://api.mch.weixin.qq.com/pay/downloadbill";

	/*
	 * 统一下单
	 * 
	 * @param config 微信配置
	 * 
	 * @param params 下单参数
	 */
	public static SortedMap<String, String> unifiedorder(WConfig config, SortedMap<String, String> params)
			throws IOException, ExecutionException, InterruptedException {

		// 公共参数
		params.put("appid", config.getAppId());
		// The caller's map is modified in place: appid, mch_id, notify_url, and later nonce_str
		// and sign replace any values the caller put there.
		params.put("mch_id", config.getMch_id());
		params.put("notify_url", config.getNotify_url());

		// 随机字符串
		String nonce_str = WTools.createNoncestr(32);
		params.put("nonce_str", nonce_str);

		// 固定参数
		if(!params.containsKey("device_info")){
			// device_info and fee_type come from config only when the caller left them out, so
			// values the caller supplied win.
			params.put("device_info", config.getDevice_info());
		}
		if(!params.containsKey("fee_type")){
			params.put("fee_type", config.getFee_type());
		}

		// The sign covers the map as it is at this point, so every parameter must be in place
		// first. A key put after this would be sent but not signed.
		String sign = WTools.createPaySign(params, config.getApiKey(), "UTF-8");
		params.put("sign", sign);

		// 封装请求参数结束
		String payXml = WTools.createXml(params);
		logger.info("统一下单:" + payXml);

		// 调用统一下单接口，并接受返回的结果
		String rsp = HttpUtils.post(UNIFIEDORD_URL, payXml);

		logger.info("返回:" + rsp);

		// A null or empty reply gives an empty TreeMap instead of an exception, so callers must
		// check for missing keys.
		if (rsp != null && !rsp.equals("")) {
			return WTools.parseXml(rsp);

		} else {
			return new TreeMap<String, String>();
		}
	}

	/*
	 * 查询订单
	 * 
	 * @param config 微信配置
	 * 
	 * @param out_trade_no 商户订单号
	 */
	public static SortedMap<String, String> queryorder(WConfig config, String out_trade_no) throws IOException,
			ExecutionException, InterruptedException {
		// 公共参数
		SortedMap<String, String> params = new TreeMap<String, String>();

		// Unlike unifiedorder, this builds its own map and sends no device_info, fee_type or
		// notify_url.
		params.put("appid", config.getAppId());
		params.put("mch_id", config.getMch_id());
		params.put("out_trade_no", out_trade_no);

		// 随机字符串
		String nonce_str = WTools.createNoncestr(32);
		params.put("nonce_str", nonce_str);

		String sign = WTools.createPaySign(params, config.getApiKey(), "UTF-8");
		params.put("sign", sign);

		// 封装请求参数结束
		String payXml = WTools.createXml(params);
		logger.info("查询订单:" + payXml);

		// 调用查询订单接口，并接受返回的结果
		String rsp = HttpUtils.post(QUERYORD_URL, payXml);

		logger.info("返回:" + rsp);

		if (rsp != null && !rsp.equals("")) {
			return WTools.parseXml(rsp);

		} else {
			return new TreeMap<String, String>();
		}
	}

	/*
	 * 查询订单
	 * 
	 * @param config 微信配置
	 * 
	 * @param out_trade_no 商户订单号
	 */
	public static String queryorders(WConfig config, String out_trade_no) throws IOException, ExecutionException,
			InterruptedException {
		// 公共参数
		SortedMap<String, String> params = new TreeMap<String, String>();

		// Same signed request as queryorder, but the raw reply text is returned, with null turned
		// into "".
		params.put("appid", config.getAppId());
		params.put("mch_id", config.getMch_id());
		params.put("out_trade_no", out_trade_no);

		// 随机字符串
		String nonce_str = WTools.createNoncestr(32);
		params.put("nonce_str", nonce_str);

		String sign = WTools.createPaySign(params, config.getApiKey(), "UTF-8");
		params.put("sign", sign);

		// 封装请求参数结束
		String payXml = WTools.createXml(params);
		logger.info("查询订单:" + payXml);

		// 调用查询订单接口，并接受返回的结果
		String rsp = HttpUtils.post(QUERYORD_URL, payXml);

		logger.info("返回:" + rsp);

		if (rsp == null) {
			rsp = "";
		}

		return rsp;
	}

	/*
	 * 关闭订单
	 * 
	 * @param config 微信配置
	 * 
	 * @param out_trade_no 商户订单号
	 */
	public static SortedMap<String, String> closeorder(WConfig config, String out_trade_no) throws IOException,
			ExecutionException, InterruptedException {
		// 公共参数
		SortedMap<String, String> params = new TreeMap<String, String>();

		// Same signing steps as queryorder, sent to the close endpoint.
		params.put("appid", config.getAppId());
		params.put("mch_id", config.getMch_id());
		params.put("out_trade_no", out_trade_no);

		// 随机字符串
		String nonce_str = WTools.createNoncestr(32);
		params.put("nonce_str", nonce_str);

		String sign = WTools.createPaySign(params, config.getApiKey(), "UTF-8");
		params.put("sign", sign);

		// 封装请求参数结束
		String payXml = WTools.createXml(params);
		logger.info("关闭订单:" + payXml);

		// 调用关闭订单接口，并接受返回的结果
		String rsp = HttpUtils.post(CLOSEORD_URL, payXml);

		logger.info("返回:" + rsp);

		if (rsp != null && !rsp.equals("")) {
			return WTools.parseXml(rsp);

		} else {
			return new TreeMap<String, String>();
		}
	}

	/*
	 * 关闭订单
	 * 
	 * @param config 微信配置
	 * 
	 * @param out_trade_no 商户订单号
	 */
	public static String closeorders(WConfig config, String out_trade_no) throws IOException, ExecutionException,
			InterruptedException {
		// 公共参数
		SortedMap<String, String> params = new TreeMap<String, String>();

		// Same request as closeorder, returning raw text with null turned into "".
		params.put("appid", config.getAppId());
		params.put("mch_id", config.getMch_id());
		params.put("out_trade_no", out_trade_no);

		// 随机字符串
		String nonce_str = WTools.createNoncestr(32);
		params.put("nonce_str", nonce_str);

		String sign = WTools.createPaySign(params, config.getApiKey(), "UTF-8");
		params.put("sign", sign);

		// 封装请求参数结束
		String payXml = WTools.createXml(params);
		logger.info("关闭订单:" + payXml);

		// 调用关闭订单接口，并接受返回的结果
		String rsp = HttpUtils.post(CLOSEORD_URL, payXml);

		logger.info("返回:" + rsp);

		if (rsp == null) {
			rsp = "";
		}

		return rsp;
	}

	/*
	 * 下载对帐单
	 * 
	 * @param config 微信配置
	 * 
	 * @param mchid 商户号
	 * 
	 * @param apikey 签名密钥
	 * 
	 * @param params 请求参数
	 */
	public static String downbills(WConfig config, String mchid, String apikey, SortedMap<String, String> params)
			throws IOException, ExecutionException, InterruptedException {

		// 公共参数
		params.put("appid", config.getAppId());
		// mch_id here, and the signing key below, come from the arguments rather than from config,
		// while appid still comes from config.
		params.put("mch_id", mchid);

		// 设备号默认取配置
		if(!params.containsKey("device_info")){
			params.put("device_info", config.getDevice_info());
		}

		// 随机字符串
		String nonce_str = WTools.createNoncestr(32);
		params.put("nonce_str", nonce_str);

		// 对账前一日对账单
		if(!params.containsKey("bill_date")){
			// With no bill_date given, yesterday is used: Calendar.add rolls across months, so on
			// the first of a month this yields the previous month's last day.
			SimpleDateFormat sdf = new SimpleDateFormat(fmtDate);
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			c.add(Calendar.DAY_OF_MONTH, -1);
			String bill_date = sdf.format(c.getTime());
			params.put("bill_date", bill_date);
		}

		// 账单类型默认ALL
		if(!params.containsKey("bill_type")){
			// bill_type defaults to ALL only when the caller did not set it.
			params.put("bill_type", "ALL");
		}

		String sign = WTools.createPaySign(params, apikey, "UTF-8");
		params.put("sign", sign);

		// 封装请求参数结束
		String payXml = WTools.createXml(params);
		logger.info("下载对帐单:" + payXml);

		// 调用下载对帐单口，并接受返回的结果
		String rsp = HttpUtils.post(DOWNBILL_URL, payXml);

		logger.info("返回:" + rsp);

		// Unlike the other String variants, a null reply is returned as null here.
		return rsp;
	}

	/*
	 * 验证签名
	 */
	public static boolean verifyPaySign(WConfig config, SortedMap<String, String> params) {
		// The received sign is read from the map, and a sign is computed again over the same map
		// with the configured key. A missing sign gives null, which never equals the computed
		// value, so the result is false.
		String s = params.get("sign");
		String sign = WTools.createPaySign(params, config.getApiKey(), "UTF-8");
		logger.info("src_sign=" + s + "; des_sign=" + sign);
		return sign.equals(s);
	}

	/*
	 * 生成JS参数
	 */
	public static SortedMap<String, String> createJsPay(WConfig config, String prepay_id) {

		SortedMap<String, String> data = new TreeMap<String, String>();

		// package=prepay_id=***
		data.put("appId", config.getAppId());
		// Seconds, not milliseconds: 12345678 ms becomes "12345".
		data.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
		data.put("nonceStr", WTools.createNoncestr(32));
		data.put("package", "prepay_id=" + prepay_id);
		data.put("signType", "MD5");
		String sign = WTools.createPaySign(data, config.getApiKey(), "UTF-8");
		data.put("paySign", sign);
		return data;
	}

}
