/*
 * Shows one notice, read by the id passed in the intent extra "noticeId". loadData opens a
 * progress dialog and runs the query on a worker thread. The answer is posted to dataHandler,
 * which closes the dialog. On a code of 200 it also fills in the title, content and time and binds
 * the notice's images to a grid. Tapping a grid image opens a gallery of all the notice's images,
 * starting at the tapped one.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.R;
import com.landenia.parent.adapter.ImageAdapter;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TNotice;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Activity activity;

	private CustomProgressDialog progressDialog;

	private TextView titleView;
	private TextView noticeTitleView;
	private TextView contentView;
	private TextView timeView;
	private NoScrollGridView gridView;
	private ImageView backBtn;

	private String noticeId;

	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		context = this;
		activity = this;
		initViews();
		bindEvents();

		noticeId = ParamUtil.parseString(getIntent().getStringExtra("noticeId"));
		if ("".equals(noticeId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		titleView = (TextView) this.findViewById(R.id.system_text_title);
		noticeTitleView = (TextView) this.findViewById(R.id.notice_detail_title);
		contentView = (TextView) this.findViewById(R.id.notice_detail_content);
		timeView = (TextView) this.findViewById(R.id.notice_detail_time);
		gridView = (NoScrollGridView) this.findViewById(R.id.notice_detail_grid_view);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.system_btn_back:
			finish();
			break;

		}
	}

	/**
	 * Built with the activity on the main thread, so it handles messages there, where the views
	 * may be touched.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The dialog is closed before the code check, so it also goes away on failure; on
				// a non-200 code the views stay as laid out.
				progressDialog.dismiss();
				TNotice obj = (TNotice) msg.obj;
				Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
				if (code.equals(200)) {
					Map<String, Object> map = obj.getMap();

					String title = ParamUtil.parseString((String) map.get("title"));
					String content = ParamUtil.parseString((String) map.get("content"));
					String addTime = ParamUtil.parseString((String) map.get("addTime"));

					noticeTitleView.setText(title);
					contentView.setText(content);
					timeView.setText(addTime);

					// Replaces the field with the answer's list; when the map has no "imageList"
					// entry this is null, and the grid gets no adapter or listener.
					imageList = (List<Map<String, Object>>) map.get("imageList");
					if (imageList != null) {
						System.out.println(imageList.size());
						ImageAdapter adapter = new ImageAdapter(context, imageList);
						gridView.setAdapter(adapter);

						/***** 添加监听器 *****/
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The address list is rebuilt on each tap from the current
								// imageList, in grid order, so position picks the tapped image in
								// the gallery.
								List<String> imageArray = new ArrayList<String>();
								for (Map<String, Object> map : imageList) {
									String filePath = ParamUtil.parseString((String) map.get("filePath"));
									// Each filePath is appended to a fixed server prefix to form
									// the full image address.
									imageArray.add("http://203.0.113.10/" + filePath);
								}
								GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, position);
								galleryDialog.show();
							}
						});
					}

				}
				break;

			}
		}
	};

	/**
	 * 加载
	 */
	public void loadData() {
		// There is only one dialog field, so the handler dismisses the dialog made by the most
		// recent call.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TNotice obj = appContext.queryNotice(activity, noticeId);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, obj));
			}
		}.start();

	}
}
