package com.calnotor.ocm.smbus;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.ServiceCall;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * The message-bus management tests' rows (enterprise 910, mgmt-data.sql: members C91001..C91004 tagged TAG910A and
 * TAG910B, scene S910 with WeChat template P910W and SMS template P910S, keywords), dispatcher calls (also as
 * multipart uploads of .xlsx files) and deliveries saved through ocm.smbus.delivery.saveData.
 */
class MgmtTestData {

	static final long ENT = 910;

	private static boolean ready;

	static synchronized JdbcTemplate setUp(ApplicationContext ctx) throws Exception {
		DataSource ds = ctx.getBean("dataSource_ocmsmbus", DataSource.class);
		if (!ready) {
			try (Connection c = ds.getConnection()) {
				ScriptUtils.executeSqlScript(c, new ClassPathResource("mgmt-data.sql"));
			}
			ready = true;
		}
		return new JdbcTemplate(ds);
	}

	/** The data of a successful call of ocm.smbus.<method>. */
	static JSONObject ok(String method, String param) throws Exception {
		JSONObject rs = ServiceCall.call("ocm.smbus." + method, ENT, param);
		assertEquals(rs.toJSONString(), "0", rs.getString("returncode"));
		return rs.getJSONObject("data");
	}

	/** Saves a new delivery of template mbbh from tdksrq to tdjsrq at tdkssj for the given tag groups; its tdbh. */
	static String delivery(String mbbh, String tdksrq, String tdjsrq, String tdkssj, String... groups) throws Exception {
		StringBuilder memtype = new StringBuilder();
		for (String g : groups) {
			memtype.append(memtype.length() == 0 ? "" : ",").append("{\"code\":\"").append(g).append("\",\"name\":\"").append(g).append("\"}");
		}
		JSONObject rs = ok("delivery.saveData", "{\"billmoduleid\":\"100508\",\"userCode\":\"u910\",\"userName\":\"Tester\",\"head\":{\"tdbh\":\"\","
				+ "\"mbbh\":\"" + mbbh + "\",\"tdfs\":\"1\",\"tdksrq\":\"" + tdksrq + "\",\"tdjsrq\":\"" + tdjsrq + "\",\"tdkssj\":\"" + tdkssj
				+ "\"},\"memtype\":[" + memtype + "]}");
		assertEquals(1, rs.getIntValue("result"));
		return rs.getJSONObject("smbDeliverydef").getString("tdbh");
	}

	/** An .xlsx whose first sheet holds the rows (the first one the column titles); a Number is a numeric cell. */
	static byte[] xlsx(Object[]... rows) throws Exception {
		try (Workbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = wb.createSheet();
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int i = 0; i < rows[r].length; i++) {
					if (rows[r][i] instanceof Number) {
						row.createCell(i).setCellValue(((Number) rows[r][i]).doubleValue());
					} else {
						row.createCell(i).setCellValue((String) rows[r][i]);
					}
				}
			}
			wb.write(out);
			return out.toByteArray();
		}
	}

	/** ocm.smbus.<method> as a multipart upload: text part param and one file part; the answer {returncode, data}. */
	static JSONObject upload(String method, String param, String fileName, byte[] file) throws Exception {
		String boundary = "----mgmt" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("server.port")
				+ "/service?method=ocm.smbus." + method + "&ent_id=" + ENT).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"param\"\r\n\r\n" + param + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
					+ "Content-Type: application/vnd.openxmlformats-officedocument.spreadsheetml.sheet\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(file);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				b.write(buf, 0, n);
			}
			return JSON.parseObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
		}
	}
}
