package com.calnotor.ocp.common.util;

/**
 * Where a service method is answered: method name → URL.
 */
public interface RestInfoGet {

	void init(String cfg);

	String queryServiceURI(long ent_id, String method);

	String queryServiceURI(String method);

	String queryServiceURIbymkt(String method, String mktid) throws Exception;
}
