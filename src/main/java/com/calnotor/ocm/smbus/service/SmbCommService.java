/*
 * Holds the shared constants and tunable settings of the message bus: channel codes, default
 * implementation class names, application-context bean names, message codes, WeChat token timing,
 * worker counts and node thread counts. The settings are plain fields with getters and setters so
 * that they can be injected, and the field initializers and constructor supply the defaults when
 * nothing is set. sysdate is the only method that reaches beyond its own fields, asking the
 * database for its current date through SmbusMapper with the injected date SQL.
 */
package com.calnotor.ocm.smbus.service;

import com.calnotor.ocm.smbus.dao.d.SmbusMapper;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

public class SmbCommService {

	public static final String DEFAULT_DELIVERY_TASK_ID = "0";//默认系统送货单单id
	public static final String DEFAULT_WORKPORT = "55555";

	public static final String SENDCHANNEL_WECHAT = "WX"; // 微信
	public static final String SENDCHANNEL_AILSMS = "AS"; // 阿里云短信发送
	public static final String SENDCHANNEL_TECHSMS = "TS"; // 腾讯云短信发送
	public static final String SENDCHANNEL_AILPAY = "ZF";// 阿里云短信支付宝发送

	/**
	 * Source channel types, the inbound counterpart of the send channel codes above.
	 */
	public static final String SRCCHANNEL_ROCKETMQ = "ROCKETMQ";
	public static final String SRCCHANNEL_MYSQL = "MYSQL";
	public static final String SRCCHANNEL_ORACLE = "ORACLE";

	/**
	 * These two fields are not final, so other code can reassign them. Their values name
	 * WechatSendMessage and PullRocketMqMessage in the msg package.
	 */
	public static String DEFAULT_WECHAT_SENDCHANNEL_CLASS = "com.calnotor.ocm.smbus.msg.WechatSendMessage";
	public static String DEFAULT_ROCKETMQ_SRCCHANNEL_CLASS = "com.calnotor.ocm.smbus.msg.PullRocketMqMessage";

	// 微信缺省的token过期时间 分钟
	public static final int DEFAULT_WETCHAT_TOKEN_EXPIRED = 30;
	/**
	 * Defaults are a token delay of 30000 and zero retries, and the expiry starts at the 30-minute
	 * constant above.
	 */
	private int get_wechat_token_delay = 30000, get_wechat_token_retry = 0;
	private int def_wechat_token_expired = DEFAULT_WETCHAT_TOKEN_EXPIRED;

	public int getDef_wechat_token_expired() {
		return def_wechat_token_expired;
	}

	public void setDef_wechat_token_expired(int def_wechat_token_expired) {
		this.def_wechat_token_expired = def_wechat_token_expired;
	}

	public int getGet_wechat_token_delay() {
		return get_wechat_token_delay;
	}

	public void setGet_wechat_token_delay(int get_wechat_token_delay) {
		this.get_wechat_token_delay = get_wechat_token_delay;
	}

	public int getGet_wechat_token_retry() {
		return get_wechat_token_retry;
	}

	public void setGet_wechat_token_retry(int get_wechat_token_retry) {
		this.get_wechat_token_retry = get_wechat_token_retry;
	}

	// 微信的相关的MSG
	public static final int MSG_WETCHAT_TOKEN_REFRESH = 100;
	public static final int MSG_WETCHAT_TOKEN_DELIVERY = 101;

	// 集群相关的MSG
	public static final int MSG_SERVER_CLIENT_CONNECT = 102;
	public static final int MSG_SERVER_CLIENT_REFRESH = 103;

	/**
	 * Node thread counts, each defaulting to one.
	 */
	private int node_client_worker_num = 1, node_sever_worker_num = 1, node_sever_boss_num = 1;

	public int getNode_sever_worker_num() {
		return node_sever_worker_num;
	}

	public void setNode_sever_worker_num(int node_sever_worker_num) {
		this.node_sever_worker_num = node_sever_worker_num;
	}

	public int getNode_sever_boss_num() {
		return node_sever_boss_num;
	}

	public void setNode_sever_boss_num(int node_sever_boss_num) {
		this.node_sever_boss_num = node_sever_boss_num;
	}

	public int getNode_client_worker_num() {
		return node_client_worker_num;
	}

	public void setNode_client_worker_num(int node_client_worker_num) {
		this.node_client_worker_num = node_client_worker_num;
	}

	/**
	 * Worker counts for the translate, send and finish stages, defaulting to 2, 3 and 1.
	 */
	private int trans_message_worker_num = 2, send_message_worker_num = 3, finish_message_worker_num = 1;

	public int getTrans_message_worker_num() {
		return trans_message_worker_num;
	}

	public void setTrans_message_worker_num(int trans_message_worker_num) {
		this.trans_message_worker_num = trans_message_worker_num;
	}

	public int getSend_message_worker_num() {
		return send_message_worker_num;
	}

	public void setSend_message_worker_num(int send_message_worker_num) {
		this.send_message_worker_num = send_message_worker_num;
	}

	public int getFinish_message_worker_num() {
		return finish_message_worker_num;
	}

	public void setFinish_message_worker_num(int finish_message_worker_num) {
		this.finish_message_worker_num = finish_message_worker_num;
	}

	// Spring相关参数注入
	private String selfId, dateSql;
	/**
	 * delaySrv starts at 0, and interval starts at 3 through the constructor.
	 */
	private int delaySrv, interval;

	// 检查延迟服务的间隔
	public static final int DEFAULT_CHECK_DELAYSRV = 30;

	public SmbCommService() {
		interval = 3;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getDelaySrv() {
		return delaySrv;
	}

	public void setDelaySrv(int delaySrv) {
		this.delaySrv = delaySrv;
	}

	public String getSelfId() {
		return selfId;
	}

	public void setSelfId(String selfId) {
		this.selfId = selfId;
	}

	public String getDateSql() {
		return dateSql;
	}

	public void setDateSql(String dateSql) {
		this.dateSql = dateSql;
	}

	/**
	 * Bean names for lookups in the application context; PullRocketMqMessage, for example, uses
	 * MsgServiceName to find its translation service.
	 */
	public static final String ChannelServiceName = "channelService";
	public static final String SceneServiceName = "ocm.smbus.scene";
	public static final String CommServiceName = "smbus.init.common";
	public static final String MsgServiceName = "smbus.msg.service";
	public static final String InfoServiceName = "smbus.info.service";
	public static final String DeliveryServiceName = "omc.smbus.delivery";
	public static final String AsyncService = "ocm.smbus.async"; //通用异步入参

	/**
	 * Filled in only when Spring creates this object, and sysdate depends on it.
	 */
	@Autowired
	private SmbusMapper smbusMapper;

	/**
	 * Passes the configured dateSql to the mapper, so the date comes from the database clock, not
	 * the JVM's.
	 */
	public Date sysdate() {
		return smbusMapper.sysdate(getDateSql());
	}
}
