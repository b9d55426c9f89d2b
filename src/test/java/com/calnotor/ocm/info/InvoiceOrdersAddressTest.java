/*
 * Tests the invoice, orders and address operations of ocm.info over HTTP for enterprise 4401, on
 * the rows that InfoTestData's reset makes once per class. Invoices are kept under cid INVCID and
 * addresses under ADDRCID. The orders test reads the three ORD orders of ORDCID, together with
 * their items and payments, inserted by the reset. The invoice and address tests expect their cid
 * to start with no rows. They therefore depend on the reset having run for this class and on each
 * test running only once per run.
 */
package com.calnotor.ocm.info;

import static com.calnotor.ocm.info.InfoTestData.fails;
import static com.calnotor.ocm.info.InfoTestData.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.Application;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/** Invoices, orders and addresses (ocm.info.invoice / orders / address) through the dispatcher, on enterprise 4401. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class InvoiceOrdersAddressTest {

	/**
	 * Static so the reset runs once for this class, not once per test; CustomerImplTest keeps its
	 * own flag and resets again.
	 */
	private static boolean reset;

	@Autowired
	@Qualifier("dataSource_ocminfo")
	private DataSource dataSource;

	@Before
	public void data() {
		if (!reset) InfoTestData.reset(new JdbcTemplate(dataSource));
		reset = true;
	}

	/**
	 * Everything except title and default flag is fixed, so two invoices with the same title match
	 * in every field.
	 */
	private static String invoice(String title, String isdefault) {
		return "{\"channel_id\":\"app\",\"cid\":\"INVCID\",\"inv_type\":\"1\",\"inv_title\":\"" + title + "\",\"inv_company\":\"C\","
				+ "\"isdefault\":\"" + isdefault + "\"}";
	}

	@Test
	public void addSearchAndDeleteInvoices() throws Exception {
		long first = ok("invoice.add", invoice("个人", "Y")).getLongValue("inv_no");
		long second = ok("invoice.add", invoice("公司", "Y")).getLongValue("inv_no");
		JSONArray all = ok("invoice.search", "{\"channel_id\":\"app\",\"cid\":\"INVCID\",\"page_no\":1,\"page_size\":10}").getJSONArray("custinvoice");
		assertEquals(2, all.size());
		// The search lists invoices newest first by tmdd.
		assertTrue(all.getJSONObject(0).getLongValue("tmdd") >= all.getJSONObject(1).getLongValue("tmdd"));
		// ccrb is the user_name that InfoTestData.call puts in every query.
		assertEquals("tester", all.getJSONObject(0).getString("ccrb"));
		JSONArray defaults = ok("invoice.search", "{\"channel_id\":\"app\",\"cid\":\"INVCID\",\"isdefault\":\"Y\"}").getJSONArray("custinvoice");
		assertEquals(1, defaults.size());
		// Adding a second default invoice clears the flag on the first, so only the latest one is
		// default.
		assertEquals(second, defaults.getJSONObject(0).getLongValue("inv_no"));
		// Delete still succeeds when channel_id is sent as a number.
		assertEquals(second, ok("invoice.delete", "{\"channel_id\":1,\"cid\":\"INVCID\",\"inv_no\":" + second + "}").getLongValue("inv_no"));
		all = ok("invoice.search", "{\"channel_id\":\"app\",\"cid\":\"INVCID\"}").getJSONArray("custinvoice");
		assertEquals(1, all.size());
		assertEquals(first, all.getJSONObject(0).getLongValue("inv_no"));
		// Adding an invoice identical to a remaining one returns that invoice's existing number,
		// and only one default remains.
		assertEquals(first, ok("invoice.add", invoice("个人", "Y")).getLongValue("inv_no"));
		defaults = ok("invoice.search", "{\"channel_id\":\"app\",\"cid\":\"INVCID\",\"isdefault\":\"Y\"}").getJSONArray("custinvoice");
		assertEquals(1, defaults.size());
		// An invoice with no title is refused with 50005, not with 10000.
		fails("50005", "invoice.add", "{\"channel_id\":\"app\",\"cid\":\"INVCID\",\"inv_type\":\"1\"}");
	}

	@Test
	public void ordersOfACustomerAndOneOrdersDetail() throws Exception {
		JSONObject orders = ok("orders.get", "{\"channel_id\":\"app\",\"cid\":\"ORDCID\",\"page_no\":1,\"page_size\":10,"
				+ "\"start_date\":\"2026-03-01\",\"end_date\":\"2026-03-04\"}");
		// The window covers ORD-1 and ORD-3. ORD-2 falls at midnight on the day after the end
		// date, so it is outside the window.
		assertEquals(2, orders.getIntValue("rows_count"));
		// ORD-3 is listed before ORD-1, so orders come newest first.
		assertEquals("ORD-3", orders.getJSONArray("cust_sale").getJSONObject(0).getString("occur_orderno"));
		JSONObject b2 = ok("orders.get", "{\"channel_id\":\"app\",\"cid\":\"ORDCID\",\"page_no\":1,\"page_size\":1,\"src_buid\":[\"B2\"],"
				+ "\"fields\":\"occur_orderno\"}");
		// Shop B2 has ORD-2 and ORD-3; with page_size 1 that gives two pages, and the newer ORD-2
		// is on the first.
		assertEquals(2, b2.getIntValue("page_count"));
		assertEquals("{\"occur_orderno\":\"ORD-2\"}", b2.getJSONArray("cust_sale").getJSONObject(0).toJSONString());
		JSONObject detail = ok("orders.getdetail", "{\"channel_id\":\"app\",\"cid\":\"ORDCID\",\"occur_orderno\":\"ORD-1\"}");
		assertEquals(2, detail.getIntValue("det_rows"));
		// Item rowno 1 is inserted second, yet it comes first, so detail rows are ordered by
		// rowno; the payment at index 1 is rowno 2.
		assertEquals("苹果", detail.getJSONArray("cust_sale_det").getJSONObject(0).getString("item_name"));
		assertEquals("银行卡", detail.getJSONArray("cust_sale_pay").getJSONObject(1).getString("pay_name"));
		// One fields list applies to both arrays, and each array keeps only the columns it has.
		detail = ok("orders.getdetail", "{\"channel_id\":\"app\",\"cid\":\"ORDCID\",\"occur_orderno\":\"ORD-1\",\"fields\":\"item_name,pay_name\"}");
		assertEquals("{\"item_name\":\"苹果\"}", detail.getJSONArray("cust_sale_det").getJSONObject(0).toJSONString());
		assertEquals("{\"pay_name\":\"现金\"}", detail.getJSONArray("cust_sale_pay").getJSONObject(0).toJSONString());
	}

	@Test
	public void testrestReachesTheAccountService() throws Exception {
		// The data of testrest is itself a JSON string, so it is parsed a second time.
		JSONObject accounts = JSONObject.parseObject(InfoTestData.call("orders.testrest", "{}").getString("data"));
		assertEquals(0, accounts.getIntValue("rows_count"));
	}

	private static JSONArray addresses() throws Exception {
		// Asks only for add_no, isdefault and address, which keeps the rows small enough to
		// compare.
		return ok("address.search", "{\"channel_id\":\"app\",\"cid\":\"ADDRCID\",\"fields\":\"add_no,isdefault,address\"}")
				.getJSONArray("custaddress");
	}

	@Test
	public void addUpdateSearchAndDeleteAddresses() throws Exception {
		String add = "{\"channel_id\":\"app\",\"cid\":\"ADDRCID\",\"country\":\"中国\",\"province\":\"北京\",\"city\":\"北京\","
				+ "\"district\":\"朝阳\",\"address\":\"%s\",\"isdefault\":\"%s\"}";
		long home = ok("address.add", String.format(add, "家", "Y")).getLongValue("add_no");
		long work = ok("address.add", String.format(add, "公司", "N")).getLongValue("add_no");
		// The single default address is listed first.
		assertEquals(home, addresses().getJSONObject(0).getLongValue("add_no"));
		ok("address.update", "{\"channel_id\":\"app\",\"cid\":\"ADDRCID\",\"add_no\":" + work + ",\"isdefault\":\"Y\",\"address\":\"新公司\"}");
		JSONArray list = addresses();
		// Making the work address default moves it to the front and clears home's flag, so at most
		// one address is default.
		assertEquals(work, list.getJSONObject(0).getLongValue("add_no"));
		assertEquals("新公司", list.getJSONObject(0).getString("address"));
		assertEquals("Y", list.getJSONObject(0).getString("isdefault"));
		assertEquals("N", list.getJSONObject(1).getString("isdefault"));
		// Without fields, each row carries every column, including ent_id.
		JSONObject whole = ok("address.search", "{\"channel_id\":\"app\",\"cid\":\"ADDRCID\"}").getJSONArray("custaddress").getJSONObject(1);
		assertEquals(InfoTestData.ENT, whole.getLongValue("ent_id"));
		assertEquals(2021, whole.getIntValue("nsta"));
		assertEquals(1, ok("address.delete", "{\"channel_id\":\"app\",\"cid\":\"ADDRCID\",\"add_no\":" + home + "}").getIntValue("count"));
		// Deleting an address number that is already gone fails with 10000.
		fails("10000", "address.delete", "{\"channel_id\":\"app\",\"cid\":\"ADDRCID\",\"add_no\":" + home + "}");
		assertEquals(1, addresses().size());
		// An isdefault other than Y or N is refused.
		fails("10000", "address.add", String.format(add, "x", "X"));
	}
}
