/*
 * Defines the customer operations as one uniform contract: each method takes the caller's
 * ServiceSession and a JSONObject of request parameters and returns a ServiceResponse. No method
 * here fixes which parameter keys are required or what the response carries, so those rules live
 * wholly in the implementations. Every method declares throws Exception, so callers must catch or
 * propagate any checked exception an implementation raises.
 */
package com.calnotor.ocm.info.intf;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

public interface CustomerService {

    /**
     * Parameters arrive as untyped JSON, so a missing or misnamed key is not caught at compile
     * time, only when an implementation reads it.
     */
    public ServiceResponse fastregister(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse baseregister(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse updatebase(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse getbase(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse auth(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse authent(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse adminauth(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse search(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse changestatus(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse changepassword(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse binding(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse unbundling(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse bindsearch(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse custcheck(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse mkt(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse getcdno(ServiceSession session, JSONObject params) throws Exception;
}
