/*
 * Edits the signed-in parent's phone, email, real name, birthday and description. initViews fills
 * the form from AppContext's user map. The save button runs saveMethod, which checks the inputs
 * and copies them into fields, and operation sends them through AppContext.editPatriarch on a
 * worker thread. dataHandler takes the reply; on code 200 it writes the values back to the user
 * map, closes the screen and raises the flag that IndexFragment.onResume reads.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.landenia.parent.R;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.DatePickerDialogUtil;
import com.landenia.parent.vo.TPatriarch;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.Map;

/**
 * 校园 --> 编辑个人信息界面
 * 
 */
public class EditPatriarchActivity extends BaseActivity implements View.OnClickListener {
	/*****************************************************************************
	 * 系统参数
	 *****************************************************************************/
	private Activity activity;

	/*****************************************************************************
	 * 控件参数
	 *****************************************************************************/
	/** 保存 */
	private ImageView saveBtn;
	/** 返回 */
	private ImageView backBtn;
	/** 手机号码 */
	private EditText phoneView;
	/** 邮箱 */
	private EditText mailView;
	/** 真实姓名 */
	private EditText trueNameView;
	/** 生日 */
	private EditText birthdayView;
	/** 简介 */
	private EditText descriptionView;

	/*****************************************************************************
	 * 传输参数
	 *****************************************************************************/
	private String phoneText;
	private String mailText;
	private String trueNameText;
	/**
	 * Filled only by saveMethod. Month and day are cut from the birthday text, or all three are
	 * left empty when that text is not exactly ten characters long.
	 */
	private String birthdayMonthText;
	private String birthdayDayText;
	private String birthdayText;
	private String descriptionText;

	/*****************************************************************************
	 * 业务参数
	 *****************************************************************************/
	private boolean isExecute = true; // 防止重复提交保存请求
	private CustomProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_patriarch);
		activity = this;
		initViews();
		bindEvents();
	}

	/**
	 * 初始化页面控件
	 */
	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.edit_patriarch_save_btn);
		phoneView = (EditText) findViewById(R.id.edit_patriarch_text_phone);
		mailView = (EditText) findViewById(R.id.edit_patriarch_text_mail);
		trueNameView = (EditText) findViewById(R.id.edit_patriarch_text_true_name);
		birthdayView = (EditText) findViewById(R.id.edit_patriarch_text_birthday);
		descriptionView = (EditText) findViewById(R.id.edit_patriarch_text_description);
		
		AppContext app = AppContext.getInstance();
		Map<String, Object> tempMap = app.getUserMap();
		String phone = ParamUtil.parseString((String) tempMap.get("phone"));
		String mail = ParamUtil.parseString((String) tempMap.get("email"));
		String trueName = ParamUtil.parseString((String) tempMap.get("trueName"));
		String birthday = ParamUtil.parseString((String) tempMap.get("birthday"));
		String description = ParamUtil.parseString((String) tempMap.get("description"));
		
		phoneView.setText(phone);
		mailView.setText(mail);
		trueNameView.setText(trueName);
		birthdayView.setText(birthday);
		descriptionView.setText(description);
	}

	/**
	 * 事件绑定
	 */
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
	}

	/**
	 * 保存方法
	 */
	private void saveMethod() {
		// The inputs are copied into fields because the worker thread in operation and then
		// dataHandler both read them after this method returns.
		phoneText = ParamUtil.parseString(phoneView.getText().toString());
		mailText = ParamUtil.parseString(mailView.getText().toString());
		descriptionText = ParamUtil.parseString(descriptionView.getText().toString());
		trueNameText = ParamUtil.parseString(trueNameView.getText().toString());
		String tmpBirthday = ParamUtil.parseString(birthdayView.getText().toString());
		
		boolean saveFlag = true;
		// Phone is the only required field. An empty phone shows an inline error and blocks the
		// request, while the else branch clears an error left from an earlier attempt.
		if ("".equals(phoneText)) {
			phoneView.setError("请输入电话");
			saveFlag = false;
		} else {
			phoneView.setError(null);
		}
		
		// Only a ten-character birthday is split: positions 5-6 become the month and 8-9 the day,
		// and the full text is kept as birthdayText. Any other length, including empty, sends
		// three empty strings.
		int len = tmpBirthday.length();
		if (len == 10) {
			birthdayMonthText = tmpBirthday.substring(5, 7);
			birthdayDayText = tmpBirthday.substring(8, 10);
			birthdayText = tmpBirthday;
		} else {
			birthdayMonthText = "";
			birthdayDayText = "";
			birthdayText = "";
		}
		
		if (saveFlag) {
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			operation();
		}
	}

	/**
	 * Created with the no-argument constructor, this Handler is tied to the looper of the thread
	 * that builds the activity, so its code may touch views and the dialog.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				TPatriarch currentData = (TPatriarch) msg.obj;
				Integer code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
				String message = ParamUtil.parseString(currentData.getMsg() + "");
				
				// A code other than 200 shows the server's message as a toast and leaves the form
				// open for another try.
				if (code.equals(200)) {
					AppContext app = AppContext.getInstance();
					Map<String, Object> tempMap = app.getUserMap();
					
					// Writes the values that were just sent, not values returned by the server, so
					// the user map matches the form and the next opening of this screen shows
					// them.
					tempMap.put("phone", phoneText);
					tempMap.put("email", mailText);
					tempMap.put("trueName", trueNameText);
					tempMap.put("birthday", birthdayText);
					tempMap.put("description", descriptionText);
					
					app.setUserMap(tempMap);
					
					UIHelper.getInstance().showToast(activity, "修改成功");
					finish();
					// Raising this flag makes IndexFragment.onResume reload the child age once and
					// then clear it.
					AppContext.getInstance().setUpdatePersonInfo(true);
				} else {
					UIHelper.getInstance().showToast(activity, message);
				}
				
				// Reset on both outcomes so the save button works again after a failure.
				isExecute = true;
			}
		}
	};

	/**
	 * 网络数据交互方法
	 */
	public void operation() {
		// A tap while a request is running is ignored, since isExecute stays false until
		// dataHandler handles the reply.
		if (isExecute) {
			isExecute = false;
			// 开启线程去执行网络请求获取数据
			new Thread() {
				public void run() {
					AppContext app = AppContext.getInstance();
					TPatriarch currentData = app.editPatriarch(activity, mailText, phoneText,
					        trueNameText, birthdayMonthText, birthdayDayText, birthdayText, descriptionText);
					
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.system_btn_back:
				finish();
				break;
			case R.id.edit_patriarch_save_btn:
				saveMethod();
				break;
			case R.id.edit_patriarch_text_birthday:
				// Tapping the birthday field opens the date picker, which is given the field to
				// fill.
				DatePickerDialogUtil.show(activity, birthdayView);
				break;
		}
	}
}
