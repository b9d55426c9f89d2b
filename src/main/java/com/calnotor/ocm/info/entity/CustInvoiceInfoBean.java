/*
 * Maps one member's invoicing details to the MongoDB "custinvoiceinfo" collection as plain fields
 * with accessors. The @NotNull marks on member ID, type, title, company and default flag take
 * effect only when Bean Validation is run on the object; the setters themselves accept null.
 */
package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import javax.validation.constraints.NotNull;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 开票信息
 */
@Document(collection = "custinvoiceinfo")
public class CustInvoiceInfoBean extends AbstractEntityBean {

	/**
	 * Used only by Java serialization; changing it stops instances written with the old value from
	 * being read back.
	 */
	private static final long serialVersionUID = 2651424790795630354L;
	/* 会员ID*/
	@NotNull
	private String cid;
	/* 开票信息编号(0 为新记录) */
	private long inv_no;
	/* 开票类型 */
	@NotNull
	private String inv_type;
	/* 开票抬头 */
	@NotNull
	private String inv_title;
	/* 企业名称 */
	@NotNull
	private String inv_company;
	/* 是否默认 */
	@NotNull
	private String isdefault;
	/* 注册地址 */
	private String cnote;
	/* 开户行账号 */
	private String nsno;
	/* 注册电话 */
	private String nsta;
	/* 经营范围 */
	private String clng;
	/* 经营地址 */
	private String ntzn;
	
	/* 创建时间 */
	private long tcrd;
	/* 最后更新时间 */
	private long tmdd;
	/* 创建人 */
	private String ccrb;
	/* 最后修改人 */
	private String cmdb;
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	
	public String getInv_type() {
		return inv_type;
	}
	public void setInv_type(String inv_type) {
		this.inv_type = inv_type;
	}
	
	public String getInv_title() {
		return inv_title;
	}
	public void setInv_title(String inv_title) {
		this.inv_title = inv_title;
	}
	
	public String getInv_company() {
		return inv_company;
	}
	public void setInv_company(String inv_company) {
		this.inv_company = inv_company;
	}
	
	public String getIsdefault() {
		return isdefault;
	}
	/**
	 * Kept as a String rather than a boolean, so any text passes here; only its presence is
	 * constrained.
	 */
	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}
	
	public String getCnote() {
		return cnote;
	}
	public void setCnote(String cnote) {
		this.cnote = cnote;
	}
	
	public String getNsno() {
		return nsno;
	}
	public void setNsno(String nsno) {
		this.nsno = nsno;
	}
	
	public String getNsta() {
		return nsta;
	}
	public void setNsta(String nsta) {
		this.nsta = nsta;
	}
	
	public String getClng() {
		return clng;
	}
	public void setClng(String clng) {
		this.clng = clng;
	}
	
	public String getNtzn() {
		return ntzn;
	}
	public void setNtzn(String ntzn) {
		this.ntzn = ntzn;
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
	
	/**
	 * Kept as a raw long rather than a Date, so the unit is whatever callers store, and it reads 0
	 * until set.
	 */
	public long getTcrd() {
		return tcrd;
	}
	public void setTcrd(long tcrd) {
		this.tcrd = tcrd;
	}
	
	public long getTmdd() {
		return tmdd;
	}
	public void setTmdd(long tmdd) {
		this.tmdd = tmdd;
	}
	/**
	 * A fresh instance reads 0 here, which the field's note treats as a new record.
	 */
	public long getInv_no() {
		return inv_no;
	}
	public void setInv_no(long inv_no) {
		this.inv_no = inv_no;
	}

}
