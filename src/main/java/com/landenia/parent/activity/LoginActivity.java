/*
 * Signs the parent in and remembers the credentials for the next start. onCreate fills the fields
 * from saved preferences and, if both are present, calls loginMethod at once, the same path the
 * button takes. loginMethod checks both fields and calls AppContext.checkLogin on a background
 * thread. loginHandler receives the TUser on the main thread, stores the user data in AppContext,
 * saves the name and password, and opens MainActivity. isExecute is cleared by loginMethod and
 * reset by the handler, so only one login runs at a time.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TUser;
import com.landenia.parent.widget.CustomProgressDialog;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	private EditText userNameView, passwordView;
	private Button loginBtn;
	private String userNameText, passwordText;
	private CustomProgressDialog progressDialog;

	/** Cleared while a login request is in flight, so repeated taps send nothing. */
	private boolean isExecute = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		activity = this;
		initViews();
		bindEvents();

		// 已保存的账号自动登录
		String savedName = SharePreferenceUtil.getInstance().getValue(this, "userName");
		String savedPassword = SharePreferenceUtil.getInstance().getValue(this, "password");
		// Both saved values must be non-empty for an automatic login; otherwise the screen waits
		// for the button.
		if (!"".equals(ParamUtil.parseString(savedName)) && !"".equals(ParamUtil.parseString(savedPassword))) {
			userNameView.setText(savedName);
			passwordView.setText(savedPassword);
			// Views were bound earlier in onCreate, because loginMethod reads the fields just
			// filled here.
			loginMethod();
		}
	}

	@Override
	protected void initViews() {
		userNameView = (EditText) this.findViewById(R.id.login_user_name);
		passwordView = (EditText) this.findViewById(R.id.login_password);
		loginBtn = (Button) this.findViewById(R.id.login_btn);
	}

	@Override
	protected void bindEvents() {
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录
		case R.id.login_btn:
			loginMethod();
			break;
		}
	}

	/** 登录 */
	private void loginMethod() {
		userNameText = ParamUtil.parseString(userNameView.getText().toString());
		passwordText = ParamUtil.parseString(passwordView.getText().toString());

		boolean loginFlag = true;
		// Both checks always run, so each empty field shows its own error; the request is sent
		// only when both pass.
		if ("".equals(userNameText)) {
			userNameView.setError("请输入用户名");
			loginFlag = false;
		} else {
			userNameView.setError(null);
		}
		if ("".equals(passwordText)) {
			passwordView.setError("请输入密码");
			loginFlag = false;
		} else {
			passwordView.setError(null);
		}
		if (loginFlag && isExecute) {
			isExecute = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// The values captured on the main thread are what is sent, and on success the
					// same values are saved.
					TUser user = appContext.checkLogin(activity, userNameText, passwordText);
					loginHandler.sendMessage(loginHandler.obtainMessage(0, user));
				}
			}.start();
		}
	}

	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				progressDialog.dismiss();
				TUser user = (TUser) message.obj;
				Integer code = ParamUtil.parseInteger("" + user.getCode(), 0);
				if (code.equals(200)) {
					// The user data is stored in AppContext before MainActivity is started.
					AppContext.getInstance().setUserMap(user.getData());
					// Only credentials that have just succeeded are saved; a failed login leaves
					// any earlier saved ones in place.
					SharePreferenceUtil.getInstance().saveValue(activity, "userName", userNameText);
					SharePreferenceUtil.getInstance().saveValue(activity, "password", passwordText);
					// The login screen finishes after MainActivity starts.
					ActivityTool.indent(activity, MainActivity.class);
					finish();
				} else {
					// Offline the reply is blank: AppContext has already shown the network toast.
					String msg = ParamUtil.parseString(user.getMsg());
					if (!"".equals(msg)) {
						UIHelper.getInstance().showToast(activity, msg);
					}
				}
				// Reset on both outcomes, so a failed login can be tried again.
				isExecute = true;
				break;
			}
		}
	};
}
