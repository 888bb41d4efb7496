/*
 * A dialog centred on screen that shows custom_progressbar_layout with the given message and
 * closes itself as soon as its window loses focus.
 */
package com.landenia.parent.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.landenia.parent.activity.R;

public class CustomProgressDialog extends Dialog {
	public Context context;

	public CustomProgressDialog(Context context, String strMessage) {
		this(context, R.style.CustomProgressDialog, strMessage);
		// Only this constructor stores context; the themed constructor leaves the field null.
		this.context = context;
	}

	public CustomProgressDialog(Context context, int theme, String strMessage) {
		super(context, theme);
		this.setContentView(R.layout.custom_progressbar_layout);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView tvMsg = (TextView) this
				.findViewById(R.id.custom_text_view);

		// The message is set only when the layout has custom_text_view.
		if (tvMsg != null)
			tvMsg.setText(strMessage);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus)
			dismiss();
	}
}
