/*
 * Maps an account log record onto the accnt_log_g01 MongoDB collection through Spring Data. Fields
 * are filled when Spring Data maps a stored document, which it does by writing fields directly.
 * Outside code can only read them through the getters, apart from the two name fields that also
 * have setters. log_seq, batch_id, trans_id, occur_orderno and occur_transseq are kept as double,
 * and occur_invno as String, unlike the long fields of AccountLogBean.
 */
package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "accnt_log_g01")
public class AccountLogG01Bean extends AbstractEntityBean{
    /**
     * Shares its value with the G02 and G03 beans. Java serialization checks it together with the
     * class name, so the match does not make the classes interchangeable.
     */
    private static final long serialVersionUID = 2583176009155406534L;
    /**
     * 主键流水号
     */
    private double log_seq ;

    private long ent_id ;
    /**
     * 会员编号
     */
    private String group_id ;
    /**
     * 会员编号名字
     */
    private String group_name ;
    /**
     * 类型编号
     */
    private String type_id ;
    /**
     * 类型编号名字
     */
    private String type_name ;
    /**
     * 批次号
     */
    private double batch_id ;
    /**
     * 客户标识
     */
    private String cid ;
    /**
     * 账户介质
     */
    private String media ;
    /**
     * 积分摘要
     */
    private String summary ;
    /**
     * 积分摘要名字
     */
    private String summaryname ;
    /**
     * 账户面值
     */
    private double face_value ;
    /**
     * 发生数额
     */
    private double amount ;
    /**
     * 剩余数额
     */
    private double balance ;
    /**
     * 前台操作号
     */
    private String user_id ;
    /**
     * 发生时间
     */
    private Date occur_date ;
    /**
     * 状态代码
     */
    private String status ;
    /**
     * 交易流水号
     */
    private double trans_id ;
    /**
     * 渠道编号
     */
    private String src_channel ;
    /**
     * 公司编号
     */
    private String src_corp ;
    /**
     * 商场编号
     */
    private String src_buid ;
    /**
     * 公司名字
     */
    private String src_corpname ;
    /**
     * 商场编号名字
     */
    private String src_buidname ;

    /**
     * src_corpname and src_buidname are the only fields with setters, so callers can fill in these
     * names after loading; every other field keeps the value read from the document.
     */
    public String getSrc_corpname() {
        return src_corpname;
    }

    public void setSrc_corpname(String src_corpname) {
        this.src_corpname = src_corpname;
    }

    public String getSrc_buidname() {
        return src_buidname;
    }

    public void setSrc_buidname(String src_buidname) {
        this.src_buidname = src_buidname;
    }

    /**
     * POS号
     */
    private String occur_term ;
    /**
     * 小票号
     */
    private String occur_invno ;
    /**
     * 订单号
     */
    private double occur_orderno ;
    /**
     * 当日流水
     */
    private double occur_transseq ;
    /**
     * 操作员
     */
    private String occur_workno ;
    /**
     * 备注信息
     */
    private String memo ;

    /**
     * Identifiers held as double, such as log_seq, batch_id and trans_id, are exact only up to
     * 2^53 (9,007,199,254,740,992). Callers wanting a long must cast, which drops any fraction.
     */
    public double getLog_seq() {
        return log_seq;
    }

    /**
     * Overrides the parent's accessor to return the ent_id declared in this class, so code holding
     * the AbstractEntityBean type sees the value mapped from this collection.
     */
    @Override
    public long getEnt_id() {
        return ent_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public double getBatch_id() {
        return batch_id;
    }

    public String getCid() {
        return cid;
    }

    public String getMedia() {
        return media;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummaryname() {
        return summaryname;
    }

    public double getFace_value() {
        return face_value;
    }

    public double getAmount() {
        return amount;
    }

    public double getBalance() {
        return balance;
    }

    public String getUser_id() {
        return user_id;
    }

    public Date getOccur_date() {
        return occur_date;
    }

    public String getStatus() {
        return status;
    }

    public double getTrans_id() {
        return trans_id;
    }

    public String getSrc_channel() {
        return src_channel;
    }

    public String getSrc_corp() {
        return src_corp;
    }

    public String getSrc_buid() {
        return src_buid;
    }

    public String getOccur_term() {
        return occur_term;
    }

    public String getOccur_invno() {
        return occur_invno;
    }

    public double getOccur_orderno() {
        return occur_orderno;
    }

    public double getOccur_transseq() {
        return occur_transseq;
    }

    public String getOccur_workno() {
        return occur_workno;
    }

    public String getMemo() {
        return memo;
    }
}
