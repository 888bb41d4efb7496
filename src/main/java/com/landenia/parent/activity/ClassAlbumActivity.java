/*
 * Shows either a paged list of children's works or a grid of class pictures, chosen by the "type"
 * extra: "opus" selects the list, anything else the grid. For the list, loadData fetches one page
 * on a background thread and dataHandler appends it. isLoad, hasMore, isRefresh and currentPage
 * are shared between them, so only one request runs at a time, paging stops at the last page and
 * pull-to-refresh restarts at page 1. Pages are requested by the footer button, by scrolling to
 * the bottom or by the pull view. The grid path calls loadClassImage once and opens every picture
 * in a gallery on tap.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.adapter.ChildWorksAdapter;
import com.landenia.parent.adapter.ImageAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.GalleryDialog;
import com.landenia.parent.vo.TChildWorks;
import com.landenia.parent.vo.TClass;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级相册: extra "type" "opus" shows the children's works, "class_pic" the class's pictures.
 */
public class ClassAlbumActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {

	private Context context;
	private Activity activity;
	private ImageView backBtn;
	private TextView titleView;
	private CustomProgressDialog progressDialog;
	private String type;
	private String name;

	// 幼儿作品
	private ListView listView;
	private PullRefreshView pullView;
	private ChildWorksAdapter adapter;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private LinearLayout footerLayout;
	private Button loadMoreButton;
	private boolean isLoad = true; // 是否可以加载
	private boolean hasMore = true; // 是否还有更多
	private boolean isRefresh = false; // 是否是刷新数据
	private int currentPage = 1; // 当前页

	// 班级相册
	private GridView gridView;
	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_album);
		context = this;
		activity = this;
		type = ParamUtil.parseString(getIntent().getStringExtra("type"));
		name = ParamUtil.parseString(getIntent().getStringExtra("name"));
		initViews();
		bindEvents();
		// Only the "opus" branch builds the list views, so only it may call loadData; an empty or
		// unknown type goes to the class pictures.
		if ("opus".equals(type)) {
			loadData();
		} else {
			loadClassImage();
		}
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		titleView = (TextView) this.findViewById(R.id.system_text_title);
		titleView.setText(name);
		pullView = (PullRefreshView) this.findViewById(R.id.pull_view_class_album);
		listView = (ListView) this.findViewById(R.id.class_album_list_view);
		gridView = (GridView) this.findViewById(R.id.class_album_grid_view);

		// The grid branch returns before the footer and adapter are created, so footerLayout,
		// loadMoreButton and adapter stay null there; bindEvents returns early for the same
		// reason.
		if (!"opus".equals(type)) {
			pullView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			return;
		}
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
		// The footer is added before setAdapter, because on older Android versions a footer added
		// after the adapter is not shown.
		listView.addFooterView(footerLayout);

		int screenWidth = ActivityTool.displayMetrics(activity).widthPixels;
		// The list is backed by dataList itself, so the handler changes dataList in place and then
		// calls notifyDataSetChanged.
		adapter = new ChildWorksAdapter(this, dataList, screenWidth);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		if (!"opus".equals(type)) {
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
					// Fires only when scrolling stops with the last row, the footer, in view;
					// loadData drops the call while a page is loading or when no pages remain.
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
		// Resets paging to page 1 and re-enables paging, but leaves dataList as it is; the handler
		// clears it when the page-1 reply arrives, so the old rows stay visible in the meantime.
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		loadData();
	}

	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 幼儿作品
			case 0:
				// A refresh came while a later page loaded: that page is dropped and page 1 loads.
				if (msg.arg1 != currentPage) {
					// Example: page 3 is loading, so currentPage is 3, and a pull sets currentPage
					// to 1. The onRefresh call was blocked by isLoad, and the page-3 reply then
					// arrives with arg1 3. It is discarded, isLoad is reopened and loadData asks
					// for page 1.
					progressDialog.dismiss();
					isLoad = true;
					loadData();
					break;
				}
				// Clearing here, when the reply arrives, keeps the list filled while the refresh
				// request runs.
				if (isRefresh) {
					dataList.clear();
				}
				TChildWorks obj = (TChildWorks) msg.obj;
				Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
				if (code.equals(200)) {
					// The page's rows are appended, and the server's hasMore decides whether the
					// page number moves on.
					dataList.addAll(obj.getData());
					hasMore = obj.isHasMore();
					if (hasMore) {
						// Example: page 1 returns with hasMore true, currentPage becomes 2, and
						// the next loadData asks for page 2.
						currentPage++;
					} else if (listView.getFooterViewsCount() > 0) {
						// On the last page the footer is removed if there are rows. With no rows
						// at all it stays and shows the no-data text instead.
						if (dataList.size() > 0) {
							listView.removeFooterView(footerLayout);
						} else {
							loadMoreButton.setText(R.string.message_no_data);
						}
					}
				} else {
					// On failure currentPage and hasMore are kept, so the next load asks for the
					// same page again.
					loadMoreButton.setText(R.string.message_load_failure);
				}
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				pullView.finishRefresh();
				// isLoad reopens only here, after the views are updated, so the next scroll or tap
				// can start another page.
				isLoad = true;
				break;

			// 班级相册
			case 1:
				progressDialog.dismiss();
				TClass tClass = (TClass) msg.obj;
				Integer classCode = ParamUtil.parseInteger("" + tClass.getCode(), 0);
				if (classCode.equals(200)) {
					// The unchecked cast expects a list of maps under "imageList"; if the key is
					// missing, imageList becomes null and the grid gets no adapter.
					imageList = (List<Map<String, Object>>) tClass.getMap().get("imageList");
					if (imageList != null) {
						gridView.setAdapter(new ImageAdapter(context, imageList));
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The URL list is rebuilt from imageList on each tap, with the
								// fixed server prefix before every path, and the gallery opens at
								// the tapped position.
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

	/** 加载幼儿作品 */
	public void loadData() {
		// Both flags gate every caller: hasMore is false after the last page, and isLoad is false
		// while a request runs.
		if (hasMore && isLoad) {
			// A pull refresh shows its own indicator, so the dialog and footer text appear only
			// for a load-more. The footer is added back if an earlier last page removed it.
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
					TChildWorks obj = appContext.queryChildWorksList(activity, page);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, obj));
				}
			}.start();
		}
	}

	/** 加载班级图片 */
	public void loadClassImage() {
		// Called once from onCreate; the reply returns to the same handler as what 1.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TClass obj = appContext.queryClass(activity);
				dataHandler.sendMessage(dataHandler.obtainMessage(1, obj));
			}
		}.start();
	}
}
