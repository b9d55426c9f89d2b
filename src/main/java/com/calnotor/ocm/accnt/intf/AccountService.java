/*
 * Declares the general account service contract: seven operations, each taking a ServiceSession
 * and a JSONObject and returning a ServiceResponse.
 */
package com.calnotor.ocm.accnt.intf;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

public interface AccountService {

    ServiceResponse gettotal(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    /**
     * This get has the same name and signature as AccountCouponService.get. A class implementing
     * both interfaces therefore provides a single get that serves both.
     */
    ServiceResponse get(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse getdetail(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse change(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse reverse(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse gettypelist(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse transfer(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;
}
