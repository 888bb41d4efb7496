// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.config;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 框架配置
 */
public class FrameConfig {

	private static final FrameConfig instance = new FrameConfig();

	private Application application;

	private int themeColor;

	private int dialogAnimation;

	private FrameConfig() {
	}

	public static FrameConfig getInstance() {
		return instance;
	}

	public FrameConfig initialize(Application application) {
		this.application = application;
		return this;
	}

	/** Logs uncaught exceptions, then hands them to the previous handler. */
	public FrameConfig setHandleException() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("FrameConfig", "uncaught exception in " + thread.getName(), ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
		return this;
	}

	public FrameConfig setThemeColor(int themeColor) {
		this.themeColor = themeColor;
		return this;
	}

	public int getThemeColor() {
		return themeColor;
	}

	public FrameConfig setDialogAnimation(int dialogAnimation) {
		this.dialogAnimation = dialogAnimation;
		return this;
	}

	public int getDialogAnimation() {
		return dialogAnimation;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
