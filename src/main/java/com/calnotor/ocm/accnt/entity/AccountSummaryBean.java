package com.calnotor.ocm.accnt.entity;

import com.calnotor.ocm.common.entity.AbstractEntityBean;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 摘要: the log summary code (sum_id) of an operation and its sign.
 */
@Document(collection = "accnt_summary")
public class AccountSummaryBean extends AbstractEntityBean {
	private static final long serialVersionUID = 1L;
	private String sum_id;
	private String oper;
	private int sign;
	private String czsrc;
	private String type;
	private String status;
}
