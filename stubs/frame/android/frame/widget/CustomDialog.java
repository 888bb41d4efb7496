// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.view.Window;

/**
 * 自定义布局的对话框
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
