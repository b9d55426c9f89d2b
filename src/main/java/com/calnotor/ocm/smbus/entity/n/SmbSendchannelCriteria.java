/*
 * Builds equality conditions on sfqy and lx. createCriteriaInternal gives BaseCriteria the nested
 * Criteria, whose methods return this so calls chain.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbSendchannelCriteria extends BaseCriteria<SmbSendchannelCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andSfqyEqualTo(String value) { addCriterion("sfqy =", value, "sfqy"); return this; }
        public Criteria andLxEqualTo(String value) { addCriterion("lx =", value, "lx"); return this; }
    }
}
