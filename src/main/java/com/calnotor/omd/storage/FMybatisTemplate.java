/*
 * Each public query method starts a fresh HashMapCase parameter map, appends SQL text to a
 * builder, and adds every value through bind as a #{pN} placeholder rather than as literal text.
 * The finished text goes into the map under "sql", and the map is handed to one generic statement
 * (fm_select, fm_insert, fm_update or fm_delete). where, criteria and operator turn the query's
 * criteria object into the WHERE clause; they call each other recursively for $or and $and. The
 * bean variants take the table from the entity class and turn each row map into the entity with
 * fastjson's TypeUtils.
 */
package com.calnotor.omd.storage;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.omd.storage.mybatis.HashMapCase;
import com.mongodb.DBObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * The components' storage: spring-data-mongodb Query/Criteria/Update/Sort/paging/fields turned into
 * SQL with parameters on the table an entity's @Document(collection) names (or the table given),
 * run through the generic statements of the MyBatis namespace mybatis.sql (mapper/common) on the
 * SqlSessionTemplate of the component's database, so the calls join Spring's transaction.
 * Field names are column names; rows come back as maps keyed by lower-case column, or as beans.
 */
public class FMybatisTemplate {

	/**
	 * Prefix of the statement ids, e.g. "mybatis.sql.fm_select".
	 */
	private static final String NS = "mybatis.sql.";

	/**
	 * Every query method dereferences this, so it must be set through the constructor or the
	 * setter first.
	 */
	private SqlSessionTemplate sqlSessionTemplate;

	public FMybatisTemplate() {
	}

	public FMybatisTemplate(SqlSessionTemplate sqlSessionTemplate) {
		this.sqlSessionTemplate = sqlSessionTemplate;
	}

	public SqlSessionTemplate getSqlSessionTemplate() {
		return sqlSessionTemplate;
	}

	public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
		this.sqlSessionTemplate = sqlSessionTemplate;
	}

	public <T> List<T> select(Query query, Class<T> entityClass) {
		List<T> list = new ArrayList<T>();
		for (Map<String, Object> row : select(query, AbstractEntityBean.fetchAnnotationTableName(entityClass))) {
			list.add(toJavaObject(row, entityClass));
		}
		return list;
	}

	public List<Map<String, Object>> select(Query query, String table) {
		// A limit of 0 means no limit, since doSelect only writes LIMIT for a positive limit.
		return doSelect(query, table, query.getLimit());
	}

	/** The first matching row as a bean, or null. */
	public <T> T selectOne(Query query, Class<T> entityClass) {
		Map<String, Object> row = selectOne(query, AbstractEntityBean.fetchAnnotationTableName(entityClass));
		return row == null ? null : toJavaObject(row, entityClass);
	}

	/** The first matching row, or null. */
	public Map<String, Object> selectOne(Query query, String table) {
		// Limit 1 replaces the query's own limit; the query's skip still applies, as OFFSET.
		List<Map<String, Object>> rows = doSelect(query, table, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Rows matching the query's criteria; paging, sort and fields of the query are ignored. */
	public long count(Query query, Class<?> entityClass) {
		Map<String, Object> param = new HashMapCase<String, Object>();
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) AS cnt FROM ");
		sql.append(AbstractEntityBean.fetchAnnotationTableName(entityClass));
		where(sql, query, param);
		param.put("sql", sql.toString());
		Map<String, Object> row = sqlSessionTemplate.selectOne(NS + "fm_select", param);
		// The row's count is read through its alias cnt and widened to long.
		return ((Number) row.get("cnt")).longValue();
	}

	/** Inserts the bean's non-null fields into its table. */
	public int insert(Object bean) {
		Map<String, Object> param = new HashMapCase<String, Object>();
		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		BeanWrapperImpl wrapper = new BeanWrapperImpl(bean);
		// A readable bean property (its getter) is preferred; otherwise the field is read
		// directly.
		for (Field f : AbstractEntityBean.fetchFields(bean.getClass())) {
			Object value;
			if (wrapper.isReadableProperty(f.getName())) {
				value = wrapper.getPropertyValue(f.getName());
			} else {
				try {
					f.setAccessible(true);
					value = f.get(bean);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			// Null fields are left out of the column list; if every field is null, the statement
			// becomes "INSERT INTO t () VALUES ()".
			if (value == null) continue;
			if (cols.length() > 0) {
				cols.append(",");
				vals.append(",");
			}
			cols.append(column(f.getName()));
			// Example: name="a", age=3 gives columns `name`,`age` and values #{p0},#{p1}.
			vals.append(bind(param, value));
		}
		param.put("sql", "INSERT INTO " + AbstractEntityBean.fetchAnnotationTableName(bean.getClass())
				+ " (" + cols + ") VALUES (" + vals + ")");
		return sqlSessionTemplate.insert(NS + "fm_insert", param);
	}

	/** Sets the update's $set fields on the matching rows; returns the rows touched. */
	public int update(Query query, Update update, Class<?> entityClass) {
		Map<String, Object> param = new HashMapCase<String, Object>();
		StringBuilder sql = new StringBuilder("UPDATE ").append(AbstractEntityBean.fetchAnnotationTableName(entityClass)).append(" SET ");
		DBObject upd = update.getUpdateObject();
		int n = 0;
		for (String op : upd.keySet()) {
			// Only $set is turned into SQL; any other operator (e.g. $inc) throws before a
			// statement runs.
			if (!"$set".equals(op)) throw new IllegalArgumentException("update operator not supported: " + op);
			DBObject set = (DBObject) upd.get(op);
			for (String key : set.keySet()) {
				Object value = set.get(key);
				// A null value is written as the literal NULL and takes no parameter, so the
				// numbering of later parameters does not advance.
				sql.append(n++ > 0 ? "," : "").append(column(key)).append("=").append(value == null ? "NULL" : bind(param, value));
			}
		}
		// An update with no fields would give "SET" with nothing after it, so it is rejected.
		if (n == 0) throw new IllegalArgumentException("update sets no field");
		where(sql, query, param);
		param.put("sql", sql.toString());
		return sqlSessionTemplate.update(NS + "fm_update", param);
	}

	/** Deletes the matching rows; returns the rows deleted. */
	public int delete(Query query, Class<?> entityClass) {
		Map<String, Object> param = new HashMapCase<String, Object>();
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(AbstractEntityBean.fetchAnnotationTableName(entityClass));
		where(sql, query, param);
		param.put("sql", sql.toString());
		return sqlSessionTemplate.delete(NS + "fm_delete", param);
	}

	/**
	 * Text from the database as Java text. The JDBC driver already decodes the database's UTF-8,
	 * so there is nothing to re-decode.
	 */
	public String decodeChartsetString(String str) {
		return str;
	}

	/**
	 * Ends the use of this handle. It holds nothing of its own: the connection belongs to the
	 * SqlSessionTemplate, which returns it when its call or transaction ends.
	 */
	public void destroy() {
	}

	public <T> T toJavaObject(Object obj, Class<T> entityClass) {
		// Converts a row map (or any object) to the entity class through fastjson's global parser
		// configuration.
		return TypeUtils.cast(obj, entityClass, ParserConfig.getGlobalInstance());
	}

	private List<Map<String, Object>> doSelect(Query query, String table, int limit) {
		Map<String, Object> param = new HashMapCase<String, Object>();
		StringBuilder sql = new StringBuilder("SELECT ");
		DBObject fields = query.getFieldsObject();
		int n = 0;
		if (fields != null) {
			for (String key : fields.keySet()) {
				Object v = fields.get(key);
				// A field given as 0 is excluded and any other value is included; e.g. {name:1,
				// _id:0} gives SELECT `name`, and with nothing included the query selects *.
				if (v instanceof Number && ((Number) v).intValue() == 0) continue;
				sql.append(n++ > 0 ? "," : "").append(column(key));
			}
		}
		if (n == 0) sql.append("*");
		sql.append(" FROM ").append(table);
		where(sql, query, param);
		DBObject sort = query.getSortObject();
		if (sort != null && !sort.keySet().isEmpty()) {
			n = 0;
			sql.append(" ORDER BY ");
			for (String key : sort.keySet()) {
				// A negative direction sorts descending; e.g. {age:-1, name:1} gives ORDER BY
				// `age` DESC,`name` ASC.
				sql.append(n++ > 0 ? "," : "").append(column(key))
						.append(((Number) sort.get(key)).intValue() < 0 ? " DESC" : " ASC");
			}
		}
		// MySQL syntax has no OFFSET without LIMIT, so a skip without a limit gets LIMIT
		// Long.MAX_VALUE; e.g. skip 20 with limit 10 gives LIMIT 10 OFFSET 20.
		if (limit > 0) {
			sql.append(" LIMIT ").append(limit);
		} else if (query.getSkip() > 0) {
			sql.append(" LIMIT ").append(Long.MAX_VALUE);
		}
		if (query.getSkip() > 0) sql.append(" OFFSET ").append(query.getSkip());
		param.put("sql", sql.toString());
		return sqlSessionTemplate.selectList(NS + "fm_select", param);
	}

	private void where(StringBuilder sql, Query query, Map<String, Object> param) {
		// Empty criteria give an empty condition, so no WHERE is written.
		String cond = criteria(query.getQueryObject(), param);
		if (cond.length() > 0) sql.append(" WHERE ").append(cond);
	}

	/** {field: value | {$op: value}, $or: [..], $and: [..]} → SQL condition, values as parameters. */
	private String criteria(DBObject obj, Map<String, Object> param) {
		List<String> conds = new ArrayList<String>();
		for (String key : obj.keySet()) {
			Object value = obj.get(key);
			if ("$or".equals(key) || "$and".equals(key)) {
				List<String> parts = new ArrayList<String>();
				for (Object sub : (Collection<?>) value) {
					String part = criteria((DBObject) sub, param);
					// An empty sub-object becomes 1=1, so the group stays valid SQL; e.g.
					// {$or:[{a:1},{b:null}]} gives (`a` = #{p0} OR `b` IS NULL).
					parts.add(part.length() == 0 ? "1=1" : part);
				}
				conds.add("(" + join(parts, "$or".equals(key) ? " OR " : " AND ") + ")");
			} else if (key.startsWith("$")) {
				// Any other $ key at this level throws instead of being ignored.
				throw new IllegalArgumentException("query operator not supported: " + key);
			} else if (value instanceof DBObject && isOperators((DBObject) value)) {
				DBObject ops = (DBObject) value;
				for (String op : ops.keySet()) {
					conds.add(operator(column(key), op, ops.get(op), param));
				}
			} else if (value == null) {
				// "= NULL" is never true in SQL, so null is matched with IS NULL.
				conds.add(column(key) + " IS NULL");
			} else {
				conds.add(column(key) + " = " + bind(param, value));
			}
		}
		return join(conds, " AND ");
	}

	private String operator(String col, String op, Object value, Map<String, Object> param) {
		if ("$in".equals(op) || "$nin".equals(op)) {
			List<String> marks = new ArrayList<String>();
			// Nested lists and arrays are flattened; e.g. $in [1,[2,3]] gives IN
			// (#{p0},#{p1},#{p2}).
			for (Object v : flatten(value)) {
				marks.add(bind(param, v));
			}
			// "IN ()" is not valid SQL, so an empty $in matches no row (1=0) and an empty $nin
			// matches every row (1=1).
			if (marks.isEmpty()) return "$in".equals(op) ? "1=0" : "1=1";
			return col + ("$in".equals(op) ? " IN (" : " NOT IN (") + join(marks, ",") + ")";
		}
		// With a null value, $ne means IS NOT NULL.
		if ("$ne".equals(op)) return value == null ? col + " IS NOT NULL" : col + " <> " + bind(param, value);
		String sign = "$gt".equals(op) ? ">" : "$gte".equals(op) ? ">=" : "$lt".equals(op) ? "<" : "$lte".equals(op) ? "<=" : null;
		if (sign == null) throw new IllegalArgumentException("query operator not supported: " + op);
		return col + " " + sign + " " + bind(param, value);
	}

	private static boolean isOperators(DBObject obj) {
		for (String key : obj.keySet()) {
			if (!key.startsWith("$")) return false;
		}
		// An empty map gives false, so {} is compared as a value and is not read as an operator
		// set.
		return !obj.keySet().isEmpty();
	}

	private static List<Object> flatten(Object value) {
		List<Object> list = new ArrayList<Object>();
		if (value instanceof Collection) {
			for (Object v : (Collection<?>) value) list.addAll(flatten(v));
		} else if (value instanceof Object[]) {
			list.addAll(flatten(Arrays.asList((Object[]) value)));
		} else {
			list.add(value);
		}
		return list;
	}

	/** Adds the value as the next parameter and returns its placeholder. */
	private static String bind(Map<String, Object> param, Object value) {
		// The name comes from the map's size, so bound values are numbered p0, p1, … in the order
		// they are added while the statement is built.
		String name = "p" + param.size();
		param.put(name, value);
		return "#{" + name + "}";
	}

	private static String column(String name) {
		// Wraps the name in backquotes and doubles any backquote inside it; e.g. a`b gives `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	private static String join(List<String> parts, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() > 0) sb.append(sep);
			sb.append(p);
		}
		return sb.toString();
	}
}
