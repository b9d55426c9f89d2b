/*
 * A serializable record of one outbound message: who sent it, its identifiers, routing channels,
 * template and content, the send timestamps and the status and error of the attempt. Most members
 * are plain accessors. setSrc never stores null or empty, and uses "default" in its place. clone
 * builds a new instance that keeps the content and routing fields but sets the three timestamps
 * and status back to 0. The copy's suid is the source's uuid, which links it to the message it
 * came from.
 */
package com.calnotor.ocm.smbus.comm;

import java.io.Serializable;

public class SendMessage implements Serializable {

	// 序列化版本号
	private static final long serialVersionUID = -3163892947007060606L;
	
	//默认来源
	private static final String DEFAULT_SRC="default";

	// 企业编号
	private String entId;

	// 任务编号
	private String task;

	// 消息编号
	private String uuid;

	// 源消息ID
	private String suid;
	
	// 通道消息ID
	public String cid;
	
	//来源
	public String src=DEFAULT_SRC;

	// 短信状态
	private long loadtime = 0;

	/**
	 * Like loadtime, sendtime and endtime start at 0, and clone puts 0 back into them on the copy,
	 * whatever the source holds.
	 */
	private long sendtime = 0;

	private long endtime = 0;

	/**
	 * Starts at 0, and clone resets it to 0, so a copy never inherits the source's status.
	 */
	private int status;
	
	// 场景编号
	private String scene;

	// 模板编号
	private String templet;

	// 批次号
	private String sn0;

	// 分组编号
	private String sn1;
	
	// 营销编号
	private String mktid;

	// 扩展字段
	private String ext0;

	// 扩展字段
	private String ext1;

	// 来源通道
	private String fromChannel;

	// 发送通道
	private String sendChannel;

	// 消息类型
	private String ctype;

	// 策略
	private String policy;
	
	// 消息内容
	private String content;
	
	// 错误返回
	private String err;

	// 重试次数
	private int retry;

	// ==========Set&Get================
	
	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}
	
	public String getSn0() {
		return sn0;
	}

	public void setSn0(String sn0) {
		this.sn0 = sn0;
	}

	public String getSn1() {
		return sn1;
	}

	public void setSn1(String sn1) {
		this.sn1 = sn1;
	}

	/**
	 * The recipient is sn1, filled through the scene's alias of __smbus_sn1: the openid of a WeChat
	 * message, the mobile number of an SMS.
	 */
	public String getPhone() {
		return sn1;
	}
	public int getRetry() {
		return retry;
	}
	public void setRetry(int retry) {
		this.retry = retry;
	}
	public String getTemplet() {
		return templet;
	}

	public void setTemplet(String templet) {
		this.templet = templet;
	}

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = entId;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getMktid() {
		return mktid;
	}

	public void setMktid(String mktid) {
		this.mktid = mktid;
	}

	public String getExt0() {
		return ext0;
	}

	public void setExt0(String ext0) {
		this.ext0 = ext0;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getFromChannel() {
		return fromChannel;
	}

	public void setFromChannel(String fromChannel) {
		this.fromChannel = fromChannel;
	}

	public String getSendChannel() {
		return sendChannel;
	}

	public void setSendChannel(String sendChannel) {
		this.sendChannel = sendChannel;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getSuid() {
		return suid;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		// Null or empty falls back to DEFAULT_SRC: setSrc("") leaves src as "default". src and cid
		// are public fields, and a direct write to src skips this check.
		if(src==null||"".equals(src)){
			this.src = DEFAULT_SRC;
		}else{			
			this.src = src;
		}
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	@Override
	public String toString() {
		// Every field except retry is printed.
		return "SendMessage [entId=" + entId + ", task=" + task + ", uuid="
				+ uuid + ", suid=" + suid + ", cid=" + cid + ", src=" + src
				+ ", loadtime=" + loadtime + ", sendtime=" + sendtime
				+ ", endtime=" + endtime + ", scene=" + scene + ", templet="
				+ templet + ", sn0=" + sn0 + ", sn1=" + sn1 + ", mktid="
				+ mktid + ", ext0=" + ext0 + ", ext1=" + ext1
				+ ", fromChannel=" + fromChannel + ", sendChannel="
				+ sendChannel + ", ctype=" + ctype + ", policy=" + policy
				+ ", content=" + content + ", status=" + status + ", err="
				+ err + "]";
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getLoadtime() {
		return loadtime;
	}

	public void setLoadtime(long loadtime) {
		this.loadtime = loadtime;
	}

	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public SendMessage clone() {
		SendMessage sm = new SendMessage();
		sm.setContent(this.content);
		sm.setCtype(this.ctype);
		sm.setPolicy(this.policy);
		// endtime, loadtime and sendtime are set to 0 here and below, with status at 0 as well, so
		// the copy carries no timing from the source. retry is never set and stays 0.
		sm.setEndtime(0);
		sm.setEntId(this.entId);
		sm.setTask(this.task);
		sm.setExt0(this.ext0);
		sm.setExt1(this.ext1);
		sm.setFromChannel(this.fromChannel);
		sm.setLoadtime(0);
		sm.setMktid(this.mktid);
		sm.setScene(this.scene);
		sm.setSendChannel(this.sendChannel);
		sm.setSendtime(0);
		sm.setSn0(this.sn0);
		sm.setSn1(this.sn1);
		sm.setStatus(0);
		sm.setTemplet(this.templet);
		// uuid is copied and suid also takes this.uuid rather than this.suid, so on the copy both
		// fields hold the source message's uuid.
		sm.setUuid(this.uuid);
		sm.setSuid(this.uuid);
		sm.setCid(this.cid);
		// This goes through setSrc, so a null or empty source src still becomes "default" on the
		// copy.
		sm.setSrc(this.src);
		sm.setErr(this.err);
		return sm;
	}

}
