/*
 * Holds one delivered row in "accnt_sendstatus_log", written by the queue component's move step
 * with the queued row's identifying fields plus senddate; it has no memo field.
 */
package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "accnt_sendstatus_log")
public class AccntSendStatusLogBean  extends AbstractEntityBean {
	private static final long serialVersionUID = 1L;
	private long log_seq;
	private long ent_id;
	private String src_channel_id;
	private String src_accnt_no;
	private String src_order_no;
	private String src_type_id;
	private Date logdate;
	/**
	 * Set to the current time when the queued row is moved, while logdate keeps the queued row's
	 * own date.
	 */
	private Date senddate;

	@Override
	public long getEnt_id() {
		return ent_id;
	}
	/**
	 * Boxed Long unboxed into a primitive, so a null argument throws NullPointerException, as in
	 * setLog_seq.
	 */
	public void setEnt_id(Long ent_id) {
		this.ent_id = ent_id;
	}
	public String getSrc_channel_id() {
		return src_channel_id;
	}
	public void setSrc_channel_id(String src_channel_id) {
		this.src_channel_id = src_channel_id;
	}
	public String getSrc_accnt_no() {
		return src_accnt_no;
	}
	public void setSrc_accnt_no(String src_accnt_no) {
		this.src_accnt_no = src_accnt_no;
	}
	public String getSrc_order_no() {
		return src_order_no;
	}
	public void setSrc_order_no(String src_order_no) {
		this.src_order_no = src_order_no;
	}
	public String getSrc_type_id() {
		return src_type_id;
	}
	public void setSrc_type_id(String src_type_id) {
		this.src_type_id = src_type_id;
	}
	/**
	 * Receives the queued row's java.sql.Date unchanged, so at runtime the value may be of that
	 * subclass.
	 */
	public Date getLogdate() {
		return logdate;
	}
	public void setLogdate(Date logdate) {
		this.logdate = logdate;
	}
	public long getLog_seq() {
		return log_seq;
	}
	public void setLog_seq(Long log_seq) {
		this.log_seq = log_seq;
	}
	public Date getSenddate() {
		return senddate;
	}
	public void setSenddate(Date senddate) {
		this.senddate = senddate;
	}
	
	
}
