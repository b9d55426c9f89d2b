/*
 * Maps one gift-issue record of the custzpfllist collection. It records who receives which gift
 * and how many, the points deducted, and the rule and booking slip behind the issue. It also
 * records how and whether the customer is told, and the current status. The class extends nothing
 * and checks no values; each field is a plain getter and setter pair.
 */
package com.calnotor.ocm.accnt.entity;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection="custzpfllist")
public class CustzpfllistBean  {

private static final long serialVersionUID = -3732818946989782624L;


//流水号
private long seqno;
/**
 * seqno is a long here, and CustzpfllistLogBean keeps listseqno as a long too, so the two can be
 * compared without conversion.
 */
public long getSeqno() {
	return seqno;
}
public void setSeqno(long seqno) {
	this.seqno = seqno;
}

//法人
private String entid;
/**
 * entid is a String, while the account log beans hold ent_id as a long, so matching them needs a
 * conversion.
 */
public String getEntid() {
	return entid;
}
public void setEntid(String entid) {
	this.entid = entid;
}

//渠道号
private String channel;
public String getChannel() {
	return channel;
}
public void setChannel(String channel) {
	this.channel = channel;
}

//发放客户
private String memid;
public String getMemid() {
	return memid;
}
public void setMemid(String memid) {
	this.memid = memid;
}

//发放单号
private String popcode;
public String getPopcode() {
	return popcode;
}
public void setPopcode(String popcode) {
	this.popcode = popcode;
}

//礼品代码
private String giftid;
public String getGiftid() {
	return giftid;
}
public void setGiftid(String giftid) {
	this.giftid = giftid;
}

//礼品类型
private String gifttype;
public String getGifttype() {
	return gifttype;
}
public void setGifttype(String gifttype) {
	this.gifttype = gifttype;
}

//礼品数量
private long giftnum;
public long getGiftnum() {
	return giftnum;
}
public void setGiftnum(long giftnum) {
	this.giftnum = giftnum;
}

//礼品金额
private long giftamt;
public long getGiftamt() {
	return giftamt;
}
public void setGiftamt(long giftamt) {
	this.giftamt = giftamt;
}

//发起预约单号
private String billno;
public String getBillno() {
	return billno;
}
public void setBillno(String billno) {
	this.billno = billno;
}

//发起预约小票号
private String billid;
public String getBillid() {
	return billid;
}
public void setBillid(String billid) {
	this.billid = billid;
}

//提领规则号
private String ruleno;
public String getRuleno() {
	return ruleno;
}
public void setRuleno(String ruleno) {
	this.ruleno = ruleno;
}

//规则序号
private long ruleseq;
public long getRuleseq() {
	return ruleseq;
}
public void setRuleseq(long ruleseq) {
	this.ruleseq = ruleseq;
}

//扣除积分
private long jfnum;
public long getJfnum() {
	return jfnum;
}
public void setJfnum(long jfnum) {
	this.jfnum = jfnum;
}

//发放方式(1播放提示音2短信通知)
private String jfmode;
public String getJfmode() {
	return jfmode;
}
/**
 * Stores any String; only "1" and "2" are listed in the note, and nothing here rejects other
 * codes.
 */
public void setJfmode(String jfmode) {
	this.jfmode = jfmode;
}

//发放状态(1发起成功2提领中(操作接口调用成功)3礼品已领4礼品已失效5 已注销)
private String status;
public String getStatus() {
	return status;
}
/**
 * The five status codes in the note are not checked here, and nothing stops a move from, say, "4"
 * back to "1".
 */
public void setStatus(String status) {
	this.status = status;
}

//是否通知(0不通知；1需要通知)
private String needotno;
/**
 * needotno is "0" or "1" per the note, and fldate holds the notice time; the class does not link
 * the two or clear fldate when needotno is "0".
 */
public String getNeedotno() {
	return needotno;
}
public void setNeedotno(String needotno) {
	this.needotno = needotno;
}

//其它券号
private String otherticketno;
public String getOtherticketno() {
	return otherticketno;
}
public void setOtherticketno(String otherticketno) {
	this.otherticketno = otherticketno;
}

//手机号码
private String mobile;
public String getMobile() {
	return mobile;
}
public void setMobile(String mobile) {
	this.mobile = mobile;
}

//所在城市
private String city;
public String getCity() {
	return city;
}
public void setCity(String city) {
	this.city = city;
}

//客户类型
private String custtype;
public String getCusttype() {
	return custtype;
}
public void setCusttype(String custtype) {
	this.custtype = custtype;
}

//通知时间
private Date fldate;
public Date getFldate() {
	return fldate;
}
public void setFldate(Date fldate) {
	this.fldate = fldate;
}
}
