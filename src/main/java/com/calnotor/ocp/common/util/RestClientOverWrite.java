package com.calnotor.ocp.common.util;

import java.util.Map;

/**
 * A bean named "<method>.overwrite" that replaces the method, url and param of a REST call
 * (the map's keys "method", "url", "param") while isCanUse() is true.
 */
public interface RestClientOverWrite {

	boolean isCanUse();

	Map<String, Object> doOverWrite(Object session, String method, String url, Object param) throws Exception;
}
