package com.landenia.parent.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.camera.CameraUtil;
import android.frame.util.ParamUtil;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.vo.TTalk;

import java.util.Map;

/**
 * 主界面: 首页, 联系人, 消息, 我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;

	private IndexFragment indexFragment = new IndexFragment();
	private FriendsFragment friendsFragment = new FriendsFragment();
	private ChatFragment1 chatFragment = new ChatFragment1();
	private ZoneFragment zoneFragment = new ZoneFragment();
	private Fragment currentFragment;

	private TextView[] tabViews;
	private TextView chatCountView;
	private TextView talkNoticeView;
	private TextView punchCardNoticeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		initViews();
		bindEvents();
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUnread();
	}

	@Override
	protected void initViews() {
		tabViews = new TextView[] {
				(TextView) findViewById(R.id.main_tab_index),
				(TextView) findViewById(R.id.main_tab_friends),
				(TextView) findViewById(R.id.main_tab_chat),
				(TextView) findViewById(R.id.main_tab_zone) };
		chatCountView = (TextView) findViewById(R.id.main_tab_chat_count);
		talkNoticeView = (TextView) findViewById(R.id.main_notice_talk);
		punchCardNoticeView = (TextView) findViewById(R.id.main_notice_punch_card);
	}

	@Override
	protected void bindEvents() {
		for (TextView tabView : tabViews) {
			tabView.setOnClickListener(this);
		}
		talkNoticeView.setOnClickListener(this);
		punchCardNoticeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_index:
			showTab(0);
			break;
		case R.id.main_tab_friends:
			showTab(1);
			break;
		case R.id.main_tab_chat:
			showTab(2);
			break;
		case R.id.main_tab_zone:
			showTab(3);
			break;
		// 未读消息
		case R.id.main_notice_talk:
			talkNoticeView.setVisibility(View.GONE);
			ActivityTool.indent(activity, ChatMessageActivity.class);
			break;
		// 未读打卡
		case R.id.main_notice_punch_card:
			punchCardNoticeView.setVisibility(View.GONE);
			ActivityTool.indent(activity, PunchCardMessageActivity.class);
			break;
		}
	}

	/** Adds a fragment the first time its tab is chosen, then only shows and hides. */
	private void showTab(int index) {
		Fragment[] fragments = { indexFragment, friendsFragment, chatFragment, zoneFragment };
		Fragment fragment = fragments[index];
		if (fragment == currentFragment) {
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.main_content, fragment);
		}
		transaction.commit();
		currentFragment = fragment;
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setTextColor(i == index ? getResources().getColor(R.color.title_bar_line) : Color.GRAY);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			// 拍照完成后裁剪
			case 1: {
				CameraUtil.doCropPhoto(this, CameraUtil.DO_TAKE_PHOTO_FILE_PATH);
				break;
			}
			// 裁剪完成
			case 3: {
				Drawable drawable = CameraUtil.returnCropPhoto(data);
				zoneFragment.setAvatar(drawable);
				break;
			}
			}
		}
	}

	/** 查询未读消息/圈子/打卡 */
	private void loadUnread() {
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TTalk obj = appContext.queryUnreadTalkList(activity);
				unreadHandler.sendMessage(unreadHandler.obtainMessage(0, obj));
			}
		}.start();
	}

	private Handler unreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				TTalk obj = (TTalk) msg.obj;
				Integer code = ParamUtil.parseInteger("" + obj.getCode(), 0);
				if (code.equals(200)) {
					Map<String, Object> map = obj.getMap();
					int circle = ParamUtil.parseInteger(ParamUtil.parseString((String) map.get("circle")), 0);
					int talk = ParamUtil.parseInteger(ParamUtil.parseString((String) map.get("talk")), 0);
					int punchCard = ParamUtil.parseInteger(ParamUtil.parseString((String) map.get("punchCard")), 0);

					// 圈子评论: 消息标签上的数字
					AppContext.getInstance().setUnReadMessageTotal(circle);
					if (circle > 0) {
						chatCountView.setText("" + circle);
						chatCountView.setVisibility(View.VISIBLE);
					} else {
						chatCountView.setVisibility(View.GONE);
					}
					if (talk > 0) {
						talkNoticeView.setText("您有" + talk + "条未读消息，点击查看");
						talkNoticeView.setVisibility(View.VISIBLE);
					} else {
						talkNoticeView.setVisibility(View.GONE);
					}
					if (punchCard > 0) {
						punchCardNoticeView.setText("您有" + punchCard + "条未读打卡记录，点击查看");
						punchCardNoticeView.setVisibility(View.VISIBLE);
					} else {
						punchCardNoticeView.setVisibility(View.GONE);
					}
				}
			}
		}
	};
}
