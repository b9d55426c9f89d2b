/*
 * Declares a service with one request method taking a session and JSON, and one method with no
 * arguments.
 */
package com.calnotor.ocm.accnt.intf;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

public interface AccountMessageQueueService {

    ServiceResponse sendstatus(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    /**
     * Takes no session or parameters, returns nothing and, unlike sendstatus, declares no checked
     * exception.
     */
    void quartzproc();
}
