/*
 * Builds chained equality conditions on mbbh and ent_id. The ent_id column text is paired with the
 * property name entId.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbTempletctypeCriteria extends BaseCriteria<SmbTempletctypeCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andMbbhEqualTo(String value) { addCriterion("mbbh =", value, "mbbh"); return this; }
        public Criteria andEntIdEqualTo(String value) { addCriterion("ent_id =", value, "entId"); return this; }
    }
}
