/*
 * Declares invoice operations in the shared form: a ServiceSession and JSONObject parameters in, a
 * ServiceResponse out, with any exception allowed to propagate.
 */
package com.calnotor.ocm.info.intf;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

public interface InvoiceService {

    public ServiceResponse add(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse delete(ServiceSession session, JSONObject params) throws Exception;

    public ServiceResponse search(ServiceSession session, JSONObject params) throws Exception;
}
