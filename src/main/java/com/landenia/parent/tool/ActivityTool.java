/*
 * Static helpers for an Activity: opening another screen by Class or by class-name string, passing
 * string extras forward, sending RESULT_OK back and finishing, hiding the soft keyboard for an
 * EditText, and reading display metrics. Both forwardIndent variants always use request code 0, so
 * the opening screen's onActivityResult receives 0 for every screen started through them, and
 * backIndent is the matching step that returns RESULT_OK to that screen.
 */
package com.landenia.parent.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Map;

public class ActivityTool {
	/**
	 * 跳转页面
	 * 
	 * @param startActivity
	 * @param endActivityClass
	 */
	public static void indent(Activity startActivity, Class endActivityClass){
		Intent intent = new Intent();
		intent.setClass(startActivity, endActivityClass);
		startActivity.startActivity(intent);
	}

	/**
	 * 顺向传值跳转页面
	 * 
	 * @param startActivity
	 * @param classPath
	 */
	public static void forwardIndent(Activity startActivity, String classPath){
		Intent intent = new Intent();
		// The class is resolved by name within the application's package, so classPath must be the
		// fully qualified name of an activity in this app.
		intent.setClassName(startActivity.getApplicationContext(), classPath);
		startActivity.startActivityForResult(intent, 0);
	}
	
	/**
	 * 顺向传值跳转页面
	 * 
	 * @param startActivity
	 * @param classPath
	 * @param map
	 */
	public static void forwardIndent(Activity startActivity, String classPath, Map<String, String> map){
		Intent intent = new Intent();
		// A null map is allowed and sends no extras; otherwise each entry becomes a String extra
		// under its own key.
		if(map != null){
			for (Map.Entry<String, String> entry : map.entrySet()) {  
				intent.putExtra(entry.getKey(), entry.getValue());      
		    } 
		}
		intent.setClassName(startActivity.getApplicationContext(), classPath);
		startActivity.startActivityForResult(intent, 0);
	}
	
	/**
	 * 反向传值关闭页面
	 * 
	 * @param startActivity
	 */
	public static void backIndent(Activity startActivity){
		Intent intent = new Intent();
		// The result Intent carries no extras, so the opening screen only learns RESULT_OK.
		startActivity.setResult(Activity.RESULT_OK, intent);
		startActivity.finish();
	}
	
	/**
	 * 隐藏输入法(键盘)
	 * @param startActivity
	 * @param edit
	 */
	public static void hideInputControlView(Activity startActivity, EditText edit){
		InputMethodManager inputMethod = (InputMethodManager) startActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was originally shown with SHOW_FORCED.
		inputMethod.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软件盘
	}
	
	/**
	 * 获取手机屏幕高宽
	 * @param startActivity
	 */
	public static DisplayMetrics displayMetrics(Activity startActivity){
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills metrics from the default display; widthPixels and heightPixels then hold the
		// screen size in pixels.
		startActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
