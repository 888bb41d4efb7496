// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.frame.config.FrameConfig;
import android.widget.Toast;

/**
 * 提示与对话框
 */
public class UIHelper {

	private static final UIHelper instance = new UIHelper();

	private UIHelper() {
	}

	public static UIHelper getInstance() {
		return instance;
	}

	public void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** A confirm dialog: 确定 calls callBack with the button, 取消 only closes. */
	public void showDialog(Context context, String message, final DialogCallBack callBack) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.method(((AlertDialog) dialog).getButton(which));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		int themeColor = FrameConfig.getInstance().getThemeColor();
		if (themeColor != 0) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
		}
	}

	/** Shows a dialog of this layout and returns it. */
	public CustomDialog showDialog(Context context, Integer layoutId) {
		CustomDialog dialog = new CustomDialog(context, layoutId);
		dialog.show();
		return dialog;
	}
}
