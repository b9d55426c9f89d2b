/*
 * Criteria offering equality filters on ent_id, tdbh and mbbh; ent_id and tdbh match the two parts
 * of SmbDeliverydefKey, while mbbh filters a non-key column.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverydefCriteria extends BaseCriteria<SmbDeliverydefCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andEntIdEqualTo(String value) { addCriterion("ent_id =", value, "entId"); return this; }
        public Criteria andTdbhEqualTo(String value) { addCriterion("tdbh =", value, "tdbh"); return this; }
        public Criteria andMbbhEqualTo(String value) { addCriterion("mbbh =", value, "mbbh"); return this; }
    }
}
