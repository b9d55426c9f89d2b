/*
 * Maps one operation-log row of the custzpfllistlog collection. Each row records which gift-issue
 * record was acted on, by whom, and with which bill and slip numbers. It also holds the status
 * before and after, the gift count and the time. Like CustzpfllistBean, it is a plain holder with
 * getters and setters and no checks.
 */
package com.calnotor.ocm.accnt.entity;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection="custzpfllistlog")
public class CustzpfllistLogBean {

	//流水号
	private long logseq;

	public long getLogseq() {
		return logseq;
	}

	public void setLogseq(long logseq) {
		this.logseq = logseq;
	}

	//礼品流水号
	private long listseqno;

	/**
	 * listseqno is a long, the same type as CustzpfllistBean.seqno, so a log row and an issue
	 * record can be matched by plain numeric equality.
	 */
	public long getListseqno() {
		return listseqno;
	}

	public void setListseqno(long listseqno) {
		this.listseqno = listseqno;
	}

	//法人
	private String entid;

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

	//市场
	private String mkt;

	public String getMkt() {
		return mkt;
	}

	public void setMkt(String mkt) {
		this.mkt = mkt;
	}

	//当前发放状态
	private String curstatus;

	public String getCurstatus() {
		return curstatus;
	}

	/**
	 * curstatus and laststatus are separate Strings; the setters do not copy one into the other,
	 * so recording a change means setting both.
	 */
	public void setCurstatus(String curstatus) {
		this.curstatus = curstatus;
	}

	//上一次发放状态
	private String laststatus;

	public String getLaststatus() {
		return laststatus;
	}

	public void setLaststatus(String laststatus) {
		this.laststatus = laststatus;
	}

	//操作类型
	private String optype;

	public String getOptype() {
		return optype;
	}

	public void setOptype(String optype) {
		this.optype = optype;
	}

	//操作人
	private String operuser;

	public String getOperuser() {
		return operuser;
	}

	public void setOperuser(String operuser) {
		this.operuser = operuser;
	}

	//操作单号
	private String opbillno;

	public String getOpbillno() {
		return opbillno;
	}

	public void setOpbillno(String opbillno) {
		this.opbillno = opbillno;
	}

	//操作小票号
	private String opbillid;

	public String getOpbillid() {
		return opbillid;
	}

	public void setOpbillid(String opbillid) {
		this.opbillid = opbillid;
	}

	//备注
	private String memo;

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	//礼品数量
	private long giftnum;

	public long getGiftnum() {
		return giftnum;
	}

	public void setGiftnum(long giftnum) {
		this.giftnum = giftnum;
	}

	//操作时间
	private Date operdate;

	public Date getOperdate() {
		return operdate;
	}

	/**
	 * Keeps the caller's Date object, not a copy, so altering it later alters this row's time as
	 * well.
	 */
	public void setOperdate(Date operdate) {
		this.operdate = operdate;
	}
}
