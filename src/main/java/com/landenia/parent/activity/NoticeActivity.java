/*
 * Shows a paged list of notices. The list grows when the user scrolls to its end or taps the
 * footer button. It starts over from page 1 on pull-to-refresh and each time the screen resumes.
 * loadData is the only method that starts a request: it runs the query on a worker thread and
 * posts the result, tagged with its page number, to dataHandler, which merges it into dataList and
 * updates the footer. The flags are shared by all these paths: isLoad lets only one request run at
 * a time, hasMore stops paging, isRefresh makes the next answer replace the list rather than
 * append to it, and currentPage is the page to ask for next.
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
import com.landenia.parent.adapter.NoticeAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TNotice;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通知
 * 
 */
public class NoticeActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {

	private Context context;
	private Activity activity;
	private ListView listView;
	private PullRefreshView pullView;
	private CustomProgressDialog progressDialog;
	private NoticeAdapter adapter;
	/**
	 * Handed to NoticeAdapter in initViews and never reassigned; the handler only clears it and
	 * appends to it, then calls notifyDataSetChanged.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ImageView backBtn;
	private LinearLayout footerLayout;
	private Button loadMoreButton;

	/**
	 * False from the moment a request starts until dataHandler handles its answer, so any loadData
	 * call in between does nothing.
	 */
	private boolean isLoad = true; // 是否可以加载
	private boolean hasMore = true; // 是否还有更多
	private boolean isRefresh = false; // 是否是刷新数据
	/**
	 * The page the next request asks for; it advances only after a successful answer that reports
	 * more data.
	 */
	private int currentPage = 1; // 当前页

	/** 数据加载处理 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A refresh came while a later page loaded: that page is dropped and page 1 loads.
				if (msg.arg1 != currentPage) {
					progressDialog.dismiss();
					isLoad = true;
					loadData();
					break;
				}
				// 清除数据
				if (isRefresh) {
					// Only a refresh answer clears the list, so load-more answers append;
					// isRefresh stays true until a footer tap or a scroll sets it to false.
					dataList.clear();
				}
				TNotice obj = (TNotice) msg.obj;
				Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
				if (code.equals(200)) {
					List<Map<String, Object>> mapList = obj.getData();
					for (Map<String, Object> map : mapList) {
						dataList.add(map);
					}
					hasMore = obj.isHasMore();
					// For example, page 1 arriving with hasMore true sets currentPage to 2, so the
					// next scroll to the footer asks for page 2.
					if (hasMore) {
						currentPage++;
					} else {
						// With no more pages, the footer goes away if anything was shown, or stays
						// with a no-data message when the list is empty.
						if (listView.getFooterViewsCount() > 0) {
							if (dataList.size() > 0) {
								listView.removeFooterView(footerLayout);
							} else {
								loadMoreButton
										.setText(R.string.message_no_data);
							}
						}
					}
				} else {
					// On a non-200 code, currentPage and hasMore are left as they were, so the
					// next load asks for the same page again.
					loadMoreButton
							.setText(R.string.message_load_failure);
				}
				adapter.notifyDataSetChanged();
				// This dismisses the dialog made by the last non-refresh load; onCreate's first
				// load is such a load, so a dialog exists before any answer arrives.
				progressDialog.dismiss();
				pullView.finishRefresh();
				isLoad = true;
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		context = this;
		activity = this;
		initViews();
		bindEvents();
		loadData();
	}

	@Override
	protected void onResume() {
		// The first resume comes while onCreate's load is still running, so this call finds isLoad
		// false and does nothing; later returns to the screen reload from page 1.
		querySearch();
		super.onResume();
	}

	@Override
	protected void initViews() {
		listView = (ListView) this.findViewById(R.id.notice_list_view);
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);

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
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		listView.addFooterView(footerLayout);

		pullView = (PullRefreshView) this.findViewById(R.id.pull_view_notice);
		adapter = new NoticeAdapter(this, dataList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefresh = false;
				loadData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 加载更多(当滚动到最后一个Item的时候) 判断 view.getCount()-1为最后一个item
			 * */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer, so this fires when the footer row is the last
					// one visible.
					if (listView.getLastVisiblePosition() == listView.getCount()-1) {
						isRefresh = false;
						loadData();
					}
					break;
				default:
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.system_btn_back:
			finish();
			break;
		}
	}

	/** 刷新 */
	@Override
	public void onRefresh(PullRefreshView view) {
		querySearch();
	}

	/** 检索 */
	public void querySearch() {
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		// 加载数据
		loadData();
	}

	/**
	 * 加载
	 */
	public void loadData() {
		// 是否还有更多
		if (hasMore && isLoad) {
			// 不是刷新
			if (!isRefresh) {
				// 加载动画
				progressDialog = CustomProgressDialogTool.getInstance().builder(
						this, "");
				// A refresh skips the dialog and the loading text; only loads that append show
				// them.
				loadMoreButton.setText(R.string.message_loading);
				// The footer may have been removed when the last page arrived; a later load-more
				// puts it back.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerLayout);
					adapter.notifyDataSetChanged();
				}
			}
			isLoad = false;
			// The query runs off the main thread, and the result is posted to dataHandler so views
			// are touched only on the handler's thread.
			// The page goes with the answer, so one that a refresh has overtaken is told apart.
			final int page = currentPage;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TNotice obj = appContext.queryNoticeList(activity, page);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, obj));
				}
			}.start();
		}
	}
}
