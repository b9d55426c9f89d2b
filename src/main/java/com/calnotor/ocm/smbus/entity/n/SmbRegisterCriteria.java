/*
 * Builds query conditions on the bh, zfw, zcip and zcport columns. Each method of the nested
 * Criteria hands a column-and-operator text, the value and a property name to addCriterion, then
 * returns the same Criteria so calls chain. createCriteriaInternal gives BaseCriteria this nested
 * type.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.util.List;

public class SmbRegisterCriteria extends BaseCriteria<SmbRegisterCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        /**
         * Passes the whole list as one value for an in condition. What an empty or null list does
         * is left to addCriterion.
         */
        public Criteria andBhIn(List<String> value) { addCriterion("bh in", value, "bh"); return this; }
        public Criteria andBhNotEqualTo(String value) { addCriterion("bh <>", value, "bh"); return this; }
        public Criteria andZfwEqualTo(String value) { addCriterion("zfw =", value, "zfw"); return this; }
        public Criteria andZcipEqualTo(String value) { addCriterion("zcip =", value, "zcip"); return this; }
        public Criteria andZcportEqualTo(Integer value) { addCriterion("zcport =", value, "zcport"); return this; }
        public Criteria andZcipNotEqualTo(String value) { addCriterion("zcip <>", value, "zcip"); return this; }
        public Criteria andZcportNotEqualTo(Integer value) { addCriterion("zcport <>", value, "zcport"); return this; }
    }
}
