package com.calnotor.ocp.common.rest;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.ServiceCall;
import com.calnotor.ocm.proxy.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/** The dispatcher: a call reaches a component bean; a ServiceException comes back as its code and text. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class ServiceRestReflectTest {

	@Test
	public void callReachesBean() throws Exception {
		JSONObject resp = ServiceCall.call("ocm.info.invoice.delete", 9901, "{\"channel_id\":\"1\",\"cid\":\"FW0001\",\"inv_no\":7}");
		assertEquals("0", resp.getString("returncode"));
		assertEquals(7, resp.getJSONObject("data").getIntValue("inv_no"));
	}

	@Test
	public void serviceExceptionAnswersCodeAndText() throws Exception {
		JSONObject resp = ServiceCall.call("ocm.info.invoice.delete", 9901, "{\"channel_id\":\"1\"}");
		assertEquals("10000", resp.getString("returncode"));
		assertEquals("cid is NULL ", resp.getString("data"));
	}
}
