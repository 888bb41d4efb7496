/*
 * Lists dean's-mailbox messages page by page. loadData fetches the current page on a plain thread
 * and posts the result, tagged with its page number, to dataHandler on the main thread. The
 * handler appends the rows, advances currentPage while the server reports more, and manages the
 * footer button. The flags isLoad, hasMore and isRefresh gate loading: one request runs at a time,
 * nothing loads after the last page, and a refresh from pull-down or onResume resets to page 1.
 * Scrolling to the bottom or tapping the footer loads the next page.
 */
package com.landenia.parent.activity;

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

import com.landenia.parent.R;
import com.landenia.parent.adapter.DeanMailAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TMailBox;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeanMailboxActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {

	private Context context;
	
	private Activity activity;

	// 消息列表
    private ListView listView;
	
	// 顶底布局
	private LinearLayout footerLayout;
	
	// 底部按钮
	private Button loadMoreButton;
    
	// 适配器
	private DeanMailAdapter adapter;
	
	// 数据集合
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	// 刷新
	private PullRefreshView pullView;
	
	// 返回
	private ImageView backBtn;

	// 添加
	private ImageView addBtn;
	
	// 加载中
	private CustomProgressDialog progressDialog;
	
	//是否完成加载信息列表，默认值true：初始化完成后可以加载
	private boolean isLoad = true;
	
	//是否有更多信息，默认值：true:说明接口数据当前有更多
	private boolean hasMore = true;
	
	//是否执行刷新操作，默认值：false
	private boolean isRefresh = false;
	
	//当前是第几页
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dean_mailbox);
		context = this;
		activity = this;
		initViews();
		bindEvents();
		// onResume follows right after, and its querySearch finds isLoad false, so it only sets
		// the refresh state. When page 1 comes back, arg1 1 still equals currentPage 1, so the
		// handler clears the empty list and keeps the rows.
		loadData();
	}
	
	
	@Override
	protected void onResume() {
		querySearch();
		super.onResume();
	}



	/**
	 * 初始化页面控件
	 */
	protected void initViews() {
		listView = (ListView) findViewById(R.id.dean_mailbox_list_view);
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		addBtn = (ImageView) findViewById(R.id.dean_mailbox_add_dean_mailbox_btn); 
		
		footerLayout = new LinearLayout(context);	
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		footerParams.setMargins(10, 10, 10, 10);
		loadMoreButton = new Button(context);
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		loadMoreButton.setTextSize(12);
		loadMoreButton.setTextColor(Color.GRAY);
		footerLayout.addView(loadMoreButton, footerParams);   
		// The footer is added before setAdapter, as older ListView versions require.
		listView.addFooterView(footerLayout);
				
		pullView = (PullRefreshView) findViewById(R.id.pull_view_dean_mailbox);
		// The adapter shares dataList, so the handler changes the list in place and then calls
		// notifyDataSetChanged.
		adapter = new DeanMailAdapter(this, dataList);
		listView.setAdapter(adapter);
	}

	/* (non-Javadoc)
	 * @see android.frame.base.BaseActivity#bindEvents()
	 */
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				// A footer tap and a bottom scroll both ask for the next page, so they clear
				// isRefresh. If a leftover refresh flag stayed set, the next answer would wipe the
				// list before appending.
				isRefresh = false;
				loadData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 滚动到底部
						if (listView.getLastVisiblePosition() == (listView
								.getCount() - 1)) {
							isRefresh = false;
							loadData();
						}
						break;
				}
			}		   
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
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
		case R.id.dean_mailbox_add_dean_mailbox_btn:
			ActivityTool.indent(this, AddDeanMailboxActivity.class);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.frame.view.PullRefreshView.RefreshListener#onRefresh(android.frame.view.PullRefreshView)
	 */
	@Override
	public void onRefresh(PullRefreshView view) {
		querySearch();
	}

	/**
	 * 刷新
	 */
	public void querySearch(){
		// Resets paging. hasMore is set back so loadData is not blocked after a final page, and
		// isRefresh tells the handler to clear the old rows before adding page 1.
		isRefresh = true;
		hasMore =  true;
		currentPage = 1;
		loadData();
	}
	
    /**
     * 加载邮件列表数据
     */
    public void loadData() {
    	// Does nothing while a request is outstanding or after the last page. A refresh asked for
    	// during a request is picked up later by the handler's page check.
    	if (!hasMore || !isLoad) {
            return;
        }
    	// A refresh relies on the pull header to show progress, so the dialog and the footer's
    	// loading text appear only for next-page loads.
    	if(!isRefresh){
    		progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
        	loadMoreButton.setText(R.string.message_loading);
			if (listView.getFooterViewsCount() ==0) {
				listView.addFooterView(footerLayout);
				adapter.notifyDataSetChanged();
			}
    	}
    	isLoad = false;
    	// The page goes with the answer, so one that a refresh has overtaken is told apart.
    	final int page = currentPage;
    	new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				// The query runs off the main thread; its answer comes back through the handler,
				// because only the main thread may touch the views.
				TMailBox currentData = appContext.queryMailBoxList(activity,page);
				// what 0 marks a list result, and arg1 carries the page the answer belongs to.
				dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, currentData));
			}
		}.start();
    }

	/** 
     * 邮件列表加载结果处理
     */  
    private Handler dataHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            // 邮件列表数据
            case 0: 
				// A refresh came while a later page loaded: that page is dropped and page 1 loads.
				if (msg.arg1 != currentPage) {
					// Dismisses the dialog kept from the earlier load. isLoad must be reset before
					// loadData, or its guard would return at once. For example, page 2 is loading,
					// a refresh sets currentPage to 1, and page 2's answer arrives with arg1 2; it
					// is dropped and page 1 loads with isRefresh still set.
					progressDialog.dismiss();
					isLoad = true;
					loadData();
					break;
				}
				// Clearing here rather than in querySearch keeps the old rows on screen until the
				// new page 1 arrives.
				if(isRefresh){
					dataList.clear();
				}
				TMailBox result = (TMailBox) msg.obj;
				if(ParamUtil.parseInteger(result.getCode()+"", 0).equals(200)){
					List<Map<String, Object>> mapList = result.getData();
					for (Map<String, Object> map : mapList) {
	    				dataList.add(map);
	    			}
					// currentPage advances only when more pages exist. After the last page it
					// stays put, and hasMore false blocks further loads until a refresh.
					hasMore = result.isHasMore();
					if(hasMore){
						currentPage++;
					}else{
						if(listView.getFooterViewsCount() > 0){
							if(dataList.size() > 0){
								listView.removeFooterView(footerLayout);
							}else{
								loadMoreButton.setText(R.string.message_no_data);
							}
						}
					}
				}else{
					// On failure currentPage and hasMore are unchanged, so the next scroll or tap
					// retries the same page.
					loadMoreButton.setText(R.string.message_load_failure);
				}
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				pullView.finishRefresh();
				// Set last, after the views are updated, so a new load can start only once this
				// result has been applied.
				isLoad = true;
                break;  
            }  
        }  
    };
}
