/*
 * Uses the base GeneratedCriteria directly, so it offers no typed filters of its own.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbDeliverymemCriteria extends BaseCriteria<BaseCriteria.GeneratedCriteria> {
}
