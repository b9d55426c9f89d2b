/*
 * Bean with three string settings and plain getters and setters; nothing here loads, checks or
 * defaults them, so unset values are null.
 */
package com.calnotor.ocm.smbus.comm.wechat;

/**
 * 微信渠道配置(smb_sendchannel.pz): appId, appSecret 获取access_token; token 服务器验证。
 */
public class WConfig {

	private String appId;

	private String appSecret;

	private String token;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
