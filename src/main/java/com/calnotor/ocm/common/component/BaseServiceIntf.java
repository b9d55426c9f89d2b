package com.calnotor.ocm.common.component;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

/**
 * The generic calls of a component over one entity: add, update and delete take the row as JSON
 * text, get takes its key as JSON.
 */
public interface BaseServiceIntf {

	ServiceResponse add(ServiceSession session, String param) throws Exception;

	ServiceResponse update(ServiceSession session, String param) throws Exception;

	ServiceResponse delete(ServiceSession session, String param) throws Exception;

	ServiceResponse get(ServiceSession session, JSONObject param) throws Exception;
}
