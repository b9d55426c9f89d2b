/*
 * Declares getMktconfig, which takes a parameter map and returns rows as untyped maps.
 */
package com.calnotor.ocm.proxy.dao.ompconfig;

import java.util.List;
import java.util.Map;

public interface OmpConfigMapper {
	List<Map> getMktconfig(Map param);
}
