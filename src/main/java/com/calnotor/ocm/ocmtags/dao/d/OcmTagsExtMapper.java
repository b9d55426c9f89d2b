/*
 * Declares one query that takes a map of conditions and returns matching rows as maps.
 */
package com.calnotor.ocm.ocmtags.dao.d;

import java.util.List;
import java.util.Map;

public interface OcmTagsExtMapper {

    /**
     * 根据数据字段的条件组合查询cid
     */
    List<Map<String, Object>> selectCidByTags(Map<String, Object> param);
}
