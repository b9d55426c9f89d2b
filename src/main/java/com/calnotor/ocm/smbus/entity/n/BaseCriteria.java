/*
 * Subclasses override createCriteriaInternal to supply typed Criteria; callers get a group from
 * createCriteria, chain filters on it, add groups with or(), then pass the object to a mapper.
 */
package com.calnotor.ocm.smbus.entity.n;

import java.util.ArrayList;
import java.util.List;

/**
 * The part every generator Criteria shares: OR-ed groups of criteria and the order clause, read by
 * the where clauses in mapper/common/SmbusCriteria.xml.
 */
public abstract class BaseCriteria<T extends BaseCriteria.GeneratedCriteria> {
    protected String orderByClause;

    protected List<T> oredCriteria = new ArrayList<T>();

    public void setOrderByClause(String orderByClause) { this.orderByClause = orderByClause; }
    public String getOrderByClause() { return orderByClause; }
    public List<T> getOredCriteria() { return oredCriteria; }

    /**
     * Always appends a fresh group, so each call adds one more alternative.
     */
    public T or() {
        T criteria = createCriteriaInternal();
        oredCriteria.add(criteria);
        return criteria;
    }

    /**
     * Registers the new group only when the list is empty; a later call returns a group that is
     * never added, so more alternatives need or().
     */
    public T createCriteria() {
        T criteria = createCriteriaInternal();
        if (oredCriteria.size() == 0) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    /**
     * The cast fits only when T is GeneratedCriteria itself; subclasses with their own Criteria
     * type override this.
     */
    @SuppressWarnings("unchecked")
    protected T createCriteriaInternal() { return (T) new GeneratedCriteria(); }

    public static class GeneratedCriteria {
        protected List<Criterion> criteria = new ArrayList<Criterion>();

        public boolean isValid() { return criteria.size() > 0; }
        public List<Criterion> getCriteria() { return criteria; }

        /**
         * Null values fail at once with a RuntimeException naming the property, e.g.
         * andTdbhEqualTo(null) throws "Value for tdbh cannot be null".
         */
        protected void addCriterion(String condition, Object value, String property) {
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value));
        }
    }

    public static class Criterion {
        private String condition;

        private Object value;

        protected Criterion(String condition, Object value) {
            this.condition = condition;
            this.value = value;
        }

        public String getCondition() { return condition; }
        public Object getValue() { return value; }
        public boolean isListValue() { return value instanceof List<?>; }
    }
}
