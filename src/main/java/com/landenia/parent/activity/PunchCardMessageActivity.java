/*
 * Shows only the unread card-swipe records, using the same paged list, footer and refresh flow as
 * the full history screen, but fetching with queryUnPunchCardList. A mark-read button first asks
 * for confirmation through UIHelper. MarkReadTask then sends markReadPunchCardRecord in the
 * background. On a 200 code it shows a toast and offers a dialog that opens PunchCardActivity.
 * isLoad, hasMore, isRefresh and currentPage follow the same rules as on the history screen: only
 * one request at a time, no requests after the last page, and the list cleared when a refresh
 * answer arrives.
 */
package com.landenia.parent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.adapter.ClassDetailImageAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TPunchCard;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 刷卡记录Activity
 */
public class PunchCardMessageActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {
	
	private Context context;
    private Activity activity;  
    
    /**
     * Each screen's own footer, built in initViews.
     */
    private LinearLayout footerLayout;
	private Button loadMoreButton;    
    private ImageView backBtn;
    /**
     * This view comes from the layout that PunchCardActivity also uses. Only this screen makes it
     * visible.
     */
    private TextView markReadBtn;

    private ClassDetailImageAdapter adapter;
    
    private CustomProgressDialog progressDialog;
    private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
    
    private boolean isLoad = true;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    /**
     * The 1-based page to ask for next. Only dataHandler advances it, after a page that says more
     * pages follow.
     */
    private int currentPage = 1;
    
    private ListView listView;
    private PullRefreshView pullView; 
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_card);
        this.context = this;
        this.activity = this;
        
        initViews();
		bindEvents();
		loadData();
    }
 
	@Override
    protected void onResume() {
		// On first start, onCreate's request is still running, so this only resets the page
		// fields, and that request's answer is handled as a refresh.
		querySearch();
        super.onResume();
    }
 
	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.punch_card_list_view);
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		markReadBtn = (TextView) findViewById(R.id.punch_card_mark_read_btn);
		
		markReadBtn.setVisibility(View.VISIBLE);
					
		//尾部添加加载更多
		footerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
		params.setMargins(10, 10, 10, 10);  

		loadMoreButton = new Button(context);  
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		loadMoreButton.setTextSize(12);
		loadMoreButton.setTextColor(Color.GRAY);
		
		footerLayout.addView(loadMoreButton, params);//添加一个加载更多按钮  
		listView.addFooterView(footerLayout);//添加一个加载更多布局    
		
		pullView = (PullRefreshView) findViewById(R.id.pull_view_punch_card);
		adapter = new ClassDetailImageAdapter(this, dataList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		markReadBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(new Button.OnClickListener() {	

			@Override
			public void onClick(View v) {
				isRefresh = false;
				loadData();
			}
		});	
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {					
										
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:						
						// getCount includes the footer row, so this fires once the footer itself
						// is visible and scrolling has stopped.
						if(listView.getLastVisiblePosition() == listView.getCount()-1){//判断是否到了最底部
							isRefresh = false;
							loadData();
						}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.system_btn_back:
				this.finish();
			break;
			case R.id.punch_card_mark_read_btn:
				// The task starts only from the dialog callback, so nothing is marked unless the
				// user confirms.
				UIHelper.getInstance().showDialog(context, "以下消息我已知道了", new DialogCallBack(){
					public void method(View view){
						new MarkReadTask().execute();
					}
				});
			break;
		}
	}
	
	// 下拉
	@Override
	public void onRefresh(PullRefreshView view) {
		querySearch();
	}
    
	//从第一页重新查询未读刷卡记录列表
	public void querySearch(){		
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		loadData();
	}
	
    public void loadData() {    	    	
		// If a request is in flight or no pages are left, the call does nothing. On a refresh the
		// dialog and footer text are skipped.
		if(hasMore && isLoad){
			if(!isRefresh){
				progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
				
				loadMoreButton.setText(R.string.message_loading);
				 
		        // The footer is removed after the last page, so it is added back before loading
		        // more.
		        if(listView.getFooterViewsCount() == 0){  
		        	listView.addFooterView(footerLayout);  
		        	adapter.notifyDataSetChanged();  
		        }
			}
			
			isLoad = false;
			// The page goes with the answer, so one that a refresh has overtaken is told apart.
			final int page = currentPage;
			new Thread(){
				  public void run() {
					  AppContext appContext = AppContext.getInstance();
					  // page was read before the thread started; currentPage changes only on the UI
					  // thread.
					  TPunchCard tPunchCard = appContext.queryUnPunchCardList(activity, page);
			          dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, tPunchCard));
				  };
			}.start();
		}
	}
    
    @SuppressLint("HandlerLeak")
	private Handler dataHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				// A refresh came while a later page loaded: that page is dropped and page 1 loads.
				if (msg.arg1 != currentPage) {
					progressDialog.dismiss();
					// isLoad is reset first so that loadData is not skipped and page 1 is
					// requested. Example: page 2 is in flight and a refresh sets currentPage to 1;
					// the answer arrives with arg1 2, so it is dropped.
					isLoad = true;
					loadData();
					return;
				}
				// The list is cleared only when a refresh's answer arrives, so the old rows stay
				// visible until then.
				if(isRefresh){
	    			dataList.clear();
	    		}
				
				TPunchCard tPunchCard = (TPunchCard) msg.obj;
				Integer code = ParamUtil.parseInteger(tPunchCard.getCode() + "", 0);
				if(code.equals(200)){
					List<Map<String,Object>> data = tPunchCard.getData();
					
		    		for(Map<String,Object> map : data){
		    			dataList.add(map);
		    		}
		    		
		    		hasMore = tPunchCard.isHasMore();
		    		if(hasMore){
		    			++currentPage;
		    		}
		    		else{
		    			// With rows on screen the footer is removed. With no rows it stays and
		    			// shows the no-data text.
		    			if(listView.getFooterViewsCount() > 0){
		    				if(dataList.size() > 0){
		    					listView.removeFooterView(footerLayout);
		    				}
		    				else{
		    					loadMoreButton.setText(R.string.message_no_data);
		    				}
		        		}	       		
		    		}
				}
				else{
					// On failure, hasMore and currentPage stay as they were, so the next load-more
					// asks for the same page.
					loadMoreButton.setText(R.string.message_load_failure);
				}
				
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				pullView.finishRefresh();
				// isLoad is cleared last, so a new request can start only after the views are
				// updated.
				isLoad = true;
			}
		};
    };
    
    //标记为已读
	class MarkReadTask extends AsyncTask<Void, Void, TPunchCard> {
		
		/**
		 * Runs on a background thread; the result goes to onPostExecute on the UI thread.
		 */
		@Override
		protected TPunchCard doInBackground(Void... params) {
			return AppContext.getInstance().markReadPunchCardRecord(activity);
        }
		
		@Override
        protected void onPostExecute(TPunchCard tPunchCard) {
        	super.onPostExecute(tPunchCard);
        	
        	// A code that does not parse as a number becomes 0, so the failure toast is shown.
        	Integer code = ParamUtil.parseInteger(tPunchCard.getCode() + "", 0);
			if(code.equals(200)) {
				UIHelper.getInstance().showToast(context, "标记成功！");
				
				// This task does not reload the list itself. The list changes on the next
				// querySearch, for example when this screen resumes after returning from the
				// history screen.
				UIHelper.getInstance().showDialog(context, "跳转至刷卡历史记录", new DialogCallBack(){
					public void method(View view){
						ActivityTool.indent(activity, PunchCardActivity.class);
					}
				});
			}
			else{
				UIHelper.getInstance().showToast(context, "标记失败！");
			}
        }
	}
}
