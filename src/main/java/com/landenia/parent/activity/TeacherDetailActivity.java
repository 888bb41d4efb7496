/*
 * Shows one teacher's profile, chosen by the teacherId string extra. onCreate binds the views and
 * reads the id, and closes the screen with a toast when the id is empty. onResume calls loadData
 * on every showing; it builds a progress dialog and queries the teacher on a worker thread.
 * dataHandler receives the result as a what-0 message on the main thread. On a 200 code it shows a
 * round avatar, the labelled contact fields, the description and an image grid whose taps open a
 * gallery.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.R;
import com.landenia.parent.adapter.ImageAdapter;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TTeacher;
import com.landenia.parent.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherDetailActivity extends BaseActivity implements OnClickListener{
	private ImageView backBtn;
	private TextView nameView;
	private ImageView avatarView;
	private TextView trueNameView;
	private TextView classNameView;
	private TextView telphoneView;
	private TextView emailView;
	private TextView lastLoginTimeView;
	private TextView descriptionView;
	private CustomProgressDialog progressDialog;
	private NoScrollGridView gridView;
	/**
	 * Replaced by the response's list on each load. The click listener reads this field when
	 * tapped, so it builds URLs from the list of the latest reply.
	 */
	private List<Map<String, Object>> imageList =new ArrayList<Map<String, Object>>();
	private Activity activity;
	private Context context;
	/**
	 * Read once in onCreate and then used by every loadData call. Because of parseString it is
	 * compared with "" rather than null.
	 */
	private String teacherId;
	
	/**
	 * 重写onCreate方法
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		context=this;
		activity=this;
		initViews();
		bindEvents();
		// The id is read after the views are bound. An empty id closes the screen.
		teacherId=ParamUtil.parseString(getIntent().getStringExtra("teacherId"));
		if("".equals(teacherId)){
			// The toast says that the information could not be read and that the page is closing.
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
	}
	@Override
	protected void onResume() {
		// An activity finished inside onCreate does not reach onResume, so this load only runs
		// with a non-empty teacherId: the first one after onCreate, and a reload on every return.
		loadData();
		super.onResume();
	}
	@Override
	protected void initViews() {
		backBtn=(ImageView) findViewById(R.id.system_btn_back);
		nameView=(TextView) findViewById(R.id.system_text_title);
		avatarView=(ImageView) findViewById(R.id.teacher_detail_avatar);
		trueNameView=(TextView) findViewById(R.id.teacher_detail_true_name);
		classNameView=(TextView) findViewById(R.id.teacher_detail_class_name);
		emailView=(TextView) findViewById(R.id.teacher_detail_email);
		telphoneView=(TextView) findViewById(R.id.teacher_detail_telphone);
		lastLoginTimeView=(TextView) findViewById(R.id.teacher_detail_last_login_time);
		descriptionView=(TextView) findViewById(R.id.teacher_detail_description);
		gridView = (NoScrollGridView) findViewById(R.id.teacher_detail_grid_view);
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
	/**
	 * Created on the main thread as a field, so it updates the views there after the worker thread
	 * sends its message.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				// Dismissed before the code check, so a failed query also clears the dialog and
				// leaves the fields as they were.
				progressDialog.dismiss();
				TTeacher teacher=(TTeacher)msg.obj;
				Integer code=ParamUtil.parseInteger(teacher.getCode()+"", 0);
				// The code is parsed from its text form with 0 passed as the default. Anything
				// other than 200 shows no data.
				if(code.equals(200)){
					Map<String, Object> dataMap=teacher.getMap();
					String trueName=ParamUtil.parseString((String) dataMap.get("trueName"));
					String className=ParamUtil.parseString((String) dataMap.get("className"));
					String teacherPic=ParamUtil.parseString((String) dataMap.get("teacherPic"));
					DisplayImageOptions options =AppContext.getRoundOptions(80);
					// The avatar URL is the fixed server host followed by the teacherPic path,
					// loaded with the rounded display options.
					AppContext.imageLoader.displayImage("http://203.0.113.10/"+teacherPic, avatarView,options);
					// The bar reads as the teacher's name followed by "'s homepage". The fields
					// below carry the labels name, class, phone, email and last login.
					nameView.setText(trueName+"的主页");
					trueNameView.setText("姓名："+trueName);
					classNameView.setText("班级："+className);
					telphoneView.setText("电话："+ParamUtil.parseString((String) dataMap.get("phone")));
					emailView.setText("邮箱："+ParamUtil.parseString((String) dataMap.get("email")));
					lastLoginTimeView.setText("最近登录："+ParamUtil.parseString((String) dataMap.get("lastLoginTime")));
					descriptionView.setText(ParamUtil.parseString((String) dataMap.get("description")));
					
					// A null list sets no new adapter, so on a reload the grid keeps whatever
					// adapter an earlier reply set.
					imageList=(List<Map<String, Object>>)dataMap.get("imageList");
					if(imageList!=null){
						System.out.println(imageList.size());
						ImageAdapter adapter = new ImageAdapter(context,imageList);
						gridView.setAdapter(adapter);
						//点击图片动作
						gridView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								List<String> imageArray = new ArrayList<String>();	
								// Every entry becomes a full URL. The tapped position tells
								// the gallery which image to open first.
								for(Map<String, Object> imageMap : imageList){
									String filePath = ParamUtil.parseString((String) imageMap.get("filePath"));
									String imageStr="http://203.0.113.10/"+filePath;
									imageArray.add(imageStr);
								}
								GalleryDialog galleryDialog=new GalleryDialog(context, imageArray,position);
								galleryDialog.show();
							}
						});
					}
				}
			}
		}
	};
	/**
	 * Runs on every onResume, so each return to this screen builds a new dialog and queries again.
	 */
	public void loadData() {
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext=AppContext.getInstance();
				// Blocks on the query off the main thread. The result is handed to dataHandler
				// unchanged.
				TTeacher teacherDetail=appContext.queryTeacher(activity,teacherId);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, teacherDetail));
			};
		}.start();
	
	}
}
