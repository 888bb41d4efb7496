// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.base;

import android.app.Activity;
import android.frame.http.ActivityManager;
import android.os.Bundle;

/**
 * 基础Activity: it joins ActivityManager while it lives.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 初始化控件 */
	protected abstract void initViews();

	/** 绑定事件 */
	protected abstract void bindEvents();
}
