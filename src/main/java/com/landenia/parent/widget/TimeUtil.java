/*
 * Comparator that orders maps ascending by their addTime string in yyyy-MM-dd HH:mm:ss form.
 */
package com.landenia.parent.widget;

import android.annotation.SuppressLint;
import android.frame.util.ParamUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class TimeUtil implements Comparator {

	@Override
	@SuppressLint("SimpleDateFormat")
	public int compare(Object o1, Object o2) {
		Map<String, Object> map1 = (Map<String, Object>) o1;
		Map<String, Object> map2 = (Map<String, Object>) o2;
		// Built on every comparison, so no formatter instance is shared between calls.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 没有或无法解析的时间按最早的时间排序
		Date date1 = new Date(0);
		Date date2 = new Date(0);
		// Only ParseException is caught; an addTime that is not a String throws ClassCastException
		// out of compare.
		try {
			// 取出时间，通过sdf.parse进行转换,把时间String转换成date型
			date1 = sdf.parse(ParamUtil.parseString((String) map1.get("addTime")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date2 = sdf.parse(ParamUtil.parseString((String) map2.get("addTime")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 比较两个时间结果
		return date1.compareTo(date2);
	}

}
