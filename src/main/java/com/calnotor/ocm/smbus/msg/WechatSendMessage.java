/*
 * Delivers a SendMessage as a WeChat template message. sendMessage fetches an access token for the
 * message's enterprise and this channel, calls the template send API with the message content, and
 * writes the send time, status, error text and end time back onto the message. init only stores
 * its arguments, and start and shutdown do nothing, so each call stands alone.
 */
package com.calnotor.ocm.smbus.msg;

import com.calnotor.ocm.smbus.comm.MsgCode;
import com.calnotor.ocm.smbus.comm.SendMessage;
import com.calnotor.ocm.proxy.service.StringUtils;
import com.calnotor.ocm.smbus.comm.wechat.WApiUtils;
import com.calnotor.ocm.smbus.service.SmbWechatService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 微信服务的参数说明:{corpid:'wx......',corpsecret:'3....'}
 */
public class WechatSendMessage implements ISendMessage {

	private Logger logger = LoggerFactory.getLogger(WechatSendMessage.class);

	private String channel, ctype, config;

	@Override
	public boolean init(String channel, String ctype, String config) {
		this.channel = channel;
		this.ctype = ctype;
		this.config = config;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean sendMessage(SendMessage msg) {

		// The token is fetched outside the try, so an exception here leaves the message status
		// untouched and reaches the caller.
		String token = SmbWechatService.getInstance().getAccessToken(msg.getEntId(), channel);

		boolean isSucc = false;
		String err = "";
		try {
			msg.setSendtime(System.currentTimeMillis());
			Map<String, Object> ret = WApiUtils.templage_send(token, msg.getContent());

			// A response without errcode becomes the string null, so it counts as a failure, as
			// does any nonzero code.
			String code = String.valueOf(ret.get("errcode"));

			if (code.equals("0")) {
				isSucc = true;
				msg.setStatus(MsgCode.SUCC);// 表示发送成功了
			} else
				msg.setStatus(MsgCode.FAIL);// 状态未知
			// errmsg is recorded even on success.
			msg.setErr(String.valueOf(ret.get("errmsg")));
			err = ret.toString();

			// The end time is set only on this normal path, not when an exception is caught.
			msg.setEndtime(System.currentTimeMillis());

		} catch (Exception x) {
			msg.setStatus(MsgCode.FAIL_EXCEPTION);// 发送失败
			msg.setErr(x.getMessage());
			isSucc = false;
			err = StringUtils.getTrace(x);
		} finally {
			// Both outcomes are logged in finally, success at info and failure at error, with the
			// raw response or the stack trace.
			if (isSucc)
				logger.info("发送信息:{},{}", msg.toString(), err);
			else
				logger.error("发送失败:{},{}", msg.toString(), err);

		}
		return isSucc;
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public void shutdown() {

	}

}
