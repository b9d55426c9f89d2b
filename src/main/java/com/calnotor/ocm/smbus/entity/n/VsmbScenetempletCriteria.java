/*
 * Builds chained equality conditions on sfqy, tdsfqy, ent_id and cjbm. sfqy and tdsfqy are
 * separate columns, so filtering on one does not constrain the other. The ent_id column is paired
 * with the property name entId.
 */
package com.calnotor.ocm.smbus.entity.n;

public class VsmbScenetempletCriteria extends BaseCriteria<VsmbScenetempletCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andSfqyEqualTo(String value) { addCriterion("sfqy =", value, "sfqy"); return this; }
        public Criteria andTdsfqyEqualTo(String value) { addCriterion("tdsfqy =", value, "tdsfqy"); return this; }
        public Criteria andEntIdEqualTo(String value) { addCriterion("ent_id =", value, "entId"); return this; }
        public Criteria andCjbmEqualTo(String value) { addCriterion("cjbm =", value, "cjbm"); return this; }
    }
}
