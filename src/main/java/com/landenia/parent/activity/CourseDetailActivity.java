/*
 * Shows the latest course entry returned by AppContext.queryLastCourse: its title in both the
 * header and the body, its time, its text and a grid of pictures that open a gallery. onCreate
 * binds the views and calls loadData, which fetches on a background thread and passes the result
 * to dataHandler as what 0. The handler runs on the main thread and is the only place the views
 * are filled; a code other than 200 leaves them as laid out.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.adapter.ImageAdapter;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TCourse;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本周课程
 */
public class CourseDetailActivity extends BaseActivity implements OnClickListener {
	private ImageView backBtn;
	private TextView titleView;
	private TextView courseTitleView;
	private TextView contentView;
	private TextView timeView;
	private CustomProgressDialog progressDialog;
	private NoScrollGridView gridView;
	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
	private Activity activity;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		context = this;
		activity = this;
		initViews();
		bindEvents();
		// No intent extras are read; the page always shows whatever the server returns as the
		// latest course.
		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		titleView = (TextView) findViewById(R.id.system_text_title);
		courseTitleView = (TextView) findViewById(R.id.course_detail_title);
		contentView = (TextView) findViewById(R.id.course_detail_content);
		timeView = (TextView) findViewById(R.id.course_detail_time);
		gridView = (NoScrollGridView) findViewById(R.id.course_detail_grid_view);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// loadData sends only what 0, and other messages are ignored.
			if (msg.what == 0) {
				progressDialog.dismiss();
				TCourse course = (TCourse) msg.obj;
				// The code is appended to an empty string and parsed with a default of 0, so a
				// null code counts as failure.
				Integer code = ParamUtil.parseInteger(course.getCode() + "", 0);
				if (code.equals(200)) {
					Map<String, Object> dataMap = course.getMap();
					String title = ParamUtil.parseString((String) dataMap.get("title"));
					String addTime = ParamUtil.parseString((String) dataMap.get("addTime"));
					String content = ParamUtil.parseString((String) dataMap.get("content"));
					// The same title fills both the page header and the body heading.
					titleView.setText(title);
					courseTitleView.setText(title);
					timeView.setText(addTime);
					contentView.setText(content);
					// Kept in the field so the click listener below can build its URL list from
					// it; a missing "imageList" leaves the grid without an adapter.
					imageList = (List<Map<String, Object>>) dataMap.get("imageList");
					if (imageList != null) {
						ImageAdapter adapter = new ImageAdapter(context, imageList);
						gridView.setAdapter(adapter);
						// 点击图片动作
						gridView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								List<String> imageArray = new ArrayList<String>();
								// Every path gets the fixed server prefix, in grid order. Example:
								// tapping the third picture opens the gallery at index 2, with all
								// the paths loaded.
								for (Map<String, Object> imageMap : imageList) {
									String filePath = ParamUtil.parseString((String) imageMap.get("filePath"));
									imageArray.add("http://203.0.113.10/" + filePath);
								}
								GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, position);
								galleryDialog.show();
							}
						});
					}
				}
			}
		}
	};

	public void loadData() {
		// Built on the main thread before the request, so dataHandler always has a dialog to
		// dismiss.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TCourse course = appContext.queryLastCourse(activity);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, course));
			}
		}.start();
	}
}
