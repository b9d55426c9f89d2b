package com.calnotor.omd.storage.mybatis;

import com.alibaba.fastjson.JSON;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * A procedure's cursor OUT parameter (o_CURSOR): MariaDB procedures hand their rows back as a JSON
 * array of objects, which arrives here as the list of row maps the callers read.
 */
public class JsonCursorTypeHandler extends BaseTypeHandler<List<Object>> {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, List<Object> parameter, JdbcType jdbcType) throws SQLException {
		ps.setString(i, JSON.toJSONString(parameter));
	}

	@Override
	public List<Object> getNullableResult(ResultSet rs, String columnName) throws SQLException {
		return parse(rs.getString(columnName));
	}

	@Override
	public List<Object> getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		return parse(rs.getString(columnIndex));
	}

	@Override
	public List<Object> getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		return parse(cs.getString(columnIndex));
	}

	private List<Object> parse(String json) {
		return JSON.parseArray(json == null ? "[]" : json);
	}
}
