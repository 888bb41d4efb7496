/*
 * Shows a kindergarten profile. Each onResume starts a worker thread that asks AppContext for the
 * profile and posts the TSchool result to dataHandler, which runs on the UI thread. When the
 * result code is 200, the handler fills the title and detail text views from the result's map.
 * When an image list is present, it also replaces the grid's adapter and click listener. The
 * imageList field is shared: the handler replaces it, and the grid click listener reads it at
 * click time.
 */
package com.landenia.parent.activity;

import android.annotation.SuppressLint;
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

import com.landenia.parent.adapter.ImageAdapter;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TSchool;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 幼儿园概况Activity
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Both fields hold this instance. The loader thread passes activity to AppContext, while the
	 * image adapter and the gallery use context.
	 */
	private Context context;
    private Activity activity;      
    
	private ImageView backBtn;
	/**
	 * This is the title-bar text. It gets the same school name as schoolNameView.
	 */
	private TextView nameView;
	private TextView schoolNameView;
	private TextView contactorView;
	private TextView telphoneView;
	private TextView addressView;
	private TextView descriptionView;
	private NoScrollGridView gridView;
	
	private CustomProgressDialog progressDialog;
	/**
	 * Each answer that carries images replaces this list rather than adding to it.
	 */
	private List<Map<String,Object>> imageList = new ArrayList<Map<String,Object>>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        this.context = this;
        this.activity = this;
        
        initViews();
		bindEvents();
    }
    
	@Override
    protected void onResume() {
		// The first load after onCreate, and a reload on every return.
		loadData();
        super.onResume();
    }
 
	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		nameView = (TextView) findViewById(R.id.system_text_title);
		schoolNameView = (TextView) findViewById(R.id.profile_name);
		contactorView = (TextView) findViewById(R.id.profile_contactor);
		telphoneView = (TextView) findViewById(R.id.profile_telphone);
		addressView = (TextView) findViewById(R.id.profile_address);
		descriptionView = (TextView) findViewById(R.id.profile_description);
		gridView = (NoScrollGridView) findViewById(R.id.profile_grid_view);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.system_btn_back:
				this.finish();
			break;
		}
	}
	
    /**
     * Only the network call runs in the thread. Every view change waits for dataHandler, so no
     * view is touched off the UI thread.
     */
    public void loadData() {    	    	
		// A new dialog is built on every call, and the handler dismisses the one stored last.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		
		new Thread(){
			  public void run() {
				  AppContext appContext = AppContext.getInstance();
				  TSchool tSchool = appContext.queryProfile(activity);
		          // What value 0 is the one message kind the handler acts on. obj carries the
		          // TSchool, which the handler casts back.
		          dataHandler.sendMessage(dataHandler.obtainMessage(0,tSchool));
			  };
		}.start();
	}
    
    @SuppressLint("HandlerLeak")
	private Handler dataHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				TSchool tSchool = (TSchool) msg.obj;
				// The code is turned into a String and parsed with a default of 0. A code that
				// does not parse as a number becomes 0 and fails the 200 check.
				Integer code = ParamUtil.parseInteger(tSchool.getCode() + "", 0);
				if(code.equals(200)){
					Map<String,Object> map = tSchool.getMap();					
					String 	name = ParamUtil.parseString((String) map.get("name")),
							contactor = ParamUtil.parseString((String) map.get("manager"));
					
					String managerPhone = ParamUtil.parseString((String) map.get("managerPhone"));
					// Example: managerPhone "5550100" with contactor "X" gives "5550100 (X)". An
					// empty contactor gives just "5550100".
					String telphone = contactor.equals("") ? managerPhone : (managerPhone + " (" + contactor + ")");
					
					nameView.setText(name);
					schoolNameView.setText(name);
					contactorView.setText(contactor);
					telphoneView.setText(telphone);
					addressView.setText(ParamUtil.parseString((String) map.get("address")));
					descriptionView.setText(ParamUtil.parseString((String) map.get("description")));
					
					// The click listener reads this field when a cell is clicked, so it always
					// uses the latest list. A null list keeps the previous adapter and list.
					List<Map<String,Object>> images = (List<Map<String,Object>>) map.get("imageList");
		    		if(images != null){
		    			imageList = images;
		    			
		    			// Prints the number of images to standard output.
		    			System.out.println(imageList.size());
		    			
		    			ImageAdapter adapter = new ImageAdapter(context, imageList);
		    			gridView.setAdapter(adapter);
		    			
		    			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The URL list is rebuilt from the current imageList on each
								// click, in the same order as the grid's cells, so position picks
								// the clicked image.
								List<String> imageArray = new ArrayList<String>();
								for(Map<String,Object> map : imageList){
									String filePath = ParamUtil.parseString((String) map.get("filePath"));
									imageArray.add("http://203.0.113.10/" + filePath);
								}
								
								// The gallery opens at the clicked cell's index within imageArray.
								GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, position);
				            	galleryDialog.show();
							}
						});
		    		}
				}
				// This sits outside the code check, so a failed load still closes the dialog.
				progressDialog.dismiss();
			}
		};
    };
}
