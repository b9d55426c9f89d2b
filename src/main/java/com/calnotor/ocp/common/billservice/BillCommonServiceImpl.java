package com.calnotor.ocp.common.billservice;

import com.calnotor.ocm.common.component.BasicComponent;

/**
 * Base of the bill services: a bill (e.g. a delivery definition, T) belongs to a bill module whose id
 * (billmoduleid) names its number rule and its import templates.
 */
public abstract class BillCommonServiceImpl<T> extends BasicComponent {

	/** The number rule of a bill module: bills of the module are numbered yyMMdd + module id + sequence. */
	public String getBillNoRuleID(String billmoduleid) {
		getLogger().info("bill no rule: " + billmoduleid);
		return billmoduleid;
	}
}
