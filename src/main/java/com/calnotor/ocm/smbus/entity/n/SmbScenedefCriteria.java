/*
 * Builds chained equality conditions on cjbm and ent_id through a nested Criteria whose methods
 * return this.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbScenedefCriteria extends BaseCriteria<SmbScenedefCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andCjbmEqualTo(String value) { addCriterion("cjbm =", value, "cjbm"); return this; }
        /**
         * The column text is ent_id, while the property name passed with it is entId.
         */
        public Criteria andEntIdEqualTo(String value) { addCriterion("ent_id =", value, "entId"); return this; }
    }
}
