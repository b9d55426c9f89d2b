/*
 * Declares merchant lookups: a list by a filter map, and a single row by code.
 */
package com.calnotor.ocm.proxy.dao.ocmmdm;

import java.util.List;
import java.util.Map;

public interface MdmMapper {
    List<Map> listMkt(Map map);

    Map<String,Object> selectMktByCode(Map<String,Object> map);
}
