// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 参数转换
 */
public class ParamUtil {

	/** The text itself, "" for null. */
	public static String parseString(String value) {
		return value == null ? "" : value;
	}

	/** The integer the text holds, else fallback (null, "null", "", not a number). */
	public static Integer parseInteger(String value, Integer fallback) {
		if (value == null) {
			return fallback;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Milliseconds since 1970 as "yyyy-MM-dd HH:mm:ss" in the default time zone, "" when not a number. */
	public static String parseDateTime(String millis) {
		if (millis == null) {
			return "";
		}
		try {
			long time = Long.parseLong(millis.trim());
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
