/*
 * Declares three account lookups, each taking a parameter map and returning its result rows as a
 * list of maps.
 */
package com.calnotor.ocm.proxy.dao.ocmaccnt;

import java.util.List;
import java.util.Map;

public interface AccntMapper {
    List<Map<String, String>> listAccntoptype(Map<String, String> map);
    List<Map> getAccnttype(Map map);
    List<Map<String,Object> > getAccntName(Map<String,Object> mapParam);

}
