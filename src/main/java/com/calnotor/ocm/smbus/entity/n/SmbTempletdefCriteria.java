/*
 * Builds chained equality conditions on cjbm, ent_id, sfqy and mbbh. Each method hands the
 * column-and-operator text, the value and a property name to addCriterion and returns this. The
 * ent_id column is paired with the property name entId.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbTempletdefCriteria extends BaseCriteria<SmbTempletdefCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andCjbmEqualTo(String value) { addCriterion("cjbm =", value, "cjbm"); return this; }
        public Criteria andEntIdEqualTo(String value) { addCriterion("ent_id =", value, "entId"); return this; }
        public Criteria andSfqyEqualTo(String value) { addCriterion("sfqy =", value, "sfqy"); return this; }
        public Criteria andMbbhEqualTo(String value) { addCriterion("mbbh =", value, "mbbh"); return this; }
    }
}
