/*
 * Lets the user change their password. saveMethod checks that the original, new and confirm fields
 * are filled, then operation sends all three to the server on a worker thread. The answer comes
 * back to saveHandler on the main thread, which closes the progress dialog. On a code of 200 it
 * shows a toast and closes the screen; otherwise it shows the server's message. isExecute stops a
 * second request from starting while one is running.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.landenia.parent.R;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TPatriarch;
import com.landenia.parent.widget.CustomProgressDialog;

/**
 * 修改密码
 * 
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backBtn, saveBtn;

	private CustomProgressDialog progressDialog;
	private EditText oriPasswordView, newPasswordView, confirmPasswordView;
	/**
	 * Filled by saveMethod and read by the worker thread in operation, so they hold the values
	 * from the latest save tap.
	 */
	private String oriPasswordText, newPasswordText, confirmPasswordText;
	private Activity activity;

	/**
	 * Set to false while a request is in flight so repeated taps do not send it again. It is reset
	 * in saveHandler after either outcome.
	 */
	private boolean isExecute = true; // 是否提交更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		activity = this;
		initViews();
		bindEvents();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) this.findViewById(R.id.password_save_btn);

		oriPasswordView = (EditText) this.findViewById(R.id.password_text_ori_password);
		newPasswordView = (EditText) this.findViewById(R.id.password_text_new_password);
		confirmPasswordView = (EditText) this.findViewById(R.id.password_text_confirm_password);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.system_btn_back:
			finish();
			break;
		// 保存
		case R.id.password_save_btn:
			saveMethod();
			break;
		}
	}

	/** 保存密码 */
	private void saveMethod() {
		oriPasswordText = ParamUtil.parseString(oriPasswordView.getText().toString());
		newPasswordText = ParamUtil.parseString(newPasswordView.getText().toString());
		confirmPasswordText = ParamUtil.parseString(confirmPasswordView.getText().toString());

		// Every field is checked rather than stopping at the first blank one, so all missing
		// fields show an error at once, and a filled field has any earlier error cleared.
		boolean saveFlag = true;
		if ("".equals(oriPasswordText)) {
			oriPasswordView.setError("请输入原始密码");
			saveFlag = false;
		} else {
			oriPasswordView.setError(null);
		}
		if ("".equals(newPasswordText)) {
			newPasswordView.setError("请输入新密码");
			saveFlag = false;
		} else {
			newPasswordView.setError(null);
		}
		if ("".equals(confirmPasswordText)) {
			confirmPasswordView.setError("请输入确认密码");
			saveFlag = false;
		} else {
			confirmPasswordView.setError(null);
		}
		if (saveFlag) {
			// The dialog is created before operation(), and only saveHandler dismisses it.
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			operation();
		}
	}

	public void operation() {
		if (isExecute) {
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// The three values are sent as entered, with the new and confirm values passed
					// separately.
					TPatriarch obj = appContext.passwordPatriarch(activity, oriPasswordText, newPasswordText, confirmPasswordText);
					// 发送操作完成的通信
					saveHandler.sendMessage(saveHandler.obtainMessage(0, obj));
				}
			}.start();
		}
	}

	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// 完成主页面更新的通信
			case 0:
				// Dismisses the dialog made by saveMethod before the outcome is checked, so it
				// closes on success and failure alike.
				progressDialog.dismiss();
				TPatriarch obj = (TPatriarch) message.obj;
				Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
				String msg = ParamUtil.parseString(obj.getMsg() + "");
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "添加成功");
					// Only success closes the screen; on failure it stays open with the fields as
					// typed.
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, msg);
				}
				isExecute = true;
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
	}
}
