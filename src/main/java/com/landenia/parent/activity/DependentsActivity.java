/*
 * Shows the user's dependents images in a grid and lets the user add one by taking and cropping a
 * photo, or remove one through the adapter. Loading and uploading each run on a plain thread and
 * post their result to dataHandler, which appends the returned rows to dataList, the list the
 * adapter shows. A new photo goes from the camera picker to cropping, then through
 * onActivityResult and setAvatar into the bitmap field, which uploadData sends.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.camera.CameraCallBack;
import android.frame.camera.CameraUtil;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.UIHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.landenia.parent.R;
import com.landenia.parent.adapter.ImageManageAdapter;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TDependents;
import com.landenia.parent.vo.TImage;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DependentsActivity extends BaseActivity implements View.OnClickListener, ImageManageAdapter.RemoveListener {

	private NoScrollGridView gridView;

	// 添加
	private Button imageBtn;
	
	// 返回
	private ImageView backBtn;
	
	/**
	 * Holds the latest cropped image; the worker thread started by uploadData reads this field.
	 */
	private Bitmap bitmap;

	private ImageManageAdapter adapter;

	private Context context;
	
	private Activity activity;

	// 加载中
	private CustomProgressDialog progressDialog;
	
	//图片集合
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dependents);
		context = this;
		activity = this;
		initViews();
		bindEvents();
		loadData();
	}

	/**
	 * 初始化页面控件
	 */
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		imageBtn = (Button) findViewById(R.id.dependents_btn_image);
		gridView = (NoScrollGridView) findViewById(R.id.dependents_grid_view);
	}

	/* (non-Javadoc)
	 * @see android.frame.base.BaseActivity#bindEvents()
	 */
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		// The adapter is created here rather than in initViews. It also gets this activity as its
		// remove listener, so deletions reach onRemove.
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
		adapter.setRemoveListener(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// 返回
			case R.id.system_btn_back:
				finish();
				break;
			// 添加图片
			case R.id.dependents_btn_image:
				//进入相机
		        CameraUtil.getInstance().doPickPhotoAction(activity, 1,new CameraCallBack() {  
					@Override
					public void method(List<String> dataList) {
						// The loop keeps only the last path in the returned list, and that one
						// photo goes to cropping.
						String filePath = "";
						for (String data : dataList) {
							 filePath = data;
						}
						CameraUtil.doCropPhoto(activity, filePath);
					}  
		        });
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera or crop screen that returns any result code other than RESULT_OK is ignored.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				// 拍照完成后裁剪
				case 1: {
					// Request 1 matches the code passed to doPickPhotoAction. The photo is read
					// from CameraUtil's fixed capture path, not from the result intent.
					String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
					System.out.println(filePath);
					CameraUtil.doCropPhoto(this, filePath);
					break;
				}
				// 裁剪完成
				case 3: {
					Drawable drawable = CameraUtil.returnCropPhoto(data);
					setAvatar(drawable);
					break;
				}
			}
		}
	}

	/**
	 * 设置头像
	 */
	public void setAvatar(Drawable drawable) {
		// The crop result must be a BitmapDrawable. The bitmap is stored in the field before
		// uploadData starts, so the upload thread can read it.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		bitmap = bd.getBitmap();
		uploadData();
	}

    /**
     * 加载图片列表数据
     */
    public void loadData() {
    	// Results are appended to dataList rather than replacing it; onCreate is the only caller.
    	progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
    	new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TDependents currentData = appContext.queryDependentsList(activity);
				// what 2 marks the list result and what 0 the upload result; dataHandler handles
				// both on the main thread.
				dataHandler.sendMessage(dataHandler.obtainMessage(2,currentData));
			}
		}.start();
    }

	/**
     * 上传图片
     */
    public void uploadData() {
    	progressDialog = CustomProgressDialogTool.getInstance().builder(activity, "");
    	new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadDependentsAvatar(activity,bitmap);
				dataHandler.sendMessage(dataHandler.obtainMessage(0,currentData));
			}
		}.start();
    }

	/** 
     * 处理上传和加载结果
     */  
    private Handler dataHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            // 图片上传
            case 0: 
				// The dialog is dismissed before the code is checked, so it also closes when the
				// upload fails.
				progressDialog.dismiss();
				TImage result1 = (TImage) msg.obj;
				Integer code1 = ParamUtil.parseInteger(result1.getCode()+"", 0);
				String message1 = ParamUtil.parseString(result1.getMsg()+"");
				if(code1.equals(200)){
					UIHelper.getInstance().showToast(activity,
							"上传成功");
					List<Map<String, Object>> mapList = result1.getData();
					// Only the rows in the upload answer are appended; the grid is not reloaded
					// from the server.
					dataList.addAll(mapList);
					adapter.notifyDataSetChanged();
				}else{
					// On failure the server's own message is shown as the toast.
					UIHelper.getInstance().showToast(activity,
							message1);
				}
                break;
            // 图片列表
            case 2: 
				progressDialog.dismiss();
				TDependents result2 = (TDependents) msg.obj;
				Integer code2 = ParamUtil.parseInteger(result2.getCode()+"", 0);
				if(code2.equals(200)){
					List<Map<String, Object>> mapList = result2.getData();
					// A 200 answer without a data list leaves the grid as it is. A non-200 answer
					// is dropped with no message, unlike a failed upload.
					if(mapList != null){
	    				dataList.addAll(mapList);
	    				adapter.notifyDataSetChanged();
					}
				}
                break;  
            }  
        }  
    };

	@Override
	public void onRemove(final String imageId) {
		// The worker thread deletes the id it was given, so quick removals each delete their own
		// image. No message is posted back, so nothing here updates dataList or the dialog.
		//删除图片
		new Thread(){
			@Override
	        public void run() {  
				AppContext appContext = AppContext.getInstance();
				appContext.removeDependentsImage(activity, imageId);
	        }
		}.start();
	}
}
