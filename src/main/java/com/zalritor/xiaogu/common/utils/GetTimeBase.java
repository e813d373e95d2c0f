/*
 * Formats the current date in the device's time zone as year-month-day text, with a new formatter
 * on each call.
 */
package com.zalritor.xiaogu.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 接口校验用的日期
 */
public class GetTimeBase {

	/** 今天的日期, 如 2016-05-20 */
	public static String getDay() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}
}
