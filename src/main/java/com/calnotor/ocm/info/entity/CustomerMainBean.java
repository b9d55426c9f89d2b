/*
 * Holds one member's base record in table custmember, linking member cid to customer custid with
 * personal, contact, grade, store and creation data. Only some fields have getters and setters,
 * yet AbstractEntityBean.fetchFields lists every instance field, so createQueryFormJson accepts an
 * equality criterion on any of them, with or without an accessor.
 */
package com.calnotor.ocm.info.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 会员基本信息
 */
@Document(collection = "custmember")
public class CustomerMainBean extends AbstractEntityBean {

	private static final long serialVersionUID = 1L;

	private String cid;	// 会员号
	private String custid;	// 客户号
	private String custtype;	// 客户类型
	private String status;
	private String cmname;	// 姓名
	private String cmnickname;	// 昵称
	private String cmmkt;	// 所属门店
	private String cmgrade;	// 会员等级
	private String cmbirthtype;
	private Date cmbirthday;	// 生日
	private String cmlunar;	// 阳历阴历标志
	private String cmlunarchn;
	private String cmsex;	// 性别
	private String cmidtype;	// 证件类型
	private String cmidno;	// 证件号
	private String cmtel;	// 电话
	private String cmmobile1;	// 手机号(不可修改)
	private String cmmobile2;
	private String cmimagepath;
	private String cmfax;
	private String cmemail;
	private String cmqq;
	private String cmmsn;
	private String cmadd1;
	private String cmadd2;
	private String cmadd3;
	private String cmadd4;
	private String cmaddr;	// 地址
	private String cmzip;
	private String cmisowner;
	/**
	 * cmheight, cmweight and complete_rate are doubles that stay 0.0 when add's request omits
	 * them, so 0 cannot be told apart from unset.
	 */
	private double cmheight;
	private double cmweight;
	private double complete_rate;	// 资料完整度
	private String cmoccup;
	private String cmpost;
	private String cmishy;
	private String cmexcpevt;
	private String invitedby;	// 邀请人
	private String cmflag;	// 会员状态
	private String cmflag2;
	private long cmn3;	// 互动次数
	private long cmn4;	// 互动次数
	/**
	 * Stores a hash, so a check must hash the candidate the same way and compare; MD5Utils.MD5
	 * yields 32 lower-case hex digits.
	 */
	private String cmchr50;	// 密码 MD5(cid-密码)
	private String cmpaypwd;	// 支付密码
	private String cmmaintor;
	private String creator;
	/**
	 * creator is text and creator_id is a number; they are set separately, and nothing here keeps
	 * them in step.
	 */
	private long creator_id;
	private Date cmcreatdate;	// 注册时间

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCustid() {
		return custid;
	}

	public void setCustid(String custid) {
		this.custid = custid;
	}

	public String getCusttype() {
		return custtype;
	}

	public void setCusttype(String custtype) {
		this.custtype = custtype;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCmmkt() {
		return cmmkt;
	}

	public void setCmmkt(String cmmkt) {
		this.cmmkt = cmmkt;
	}

	public String getCmgrade() {
		return cmgrade;
	}

	public void setCmgrade(String cmgrade) {
		this.cmgrade = cmgrade;
	}

	public String getCmisowner() {
		return cmisowner;
	}

	public void setCmisowner(String cmisowner) {
		this.cmisowner = cmisowner;
	}

	public String getCmflag2() {
		return cmflag2;
	}

	public void setCmflag2(String cmflag2) {
		this.cmflag2 = cmflag2;
	}

	public String getCmchr50() {
		return cmchr50;
	}

	public void setCmchr50(String cmchr50) {
		this.cmchr50 = cmchr50;
	}

	public String getCmmaintor() {
		return cmmaintor;
	}

	public void setCmmaintor(String cmmaintor) {
		this.cmmaintor = cmmaintor;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public long getCreator_id() {
		return creator_id;
	}

	public void setCreator_id(long creator_id) {
		this.creator_id = creator_id;
	}
}
