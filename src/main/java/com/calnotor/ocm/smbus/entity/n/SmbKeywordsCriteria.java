/*
 * Relies on the base GeneratedCriteria, so no typed filters are defined here.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbKeywordsCriteria extends BaseCriteria<BaseCriteria.GeneratedCriteria> {
}
