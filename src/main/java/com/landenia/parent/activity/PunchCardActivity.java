/*
 * Shows a paged list of card-swipe records, with pull-to-refresh and a load-more footer. loadData
 * fetches currentPage on a worker thread. It is gated by isLoad, so only one request runs at a
 * time, and by hasMore, so it stops after the last page. dataHandler appends the rows to dataList,
 * which the adapter reads, then either advances currentPage or settles the footer text.
 * querySearch goes back to page 1 and marks the next answer as a refresh, so the handler clears
 * the list before appending. onCreate loads once, and onResume and pull-down call querySearch.
 */
package com.landenia.parent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landenia.parent.adapter.ClassDetailImageAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TPunchCard;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 刷卡记录Activity
 */
public class PunchCardActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {
	
	private Context context;
    private Activity activity;  
    
    /**
     * Each screen's own footer, built in initViews.
     */
    private LinearLayout footerLayout;
	/**
	 * Its text reports the footer state: loading, no data or load failure.
	 */
	private Button loadMoreButton;    
    private ImageView backBtn;

    private ClassDetailImageAdapter adapter;
    
    private CustomProgressDialog progressDialog;
    private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
    
    /**
     * isLoad is true when no request is running. A false hasMore stops loadData until querySearch
     * resets it. isRefresh decides whether the handler clears the list and whether loadData shows
     * the dialog and the loading text.
     */
    private boolean isLoad = true;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    /**
     * The 1-based page to ask for next. Only the handler advances it, and only after a page that
     * says more pages follow.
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
		// On first start, onCreate's request is still running, so isLoad is false. This call then
		// only resets the page fields, and that request's answer is handled as a refresh.
		querySearch();
        super.onResume();
    }
 
	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.punch_card_list_view);
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
					
		//尾部添加加载更多
		footerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
		params.setMargins(10, 10, 10, 10);  

		// The button has no text until loadData or the handler sets it.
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
						// getCount includes the footer row. Example: 10 records plus the footer
						// give a count of 11, so the next page is requested once position 10 is
						// visible and scrolling stops.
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
		}
	}
	
	// 下拉
	@Override
	public void onRefresh(PullRefreshView view) {
		querySearch();
	}
    
	//从第一页重新查询刷卡记录列表
	public void querySearch(){		
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		loadData();
	}
	
    /**
     * On a refresh the pull view shows its own indicator, so the dialog and the loading text
     * appear only for load-more requests.
     */
    public void loadData() {    	    	
		if(hasMore && isLoad){
			if(!isRefresh){
				progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
				
				loadMoreButton.setText(R.string.message_loading);
				 
		        // The footer is removed after the last page, so it is put back here so that the
		        // loading text can show.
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
					  TPunchCard tPunchCard = appContext.queryPunchCardList(activity, page);
			          // arg1 carries the page the request was made for, and the handler compares
			          // it with currentPage.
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
					// isLoad is reset first because loadData would otherwise skip. Example: page 2
					// is in flight and a refresh sets currentPage to 1; the answer arrives with
					// arg1 2, which is not 1, so it is dropped and page 1 is requested.
					isLoad = true;
					loadData();
					return;
				}
				// The list is cleared only when a refresh's answer arrives, so the old rows stay
				// on screen while the refresh loads.
				if(isRefresh){
	    			dataList.clear();
	    		}
				
				TPunchCard tPunchCard = (TPunchCard) msg.obj;
				// A code that does not parse as a number becomes 0, which counts as a failure.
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
					// On failure, hasMore and currentPage are left unchanged, so the next
					// load-more asks for the same page again.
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
}
