/*
 * Formats the date a given number of days from now as yyyy-MM-dd, using the device's default time
 * zone.
 */
package com.sydalor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	// 今天加上serviceDay天后的日期（有效期）
	public static String getNextDay(String serviceDay) {
		Calendar calendar = Calendar.getInstance();
		// Non-numeric text throws NumberFormatException, and a negative count gives a past date.
		calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(serviceDay));
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}
}
