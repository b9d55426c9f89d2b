/*
 * Represents one account log entry that Spring Data MongoDB saves to and reads from the accnt_log
 * collection. It extends AbstractEntityBean and adds only log fields. Each field has a getter and
 * setter that copy the value straight in or out, with no checks, defaults or conversion. Callers
 * fill the object through the setters before saving it, and Spring Data fills the same fields when
 * it maps a stored document back, so the field list is the document layout.
 */
package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "accnt_log")
public class AccountLogBean extends AbstractEntityBean{
	
	/**
	 * Java serialization compares this number when reading an instance back; a mismatch makes the
	 * read fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 7681808222393325811L;
    /**
     * Primitive long and double fields like this one cannot be null. When never set, or when the
     * key is absent from a stored document, they read back as 0, which looks the same as a stored
     * 0.
     */
    private long log_seq;
    private String group_id;
    private String type_id;
    private long batch_id;
    private String cid;
    private String media;
    private String summary;
	private String accnt_no;
    /**
     * Amounts are plain doubles and this class applies no rounding or scale, so the saved value is
     * exactly the double the caller passed; a negative value is accepted as is.
     */
    private double face_value;
    private double amount;
    private double balance;
  	private Date eff_date;
  	private Date exp_date;
  	private String expire_mode;
    private String user_id;
    private Date occur_date;
    private String status;
    private String get_evt_scd;
    private String get_evt_id;
    private String get_rule_id;
    private String evt_scd;
    private String evt_id;
    private String use_scope;
    private long trans_id;
	private String src_channel;
    private String src_corp;
    private String src_buid;
    private String occur_channel;
    private String occur_corp;
    private String occur_buid;
    private String occur_term;
    private long occur_invno;
    private String occur_orderno;
    private long occur_consseq;
    private String occur_workno;
    private String occur_op ;
    private Date issue_date;
    /**
     * delay_days and validity_days are boxed Long, unlike the other numbers, so they hold null
     * when unset or missing from the document, which keeps "no value" apart from 0.
     */
    private Long delay_days;
    private String validity_mode;
    private Long validity_days;
    private Date logdate ;
    private String src_type;
    private String meno;
    private String dealtype;
    private String transtype;
    private String occur_salebill;
	private double freezeamt;
	private String occur_billid;
	private String occur_billsta;
	private String occur_billstaname;
	private String occur_sourceorderno;
	private String gain_time_type;
	/**
	 * Held as a long rather than a boolean, so it accepts any number and defaults to 0; the class
	 * gives no meaning to particular values.
	 */
	private long isrollback;
	private String src_accntno;
	private String occur_cid;
	/**
	 * act_balance, tot_balance and balance are separate fields. No method here derives one from
	 * another, so each must be set on its own and they can disagree.
	 */
	private double act_balance;

	private double tot_balance;
	public double getAct_balance() {
		return act_balance;
	}

	public void setAct_balance(double act_balance) {
		this.act_balance = act_balance;
	}

	public double getTot_balance() {
		return tot_balance;
	}

	public void setTot_balance(double tot_balance) {
		this.tot_balance = tot_balance;
	}

	public long getLog_seq() {
		return log_seq;
	}

	public void setLog_seq(long log_seq) {
		this.log_seq = log_seq;
	}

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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public double getFace_value() {
		return face_value;
	}

	public void setFace_value(double face_value) {
		this.face_value = face_value;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	/**
	 * Date getters return the stored object itself, not a copy, so changing the returned Date
	 * changes this entry and what is later saved. The Date setters likewise keep the caller's
	 * object.
	 */
	public Date getOccur_date() {
		return occur_date;
	}

	public void setOccur_date(Date occur_date) {
		this.occur_date = occur_date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEvt_id() {
		return evt_id;
	}

	public void setEvt_id(String evt_id) {
		this.evt_id = evt_id;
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

	public String getAccnt_no() {
		return accnt_no;
	}

	public void setAccnt_no(String accnt_no) {
		this.accnt_no = accnt_no;
	}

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

	public String getEvt_scd() {
		return evt_scd;
	}

	public void setEvt_scd(String evt_scd) {
		this.evt_scd = evt_scd;
	}

	public String getUse_scope() {
		return use_scope;
	}

	public void setUse_scope(String use_scope) {
		this.use_scope = use_scope;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getGet_evt_scd() {
		return get_evt_scd;
	}

	public void setGet_evt_scd(String get_evt_scd) {
		this.get_evt_scd = get_evt_scd;
	}

	public String getGet_evt_id() {
		return get_evt_id;
	}

	public void setGet_evt_id(String get_evt_id) {
		this.get_evt_id = get_evt_id;
	}

	public String getGet_rule_id() {
		return get_rule_id;
	}

	public void setGet_rule_id(String get_rule_id) {
		this.get_rule_id = get_rule_id;
	}

	public Date getIssue_date() {
		return issue_date;
	}

	public void setIssue_date(Date issue_date) {
		this.issue_date = issue_date;
	}

	/**
	 * Returns null when delay_days was never set; assigning the result to a primitive long then
	 * throws NullPointerException during unboxing.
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
	 * Like the other Date fields, logdate is saved as a BSON date holding UTC milliseconds, so it
	 * comes back as the same instant; any time-zone handling is left to callers.
	 */
	public Date getLogdate() {
		return logdate;
	}

	public void setLogdate(Date logdate) {
		this.logdate = logdate;
	}

	public String getOccur_channel() {
		return occur_channel;
	}

	public void setOccur_channel(String occur_channel) {
		this.occur_channel = occur_channel;
	}

	public String getOccur_corp() {
		return occur_corp;
	}

	public void setOccur_corp(String occur_corp) {
		this.occur_corp = occur_corp;
	}

	public String getOccur_buid() {
		return occur_buid;
	}

	public void setOccur_buid(String occur_buid) {
		this.occur_buid = occur_buid;
	}

	public String getOccur_term() {
		return occur_term;
	}

	public void setOccur_term(String occur_term) {
		this.occur_term = occur_term;
	}

	/**
	 * occur_invno and occur_consseq are primitive longs, so an entry without them reports 0, while
	 * occur_orderno beside them is a String and reports null.
	 */
	public long getOccur_invno() {
		return occur_invno;
	}

	public void setOccur_invno(long occur_invno) {
		this.occur_invno = occur_invno;
	}

	public String getOccur_orderno() {
		return occur_orderno;
	}

	public void setOccur_orderno(String occur_orderno) {
		this.occur_orderno = occur_orderno;
	}

	public long getOccur_consseq() {
		return occur_consseq;
	}

	public void setOccur_consseq(long occur_consseq) {
		this.occur_consseq = occur_consseq;
	}

	public String getOccur_workno() {
		return occur_workno;
	}

	public void setOccur_workno(String occur_workno) {
		this.occur_workno = occur_workno;
	}

	public String getOccur_op() {
		return occur_op;
	}

	public void setOccur_op(String occur_op) {
		this.occur_op = occur_op;
	}

	public String getSrc_type() {
		return src_type;
	}

	public void setSrc_type(String src_type) {
		this.src_type = src_type;
	}

	public String getMeno() {
		return meno;
	}

	public void setMeno(String meno) {
		this.meno = meno;
	}

	public String getDealtype() {
		return dealtype;
	}

	public void setDealtype(String dealtype) {
		this.dealtype = dealtype;
	}

	public String getTranstype() {
		return transtype;
	}

	public void setTranstype(String transtype) {
		this.transtype = transtype;
	}

	public String getOccur_salebill() {
		return occur_salebill;
	}

	public void setOccur_salebill(String occur_salebill) {
		this.occur_salebill = occur_salebill;
	}

	public String getOccur_billid() {
		return occur_billid;
	}

	public void setOccur_billid(String occur_billid) {
		this.occur_billid = occur_billid;
	}

	public String getOccur_billsta() {
		return occur_billsta;
	}

	public void setOccur_billsta(String occur_billsta) {
		this.occur_billsta = occur_billsta;
	}

	public String getOccur_billstaname() {
		return occur_billstaname;
	}

	public void setOccur_billstaname(String occur_billstaname) {
		this.occur_billstaname = occur_billstaname;
	}

	public String getOccur_sourceorderno() {
		return occur_sourceorderno;
	}

	public void setOccur_sourceorderno(String occur_sourceorderno) {
		this.occur_sourceorderno = occur_sourceorderno;
	}

	public String getGain_time_type() {
		return gain_time_type;
	}

	public void setGain_time_type(String gain_time_type) {
		this.gain_time_type = gain_time_type;
	}

	public double getFreezeamt() {
		return freezeamt;
	}

	public void setFreezeamt(double freezeamt) {
		this.freezeamt = freezeamt;
	}

	public long getIsrollback() {
		return isrollback;
	}

	public void setIsrollback(long isrollback) {
		this.isrollback = isrollback;
	}

	public String getSrc_accntno() {
		return src_accntno;
	}

	/**
	 * Stores the value as given, null or empty included. Nothing ties it to accnt_no, so the two
	 * may hold the same account.
	 */
	public void setSrc_accntno(String src_accntno) {
		this.src_accntno = src_accntno;
	}

	public String getOccur_cid() {
		return occur_cid;
	}

	public void setOccur_cid(String occur_cid) {
		this.occur_cid = occur_cid;
	}

}
