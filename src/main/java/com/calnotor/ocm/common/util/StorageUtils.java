package com.calnotor.ocm.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.AbstractEntityBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Field;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.util.StringUtils;

/**
 * Queries and beans from the JSON parameter of a service call.
 */
public class StorageUtils {

	/**
	 * Adds to the query the request's fields (projection), paging and order:
	 * "fields" comma list → fields().include; page_no (≤0 → 1; 1 when mustpage and absent),
	 * page_size (default 40, ≤0 → 40, capped at 9999); order_field / order_direction comma lists
	 * paired by position, fields past the directions ascending. Without paging only the sort is set.
	 */
	public static Query buildQueryFormJson(Query quy, JSONObject json, boolean mustpage) {
		if (json.containsKey("fields") && !StringUtils.isEmpty(json.get("fields"))) {
			Field flds = quy.fields();
			String[] ss = json.getString("fields").split(",");
			for (int i = 0; i < ss.length; i++) {
				if (!StringUtils.isEmpty(ss[i].trim())) flds.include(ss[i].trim());
			}
		}

		int pageno = -1;
		int pagesize = 40;
		Sort order = null;
		if (mustpage) pageno = 1;

		if (json.containsKey("page_no") && !StringUtils.isEmpty(json.get("page_no"))) {
			pageno = json.getInteger("page_no");
			if (pageno <= 0) pageno = 1;
		}

		if (json.containsKey("page_size") && !StringUtils.isEmpty(json.get("page_size"))) {
			pagesize = json.getInteger("page_size");
			if (pagesize <= 0) pagesize = 40;
			if (pagesize > 9999) pagesize = 9999;
		}

		if (json.containsKey("order_field") && !StringUtils.isEmpty(json.get("order_field"))) {
			String[] flds = json.getString("order_field").split(",");
			String[] dirs = new String[0];
			if (json.containsKey("order_direction") && !StringUtils.isEmpty(json.get("order_direction"))) {
				dirs = json.getString("order_direction").split(",");
			}
			List<Sort.Order> lst = new ArrayList<Sort.Order>();
			for (int i = 0; i < flds.length; i++) {
				if (i < dirs.length) {
					lst.add(new Sort.Order(Sort.Direction.fromString(dirs[i].trim()), flds[i].trim()));
				} else {
					lst.add(new Sort.Order(flds[i].trim()));
				}
			}
			order = new Sort(lst);
		}

		if (pageno >= 1) {
			quy.with(new PageRequest(pageno - 1, pagesize, order));
		} else if (order != null) {
			quy.with(order);
		}
		return quy;
	}

	/**
	 * A query of equality criteria on the JSON keys that are fields of the entity (null values
	 * skipped), with the "fields" comma list as projection.
	 */
	public static Query createQueryFormJson(JSONObject json, Class<?> entityClass) {
		StringBuffer sb = new StringBuffer();
		AbstractEntityBean.fetchAllDeclaredField(entityClass, sb);
		List<String> names = Arrays.asList(sb.toString().split(","));
		Criteria criteria = null;
		for (String key : json.keySet()) {
			Object value = json.get(key);
			if (value == null || !names.contains(key)) continue;
			criteria = criteria == null ? Criteria.where(key).is(value) : criteria.and(key).is(value);
		}
		Query query = criteria == null ? new Query() : new Query(criteria);
		if (!StringUtils.isEmpty(json.get("fields"))) {
			Field flds = query.fields();
			for (String f : json.getString("fields").split(",")) {
				if (!StringUtils.isEmpty(f.trim())) flds.include(f.trim());
			}
		}
		return query;
	}

	/** The entity bean of the JSON object; keys that are no field of it are ignored. */
	public static <T> T parseBeanObject(JSONObject json, Class<T> entityClass) {
		return JSON.toJavaObject(json, entityClass);
	}
}
