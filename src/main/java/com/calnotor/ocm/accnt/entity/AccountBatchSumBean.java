package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 批次汇总: one row per account batch of a customer with its group and type names. Read as maps;
 * the fields are the columns a caller may ask for.
 */
@Document(collection = "accnt_batch_sum")
public class AccountBatchSumBean extends AbstractEntityBean {
	private static final long serialVersionUID = 1L;
	private long batch_id;
	private String group_id;
	private String group_name;
	private String type_id;
	private String type_name;
	private String cid;
	private String media;
	private String accnt_no;
	private double face_value;
	private double balance;
	private double freezeamt;
	/**
	 * 兑换比例(账类的 return_rate)
	 */
	private double roe;
	private Date eff_date;
	private Date exp_date;
	private String status;
	private String evt_scd;
	private String evt_id;
	private String use_scope;
	private String src_buid;
	private String src_orderno;
}
