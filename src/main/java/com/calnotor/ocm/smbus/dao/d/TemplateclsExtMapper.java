/*
 * Mapper with one query taking a parameter map and returning rows as column-keyed maps.
 */
package com.calnotor.ocm.smbus.dao.d;

import java.util.List;
import java.util.Map;

public interface TemplateclsExtMapper {

	List<Map<String, Object>> getTemKeysByFlbm(Map<String, Object> map);

}
