/*
 * Formats the current time, parses strings and names the weekday in Chinese, using the default
 * locale and time zone; each call makes a new formatter.
 */
package com.ixtalix.healthCarePlatform.commontools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 按格式取当前时间
	 */
	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 字符串转日期，格式不符时返回 null
	 */
	public static Date strToDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			// Leniency is the default, so out-of-range fields roll over instead of failing; only
			// text that does not match the pattern gives null.
			return null;
		}
	}

	/**
	 * 日期是星期几
	 */
	public static String getWeekOfDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes the array from
		// Sunday.
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
