/*
 * Turns the data text of the subject-list reply into FirstScreenJsonData objects through
 * JsonUtils; null or unparsable text gives null, not an empty list.
 */
package com.sydalor.utils;

import com.google.gson.reflect.TypeToken;
import com.sydalor.data.FirstScreenJsonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析用户的科目列表（common/getUserAllSubjects.do的data）；ArrayList可放进Intent
 */
public class FirstScreenJsonDataUtils {

	public static List<FirstScreenJsonData> parseJson(String dataJson) {
		return JsonUtils.getObject(dataJson,
				new TypeToken<ArrayList<FirstScreenJsonData>>() {
				}.getType());
	}
}
