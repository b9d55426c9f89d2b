/*
 * Drives the template service through MgmtTestData.ok. It inserts class F910 with its keyword
 * detail, checks that a second insert with the same code is refused, updates the class, and reads
 * it back by search, by flbm and through getKeys, then deletes it. Each step relies on the row
 * left by the step before, so the order of the calls matters.
 */
package com.calnotor.ocm.smbus;

import static com.calnotor.ocm.smbus.MgmtTestData.ok;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calnotor.ocm.proxy.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;

/** Template classes and their keywords (ocm.smbus.template), on enterprise 910. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class SmbTemplateServcieTest {

	@Autowired
	private ApplicationContext ctx;

	@Before
	public void setUp() throws Exception {
		MgmtTestData.setUp(ctx);
	}

	@Test
	public void templateClassesAndTheirKeywords() throws Exception {
		// One detail string serves both inserts, so the duplicate insert differs from the first
		// only in its flag-free name.
		String detail = "\"detail\":{\"vip\":[\"K910name\"],\"consume\":[\"K910paid\"],\"account\":[],\"sale\":[]}";
		assertEquals(1, ok("template.savecls", "{\"flag\":\"I\",\"code\":\"F910\",\"name\":\"class 910\",\"tjr\":\"u910\"," + detail + "}").getIntValue("result"));
		JSONObject dup = ok("template.savecls", "{\"flag\":\"I\",\"code\":\"F910\",\"name\":\"again\",\"tjr\":\"u910\"," + detail + "}");
		// result and errorMsg are joined into one string, so a single assertion checks both the
		// code 2 and the duplicate-code message.
		assertEquals("2 当前编号已经存在，请不要重复输入", dup.getString("result") + " " + dup.getString("errorMsg"));
		ok("template.savecls", "{\"flag\":\"U\",\"code\":\"F910\",\"name\":\"class 910b\",\"tjr\":\"u910\",\"detail\":{\"vip\":[\"K910name\"],"
				+ "\"consume\":[],\"account\":[\"K910points\"],\"sale\":[]}}");
		JSONObject list = ok("template.getClsList", "{\"searchParam\":\"910b\"}");
		assertEquals("1 F910", list.getString("total_results") + " " + list.getJSONArray("templatecls").getJSONObject(0).getString("flbm"));
		// MapSortField sorts the keys, so the comparison doesn't depend on map order; the update
		// moved the keyword from consume to account.
		assertEquals("{\"account\":[\"K910points\"],\"consume\":[],\"sale\":[],\"vip\":[\"K910name\"]}",
				JSON.toJSONString(ok("template.getTemKeysByFlbm", "{\"flbm\":\"F910\"}").getJSONObject("mdmData"), SerializerFeature.MapSortField));
		JSONObject keys = ok("template.getKeys", "{\"vip\":\"hyxx\",\"consume\":\"xfxx\",\"account\":\"zhxx\",\"sale\":\"yxxx\"}").getJSONObject("mdmData");
		// getKeys can return keywords of several enterprises, so the sale list is filtered to
		// entId 910 before its zdbm is read.
		assertEquals("K910coupon", keys.getJSONArray("sale").toJavaList(JSONObject.class).stream().filter(k -> "910".equals(k.getString("entId")))
				.findFirst().get().getString("zdbm"));
		ok("template.deletecls", "{\"flbm\":\"F910\"}");
		// An unfiltered list is expected to be empty after the delete, so no other class may exist
		// for this test's enterprise.
		assertEquals(0, ok("template.getClsList", "{}").getIntValue("total_results"));
	}
}
