/*
 * Criteria whose only filter is tdbh equality; a null value throws when the condition is added,
 * not when the query runs.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverycntCriteria extends BaseCriteria<SmbDeliverycntCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andTdbhEqualTo(String value) { addCriterion("tdbh =", value, "tdbh"); return this; }
    }
}
