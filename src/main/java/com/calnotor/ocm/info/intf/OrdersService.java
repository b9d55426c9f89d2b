/*
 * Declares order operations with the same contract as the other services: session and JSON
 * parameters in, ServiceResponse out, any exception passed through.
 */
package com.calnotor.ocm.info.intf;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

public interface OrdersService {

    public ServiceResponse get(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse getdetail(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse testrest(ServiceSession session, JSONObject params) throws Exception;
}
