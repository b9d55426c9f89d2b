/*
 * Declares mapper query methods that take and return loosely typed maps. Rows come back as maps,
 * looked up either by a parameter map or by a list of cid strings. Single-row map results are
 * looked up by a group map or by a latitude/longitude map.
 */
package com.calnotor.ocm.ocminfo.dao.d;

import java.util.List;
import java.util.Map;

public interface OcminfoExtMapper {

    List<Map<String, Object>> getCustmember(Map<String, Object> param);

    List<Map<String, Object>> selectCustmemberByCid(List<String> cidList);
    Map<String,Object> selectCidByCustgrp(Map<String,Object> grapMap);

    Map<String,Object> selectDeliverCustMember(Map<String,Object> latLng);
}
