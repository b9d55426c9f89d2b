/*
 * Holds one account-type definition from the accnt_type MongoDB collection. This covers its code,
 * parent code and lowest-level flag, status and validity window, and its face value. It also
 * covers the allowed usage ratios and time slot, ordering key and issue limit, plus the flags for
 * points, instalments and overdraft. Every instance field has a plain getter and setter with no
 * checks, so the ranges and code lists in the field notes hold only if whatever writes the data
 * keeps them. No @Field annotation renames anything, so each field name is also its document key,
 * and renaming a field such as execlusive stops it matching stored data.
 */
package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection="accnt_type")
public class AccountTypeBean extends AbstractEntityBean {
	private static final long serialVersionUID = -7048288800954046764L;
	//组号
	private String group_id;

	//帐户类型代码
	private String tid;

	//帐户类型名称
	private String name;

	//帐户上级类型代码
	private String pid;

	//最下类型(1-是,0-不是)
	private String lastflag;

	//返现比例0-100
	private long return_rate;

	//是否允许积分(1-允许,0-不允许)
	private String is_jf;

	//能否分期(1-能,0-不能)
	private String is_fq;

	//状态(1-正常,0-冻结,2-预挂失,9-注销)
	private String status;

	//自定义备注字段
	private String memo;

	//帐户范围(302-所有关联活动用,303-非礼品且不允许负值范围,304-非礼品且允许负值范围,316欠款范围)
	private String media;

	//帐户排他性(1-排他,0-非排他)
	private String execlusive;

	//面值模式（1定额，2不定额）
	private String face_mode;

	//面值
	private double face_val;

	//有效期模式(1-按天,2-按月,3-按年)
	private String validity_mode;

	//有效期开始(yyyymmdd)
	private Date validity_sdate;

	//有效期结束(yyyymmdd)
	private Date validity_edate;

	//有效期限（天）
	private long validity_days;

	//描述
	private String description;

	//是否预设帐户(1-是,0-不是)
	private String predefined;

	//帐户默认使用时段(0-1440)开始
	private long tcrd;

	//帐户默认使用时段(0-1440)结束
	private long tmdd;

	//允许最大使用比例(0-10000)
	private String ccrb;

	//允许最小使用比例(0-10000)
	private String cmdb;

	//符合类型中排序号，决定使用优先级vd。如果要保证次序代码位数需要相同
		private String seqno;

	//提供机构
	private String mkt;

	//提供渠道
	private String channel;

	//结算方式（1按天结算,2按发生笔数,3实时积分）
	private String billflag;

	//创建日期
	private Date cdate;

	//最后修改日期
	private Date mdate;

	//适用客户类别
	private String custtype;

	//单笔发行额度
	private double maxje;

	//等级顺序
	private long levelseq;

	//入账模式（1定额，2不定额，3自定义）
	private String batch_type;

	//排除的代码列表
	private String prexincludecode;

	//排除的代码列表名称
	private String prexincludename;

	//结算代码
	private String paycode;

	//适用范围(卡:全部卡使用;水果卡:水果卡)
	private String usescope;

	//允许透支(1-是,0-不是)
	private String canbenegative;

	//失效方式(1-按年,2-按月,3-按日)
	private String expire_mode;

	//会员类型
	private String usertype;

	//预设积分有效天数
	private long return_day;

	//查询特权符号，即需查询权限字样
	private String prsymbol;

	//门槛金额
	private double je;
	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * By the field notes, pid names a parent type code; nothing here checks that the parent exists
	 * or that pid differs from tid.
	 */
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getLastflag() {
		return lastflag;
	}

	public void setLastflag(String lastflag) {
		this.lastflag = lastflag;
	}

	public long getReturn_rate() {
		return return_rate;
	}

	/**
	 * Stores any long; the 0-100 bound in the field note is not enforced, so 150 or -5 would be
	 * kept as given.
	 */
	public void setReturn_rate(long return_rate) {
		this.return_rate = return_rate;
	}

	public String getIs_jf() {
		return is_jf;
	}

	public void setIs_jf(String is_jf) {
		this.is_jf = is_jf;
	}

	public String getIs_fq() {
		return is_fq;
	}

	public void setIs_fq(String is_fq) {
		this.is_fq = is_fq;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getExeclusive() {
		return execlusive;
	}

	public void setExeclusive(String execlusive) {
		this.execlusive = execlusive;
	}

	public String getFace_mode() {
		return face_mode;
	}

	public void setFace_mode(String face_mode) {
		this.face_mode = face_mode;
	}

	public double getFace_val() {
		return face_val;
	}

	public void setFace_val(double face_val) {
		this.face_val = face_val;
	}

	public String getValidity_mode() {
		return validity_mode;
	}

	public void setValidity_mode(String validity_mode) {
		this.validity_mode = validity_mode;
	}

	public Date getValidity_sdate() {
		return validity_sdate;
	}

	/**
	 * Keeps the caller's Date object itself, not a copy, so changing that Date later also changes
	 * this bean; the same holds for validity_edate, cdate and mdate.
	 */
	public void setValidity_sdate(Date validity_sdate) {
		this.validity_sdate = validity_sdate;
	}

	public Date getValidity_edate() {
		return validity_edate;
	}

	public void setValidity_edate(Date validity_edate) {
		this.validity_edate = validity_edate;
	}

	public long getValidity_days() {
		return validity_days;
	}

	/**
	 * Stored as a long count of days with no bound check; zero or negative values are kept.
	 */
	public void setValidity_days(long validity_days) {
		this.validity_days = validity_days;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPredefined() {
		return predefined;
	}

	public void setPredefined(String predefined) {
		this.predefined = predefined;
	}

	public long getTcrd() {
		return tcrd;
	}

	/**
	 * tcrd and tmdd are longs whose 0-1440 bounds are only documented; neither setter rejects
	 * values outside them.
	 */
	public void setTcrd(long tcrd) {
		this.tcrd = tcrd;
	}

	public long getTmdd() {
		return tmdd;
	}

	public void setTmdd(long tmdd) {
		this.tmdd = tmdd;
	}

	public String getCcrb() {
		return ccrb;
	}

	/**
	 * ccrb and cmdb are Strings although the notes give numeric bounds of 0-10000, so their
	 * setters neither parse nor range-check, and any reader must convert them itself.
	 */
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
	 * seqno is a String, so if it is ordered as text, "9" sorts after "10"; writing equal-width
	 * codes such as "09" and "10" keeps text order and numeric order the same.
	 */
	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getMkt() {
		return mkt;
	}

	public void setMkt(String mkt) {
		this.mkt = mkt;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getBillflag() {
		return billflag;
	}

	public void setBillflag(String billflag) {
		this.billflag = billflag;
	}

	public Date getCdate() {
		return cdate;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public Date getMdate() {
		return mdate;
	}

	public void setMdate(Date mdate) {
		this.mdate = mdate;
	}

	public String getCusttype() {
		return custtype;
	}

	public void setCusttype(String custtype) {
		this.custtype = custtype;
	}

	/**
	 * The single-issue limit as a double; no method here compares an amount against it.
	 */
	public double getMaxje() {
		return maxje;
	}

	public void setMaxje(double maxje) {
		this.maxje = maxje;
	}

	public long getLevelseq() {
		return levelseq;
	}

	public void setLevelseq(long levelseq) {
		this.levelseq = levelseq;
	}

	public String getBatch_type() {
		return batch_type;
	}

	public void setBatch_type(String batch_type) {
		this.batch_type = batch_type;
	}

	/**
	 * The whole exclusion list sits in one String; this class does not split it or keep it in step
	 * with prexincludename.
	 */
	public String getPrexincludecode() {
		return prexincludecode;
	}

	public void setPrexincludecode(String prexincludecode) {
		this.prexincludecode = prexincludecode;
	}

	public String getPrexincludename() {
		return prexincludename;
	}

	public void setPrexincludename(String prexincludename) {
		this.prexincludename = prexincludename;
	}

	public String getPaycode() {
		return paycode;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public String getUsescope() {
		return usescope;
	}

	public void setUsescope(String usescope) {
		this.usescope = usescope;
	}

	public String getCanbenegative() {
		return canbenegative;
	}

	/**
	 * Any String is accepted, not just the "1" and "0" codes the note lists; the same is true of
	 * the other flag setters such as is_jf, is_fq and predefined.
	 */
	public void setCanbenegative(String canbenegative) {
		this.canbenegative = canbenegative;
	}

	public String getExpire_mode() {
		return expire_mode;
	}

	public void setExpire_mode(String expire_mode) {
		this.expire_mode = expire_mode;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public long getReturn_day() {
		return return_day;
	}

	public void setReturn_day(long return_day) {
		this.return_day = return_day;
	}

	public String getPrsymbol() {
		return prsymbol;
	}

	public void setPrsymbol(String prsymbol) {
		this.prsymbol = prsymbol;
	}

	/**
	 * The threshold amount as a double; nothing here compares it with maxje or any other amount.
	 */
	public double getJe() {
		return je;
	}

	public void setJe(double je) {
		this.je = je;
	}
	
}
