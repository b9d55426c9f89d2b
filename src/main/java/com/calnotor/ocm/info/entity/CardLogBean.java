/*
 * Holds one card log entry in table cardlog, as strings plus the date cdldate. The class has
 * setters only, so fastjson can fill it from request JSON, but code cannot read its fields through
 * it. No field carries @Id, so BasicComponentService.add generates no key and answers an empty key
 * object.
 */
package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 卡日志
 */
@Document(collection = "cardlog")
public class CardLogBean extends AbstractEntityBean {

	private static final long serialVersionUID = 1L;

	/**
	 * These names are the column names: createQueryFormJson turns any JSON key equal to one of
	 * them into an equality criterion, so a key spelled any other way is ignored.
	 */
	private String cdlseqno;
	private String cdltype;
	private String cdlchannel;
	private String cdlmkt;
	private String cdlcno;
	private String cdlcmkt;
	private String cdlmcard;
	private String cdlflag;
	private String cdlcid;
	private String cdlcustid;
	private String cdltrans;
	private Date cdldate;
	private String cdloperid;
	private String cdlmemo;

	public void setCdlseqno(String cdlseqno) {
		this.cdlseqno = cdlseqno;
	}

	public void setCdltype(String cdltype) {
		this.cdltype = cdltype;
	}

	public void setCdlchannel(String cdlchannel) {
		this.cdlchannel = cdlchannel;
	}

	public void setCdlmkt(String cdlmkt) {
		this.cdlmkt = cdlmkt;
	}

	public void setCdlcno(String cdlcno) {
		this.cdlcno = cdlcno;
	}

	public void setCdlcmkt(String cdlcmkt) {
		this.cdlcmkt = cdlcmkt;
	}

	public void setCdlmcard(String cdlmcard) {
		this.cdlmcard = cdlmcard;
	}

	public void setCdlflag(String cdlflag) {
		this.cdlflag = cdlflag;
	}

	public void setCdlcid(String cdlcid) {
		this.cdlcid = cdlcid;
	}

	public void setCdlcustid(String cdlcustid) {
		this.cdlcustid = cdlcustid;
	}

	public void setCdltrans(String cdltrans) {
		this.cdltrans = cdltrans;
	}

	public void setCdldate(Date cdldate) {
		this.cdldate = cdldate;
	}

	public void setCdloperid(String cdloperid) {
		this.cdloperid = cdloperid;
	}

	public void setCdlmemo(String cdlmemo) {
		this.cdlmemo = cdlmemo;
	}
}
