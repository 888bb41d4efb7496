/*
 * Shows the most recent recipe. onCreate binds the views, wires the back button and then calls
 * loadData, which builds a progress dialog and starts a worker thread that queries the recipe
 * record. The worker posts the result to dataHandler as a what-0 message, so the views are only
 * touched on the main thread. On a 200 code the handler fills the bar title, body title, time and
 * content, and fills an image grid whose taps open a gallery on the tapped image.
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

import com.landenia.parent.R;
import com.landenia.parent.adapter.ImageAdapter;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TRecipes;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecipesDetailActivity extends BaseActivity  implements OnClickListener{
	private ImageView backBtn;
	private TextView titleView;
	private TextView recipesTitleView;
	private TextView contentView;
	private TextView timeView;
	private CustomProgressDialog progressDialog;
	private NoScrollGridView gridView;
	/**
	 * Replaced as a whole by the list in the response. The grid's click listener reads this field
	 * at tap time, so it always builds URLs from the list currently shown.
	 */
	private List<Map<String, Object>> imageList =new ArrayList<Map<String, Object>>();
	private Activity activity;
	private Context context;
	
	/**
	 * 重写onCreate方法
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipes_detail);
		// Both are set before loadData, because the worker thread and the handler use them instead
		// of this.
		context=this;
		activity=this;
		initViews();
		bindEvents();
		// Called last because the handler writes to the views that initViews looks up; a reply
		// that arrived before they were bound would have nowhere to go.
		loadData();
	}
	@Override
	protected void initViews() {
		backBtn=(ImageView) findViewById(R.id.system_btn_back);
		titleView=(TextView) findViewById(R.id.system_text_title);
		recipesTitleView=(TextView) findViewById(R.id.recipes_detail_title);
		contentView=(TextView) findViewById(R.id.recipes_detail_content);
		timeView=(TextView) findViewById(R.id.recipes_detail_time);
		gridView = (NoScrollGridView) findViewById(R.id.recipes_detail_grid_view);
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
	 * Created by the field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the main thread even though the message is sent from the worker.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				// Dismissed before the code check, so the dialog goes away whether the query
				// worked or not.
				progressDialog.dismiss();
				TRecipes recipes=(TRecipes)msg.obj;
				// The code is turned into text and parsed with 0 passed as the default. Any value
				// other than 200 skips the whole block and leaves every view as it was laid out.
				Integer code=ParamUtil.parseInteger(recipes.getCode()+"", 0);
				if(code.equals(200)){
					Map<String, Object> dataMap=recipes.getMap();
					String title=ParamUtil.parseString((String) dataMap.get("title"));
					String addTime=ParamUtil.parseString((String) dataMap.get("addTime"));
					String content=ParamUtil.parseString((String) dataMap.get("content"));
					// The same title goes both to the bar at the top and to the heading in the
					// body.
					titleView.setText(title);
					recipesTitleView.setText(title);
					timeView.setText(addTime);
					contentView.setText(content);
					// When the response has no imageList the field becomes null, no adapter is set
					// and the grid stays empty.
					imageList=(List<Map<String, Object>>)dataMap.get("imageList");
					if(imageList!=null){
						System.out.println(imageList.size());
						ImageAdapter adapter = new ImageAdapter(context,imageList);
						gridView.setAdapter(adapter);
						//点击图片动作
						gridView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								List<String> imageArray = new ArrayList<String>();	
								// Full image URLs are built at click time from each entry's
								// filePath, after the server host. position is the tapped index, so
								// the gallery opens on that image.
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
	public void loadData() {
		// Built here rather than in the thread so it exists before the handler calls dismiss on
		// it.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext=AppContext.getInstance();
				// The blocking query runs off the main thread, and its result, whatever it is, is
				// posted as message 0.
				TRecipes recipes=appContext.queryLastRecipes(activity);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, recipes));
			};
		}.start();
	
	}
}
