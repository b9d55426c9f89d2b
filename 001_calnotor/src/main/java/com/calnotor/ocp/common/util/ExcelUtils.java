package com.calnotor.ocp.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocp.common.entity.FileImportObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel导入(.xls/.xlsx): 第一个工作表, 首行是列名, 其后每行一个JSONObject(单元格按显示的文本取值, 空行跳过)。
 */
public class ExcelUtils {

	private static Logger logger = LoggerFactory.getLogger(ExcelUtils.class);

	/**
	 * @param file 上传的文件
	 * @param billmoduleid 单据模块号
	 * @param fields 列名到字段名的对照, null 时列名就是字段名
	 */
	public static JSONArray execltoJSONArray(FileImportObject file, String billmoduleid, Map<String, String> fields) throws Exception {
		JSONArray rows = new JSONArray();
		DataFormatter fmt = new DataFormatter();
		try (InputStream in = file.getInputStream(); Workbook wb = WorkbookFactory.create(in)) {
			Sheet sheet = wb.getSheetAt(0);
			List<String> keys = new ArrayList<String>();
			Row head = sheet.getRow(sheet.getFirstRowNum());
			for (int c = 0; head != null && c < head.getLastCellNum(); c++) {
				String k = fmt.formatCellValue(head.getCell(c)).trim();
				keys.add(fields != null && fields.containsKey(k) ? fields.get(k) : k);
			}
			for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				JSONObject o = new JSONObject();
				boolean empty = true;
				for (int c = 0; row != null && c < keys.size(); c++) {
					Cell cell = row.getCell(c);
					String v = cell == null ? "" : fmt.formatCellValue(cell).trim();
					empty = empty && v.isEmpty();
					o.put(keys.get(c), v);
				}
				if (!empty) {
					rows.add(o);
				}
			}
		}
		logger.info("导入{}: {}, {}行", billmoduleid, file.getFileName(), rows.size());
		return rows;
	}
}
