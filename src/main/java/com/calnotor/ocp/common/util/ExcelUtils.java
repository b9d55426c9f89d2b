package com.calnotor.ocp.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocp.common.entity.FileImportObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads an uploaded Excel file (.xls or .xlsx) into rows. The import template of a bill module
 * (billmoduleid) names the fields; the first row of the first sheet holds the column titles, each
 * either the field's name or its title. Every row gets all the template's fields ("" for an empty
 * cell), as the cell is shown in Excel; empty rows are skipped.
 */
public class ExcelUtils {

	private static final Map<String, Map<String, String>> TEMPLATES = new HashMap<String, Map<String, String>>();

	static {
		template("10050803", "cid", "会员编号", "copenid", "openid"); // 投递会员明细
		template("10050804", "cid", "会员编号", "cmobile", "手机号"); // 投递会员明细(手机号)
		template("10050805", "template_id", "模板编号", "template_name", "模板名称", "template_detail", "模板内容"); // 短信模板
		template("10050806", "template_id", "模板编号", "title", "模板名称", "content", "模板内容", "appid", "appid"); // 微信模板
	}

	private static void template(String billmoduleid, String... fieldTitles) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (int i = 0; i < fieldTitles.length; i += 2) {
			fields.put(fieldTitles[i], fieldTitles[i + 1]);
		}
		TEMPLATES.put(billmoduleid, fields);
	}

	/**
	 * @param fields field -> column title to use instead of the module's template (null: the template)
	 */
	public static JSONArray execltoJSONArray(FileImportObject fio, String billmoduleid, Map<String, String> fields)
			throws Exception {
		if (fields == null) {
			fields = TEMPLATES.get(billmoduleid);
		}
		if (fields == null) {
			throw new ServiceException("10000", "导入模板[" + billmoduleid + "]不存在!");
		}
		JSONArray rows = new JSONArray();
		DataFormatter formatter = new DataFormatter();
		try (InputStream in = fio.getInputStream(); Workbook workbook = WorkbookFactory.create(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			Row head = sheet.getRow(sheet.getFirstRowNum());
			if (head == null) {
				return rows;
			}
			Map<Integer, String> columns = new HashMap<Integer, String>();
			for (Cell cell : head) {
				String title = formatter.formatCellValue(cell).trim();
				for (Map.Entry<String, String> field : fields.entrySet()) {
					if (title.equalsIgnoreCase(field.getKey()) || title.equalsIgnoreCase(field.getValue())) {
						columns.put(cell.getColumnIndex(), field.getKey());
					}
				}
			}
			for (int r = head.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				JSONObject json = new JSONObject(true);
				boolean empty = true;
				for (String field : fields.keySet()) {
					json.put(field, "");
				}
				for (Map.Entry<Integer, String> column : columns.entrySet()) {
					String value = formatter.formatCellValue(row.getCell(column.getKey())).trim();
					json.put(column.getValue(), value);
					empty = empty && value.isEmpty();
				}
				if (!empty) {
					rows.add(json);
				}
			}
		}
		return rows;
	}
}
