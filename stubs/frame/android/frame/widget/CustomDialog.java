// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.view.Window;

/**
 * Dialog without a title that shows a layout, with the dialog animation of FrameConfig.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layoutId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		int animation = FrameConfig.getInstance().getDialogAnimation();
		if (animation != 0) {
			getWindow().setWindowAnimations(animation);
		}
	}

	public Window getCurrentWindow() {
		return getWindow();
	}
}
