/*
 * Sends one SMS per message through the qcloudsms single sender, filling a numbered template with
 * values read from the message's JSON content. init must run before sendMessage, since it stores
 * the appId and appkey that each send uses to build a new sender. sendMessage sets the message
 * status to success, retry, fail or exception-fail, stamps the end time, and logs the outcome.
 */
package com.calnotor.ocm.smbus.msg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.calnotor.ocm.smbus.comm.MsgCode;
import com.calnotor.ocm.smbus.comm.SendMessage;
import com.calnotor.ocm.proxy.service.StringUtils;
import com.github.qcloudsms.SmsSingleSender;
import com.github.qcloudsms.SmsSingleSenderResult;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TechSmsSendMessage implements ISendMessage{
	private Logger logger = LoggerFactory.getLogger(TechSmsSendMessage.class);

	/**
	 * Highest retry count still marked RETRY: a failed send stays RETRY while msg.getRetry() is at
	 * most 3 and becomes FAIL at 4; a value of 0 fails at once.
	 */
	private int retry = 3;
	private JSONObject cfg = null;

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public void shutdown() {
	}
	int appid=0;
	String appkey="";
	@Override
	public boolean init(String channel, String ctype, String config) {
		JSONObject params = JSON.parseObject(config);
		appid=params.getInteger("appId");
		appkey=params.getString("appkey");
		return false;
	}

	@Override
	public boolean sendMessage(SendMessage msg){
		boolean isSucc =false;
		String err = "";
		try {
			String content = msg.getContent();
			// OrderedField keeps the keys under data in JSON order, which sets the order of
			// template parameters.
			JSONObject params = JSONObject.parseObject(content,Feature.OrderedField);
			JSONObject json = params.getJSONObject("send");
			JSONObject jsonObject = json.getJSONObject("data");

			String phone = "";
			ArrayList<String> param = new ArrayList<String>();

			for (Map.Entry<String,Object> entry : jsonObject.entrySet()) {
				// Each data entry must be an object; any other value throws ClassCastException,
				// giving FAIL_EXCEPTION.
				JSONObject value = (JSONObject) entry.getValue();
				param.add(value.getString("value"));
			}

			String temId = json.getString("template_id");
			SmsSingleSender ssender = new SmsSingleSender(appid, appkey);
			// Country code 86 is fixed, and the number comes from the message, not the content.
			SmsSingleSenderResult result = ssender.sendWithParam("86", msg.getPhone(),Integer.parseInt(temId), param, "", "", "");
			System.out.println("测试flag");
			// Only errMsg of exactly "OK" or "ok" counts as success.
			if(result.errMsg.equals("OK")||result.errMsg.equals("ok")){
				isSucc =true;
				msg.setStatus(MsgCode.SUCC);
			}else{
				if(retry==0||msg.getRetry() >= retry+1){
					msg.setStatus(MsgCode.FAIL);
				}else{
					msg.setStatus(MsgCode.RETRY);
				}
				logger.error("发送失败,历史信息:{},{}",msg.toString(),err);
			}
			msg.setEndtime(System.currentTimeMillis());
		} catch (Exception x) {
			msg.setErr(x.getMessage());
			isSucc =false;
			err = StringUtils.getTrace(x);
			msg.setStatus(MsgCode.FAIL_EXCEPTION);
		}finally{
			if(isSucc){
				logger.info("发送信息:{},{}",msg.toString(),err);
			}else{
				logger.error("发送失败:{},{}",msg.toString(),err);
			}
		}

		return isSucc;

	}

}
