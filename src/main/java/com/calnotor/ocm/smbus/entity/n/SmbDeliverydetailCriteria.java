/*
 * Criteria with equality filters on ent_id, src and suid; chaining all three on one group narrows
 * to rows matching every value.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverydetailCriteria extends BaseCriteria<SmbDeliverydetailCriteria.Criteria> {
    protected Criteria createCriteriaInternal() { return new Criteria(); }

    public static class Criteria extends BaseCriteria.GeneratedCriteria {
        public Criteria andEntIdEqualTo(String value) { addCriterion("ent_id =", value, "entId"); return this; }
        public Criteria andSrcEqualTo(String value) { addCriterion("src =", value, "src"); return this; }
        public Criteria andSuidEqualTo(String value) { addCriterion("suid =", value, "suid"); return this; }
    }
}
