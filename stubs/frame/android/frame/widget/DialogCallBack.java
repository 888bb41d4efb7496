// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.widget;

import android.view.View;

/**
 * 对话框确认回调
 */
public interface DialogCallBack {

	void method(View view);
}
