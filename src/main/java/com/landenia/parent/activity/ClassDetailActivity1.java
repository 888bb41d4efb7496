/*
 * Shows one class's name, description and a grid of images, loaded in the background. A worker
 * thread fetches a TClass through AppContext.queryClass and posts it to a main-thread Handler,
 * which fills the views. Tapping a grid cell opens GalleryDialog on a URL list built from the
 * image entries' file paths, starting at the tapped image.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.R;
import com.landenia.parent.adapter.ImageAdapter;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TClass;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassDetailActivity1 extends BaseActivity implements View.OnClickListener {

	private Context context;
	private Activity activity;
	private ImageView backBtn;
	private TextView nameView;
	private TextView descriptionView;
	private NoScrollGridView gridView;
	/**
	 * Overwritten on success with the response's "imageList" value; the grid tap listener reads
	 * this field when a tap happens.
	 */
	private List<Map<String,Object>> imageList = new ArrayList<Map<String,Object>>();
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the news-detail layout, so the view ids below are the news_detail ones.
		setContentView(R.layout.activity_news_detail);
		context = this;
		activity = this;
		initViews();
		bindEvents();
		loadData();
	}
	
	@Override
	protected void initViews(){
		backBtn = (ImageView)findViewById(R.id.system_btn_back);
		nameView = (TextView)findViewById(R.id.system_text_title);
		descriptionView = (TextView)findViewById(R.id.news_detail_content);
		gridView = (NoScrollGridView)findViewById(R.id.news_detail_grid_view);
	}
	
	@Override
	protected void bindEvents(){
		// Only the back button gets a click listener; onClick handles nothing else.
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.system_btn_back:{
				finish();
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
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x00) {
					// The dialog is dismissed before the code is checked, so it also closes when
					// the query fails.
					progressDialog.dismiss();
					TClass obj = (TClass) msg.obj;
					// A code that can't be parsed becomes 0, so only a 200 response fills the
					// title, description and grid.
					Integer code = ParamUtil.parseInteger(""+obj.getCode(), 0);
					if (code.equals(200)) {
						Map<String,Object> vo = obj.getMap();
						String name = ParamUtil.parseString((String) vo.get("name"));
						String description = ParamUtil.parseString((String) vo.get("description"));
						nameView.setText(name);
						descriptionView.setText(description);
						imageList = (List<Map<String, Object>>) vo.get("imageList");
						// When the response carries no "imageList", no adapter or tap listener is
						// set and the grid stays empty.
						if (imageList != null) {
							System.out.println(imageList.size());
							ImageAdapter adapter = new ImageAdapter(context,imageList);
					        gridView.setAdapter(adapter);
					        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										android.widget.AdapterView<?> parent,
										View view, int position, long id) {
									List<String> images = new ArrayList<String>();
									// The URL list is rebuilt from imageList on every tap, in grid
									// order, so position picks the tapped image as the gallery's
									// starting page.
									for (Map<String,Object> imageMap : imageList) {
										String filePath = ParamUtil.parseString((String) imageMap.get("filePath"));
										// Each entry's "filePath" is joined to a fixed host prefix
										// to form the URL the gallery loads.
										images.add("http://203.0.113.10/" + filePath);
									}
									GalleryDialog galleryDialog = new GalleryDialog(context, images, position);
									galleryDialog.show();
								};
							});
						}
					}
				}
			}
		};
		// The network query runs off the main thread and its result comes back as message 0x00.
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TClass obj = appContext.queryClass(activity);
				handler.sendMessage(handler.obtainMessage(0x00, obj));
			}
		}.start();
	}

}
