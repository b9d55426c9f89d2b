package com.calnotor.ocp.common.billservice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 单据服务基类: 单据模块的日志和单据编号规则
 */
public class BillCommonServiceImpl<T> {

	private Logger logger = LoggerFactory.getLogger(getClass());

	public Logger getLogger() {
		return logger;
	}

	/**
	 * 单据编号规则: 单据模块号即规则号
	 */
	public String getBillNoRuleID(String billmoduleid) {
		return billmoduleid;
	}
}
