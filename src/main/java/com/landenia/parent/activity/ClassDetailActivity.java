/*
 * Shows one class's name, description and images, fetched once in the background when the screen
 * opens. loadData starts a worker thread that calls AppContext.queryClass, then hands the TClass
 * result to a main-thread Handler, which fills the title, the description and the image list.
 * Tapping the description switches two layout heights between a near-full-screen expanded state
 * and a fixed collapsed state, tracked by zoomFlag.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollListView;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landenia.parent.R;
import com.landenia.parent.adapter.ClassDetailImageAdapter;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TClass;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassDetailActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private Activity activity;
	private ImageView backBtn;
	private TextView nameView;
	private TextView descriptionView;
	private NoScrollListView listView;
	private ScrollView textUI;
	private RelativeLayout layoutUI;
	/**
	 * True means the next tap on the description expands it. Each tap flips it, so taps alternate
	 * between expanding and collapsing.
	 */
	private boolean zoomFlag = true;
	/**
	 * Replaced with the response's "imageList" value on success, which may be null.
	 */
	private List<Map<String,Object>> imageList = new ArrayList<Map<String,Object>>();
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);
		context = this;
		activity = this;
		initViews();
		bindEvents();
		// The hint toast is shown again after each toggle in onClick.
		UIHelper.getInstance().showToast(context, "点击班级描述控制缩放");
		loadData();
	}
	
	@Override
	protected void initViews(){
		backBtn = (ImageView)findViewById(R.id.system_btn_back);
		nameView = (TextView)findViewById(R.id.system_text_title);
		descriptionView = (TextView)findViewById(R.id.class_detail_content);
		listView = (NoScrollListView)findViewById(R.id.class_detail_list_view);
		textUI = (ScrollView)findViewById(R.id.class_detail_textUI);
		layoutUI = (RelativeLayout)findViewById(R.id.class_detail_layoutUI);
	}
	
	@Override
	protected void bindEvents(){
		backBtn.setOnClickListener(this);
		descriptionView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.system_btn_back:{
				finish();
				break;
			}
			case R.id.class_detail_content:{
				// Toggle the description area between expanded and collapsed height
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenHeight = dm.heightPixels;
				// Expanded state: for a 1920-pixel-tall screen the scroll area gets 1875 pixels
				// and the container fills its parent.
				int screenHeightNew = screenHeight - 45;
				int layoutSize = LinearLayout.LayoutParams.FILL_PARENT;
				// Collapsed state uses fixed sizes of 220 for the scroll area and 265 for the
				// container, in pixels as LayoutParams take them.
				if(!zoomFlag){
					screenHeightNew = 220;
					layoutSize = 265;
				}
				// The casts assume layoutUI sits inside a LinearLayout and textUI inside a
				// RelativeLayout; any other parent makes these casts throw ClassCastException.
				android.widget.LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams)layoutUI.getLayoutParams();
				lp1.height = layoutSize;
				layoutUI.setLayoutParams(lp1);
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)textUI.getLayoutParams();
				lp2.height = screenHeightNew;
				textUI.setLayoutParams(lp2);
				zoomFlag = !zoomFlag;
				UIHelper.getInstance().showToast(context, "点击班级描述控制缩放");
				break;
			}
			default:{
				break;
			}
		}
	}
	
	public void loadData(){
		progressDialog = CustomProgressDialogTool.getInstance()
				.builder(this, "");
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
		// touch views that the worker thread must not.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x00) {
					// The dialog is dismissed before the code is checked, so it also closes when
					// the query fails.
					progressDialog.dismiss();
					TClass obj = (TClass) msg.obj;
					// The code is turned into a string and parsed, falling back to 0 when it can't
					// be parsed. Only 200 fills the views; any other code leaves them unchanged.
					Integer code = ParamUtil.parseInteger(""+obj.getCode(), 0);
					if (code.equals(200)) {
						Map<String,Object> vo = obj.getMap();
						String name = ParamUtil.parseString((String) vo.get("name"));
						String description = ParamUtil.parseString((String) vo.get("description"));
						nameView.setText(name);
						descriptionView.setText(description);
						
						imageList = (List<Map<String, Object>>) vo.get("imageList");
						if (imageList != null) {
							System.out.println(imageList.size());
							ClassDetailImageAdapter adapter = new ClassDetailImageAdapter(context,imageList);
				            listView.setAdapter(adapter);
		      	        	adapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
		// The query runs off the main thread, and its result is posted back as message 0x00.
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TClass obj = appContext.queryClass(activity);
				handler.sendMessage(handler.obtainMessage(0x00, obj));
			}
		}.start();
	}

}
