/*
 * Shows one parent's profile for the id passed in the intent extra "patriarchId", and reloads it
 * each time the screen resumes. loadData opens a progress dialog and runs the query on a worker
 * thread. dataHandler gets the answer on the main thread and closes the dialog. On a code of 200
 * it also fills in the title, avatar, labelled fields and image grid. Tapping a grid image opens a
 * gallery of all the profile's images, starting at the tapped one.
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
import com.landenia.parent.vo.TPatriarch;
import com.landenia.parent.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatriarchDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Activity activity;

	private CustomProgressDialog progressDialog;

	private TextView nameView;
	private ImageView avatarView;
	private TextView trueNameView;
	private TextView classNameView;
	private TextView telphoneView;
	private TextView emailView;
	private TextView descriptionView;
	private TextView birthdayView;
	private TextView lastLoginTimeView;
	private ImageView backBtn;
	private NoScrollGridView gridView;

	/**
	 * Set once in onCreate and read by each load's worker thread.
	 */
	private String patriarchId;

	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patriarch_detail);
		context = this;
		activity = this;
		initViews();
		bindEvents();

		patriarchId = ParamUtil.parseString(getIntent().getStringExtra("patriarchId"));
		if ("".equals(patriarchId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			// A screen finished in onCreate does not reach onResume, so nothing is loaded.
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Loads on every resume, the first one after onCreate included.
		loadData();
		super.onResume();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		nameView = (TextView) this.findViewById(R.id.system_text_title);
		avatarView = (ImageView) this.findViewById(R.id.patriarch_detail_avatar);
		trueNameView = (TextView) this.findViewById(R.id.patriarch_detail_true_name);
		classNameView = (TextView) this.findViewById(R.id.patriarch_detail_class_name);
		birthdayView = (TextView) this.findViewById(R.id.patriarch_detail_birthday);
		emailView = (TextView) this.findViewById(R.id.patriarch_detail_email);
		telphoneView = (TextView) this.findViewById(R.id.patriarch_detail_telphone);
		lastLoginTimeView = (TextView) this.findViewById(R.id.patriarch_detail_last_login_time);
		descriptionView = (TextView) this.findViewById(R.id.patriarch_detail_description);
		gridView = (NoScrollGridView) this.findViewById(R.id.patriarch_detail_grid_view);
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
	 * Built with the activity on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Closed before the code check; a non-200 answer leaves the fields as they were,
				// so after a reload the earlier content stays shown.
				progressDialog.dismiss();
				TPatriarch obj = (TPatriarch) msg.obj;
				Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
				if (code.equals(200)) {
					Map<String, Object> map = obj.getMap();

					String trueName = ParamUtil.parseString((String) map.get("trueName"));
					String className = ParamUtil.parseString((String) map.get("className"));
					// The avatar comes from the "patriarchPic" key, while both the screen title
					// and the name field use "trueName".
					String photo = ParamUtil.parseString((String) map.get("patriarchPic"));
					String birthday = ParamUtil.parseString((String) map.get("birthday"));

					// 读取网络图片缓存
					DisplayImageOptions options = AppContext.getRoundOptions(80);
					// The photo path is appended to a fixed server prefix; the image loader
					// fetches it in the background into avatarView, using the rounded options from
					// AppContext.
					AppContext.imageLoader.displayImage("http://203.0.113.10/" + photo, avatarView, options);

					// The screen title is the name followed by a fixed suffix; each field below is
					// a caption followed by its value.
					nameView.setText(trueName + "的主页");
					trueNameView.setText("姓名：" + trueName);
					classNameView.setText("班级：" + className);
					telphoneView.setText("电话：" + ParamUtil.parseString((String) map.get("phone")));
					emailView.setText("邮箱：" + ParamUtil.parseString((String) map.get("email")));
					lastLoginTimeView.setText("最近登录：" + ParamUtil.parseString((String) map.get("lastLoginTime")));
					descriptionView.setText(ParamUtil.parseString((String) map.get("description")));
					birthdayView.setText("生日：" + birthday);

					// The field is replaced on each answer, so the tap listener reads the latest
					// list; if the "imageList" key is missing, a grid adapter set by an earlier
					// load stays in place.
					imageList = (List<Map<String, Object>>) map.get("imageList");
					if (imageList != null) {
						System.out.println(imageList.size());
						ImageAdapter adapter = new ImageAdapter(context, imageList);
						gridView.setAdapter(adapter);

						/***** 添加监听器 *****/
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Rebuilt on each tap in grid order, so position selects the
								// tapped image; the loop's map hides the outer profile map of the
								// same name.
								List<String> imageArray = new ArrayList<String>();
								for (Map<String, Object> map : imageList) {
									String filePath = ParamUtil.parseString((String) map.get("filePath"));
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
		// Each resume makes a new dialog and overwrites this field; the handler dismisses
		// whichever dialog the field holds when the answer arrives.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TPatriarch obj = appContext.queryPatriarch(activity, patriarchId);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, obj));
			}
		}.start();
	}
}
