/*
 * Declares customer identity lookups, one by a parameter map and one by a list of sequence
 * strings.
 */
package com.calnotor.ocm.proxy.dao.ocminfo;

import java.util.List;
import java.util.Map;

public interface CustMapper{
    public List<Map> getCustidentity(Map param);
    public List<Map> getCustidentityList(List<String> custidentitySeqs);
}
