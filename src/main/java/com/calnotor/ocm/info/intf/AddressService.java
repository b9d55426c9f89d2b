/*
 * Declares an address service type that adds no methods beyond those of BaseServiceIntf.
 */
package com.calnotor.ocm.info.intf;

import com.calnotor.ocm.common.component.BaseServiceIntf;

public interface AddressService extends BaseServiceIntf {
}
