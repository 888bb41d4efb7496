/*
 * Lets a parent write a letter to the principal, or reply to an existing one, and send it to the
 * server. onCreate reads the target letter id and the reply flag from the intent. saveMethod
 * checks the title and content, then sends them through AppContext.addMailBox on a background
 * thread, and saveHandler handles the result on the main thread. The two share the isExecute flag:
 * saveMethod clears it before starting the thread and only the handler sets it back, so a second
 * tap during a send does nothing.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TMailBox;
import com.landenia.parent.widget.CustomProgressDialog;

/**
 * 写信给园长: with the extras "currentId" and "isRemsg" ("1") it is a reply to that letter.
 */
public class AddDeanMailboxActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	private ImageView backBtn, saveBtn;
	private EditText titleView, contentView;
	private CheckBox hiddenView;
	private CustomProgressDialog progressDialog;

	private String currentId;
	private String isRemsg;
	private String titleText, contentText, hiddenText;

	/** Cleared while a request is in flight, so repeated taps send nothing. */
	private boolean isExecute = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dean_mailbox);
		activity = this;
		currentId = ParamUtil.parseString(getIntent().getStringExtra("currentId"));
		isRemsg = ParamUtil.parseString(getIntent().getStringExtra("isRemsg"));
		// A missing or blank reply flag is sent as "0", so the request always carries either the
		// caller's value or "0"; currentId may still be empty.
		if ("".equals(isRemsg)) {
			isRemsg = "0";
		}
		initViews();
		bindEvents();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) this.findViewById(R.id.add_dean_mailbox_save_btn);
		titleView = (EditText) this.findViewById(R.id.add_dean_mailbox_title);
		contentView = (EditText) this.findViewById(R.id.add_dean_mailbox_content);
		hiddenView = (CheckBox) this.findViewById(R.id.add_dean_mailbox_hidden);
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
		// 提交
		case R.id.add_dean_mailbox_save_btn:
			saveMethod();
			break;
		}
	}

	/** 提交信件 */
	private void saveMethod() {
		titleText = ParamUtil.parseString(titleView.getText().toString());
		contentText = ParamUtil.parseString(contentView.getText().toString());
		hiddenText = hiddenView.isChecked() ? "1" : "0";

		// Both fields are checked before deciding, so an empty title and empty content each show
		// their own error at once, and a filled field has any earlier error cleared.
		boolean saveFlag = true;
		if ("".equals(titleText)) {
			titleView.setError("请输入标题");
			saveFlag = false;
		} else {
			titleView.setError(null);
		}
		if ("".equals(contentText)) {
			contentView.setError("请输入内容");
			saveFlag = false;
		} else {
			contentView.setError(null);
		}
		// A failed check leaves isExecute untouched, so the user can correct the fields and tap
		// again.
		if (saveFlag && isExecute) {
			isExecute = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// The field values were captured on the main thread before the thread started.
					// The result goes back through the handler because views may only be changed
					// on the main thread.
					TMailBox obj = appContext.addMailBox(activity, currentId, isRemsg, hiddenText, titleText, contentText);
					saveHandler.sendMessage(saveHandler.obtainMessage(0, obj));
				}
			}.start();
		}
	}

	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				progressDialog.dismiss();
				TMailBox obj = (TMailBox) message.obj;
				// The code is turned into text and parsed with a default of 0, so a missing code
				// counts as failure, not as 200.
				Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
				String msg = ParamUtil.parseString(obj.getMsg());
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "提交成功");
					finish();
				} else if (!"".equals(msg)) {
					UIHelper.getInstance().showToast(activity, msg);
				}
				// Reset on every outcome, including success, where finish() has already been
				// called.
				isExecute = true;
				break;
			}
		}
	};
}
