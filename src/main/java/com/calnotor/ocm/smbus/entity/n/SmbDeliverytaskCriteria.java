/*
 * Criteria with equality filters on tdbh and ent_id; it overrides createCriteriaInternal so every
 * group it hands out has this Criteria type.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverytaskCriteria extends BaseCriteria<SmbDeliverytaskCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andTdbhEqualTo(String value) { addCriterion("tdbh =", value, "tdbh"); return this; }
        public Criteria andEntIdEqualTo(String value) { addCriterion("ent_id =", value, "entId"); return this; }
    }
}
