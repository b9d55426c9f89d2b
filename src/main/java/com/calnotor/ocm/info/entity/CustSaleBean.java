package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

/******************************************************
* 企业会员销售记录  
********************************************************
*/
@Document(collection = "cust_sale")
public class CustSaleBean extends AbstractEntityBean {

	/**
	 * The order number is a String here, while CustSaleDetBean and CustSalePayBean hold
	 * occur_orderno as double. Joining those records to this one requires converting between the
	 * two types, and a non-numeric order number has no double form.
	 */
	private String occur_orderno	;
	private String cid				;
	/**
	 * The date is stored and returned as the same Date instance with no copy, so changes made
	 * through any caller's reference reach this record.
	 */
	private Date occur_date			;
	private String src_channel		;
	private String src_corp			;
	private String src_buid			;
	
	/**
	 * The names sit beside the codes src_corp and src_buid but are set separately. Nothing here
	 * keeps a name in step with its code.
	 */
	private String src_corpname			;
	private String src_buname			;
	
	public String getSrc_corpname() {
		return src_corpname;
	}

	public void setSrc_corpname(String src_corpname) {
		this.src_corpname = src_corpname;
	}

	public String getSrc_buname() {
		return src_buname;
	}

	public void setSrc_buname(String src_buname) {
		this.src_buname = src_buname;
	}

	private String occur_term		;
	private String occur_invno		;
	private String summary			;
	private String summaryname		;// 交易性质,SALE,销售
	/**
	 * This is a primitive double, 0.0 until set. It is only what the setter receives and is not
	 * derived from detail or payment records.
	 */
	private double amount			;
	/**
	 * @return the occur_orderno
	 */
	public String getOccur_orderno() {
		return occur_orderno;
	}
	/**
	 * @param occur_orderno the occur_orderno to set
	 */
	public void setOccur_orderno(String occur_orderno) {
		this.occur_orderno = occur_orderno;
	}
	/**
	 * @return the cid
	 */
	public String getCid() {
		return cid;
	}
	/**
	 * @param cid the cid to set
	 */
	public void setCid(String cid) {
		this.cid = cid;
	}
	/**
	 * @return the occur_date
	 */
	public Date getOccur_date() {
		return occur_date;
	}
	/**
	 * @param occur_date the occur_date to set
	 */
	public void setOccur_date(Date occur_date) {
		this.occur_date = occur_date;
	}
	/**
	 * @return the src_channel
	 */
	public String getSrc_channel() {
		return src_channel;
	}
	/**
	 * @param src_channel the src_channel to set
	 */
	public void setSrc_channel(String src_channel) {
		this.src_channel = src_channel;
	}
	/**
	 * @return the src_corp
	 */
	public String getSrc_corp() {
		return src_corp;
	}
	/**
	 * @param src_corp the src_corp to set
	 */
	public void setSrc_corp(String src_corp) {
		this.src_corp = src_corp;
	}
	/**
	 * @return the src_buid
	 */
	public String getSrc_buid() {
		return src_buid;
	}
	/**
	 * @param src_buid the src_buid to set
	 */
	public void setSrc_buid(String src_buid) {
		this.src_buid = src_buid;
	}
	/**
	 * @return the occur_term
	 */
	public String getOccur_term() {
		return occur_term;
	}
	/**
	 * @param occur_term the occur_term to set
	 */
	public void setOccur_term(String occur_term) {
		this.occur_term = occur_term;
	}
	/**
	 * @return the occur_invno
	 */
	public String getOccur_invno() {
		return occur_invno;
	}
	/**
	 * @param occur_invno the occur_invno to set
	 */
	public void setOccur_invno(String occur_invno) {
		this.occur_invno = occur_invno;
	}
	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}
	/**
	 * @param summary the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}
	/**
	 * @return the summaryname
	 */
	public String getSummaryname() {
		return summaryname;
	}
	/**
	 * @param summaryname the summaryname to set
	 */
	public void setSummaryname(String summaryname) {
		this.summaryname = summaryname;
	}
	/**
	 * @return the amount
	 */
	public double getAmount() {
		return amount;
	}
	/**
	 * @param amount the amount to set
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}
}
