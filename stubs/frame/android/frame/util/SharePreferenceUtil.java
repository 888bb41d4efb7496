// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取
 */
public class SharePreferenceUtil {

	private static final String FILE_NAME = "android_frame";

	private static final SharePreferenceUtil instance = new SharePreferenceUtil();

	private SharePreferenceUtil() {
	}

	public static SharePreferenceUtil getInstance() {
		return instance;
	}

	public void saveValue(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}

	/** The saved value, "" when there is none. */
	public String getValue(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	private SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
