/*
 * Shows one dean's-mailbox message with its replies: an inflated header view carries the message
 * title, body and sender line, and the list below holds the replies. Every load goes through
 * loadData, which runs a LoadTask for the message id taken from the launching intent. The task
 * fetches on a background thread and then, on the main thread, fills the header, replaces dataList
 * and sets the footer button's text. Pull-to-refresh, the footer button and each onResume all
 * trigger the same full reload. Both add buttons open AddDeanMailboxActivity as a reply to this
 * message.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.R;
import com.landenia.parent.adapter.DeanMailDetailAdapter;
import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.vo.TMailBox;
import com.landenia.parent.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeanMailDetailActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {

	private Context context;
	
	private Activity activity;

	// 消息列表
    private ListView listView;
	
	// 顶底布局
	private LinearLayout footerLayout;
	
	// 底部按钮
	private Button loadMoreButton;
    
	// 适配器
	private DeanMailDetailAdapter adapter;
	
	// 数据集合
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	// 刷新
	private PullRefreshView pullView;
	
	// 返回
	private ImageView backBtn;

	private TextView addCommentBtn;

	// 添加
	private TextView addBtn;

	private TextView contentView;
	
	private TextView nameView;

	private TextView userInfoView;

	// 加载中
	private CustomProgressDialog progressDialog;


	/**
	 * Message id from the "messageId" extra. It is the only argument LoadTask sends, and it is
	 * passed on to the reply screen as "currentId".
	 */
	private String currentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dean_mailbox_detail);
		context = this;
		activity = this;
		currentId = ParamUtil.parseString(getIntent().getStringExtra("messageId"));
		initViews();
		bindEvents();
	}
	
	
	@Override
	protected void onResume() {
		// The first load, and every return to the foreground, for example after the reply screen
		// closes, so new replies show up.
		loadData();
		super.onResume();
	}



	/**
	 * 初始化页面控件
	 */
	protected void initViews() {
		nameView = (TextView) findViewById(R.id.system_text_title);
		listView = (ListView) findViewById(R.id.dean_mailbox_list_view);
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		addBtn = (TextView) findViewById(R.id.dean_mailbox_add_dean_mailbox_btn);
		addCommentBtn = (TextView) findViewById(R.id.add_dean_mail_btn);
		
		// The footer is built in code: a transparent gray button inside a LinearLayout, whose text
		// shows the loading, empty or failure state. It is removed once replies arrive and
		// re-added by the next load, so the field keeps the one instance for both steps.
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
		// Footer and header are both added before setAdapter, which older Android versions require
		// for ListView headers and footers.
		listView.addFooterView(footerLayout);

		View headerLayout = LayoutInflater.from(context).inflate(R.layout.activity_dean_mail_detail_header, null);
	    listView.addHeaderView(headerLayout);

	    // These views are looked up on the inflated header, not on the activity, because they
	    // exist only inside it; onPostExecute writes the message into them.
	    contentView = (TextView) headerLayout.findViewById(R.id.dean_mail_content);
	    userInfoView = (TextView) headerLayout.findViewById(R.id.dean_mail_user_info);
		
		pullView = (PullRefreshView) findViewById(R.id.pull_view_dean_mailbox);
		
		//设置列表项之间的间隔
		listView.setDividerHeight(DisplayUtil.dip2px(
				context, 10));
		// The adapter holds the same dataList instance, so LoadTask changes the list in place and
		// then calls notifyDataSetChanged instead of building a new adapter.
		adapter = new DeanMailDetailAdapter(this, dataList);
		listView.setAdapter(adapter);
	}

	/* (non-Javadoc)
	 * @see android.frame.base.BaseActivity#bindEvents()
	 */
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		addCommentBtn.setOnClickListener(this);
		// There is no paging on this screen: a tap reloads the whole message and every reply.
		loadMoreButton.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				loadData();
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
		// Both add buttons launch identical intents, giving the reply screen this message's id and
		// "isRemsg" set to "1".
		case R.id.dean_mailbox_add_dean_mailbox_btn:
			Intent intent = new Intent(context, AddDeanMailboxActivity.class);
			intent.putExtra("currentId", currentId);
			intent.putExtra("isRemsg", "1");
			context.startActivity(intent);
			break;
		case R.id.add_dean_mail_btn:
			Intent intent2 = new Intent(context, AddDeanMailboxActivity.class);
			intent2.putExtra("currentId", currentId);
			intent2.putExtra("isRemsg", "1");
			context.startActivity(intent2);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.frame.view.PullRefreshView.RefreshListener#onRefresh(android.frame.view.PullRefreshView)
	 */
	@Override
	public void onRefresh(PullRefreshView view) {
		loadData();
	}

    /**
     * 加载邮件详情数据
     */
    public void loadData() {
    	// Each call starts its own task with no check for one already running; whichever task
    	// finishes last sets the header and the list.
    	new LoadTask(context).execute(currentId);
    }

	
	/**
	 * 加载列表数据任务
	 */
	class LoadTask extends AsyncTask<String, Void, TMailBox> {
		/**
		 * This is the activity itself, which doInBackground casts to Activity for the query and
		 * onPreExecute uses for the dialog.
		 */
		private Context context;
		public LoadTask(Context context) {
			this.context = context;
		}
		@Override
		protected TMailBox doInBackground(String... params) {
			// Runs off the main thread. The whole TMailBox, with its code, message map and reply
			// list, goes to onPostExecute.
			return AppContext.getInstance().queryMailBox((Activity)context,params[0]);
		}

        @Override
        protected void onPreExecute() {
        	// The dialog is kept in the activity field so onPostExecute can dismiss it. The footer
        	// is put back if an earlier load removed it, so the loading text is visible.
        	progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
        	loadMoreButton.setText(R.string.message_loading);
			if (listView.getFooterViewsCount() ==0) {
				listView.addFooterView(footerLayout);
				adapter.notifyDataSetChanged();
			}
        }
		
		@Override
		protected void onPostExecute(TMailBox result) {
			// Only a result whose code parses to 200 updates the screen. Any other result leaves
			// the header and list as they were and shows the failure text in the footer.
			if(ParamUtil.parseInteger(result.getCode()+"", 0).equals(200)){
				Map<String, Object> message = result.getMap();
				String time = ParamUtil.parseString((String) message.get("addTime"));
				String userName = ParamUtil.parseString((String) message.get("userName"));
				String userHidden = ParamUtil.parseString((String) message.get("userHidden"));
				nameView.setText(ParamUtil.parseString((String) message.get("messageTitle")));
				contentView.setText(ParamUtil.parseString((String) message.get("messageContent")));
				// For example, userName "A" and addTime "T" give "A T"; with userHidden "1" only
				// "T" is shown, which leaves out the sender.
				String name = userName + " " +time;
				if(userHidden.equals("1")){
					name = time;
				}
				userInfoView.setText(name);
				List<Map<String, Object>> mapList = result.getData();
				// The list is cleared and refilled rather than appended to, because every load
				// returns the full reply list.
				dataList.clear();
				for (Map<String, Object> map : mapList) {
    				dataList.add(map);
    			}
				// When replies are present the footer is removed; when there are none it stays and
				// says there is no data.
				if(listView.getFooterViewsCount() > 0){
					if(dataList.size() > 0){
						listView.removeFooterView(footerLayout);
					}else{
						loadMoreButton.setText(R.string.message_no_data);
					}
				}
			}else{
				loadMoreButton.setText(R.string.message_load_failure);
			}
			// Runs on both the success and failure paths, so the list, the dialog and the pull
			// header settle after every load.
			adapter.notifyDataSetChanged();
			progressDialog.dismiss();
			pullView.finishRefresh();
		}
		
    }
}
