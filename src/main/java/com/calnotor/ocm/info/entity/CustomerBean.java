/*
 * Holds one customer in table customer. No field is marked @Id, so add generates no custid and
 * takes it from the request as given. Only ctype can be read back through the class; every other
 * field has a setter alone.
 */
package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 客户
 */
@Document(collection = "customer")
public class CustomerBean extends AbstractEntityBean {

	private static final long serialVersionUID = 1L;

	private String custid;
	private String ctype;	// 客户类型
	private String status;
	private String cvipno;
	private String cmaintor;
	/**
	 * cmaintdate, ccreatdate and cdate1 are Dates, which fastjson parses from the request JSON
	 * when the bean is built.
	 */
	private Date cmaintdate;
	private String ccreator;
	private Date ccreatdate;
	private Date cdate1;

	public void setCustid(String custid) {
		this.custid = custid;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCvipno(String cvipno) {
		this.cvipno = cvipno;
	}

	public void setCmaintor(String cmaintor) {
		this.cmaintor = cmaintor;
	}

	public void setCmaintdate(Date cmaintdate) {
		this.cmaintdate = cmaintdate;
	}

	public void setCcreator(String ccreator) {
		this.ccreator = ccreator;
	}

	public void setCcreatdate(Date ccreatdate) {
		this.ccreatdate = ccreatdate;
	}

	public void setCdate1(Date cdate1) {
		this.cdate1 = cdate1;
	}
}
