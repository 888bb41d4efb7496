package com.landenia.parent.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 评论/聊天输入框
 */
public class CommentDialog extends Dialog {

	private EditText editText;
	private SaveListener listener;
	private Activity activity;

	public CommentDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		layout.setBackgroundColor(0xFFFFFFFF);

		editText = new EditText(context);
		editText.setHint("请输入内容");
		layout.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		Button sendBtn = new Button(context);
		sendBtn.setText("发送");
		layout.addView(sendBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				listener.saveMethod(editText);
			}
		});

		setContentView(layout);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * 设置发送监听
	 */
	public void setListener(SaveListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	/**
	 * 消息内容转换为显示的文本
	 */
	public SpannableStringBuilder handler(TextView textView, String content) {
		return new SpannableStringBuilder(content);
	}

	public interface SaveListener {
		void saveMethod(EditText editText);
	}
}
