/*
 * Builds chained conditions on flbm, ent_id and mc. flbm offers both a like and an equality
 * method, so the caller picks pattern or exact matching by which one it calls.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbTempletclsCriteria extends BaseCriteria<SmbTempletclsCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        /**
         * The value reaches addCriterion exactly as given; this method adds nothing to it.
         */
        public Criteria andFlbmLike(String value) { addCriterion("flbm like", value, "flbm"); return this; }
        /**
         * The ent_id column text is paired with the property name entId.
         */
        public Criteria andEntIdEqualTo(String value) { addCriterion("ent_id =", value, "entId"); return this; }
        public Criteria andMcLike(String value) { addCriterion("mc like", value, "mc"); return this; }
        public Criteria andFlbmEqualTo(String value) { addCriterion("flbm =", value, "flbm"); return this; }
    }
}
