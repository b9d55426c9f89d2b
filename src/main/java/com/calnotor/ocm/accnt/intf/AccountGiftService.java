/*
 * Declares gift operations that take a session and JSON parameters, return a ServiceResponse and
 * are declared to throw Exception, like the other account interfaces.
 */
package com.calnotor.ocm.accnt.intf;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

public interface AccountGiftService {

    ServiceResponse getgiftlist(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse giftredemption(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;

    ServiceResponse giftredempresult(ServiceSession serviceSession, JSONObject jsonParam) throws Exception;
}
