/*
 * Full-screen splash that shows a WaterWaveView for five seconds, then opens LoginActivity and
 * closes itself. The countdown is cancelled in onDestroy.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.tool.WaterWaveView;

public class TestActivity extends Activity {

	private WaterWaveView waterWaveView;

	private CountDownTimer timer;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// The title feature is requested before setContentView, which the platform requires for
		// window features.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		waterWaveView = new WaterWaveView(this);
		setContentView(waterWaveView);
		// The countdown runs for 5000 ms with 1000 ms ticks. Ticks do nothing; only onFinish acts.
		timer = new CountDownTimer(5000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				ActivityTool.indent(TestActivity.this, LoginActivity.class);
				// Finishing here keeps the back key on the login screen from returning to the
				// splash.
				finish();
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy() {
		// Left before its time: the login screen is not opened.
		timer.cancel();
		super.onDestroy();
	}
}
