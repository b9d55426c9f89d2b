/*
 * Declares no column conditions of its own and uses BaseCriteria.GeneratedCriteria directly as its
 * criteria type.
 */
package com.calnotor.ocm.smbus.entity.n;

public class SmbSourcechannelCriteria extends BaseCriteria<BaseCriteria.GeneratedCriteria> {
}
