package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.view.PullRefreshView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.adapter.ImageAdapter;
import com.landenia.parent.adapter.NoticeAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TNews;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 校园新闻: with the extra "newsId" it shows that news.
 */
public class NewsActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {

	private Context context;
	private Activity activity;
	private ImageView backBtn;
	private CustomProgressDialog progressDialog;

	/** 新闻Id, "" for the list */
	private String newsId;

	// 列表
	private ListView listView;
	private PullRefreshView pullView;
	private NoticeAdapter adapter;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private LinearLayout footerLayout;
	private Button loadMoreButton;
	private boolean isLoad = true; // 是否可以加载
	private boolean hasMore = true; // 是否还有更多
	private boolean isRefresh = false; // 是否是刷新数据
	private int currentPage = 1; // 当前页

	// 详情
	private TextView titleView;
	private TextView contentView;
	private NoScrollGridView gridView;
	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		newsId = ParamUtil.parseString(getIntent().getStringExtra("newsId"));
		if ("".equals(newsId)) {
			setContentView(R.layout.activity_news);
		} else {
			setContentView(R.layout.activity_news_detail);
		}
		initViews();
		bindEvents();
		if ("".equals(newsId)) {
			loadData();
		} else {
			loadDetail();
		}
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		if (!"".equals(newsId)) {
			titleView = (TextView) this.findViewById(R.id.system_text_title);
			contentView = (TextView) this.findViewById(R.id.news_detail_content);
			gridView = (NoScrollGridView) this.findViewById(R.id.news_detail_grid_view);
			return;
		}
		listView = (ListView) this.findViewById(R.id.news_list_view);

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
		listView.addFooterView(footerLayout);

		pullView = (PullRefreshView) this.findViewById(R.id.pull_view_news);
		// News rows look like notice rows (title, time, first picture); a tap opens the news.
		adapter = new NoticeAdapter(this, dataList) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, NewsActivity.class);
						intent.putExtra("newsId", ParamUtil.parseString((String) dataList.get(position).get("newsId")));
						startActivity(intent);
					}
				});
				return view;
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		if (!"".equals(newsId)) {
			return;
		}
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefresh = false;
				loadData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部时加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& listView.getLastVisiblePosition() == listView.getCount() - 1) {
					isRefresh = false;
					loadData();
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
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		loadData();
	}

	/** 列表数据处理 */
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
				if (isRefresh) {
					dataList.clear();
				}
				TNews obj = (TNews) msg.obj;
				Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
				if (code.equals(200)) {
					dataList.addAll(obj.getData());
					hasMore = obj.isHasMore();
					if (hasMore) {
						currentPage++;
					} else if (listView.getFooterViewsCount() > 0) {
						// 最后一页: no footer under rows, the no-data text when there are none
						if (dataList.size() > 0) {
							listView.removeFooterView(footerLayout);
						} else {
							loadMoreButton.setText(R.string.message_no_data);
						}
					}
				} else {
					loadMoreButton.setText(R.string.message_load_failure);
				}
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				pullView.finishRefresh();
				isLoad = true;
				break;

			// 详情
			case 1:
				progressDialog.dismiss();
				TNews news = (TNews) msg.obj;
				Integer detailCode = ParamUtil.parseInteger("" + news.getCode(), 0);
				if (detailCode.equals(200)) {
					Map<String, Object> map = news.getMap();
					titleView.setText(ParamUtil.parseString((String) map.get("title")));
					contentView.setText(ParamUtil.parseString((String) map.get("content")));
					imageList = (List<Map<String, Object>>) map.get("imageList");
					if (imageList != null) {
						gridView.setAdapter(new ImageAdapter(context, imageList));
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								List<String> imageArray = new ArrayList<String>();
								for (Map<String, Object> imageMap : imageList) {
									String filePath = ParamUtil.parseString((String) imageMap.get("filePath"));
									imageArray.add("http://203.0.113.10/" + filePath);
								}
								GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, position);
								galleryDialog.show();
							}
						});
					}
				}
				break;
			}
		}
	};

	/** 加载列表 */
	public void loadData() {
		if (hasMore && isLoad) {
			if (!isRefresh) {
				progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
				loadMoreButton.setText(R.string.message_loading);
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerLayout);
					adapter.notifyDataSetChanged();
				}
			}
			isLoad = false;
			// The page goes with the answer, so one that a refresh has overtaken is told apart.
			final int page = currentPage;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TNews obj = appContext.queryNewsList(activity, page);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, obj));
				}
			}.start();
		}
	}

	/** 加载详情 */
	public void loadDetail() {
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TNews obj = appContext.queryNews(activity, newsId);
				dataHandler.sendMessage(dataHandler.obtainMessage(1, obj));
			}
		}.start();
	}
}
