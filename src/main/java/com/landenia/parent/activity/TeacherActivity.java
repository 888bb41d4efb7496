/*
 * Shows teachers in a grid that loads page by page, with pull-to-refresh and a load-more button.
 * loadData starts a request only when hasMore and isLoad are both true, so at most one request is
 * in flight; it fetches currentPage on a worker thread and posts the page number with the result.
 * dataHandler drops a page that a refresh has overtaken, clears the list on a refresh, appends the
 * rows, and moves on to the next page while the server reports more. querySearch restarts from
 * page 1 and runs on every pull and every onResume. dataList is shared with the adapter, which is
 * told to redraw after each reply.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.view.PullRefreshView;
import android.frame.view.PullRefreshView.RefreshListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.landenia.parent.R;
import com.landenia.parent.adapter.TeacherAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TTeacher;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherActivity extends BaseActivity implements RefreshListener, OnClickListener{
	private ImageView backBtn;
	private NoScrollGridView listView;
	private TeacherAdapter adapter;
	/**
	 * Owned by this activity but read by the adapter, so it is only changed on the main thread,
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private PullRefreshView pullView;
	private Activity activity;
	private Context context;
	private CustomProgressDialog progressDialog;//提示窗
	/**
	 * Cleared when a request starts and set again when its reply is handled. This is the guard
	 * that stops a second request from starting while one is in flight.
	 */
	private boolean isLoad =true;				//是否新请求数据
	private boolean hasMore =true;				//判断是否存在更多的数据
	private boolean isRefresh =false;			//判断是否是刷新或者重新查询
	/**
	 * The next page to request. It is only advanced after a page comes back with hasMore set.
	 */
	private int currentPage =1;
	private Button loadMoreButton;
	private ScrollView scrollView;
	
	//图片的宽度
	private Integer screenWidth ;
	/**
	 * 重写onCreate方法
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher);
		context=this;
		activity=this;
		
		DisplayMetrics dm = ActivityTool.displayMetrics(activity);
		// Read before initViews because the adapter built there takes the screen width.
		screenWidth = dm.widthPixels ;
		
		initViews();
		bindEvents();
		loadData();
	}
	
	@Override
	protected void onResume() {
		// Runs on the first showing as well. onCreate's loadData has already cleared isLoad at
		// that point, so only the flags reset here; the page-1 reply is then handled as a refresh.
		querySearch();
		super.onResume();
	}
	/**
	 * 绑定控件
	 */
	protected void initViews(){
		listView = (NoScrollGridView) findViewById(R.id.teacher_grid_view);
		backBtn=(ImageView) findViewById(R.id.system_btn_back);
				
		loadMoreButton = (Button) findViewById(R.id.teacher_loading);
		scrollView=(ScrollView) findViewById(R.id.teacher_scrollView);
				
		pullView = (PullRefreshView) findViewById(R.id.pull_view_teacher);
				
		adapter = new TeacherAdapter(this,dataList,screenWidth);
		listView.setAdapter(adapter);
	}
	/**
	 * 绑定事件
	 */
	protected void bindEvents(){
		backBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(  
                new OnClickListener() {  
                    @Override  
                    public void onClick(View v) {  
                        // A button press is a load-more: it shows the dialog and the loading text,
                        // and its rows are appended.
                        isRefresh=false;
                        loadData();  
                    }  
                });  
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				// Checked on every move event. The load guard in loadData keeps repeated events at
				// the bottom from starting extra requests.
				case MotionEvent.ACTION_MOVE:
					int scrollY = v.getScrollY();
					int height = v.getHeight();
					int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
					if(scrollY==0){
						System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);
					}
	 				// The bottom is reached when the scroll offset plus the visible height equals
	 				// the measured height of the content. For example, 1200 + 800 == 2000 triggers
	 				// the next page.
	 				if((scrollY+height) == scrollViewMeasuredHeight){
	 					isRefresh=false;
		                loadData();   
						System.out.println("滑动到了底部 scrollY="+scrollY);
						System.out.println("滑动到了底部 height="+height);
						System.out.println("滑动到了底部 scrollViewMeasuredHeight="+scrollViewMeasuredHeight);
					}
					break;
					
				}
				// Returns false so the ScrollView still handles the touch and scrolls.
				return false;
			}
		});
		pullView.setRefreshListener(this,Config.animationDrawableArray(context)); 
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
	
	//实现刷新的重载
	public void onRefresh(PullRefreshView view) {
		querySearch(); 
	}
	
	//查询
	public void querySearch(){
		// Example: while page 3 loads, a pull sets currentPage to 1. loadData is then skipped
		// because isLoad is false, and the page-3 reply, which no longer matches, triggers the
		// page-1 load.
		isRefresh=true;
		hasMore=true;
		currentPage=1;
		loadData();
	}
	
	/**
	 * 动态载入数据
	*/
	public void loadData() {
		if (hasMore&&isLoad) {
			// A refresh shows no dialog and no loading text on the button.
			if(!isRefresh){
				progressDialog=CustomProgressDialogTool.getInstance().builder(this,"");
				loadMoreButton.setText(R.string.message_loading);				
				loadMoreButton.setVisibility(View.VISIBLE);
			}
			isLoad=false;
			// The page goes with the answer, so one that a refresh has overtaken is told apart.
			final int page = currentPage;
			new Thread() {
				@Override
				public void run() {
					AppContext appContext=AppContext.getInstance();
					TTeacher tTeacher = appContext.queryTeacherList(activity,page);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, tTeacher));
				}
			}.start();
		}
	}
	
	/**
	 * 通过handler与UI主线程进行通信，更新UI
	 */
	private Handler dataHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				// A refresh came while a later page loaded: that page is dropped and page 1 loads.
				if (msg.arg1 != currentPage) {
					progressDialog.dismiss();
					isLoad = true;
					loadData();
					return;
				}
				if(isRefresh){
					// Cleared before the code is checked, so a refresh whose reply is not 200
					// leaves the grid empty.
					dataList.clear();
				}
				TTeacher tTeacher=(TTeacher)msg.obj;
				Integer code=ParamUtil.parseInteger(tTeacher.getCode()+"", 0);
				if(code.equals(200)){
					List<Map<String,Object>> dlist=tTeacher.getData();
					for(Map<String,Object> map:dlist){
						dataList.add(map);
					}
					// When the server reports more, the page moves on, so after page 1 the next
					// request asks for page 2. Otherwise the button is hidden and loadData does
					// nothing until the next querySearch.
					hasMore =tTeacher.isHasMore();
					if(hasMore){
						currentPage +=1;
					}else{
						loadMoreButton.setVisibility(View.GONE);
					}	
				}else{
					// On failure neither currentPage nor hasMore changes, so the next load asks
					// for the same page again.
					loadMoreButton.setText(R.string.message_load_failure);
				}
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				pullView.finishRefresh();	
				// Reopened last, after the list, dialog and pull view are updated, so the next
				// request starts from a settled state.
				isLoad=true;
			}
		};
	};
}
