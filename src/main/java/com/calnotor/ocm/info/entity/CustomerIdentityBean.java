/*
 * Holds one identity document of member cid in table custidentity. Only cid and nsta have
 * accessors; tcrd here is a Date, unlike the long of the same name in AddressBean, which counts
 * seconds.
 */
package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 会员身份识别信息: idtype 证件类型, idcode 证件号, nsta 2021 有效
 */
@Document(collection = "custidentity")
public class CustomerIdentityBean extends AbstractEntityBean {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String idtype;
	private String idcode;
	private String banktrack;	// 银行卡磁道
	private int nsta;
	private Date tcrd;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getNsta() {
		return nsta;
	}

	public void setNsta(int nsta) {
		this.nsta = nsta;
	}
}
