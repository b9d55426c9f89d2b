/*
 * Plain data holder mapped to the "accnt_batch" collection, with a getter and a setter per field
 * and no other logic; amounts are doubles, dates are java.util.Date, and some counters are boxed
 * Longs that may be null.
 */
package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "accnt_batch")
public class AccountBatchBean extends AbstractEntityBean{
	/**
	 * Used only by Java serialization; if this value changes, data written with the old value no
	 * longer deserializes.
	 */
	private static final long serialVersionUID = -1800333230196211846L;
	private String group_id;
	private String type_id;
	/**
	 * Primitive long, so an unset batch id reads as 0 rather than null; trans_id below behaves the
	 * same.
	 */
	private long batch_id;
	private String cid;
	private String media;
	private String accnt_no;
	/**
	 * Binary doubles: 0.1 plus 0.2 gives 0.30000000000000004, so sums of these amounts may need
	 * rounding before comparison; balance, freezeamt and cash_cost work the same way.
	 */
	private double face_value;
	private double balance;
	private double freezeamt;
	/**
	 * Getters return the stored Date object itself, so calling setTime on it changes this bean;
	 * the same holds for every Date field here.
	 */
	private Date eff_date;
	private Date exp_date;
	private String expire_mode;
	private String status;
	private String getevtscd;
	private String getevtid;
	private String getruleid;
	private String evt_scd;
	private String evt_id;
	private String use_scope;
	private long trans_id;
	private String src_channel;
	private String src_corp;
	private String src_buid;
	private String src_op;
	private String src_orderno;
	private String src_workno;
	private Date issue_date;
	/**
	 * Boxed Long, unlike the primitive ids above, so absence is kept as null; validity_days, tcrd
	 * and tmdd are boxed as well.
	 */
	private Long delay_days;
	private String validity_mode;
	private Long validity_days;
	private Date occur_date;
	private Long tcrd;
	private Long tmdd;
	private String ccrb;
	private String cmdb;
	private double cash_cost;
	private String last_orderno;
	private Date last_date;

	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public long getBatch_id() {
		return batch_id;
	}
	public void setBatch_id(long batch_id) {
		this.batch_id = batch_id;
	}
	public double getFreezeamt() {
		return freezeamt;
	}
	public void setFreezeamt(double freezeamt) {
		this.freezeamt = freezeamt;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getMedia() {
		return media;
	}
	public void setMedia(String media) {
		this.media = media;
	}
	public String getAccnt_no() {
		return accnt_no;
	}
	public void setAccnt_no(String accnt_no) {
		this.accnt_no = accnt_no;
	}
	public double getFace_value() {
		return face_value;
	}
	public void setFace_value(double face_value) {
		this.face_value = face_value;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	/**
	 * Returns the stored reference; a caller that keeps it and later mutates it changes this
	 * batch's eff_date.
	 */
	public Date getEff_date() {
		return eff_date;
	}
	public void setEff_date(Date eff_date) {
		this.eff_date = eff_date;
	}
	public Date getExp_date() {
		return exp_date;
	}
	public void setExp_date(Date exp_date) {
		this.exp_date = exp_date;
	}
	public String getExpire_mode() {
		return expire_mode;
	}
	public void setExpire_mode(String expire_mode) {
		this.expire_mode = expire_mode;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUse_scope() {
		return use_scope;
	}
	public void setUse_scope(String use_scope) {
		this.use_scope = use_scope;
	}
	public long getTrans_id() {
		return trans_id;
	}
	public void setTrans_id(long trans_id) {
		this.trans_id = trans_id;
	}
	public String getSrc_channel() {
		return src_channel;
	}
	public void setSrc_channel(String src_channel) {
		this.src_channel = src_channel;
	}
	public String getSrc_corp() {
		return src_corp;
	}
	public void setSrc_corp(String src_corp) {
		this.src_corp = src_corp;
	}
	public String getSrc_buid() {
		return src_buid;
	}
	public void setSrc_buid(String src_buid) {
		this.src_buid = src_buid;
	}
	public String getEvt_id() {
		return evt_id;
	}
	public void setEvt_id(String evt_id) {
		this.evt_id = evt_id;
	}
	public String getEvt_scd() {
		return evt_scd;
	}
	public void setEvt_scd(String evt_scd) {
		this.evt_scd = evt_scd;
	}
	public String getSrc_op() {
		return src_op;
	}
	public void setSrc_op(String src_op) {
		this.src_op = src_op;
	}
	/**
	 * The field name starts with "get", so its getter becomes getGetevtscd; getevtid and getruleid
	 * follow the same pattern.
	 */
	public String getGetevtscd() {
		return getevtscd;
	}
	public void setGetevtscd(String getevtscd) {
		this.getevtscd = getevtscd;
	}
	public String getGetevtid() {
		return getevtid;
	}
	public void setGetevtid(String getevtid) {
		this.getevtid = getevtid;
	}
	public String getGetruleid() {
		return getruleid;
	}
	public void setGetruleid(String getruleid) {
		this.getruleid = getruleid;
	}
	public String getSrc_orderno() {
		return src_orderno;
	}
	public void setSrc_orderno(String src_orderno) {
		this.src_orderno = src_orderno;
	}
	public String getSrc_workno() {
		return src_workno;
	}
	public void setSrc_workno(String src_workno) {
		this.src_workno = src_workno;
	}
	public Date getIssue_date() {
		return issue_date;
	}
	public void setIssue_date(Date issue_date) {
		this.issue_date = issue_date;
	}
	/**
	 * May return null when unset; unboxing the result into a long then throws
	 * NullPointerException.
	 */
	public Long getDelay_days() {
		return delay_days;
	}
	public void setDelay_days(Long delay_days) {
		this.delay_days = delay_days;
	}
	public String getValidity_mode() {
		return validity_mode;
	}
	public void setValidity_mode(String validity_mode) {
		this.validity_mode = validity_mode;
	}
	public Long getValidity_days() {
		return validity_days;
	}
	public void setValidity_days(Long validity_days) {
		this.validity_days = validity_days;
	}
	/**
	 * Returns a possibly null Long, like the other boxed fields.
	 */
	public Long getTcrd() {
		return tcrd;
	}
	public void setTcrd(Long tcrd) {
		this.tcrd = tcrd;
	}
	public Long getTmdd() {
		return tmdd;
	}
	public void setTmdd(Long tmdd) {
		this.tmdd = tmdd;
	}
	public String getCcrb() {
		return ccrb;
	}
	public void setCcrb(String ccrb) {
		this.ccrb = ccrb;
	}
	public String getCmdb() {
		return cmdb;
	}
	public void setCmdb(String cmdb) {
		this.cmdb = cmdb;
	}
	public Date getOccur_date() {
		return occur_date;
	}
	public void setOccur_date(Date occur_date) {
		this.occur_date = occur_date;
	}
	/**
	 * A double, so the rounding note on face_value applies here too.
	 */
	public double getCash_cost() {
		return cash_cost;
	}
	public void setCash_cost(double cash_cost) {
		this.cash_cost = cash_cost;
	}
	public String getLast_orderno() {
		return last_orderno;
	}
	public void setLast_orderno(String last_orderno) {
		this.last_orderno = last_orderno;
	}
	/**
	 * Returns the stored Date reference, not a copy.
	 */
	public Date getLast_date() {
		return last_date;
	}
	public void setLast_date(Date last_date) {
		this.last_date = last_date;
	}
}
