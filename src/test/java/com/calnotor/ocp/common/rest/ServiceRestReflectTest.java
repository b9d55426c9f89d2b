package com.calnotor.ocp.common.rest;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.ServiceCall;
import com.calnotor.ocm.proxy.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/** The dispatcher: a call reaches a component bean; a ServiceException comes back as its code and text. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class ServiceRestReflectTest {

	@Autowired
	@Qualifier("sqlSession_ocmaccnt")
	private SqlSessionTemplate accnt;

	@Test
	public void callReachesBean() throws Exception {
		accnt.delete("mybatis.sql.delete", "DELETE FROM accnt_type WHERE ent_id = 9901");
		accnt.insert("mybatis.sql.insert", "INSERT INTO accnt_type (ent_id, group_id, tid, name) VALUES (9901, '01', 'FW1', 'framework probe')");
		try {
			JSONObject resp = ServiceCall.call("ocm.accnt.gettypelist", 9901, "{\"channel_id\":\"1\"}");
			assertEquals("0", resp.getString("returncode"));
			assertEquals(1, resp.getJSONObject("data").getIntValue("rows_count"));
			assertEquals("framework probe", resp.getJSONObject("data").getJSONArray("accnt_type").getJSONObject(0).getString("name"));
		} finally {
			accnt.delete("mybatis.sql.delete", "DELETE FROM accnt_type WHERE ent_id = 9901");
		}
	}

	@Test
	public void serviceExceptionAnswersCodeAndText() throws Exception {
		JSONObject resp = ServiceCall.call("ocm.accnt.gettypelist", 9901, "{}");
		assertEquals("10000", resp.getString("returncode"));
		assertEquals("channel_id is NULL ", resp.getString("data"));
		// a public method outside the bean's interface (behind its transaction proxy); an empty body is a null param
		assertEquals("50003", ServiceCall.call("ocm.accnt.reversebyorder", 9901, null).getString("returncode"));
	}
}
