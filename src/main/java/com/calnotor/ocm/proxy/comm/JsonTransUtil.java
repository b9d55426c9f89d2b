/*
 * Copies a fastjson array of log objects into a new array and sorts that copy ascending by each
 * object's long log_seq value, leaving the input's order untouched.
 */
package com.calnotor.ocm.proxy.comm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

/**
 * @description JSON数据转换工具
 * 
 */
public class JsonTransUtil {

	/**
	 * 帐户日志按日志编号(log_seq)升序排列,返回新数组
	 */
	public static JSONArray jsonArraySort(JSONArray jsonArray) {
		JSONArray sorted = new JSONArray();
		for (int i = 0; i < jsonArray.size(); i++) {
			sorted.add(jsonArray.getJSONObject(i));
		}
		sorted.sort(Comparator.comparingLong(o -> ((JSONObject) o).getLongValue("log_seq")));
		return sorted;
	}
}
