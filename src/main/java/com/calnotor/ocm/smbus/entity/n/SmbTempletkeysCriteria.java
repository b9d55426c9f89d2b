/*
 * Builds chained equality conditions on flbm and ent_id. The ent_id column text is paired with the
 * property name entId.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbTempletkeysCriteria extends BaseCriteria<SmbTempletkeysCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andFlbmEqualTo(String value) { addCriterion("flbm =", value, "flbm"); return this; }
        public Criteria andEntIdEqualTo(String value) { addCriterion("ent_id =", value, "entId"); return this; }
    }
}
