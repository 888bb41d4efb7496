/*
 * Shows a web page whose URL and title come from the "url" and "title" intent extras. When there
 * is no title the bar shows a default meaning "web page". Both the on-screen back button and the
 * hardware back key step back through the page history first and close the activity only when
 * there is no history left.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.frame.view.ProgressWebView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.R;

/**
 * 查看网页
 */
public class WebViewActivity extends Activity{
	
	ImageView backBtn;
	TextView titleTv;
	WebView mWebView;
	String url,params;
	String titleName ;
	ProgressWebView mWebViewWithProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		titleName = intent.getStringExtra("title");
		params = intent.getStringExtra("params");
		
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		titleTv = (TextView) findViewById(R.id.system_text_title);
		titleTv.setText(TextUtils.isEmpty(titleName)?"网页":titleName);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					WebViewActivity.this.finish();
				}
			}
		});
		mWebViewWithProgress = (ProgressWebView) findViewById(R.id.webview_ui);
		mWebViewWithProgress.setView(titleTv);
		// The WebView comes from the ProgressWebView in the layout, so settings and navigation act
		// on that embedded view.
		mWebView = mWebViewWithProgress.getWebView();
		// JavaScript is switched on before loadUrl, so scripts run on the first page.
		mWebView.getSettings().setJavaScriptEnabled(true);//设置可用JavaScript
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Returning true consumes the back key, so the default finish does not happen while the
		// page history can still go back. Other keys are reported as unhandled.
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			if (mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				this.finish();
			}
			break;
		}
		return handled;
	}
	
}
