/*
 * Declares the coupon account service contract. Every operation takes the caller's ServiceSession
 * and a fastjson JSONObject of parameters, and returns a ServiceResponse. Because none of the
 * signatures carry typed fields, callers and implementations must agree on the JSON keys.
 */
package com.calnotor.ocm.accnt.intf;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

public interface AccountCouponService {

    /**
     * Every method here is declared to throw Exception, so each caller must catch or rethrow it.
     */
    ServiceResponse get(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse active(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    /**
     * appactive and active are separate operations with the same signature.
     */
    ServiceResponse appactive(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse querybuyrulelist(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse buyaccnt(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse buyaccntreturn(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse reversebuyaccnt(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse consume(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse deactive(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;
}
