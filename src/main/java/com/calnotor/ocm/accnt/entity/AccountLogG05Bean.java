/*
 * Same fields and accessors as AccountLogG04Bean, but mapped to the accnt_log_g05 collection, so
 * each document read from it becomes one account-change log record with its amount, balance
 * afterwards, operator, time and source references. Only getters exist for most fields, which
 * leaves the Spring Data mapper to set them straight from the stored document. Only src_corpname
 * and src_buidname have setters, so they are the two values callers may fill or overwrite after a
 * read.
 */
package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection="accnt_log_g05")
public class AccountLogG05Bean extends AbstractEntityBean {

	private static final long serialVersionUID = 2583176009155406534L;
	
    //账务日志流水
    private double log_seq;

    /**
     * A double, as are batch_id, trans_id and the occur_orderno and occur_transseq numbers, so
     * integer values stay exact only up to 2^53.
     */
    public double getLog_seq() {
		return log_seq;
	}

    //企业ID
    private long ent_id;

    @Override
    public long getEnt_id() {
		return ent_id;
	}

    //分组ID
    private String group_id;

    public String getGroup_id() {
		return group_id;
	}

    //分组名称
    private String group_name;

    public String getGroup_name() {
		return group_name;
	}

    //账户
    private String type_id;

    public String getType_id() {
		return type_id;
	}

    //账户名称
    private String type_name;

    public String getType_name() {
		return type_name;
	}

    //入账批次号
    private double batch_id;

    public double getBatch_id() {
		return batch_id;
	}

    //客户ID
    private String cid;

    public String getCid() {
		return cid;
	}

    //渠道
    private String media;

    public String getMedia() {
		return media;
	}

    //账变类型
    private String summary;

    public String getSummary() {
		return summary;
	}

    //账变类型
    private String summaryname;

    public String getSummaryname() {
		return summaryname;
	}

    //账变面值
    private double face_value;

    public double getFace_value() {
		return face_value;
	}

    //账变数额
    private double amount;

    public double getAmount() {
		return amount;
	}

    //账变后余额
    private double balance;

    /**
     * The value as stored; it is not recalculated from amount.
     */
    public double getBalance() {
		return balance;
	}

    //操作人
    private String user_id;

    public String getUser_id() {
		return user_id;
	}

    //日志日期时间
    private Date occur_date;

    public Date getOccur_date() {
		return occur_date;
	}

    //状态
    private String status;

    public String getStatus() {
		return status;
	}

    //交易号
    private double trans_id;

    public double getTrans_id() {
		return trans_id;
	}

    //来源渠道
    private String src_channel;

    public String getSrc_channel() {
		return src_channel;
	}

    //来源法人
    private String src_corp;

    public String getSrc_corp() {
		return src_corp;
	}


	private String src_corpname;

	public String getSrc_corpname() {
		return src_corpname;
	}
	/**
	 * Accepts any String, null included; no check against src_corp is made.
	 */
	public void setSrc_corpname(String src_corpname) {
		this.src_corpname = src_corpname;
	}


    //来源机构
    private String src_buid;

    public String getSrc_buid() {
		return src_buid;
	}


	private String src_buidname;

	public String getSrc_buidname() {
		return src_buidname;
	}
	/**
	 * Same as setSrc_corpname: any String, null included, is stored as is, unrelated to src_buid
	 * here.
	 */
	public void setSrc_buidname(String src_buidname) {
		this.src_buidname = src_buidname;
	}


    //日志工作日
    private String occur_term;

    public String getOccur_term() {
		return occur_term;
	}

    //发票号或小票号
    private String occur_invno;

    public String getOccur_invno() {
		return occur_invno;
	}

    //单据号
    private double occur_orderno;

    public double getOccur_orderno() {
		return occur_orderno;
	}

    //交易流水
    private double occur_transseq;

    public double getOccur_transseq() {
		return occur_transseq;
	}

    //日志工作流水
    private String occur_workno;

    public String getOccur_workno() {
		return occur_workno;
	}

    //备注
    private String memo;

    public String getMemo() {
		return memo;
	}
}
