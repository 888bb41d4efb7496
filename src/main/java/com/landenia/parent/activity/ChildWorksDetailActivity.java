/*
 * Shows one child's artwork, with its title, time, text and a picture, fetched by the id passed in
 * the intent. onCreate rejects an empty id before any request. loadData fetches the record on a
 * background thread and hands it to dataHandler, which fills the views on the main thread.
 * imageUrl is shared between the handler and the click listener: it is set only once a file path
 * arrives, and until then tapping the picture does nothing.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TChildWorks;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 幼儿作品详情 (extra "childWorksId")
 */
public class ChildWorksDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Activity activity;
	private CustomProgressDialog progressDialog;

	private ImageView backBtn;
	private TextView worksTitleView;
	private TextView timeView;
	private TextView contentView;
	private ImageView imageView;

	private String childWorksId;
	/** 作品图片地址, "" until loaded */
	private String imageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_works_detail);
		context = this;
		activity = this;
		// Views are bound before the id check, so an empty id closes the page after the layout is
		// set but before any request is sent.
		initViews();
		bindEvents();

		childWorksId = ParamUtil.parseString(getIntent().getStringExtra("childWorksId"));
		if ("".equals(childWorksId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
			return;
		}
		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		worksTitleView = (TextView) this.findViewById(R.id.child_works_detail_title);
		timeView = (TextView) this.findViewById(R.id.child_works_detail_time);
		contentView = (TextView) this.findViewById(R.id.child_works_detail_content);
		imageView = (ImageView) this.findViewById(R.id.child_works_detail_image);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.system_btn_back:
			finish();
			break;
		// 查看大图
		case R.id.child_works_detail_image:
			// Guards against a tap before loading finishes, or when the record had no file path.
			if (!"".equals(imageUrl)) {
				List<String> imageArray = new ArrayList<String>();
				imageArray.add(imageUrl);
				// The gallery gets a one-item list and opens at index 0.
				GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, 0);
				galleryDialog.show();
			}
			break;
		}
	}

	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				TChildWorks obj = (TChildWorks) msg.obj;
				// The code is parsed with a default of 0, so a missing code counts as failure; on
				// failure the views keep their layout text and no message is shown.
				Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
				if (code.equals(200)) {
					Map<String, Object> map = obj.getMap();
					// Each field is read from the map as a String and parsed, so an absent key
					// leaves its view with the parsed empty value.
					worksTitleView.setText(ParamUtil.parseString((String) map.get("title")));
					timeView.setText(ParamUtil.parseString((String) map.get("addTime")));
					contentView.setText(ParamUtil.parseString((String) map.get("content")));
					String filePath = ParamUtil.parseString((String) map.get("filePath"));
					if (!"".equals(filePath)) {
						// The stored path is relative and is appended to a fixed server prefix;
						// the full address is kept both for display and for the gallery tap.
						imageUrl = "http://203.0.113.10/" + filePath;
						AppContext.imageLoader.displayImage(imageUrl, imageView, AppContext.getLoadingOptions());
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
		// The dialog is built on the main thread before the thread starts, so the handler always
		// has one to dismiss.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TChildWorks obj = appContext.queryChildWorks(activity, childWorksId);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, obj));
			}
		}.start();
	}
}
