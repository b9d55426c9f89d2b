package com.calnotor.ocm.common.component;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.util.StorageUtils;
import com.calnotor.ocm.common.util.UniqueID;
import com.calnotor.omd.storage.FMybatisTemplate;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.springframework.core.GenericTypeResolver;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

/**
 * A component over one entity T: the generic add / update / delete / get of its rows, and searches.
 * The row's key is the field(s) of T marked @Id (org.springframework.data.annotation.Id) within the
 * session's ent_id; add gives a numeric key that is absent or 0 a new UniqueID.
 */
public abstract class BasicComponentService<T extends AbstractEntityBean> extends BasicComponent implements BaseServiceIntf {

	@SuppressWarnings("unchecked")
	public Class<T> getBeanClass() {
		return (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), BasicComponentService.class);
	}

	public String getBeanTable() {
		return AbstractEntityBean.fetchAnnotationTableName(getBeanClass());
	}

	/** Inserts the row; answers its key. */
	@Override
	public ServiceResponse add(ServiceSession session, String param) throws Exception {
		JSONObject json = JSONObject.parseObject(param);
		json.put("ent_id", session.getEnt_id());
		JSONObject key = new JSONObject();
		for (Field f : AbstractEntityBean.fetchFields(getBeanClass())) {
			if (f.getAnnotation(Id.class) == null) continue;
			Object value = json.get(f.getName());
			if ((StringUtils.isEmpty(value) || "0".equals(value.toString())) && !f.getType().equals(String.class)) {
				json.put(f.getName(), UniqueID.getUniqueID());
			}
			key.put(f.getName(), json.get(f.getName()));
		}
		T bean = StorageUtils.parseBeanObject(json, getBeanClass());
		bean.validateBean();
		FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
		try {
			storage.insert(bean);
		} finally {
			storage.destroy();
		}
		return ServiceResponse.buildSuccess(key);
	}

	/** Sets the row's other given fields, the row found by its key; answers the key. */
	@Override
	public ServiceResponse update(ServiceSession session, String param) throws Exception {
		JSONObject json = JSONObject.parseObject(param);
		Criteria criteria = Criteria.where("ent_id").is(session.getEnt_id());
		JSONObject key = new JSONObject();
		Update upt = new Update();
		for (Field f : AbstractEntityBean.fetchFields(getBeanClass())) {
			String name = f.getName();
			if (f.getAnnotation(Id.class) != null) {
				if (StringUtils.isEmpty(json.get(name))) {
					return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", name);
				}
				criteria.and(name).is(json.get(name));
				key.put(name, json.get(name));
			} else if (json.containsKey(name) && !"ent_id".equals(name)) {
				upt.set(name, json.get(name));
			}
		}
		FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
		try {
			if (storage.update(new Query(criteria), upt, getBeanClass()) == 0) {
				return ServiceResponse.buildFailure(session, "10000", "{0} Not Exists ", key.toJSONString());
			}
		} finally {
			storage.destroy();
		}
		return ServiceResponse.buildSuccess(key);
	}

	/** Deletes the rows equal to the given fields; answers the rows deleted. */
	@Override
	public ServiceResponse delete(ServiceSession session, String param) throws Exception {
		JSONObject json = JSONObject.parseObject(param);
		json.put("ent_id", session.getEnt_id());
		FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
		try {
			JSONObject data = new JSONObject();
			data.put("count", storage.delete(StorageUtils.createQueryFormJson(json, getBeanClass()), getBeanClass()));
			return ServiceResponse.buildSuccess(data);
		} finally {
			storage.destroy();
		}
	}

	/** The first row equal to the given fields ("fields" picks the columns), or 10000 Not Exists. */
	@Override
	public ServiceResponse get(ServiceSession session, JSONObject param) throws Exception {
		JSONObject json = new JSONObject(param);
		json.put("ent_id", session.getEnt_id());
		FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
		try {
			Map<String, Object> row = storage.selectOne(StorageUtils.createQueryFormJson(json, getBeanClass()), getBeanTable());
			if (row == null) {
				return ServiceResponse.buildFailure(session, "10000", "{0} Not Exists ", param.toJSONString());
			}
			return ServiceResponse.buildSuccess(row);
		} finally {
			storage.destroy();
		}
	}

	/** Beans equal to the JSON's entity fields, paged and sorted by it; total gets the count. */
	public List<T> doSearch(JSONObject json, Class<T> entityClass, StringBuffer total) {
		Query query = StorageUtils.buildQueryFormJson(StorageUtils.createQueryFormJson(json, entityClass), json, false);
		FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
		try {
			total.append(storage.count(query, entityClass));
			return storage.select(query, entityClass);
		} finally {
			storage.destroy();
		}
	}

	/** As doSearch, as maps keyed by lower-case column, with the JSON's "fields" as projection. */
	public List<Map<String, Object>> doSearchForMap(JSONObject json, Class<T> entityClass, StringBuffer total) {
		Query query = StorageUtils.buildQueryFormJson(StorageUtils.createQueryFormJson(json, entityClass), json, false);
		FMybatisTemplate storage = (FMybatisTemplate) getStorageOperations();
		try {
			total.append(storage.count(query, entityClass));
			return storage.select(query, AbstractEntityBean.fetchAnnotationTableName(entityClass));
		} finally {
			storage.destroy();
		}
	}
}
