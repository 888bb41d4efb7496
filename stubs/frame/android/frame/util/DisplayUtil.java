// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.util;

import android.content.Context;

/**
 * 屏幕单位转换
 */
public class DisplayUtil {

	/** dp to whole pixels of this screen. */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
}
