/*
 * Robolectric tests of the chat screens: ChatDetailActivity with history paging, sending and the
 * merging of new messages, the unread list in ChatMessageActivity, and the unread tip on
 * MainActivity. A chat starts and binds UnreadChatDetailService, so openChat creates that service
 * by hand and registers its binder. poll advances the main looper by the service's 3 s period and
 * waits for the notification it posts after merging. TTalk.addTalk writes messages on the server
 * side, under the logged-in token or another user's token from token(). rows() renders the list as
 * "<"/">" strings and also asserts time order on every read.
 */
package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.AppTest;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.receiver.UnreadChatDetailService;
import com.landenia.parent.vo.TTalk;
import com.landenia.parent.widget.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Chat and unread chats. */
public class ChatTest extends AppTest {

	/**
	 * Builds the extras ChatDetailActivity reads: the other side's id, its type ("teacher" or
	 * "patriarch" here), the name used in the title, and the avatar path.
	 */
	private static Intent chatWith(String id, String type, String name, String pic) {
		return new Intent().putExtra("id", id).putExtra("type", type).putExtra("name", name).putExtra("pic", pic);
	}

	/**
	 * Opens the chat. Robolectric creates no service for bindService, so the host's part is done
	 * here: the real UnreadChatDetailService is created and its binder handed to the connection.
	 */
	private static ChatDetailActivity openChat(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// onBind receives this chat's own intent, so the registered binder is the one this chat
		// would be handed.
		UnreadChatDetailService service = Robolectric.buildService(UnreadChatDetailService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UnreadChatDetailService.class),
				service.onBind(intent));
		ChatDetailActivity chat = start(ChatDetailActivity.class, intent);
		// The activity must also have started the service with an intent whose action is the
		// service's class name. This call consumes that entry from the shadow's queue.
		assertEquals(UnreadChatDetailService.class.getName(), shadowOf(app).getNextStartedService().getAction());
		return chat;
	}

	/** Lets the service poll once (every 3 s) and waits for the notification of the merge. */
	private static Notification poll() {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means only a notification posted during this poll can satisfy the wait
		// below, not one left over from an earlier poll.
		nm.cancelAll();
		// Runs the main-looper tasks that fall due within 3 seconds of looper time, which is one
		// polling period of the service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(nm).getAllNotifications().isEmpty();
			}
		});
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** The rows as shown, "<" the other side, ">" me; checks they are in time order. */
	private static List<String> rows(ChatDetailActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
		List<String> rows = new ArrayList<String>();
		// The empty string compares before any time text, so the first row always passes. The
		// check relies on the shown times comparing as strings in time order.
		String last = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row belongs to the other side when its from-container is visible. Otherwise the
			// text is read from the to-side view.
			boolean from = row.findViewById(R.id.chart_from_container).getVisibility() == View.VISIBLE;
			String time = ((TextView) row.findViewById(R.id.chat_time)).getText().toString();
			assertTrue(time + " after " + last, time.compareTo(last) >= 0);
			last = time;
			rows.add((from ? "<" : ">")
					+ ((TextView) row.findViewById(from ? R.id.chatfrom_content : R.id.chatto_content)).getText());
		}
		return rows;
	}

	private static void waitForRows(final ChatDetailActivity chat, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(chat).size() == count;
			}
		});
	}

	/** Pulls the list down past the refresh distance. */
	private static void pull(View view) {
		// All three events share the down time t. The move goes from y 10 to y 300, a pull of 290
		// px, and the up event releases it so the header starts loading.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	@Test
	public void historyPagedInTimeOrderAndSend() {
		AppContext app = login("zhangsan");
		// Adds 14 messages from the logged-in parent to teacher 1, under the current token.
		for (int i = 1; i <= 14; i++) {
			TTalk.addTalk(app.queryToken(), "1", "teacher", "第" + i + "条");
		}
		// 7 seed messages and 14 more: the first page holds the 20 newest, oldest first
		final ChatDetailActivity chat = openChat(chatWith("1", "teacher", "刘丽", "upload/teacher/1.png"));
		assertEquals("与刘丽对话", ((TextView) chat.findViewById(R.id.system_text_title)).getText().toString());
		waitForRows(chat, 20);
		List<String> rows = rows(chat);
		// Seven seed messages plus 14 new ones make 21, and the page holds 20. The oldest seed
		// message is left out, so row 0 is the second oldest.
		assertEquals("<好的，我会多留意他喝水。", rows.get(0));
		assertEquals("<别忘了周五的亲子运动会报名。", rows.get(5));
		assertEquals(">第14条", rows.get(19));
		View pullView = chat.findViewById(R.id.pull_view_chat);
		pull(pullView);
		// The pull loads the one remaining older message and puts it on top: 20 + 1 = 21 rows.
		waitForRows(chat, 21);
		assertEquals(">刘老师好，乐乐今天有点咳嗽。", rows(chat).get(0));
		// no more pages: the pull asks for nothing
		pull(pullView);
		// Child 0 of the pull view is its refresh header. With nothing left to load it stays
		// hidden and the row count does not change.
		assertEquals(View.GONE, ((ViewGroup) pullView).getChildAt(0).getVisibility());
		assertEquals(21, rows(chat).size());

		// The add button opens the input dialog that sendInDialog fills and confirms.
		chat.findViewById(R.id.chat_add_chat_btn).performClick();
		sendInDialog("收到，谢谢老师");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(chat).contains(">收到，谢谢老师");
			}
		});
		// reloaded from the server: its first page, the new message last
		assertEquals(20, rows(chat).size());
		assertEquals(">收到，谢谢老师", rows(chat).get(19));

		// an empty message is refused and the header closes
		chat.findViewById(R.id.chat_add_chat_btn).performClick();
		sendInDialog("");
		waitForToast("消息不能为空");
		assertEquals(View.GONE, ((ViewGroup) pullView).getChildAt(0).getVisibility());
	}

	@Test
	public void newMessagesMergeOnceInTimeOrder() {
		// Tokens of two other parents are taken without switching the app's login. Their messages
		// can then be added as sent by them while the app stays logged in as the first parent.
		String wangwu = token("wangwu");
		String lisi = token("lisi");
		login("zhangsan");
		// another chat has notified before
		TTalk.addTalk(lisi, "1", "patriarch", "你好");
		openChat(chatWith("2", "patriarch", "李四", "upload/avatar/p2.png"));
		// The first chat's message produces a notification here. The later poll must then report
		// the chat that is now open, not this one.
		poll();
		TTalk.addTalk(wangwu, "1", "patriarch", "在吗");
		ChatDetailActivity chat = openChat(chatWith("3", "patriarch", "王五", "upload/avatar/p3.png"));
		// The single unread message shows as soon as the chat opens.
		waitForRows(chat, 1);
		// the server keeps times in seconds and the chat tells messages apart by sender and time
		nextSecond();
		chat.findViewById(R.id.chat_add_chat_btn).performClick();
		sendInDialog("在的");
		waitForRows(chat, 2);
		assertEquals(Arrays.asList("<在吗", ">在的"), rows(chat));

		// two messages of the other side; "在吗" is still unread and comes again
		nextSecond();
		TTalk.addTalk(wangwu, "1", "patriarch", "几点到");
		nextSecond();
		TTalk.addTalk(wangwu, "1", "patriarch", "带水吗");
		// The notification names the current chat's sender and carries its id "3" in the content
		// intent, even though another chat notified on the earlier poll.
		Notification notice = poll();
		assertEquals("王五正在与您对话", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("3", shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("id"));
		// Each message shows once. The still-unread "在吗" is not added a second time, and the two
		// new messages follow in time order.
		assertEquals(Arrays.asList("<在吗", ">在的", "<几点到", "<带水吗"), rows(chat));
	}

	/** A refused list (here an expired session) closes the refresh header. */
	@Test
	public void refusedListClosesTheRefreshHeader() {
		// Changing the token in the live user map makes every later request carry a token the
		// server refuses.
		login("zhangsan").getUserMap().put("token", "expired");
		ChatMessageActivity messages = start(ChatMessageActivity.class);
		// Child 0 of the pull view is its header. The wait passes only when the header is hidden,
		// even though the list request failed.
		final View header = ((ViewGroup) messages.findViewById(R.id.pull_view_message)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return header.getVisibility() == View.GONE;
			}
		});
	}

	/** Leaving a chat whose service never connected. */
	@Test
	public void leaveBeforeTheServiceConnects() {
		login("zhangsan");
		// Declaring the service action unbindable makes the bind fail, so the chat is destroyed
		// without any connection. The test passes as long as setup and destroy throw nothing.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(UnreadChatDetailService.class.getName());
		Intent intent = chatWith("1", "teacher", "刘丽", "").setClass(RuntimeEnvironment.getApplication(), ChatDetailActivity.class);
		Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().destroy();
	}

	/** Messages sort by time; one without a readable time counts as the oldest. */
	@Test
	public void messagesSortByTime() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Two readable times given out of order, with a null time between them.
		for (String time : new String[] { "2026-12-02 08:00:00", null, "2026-12-01 08:00:00" }) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("addTime", time);
			rows.add(row);
		}
		Collections.sort(rows, new TimeUtil());
		// The null row comes first and the others rise by time, so TimeUtil sorts ascending and
		// treats an unreadable time as the oldest.
		assertEquals("[{addTime=null}, {addTime=2026-12-01 08:00:00}, {addTime=2026-12-02 08:00:00}]", rows.toString());
	}

	private static void nextSecond() {
		// Waits for the wall clock to pass the current whole second. The next message then gets a
		// later time at seconds resolution than the one before it.
		final long second = System.currentTimeMillis() / 1000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() / 1000 > second;
			}
		});
	}

	@Test
	public void unreadChatsOpenTheirChatThenTheTip() {
		login("zhangsan");
		MainActivity main = start(MainActivity.class);
		final TextView notice = (TextView) main.findViewById(R.id.main_notice_talk);
		// The tip becomes visible only after the unread count arrives. The expected count of 2
		// comes from the seed data.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notice.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("您有2条未读消息，点击查看", notice.getText().toString());
		notice.performClick();
		// Starts the list with the intent MainActivity fired, so its extras reach
		// ChatMessageActivity.
		ChatMessageActivity messages = start(ChatMessageActivity.class, nextStarted(main));
		final ListView list = (ListView) messages.findViewById(R.id.message_list_view);
		// one conversation: 刘丽's, 2 unread
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Reads laid-out children, not the adapter, so the row must actually show the name
				// and count before the test goes on.
				View row = list.getChildAt(0);
				return list.getChildCount() == 1
						&& ((TextView) row.findViewById(R.id.item_message_name)).getText().toString().equals("刘丽")
						&& ((TextView) row.findViewById(R.id.item_message_unread_total)).getText().toString().equals("2");
			}
		});
		// The type icon is identified by the resource its background was created from, which marks
		// the entry as a chat.
		assertEquals(R.drawable.icon_message_chat,
				shadowOf(list.getChildAt(0).findViewById(R.id.item_message_type).getBackground()).getCreatedFromResId());
		list.getChildAt(0).performClick();
		Intent open = nextStarted(messages);
		assertEquals(ChatDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1 teacher 刘丽 upload/teacher/1.png", open.getStringExtra("id") + " " + open.getStringExtra("type")
				+ " " + open.getStringExtra("name") + " " + open.getStringExtra("pic"));
		// the chat's service reads them; then the list has none and shows the tip
		openChat(open);
		// The poll lets the service read the two messages before the list is opened again.
		poll();
		final ChatMessageActivity again = start(ChatMessageActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.message_tip).getVisibility() == View.VISIBLE;
			}
		});
		// With nothing unread, the pull list itself is hidden and the tip shows in its place.
		assertEquals(View.GONE, again.findViewById(R.id.pull_view_message).getVisibility());
	}
}
