/*
 * Splash screen that waits three seconds and then opens LoginActivity through ActivityTool.indent.
 */
package com.landenia.parent.activity;

import android.frame.base.BaseActivity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.landenia.parent.R;
import com.landenia.parent.tool.ActivityTool;

/**
 * 
 * 加载画面
 *
 */
public class LoadActivity extends BaseActivity {
	
	private ImageView bigCloud;
	private ImageView smallCloud;

	private CountDownTimer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		
		//初始化计时器3秒，每一秒发一次消息
		timer = new CountDownTimer(3000, 1000) {
			
			// onTick is empty; only the end of the 3000 ms countdown matters.
			@Override
			public void onTick(long millisUntilFinished) {
			}
			//三秒倒计时结束则跳转到登录页面Activity
			public void onFinish() {
				// Reached when the countdown ends, unless onDestroy has cancelled it first.
				ActivityTool.indent(LoadActivity.this, LoginActivity.class);
				
			}
		}.start();
	}

	/**
	 * The timer is cancelled so onFinish cannot open the login screen after this activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		//离开加载画面则取消计时
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void bindEvents() {
		
	}
	
}
