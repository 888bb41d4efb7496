// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.widget;

import android.view.View;

/**
 * Called when the user confirms a dialog of UIHelper.
 */
public interface DialogCallBack {

	void method(View view);
}
