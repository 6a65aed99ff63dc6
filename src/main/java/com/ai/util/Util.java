/*
 * Formats the current time with a SimpleDateFormat pattern, accepting HH24 as an alias for HH.
 */
package com.ai.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	/**
	 * 取系统时间,格式如yyyyMMddHH24mmss(HH24为24小时制)
	 */
	public static String getSysdate(String format) {
		return new SimpleDateFormat(format.replace("HH24", "HH")).format(new Date());
	}
}
