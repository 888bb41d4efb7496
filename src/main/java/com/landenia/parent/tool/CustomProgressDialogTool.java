/*
 * Builds a progress dialog with a message on one lazily created shared instance and shows it at
 * once. Each builder call makes a new dialog, replaces the stored one, and returns it so the
 * caller can dismiss it later.
 */
package com.landenia.parent.tool;

import android.content.Context;

import com.landenia.parent.widget.CustomProgressDialog;

public class CustomProgressDialogTool {
	
	private static CustomProgressDialogTool progressDialogTool = null;

	private CustomProgressDialog progressDialog = null;
	
	private CustomProgressDialogTool(){}

	public static CustomProgressDialogTool getInstance(){
		if (progressDialogTool == null) {
			progressDialogTool = new CustomProgressDialogTool();
		}
		return progressDialogTool;
	}

	public CustomProgressDialog builder(Context context, String message) {
		progressDialog = new CustomProgressDialog(context, message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;
	}
}
