package com.landenia.parent.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.landenia.parent.activity.ChatDetailActivity;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.vo.TTalk;

import java.util.HashMap;
import java.util.Map;

/**
 * 未读对话轮询: every 3 seconds broadcasts the unread messages of the open chat.
 */
public class UnreadChatDetailService extends Service {

	/** 对话消息广播 */
	private static final String ACTION_CHAT_DETAIL_CHANGE = "com.landenia.parent.activity.ChatDetailActivity.MessageChatDetailChangeReceiver";
	private static final long INTERVAL = 3000;

	private final MyBinder binder = new MyBinder();
	private Handler handler;
	private volatile boolean running = false;

	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			new Thread() {
				@Override
				public void run() {
					queryUnread();
				}
			}.start();
			handler.postDelayed(this, INTERVAL);
		}
	};

	public class MyBinder extends Binder {
		public UnreadChatDetailService getService() {
			return UnreadChatDetailService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		running = true;
		handler.postDelayed(pollTask, INTERVAL);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		running = false;
		handler.removeCallbacks(pollTask);
		super.onDestroy();
	}

	/**
	 * 查询当前对话的未读消息并广播
	 */
	private void queryUnread() {
		AppContext appContext = AppContext.getInstance();
		String id = appContext.getChatDetailId();
		String type = appContext.getChatDetailType();
		if (id == null || id.equals("")) {
			return;
		}
		TTalk tTalk = TTalk.queryUnreadTalkDetail(appContext.queryToken(), id, type);
		if (!running || tTalk.getData() == null || tTalk.getData().isEmpty()) {
			return;
		}
		Map<String, Object> map = tTalk.getMap();
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		map.put("currentId", id);
		map.put("currentType", type);
		tTalk.setMap(map);

		Intent intent = new Intent(ACTION_CHAT_DETAIL_CHANGE);
		intent.setClass(this, ChatDetailActivity.MessageChatDetailChangeReceiver.class);
		intent.putExtra("mapData", tTalk);
		sendBroadcast(intent);
	}
}
