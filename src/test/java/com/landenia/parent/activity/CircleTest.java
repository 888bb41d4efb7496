/*
 * Robolectric tests of circle posts: CommunicationDetailActivity with praise, comments, replies
 * and deletion, and the unread comment list on MainActivity's chat tab. Comments from another
 * parent are added on the server side through TCommunication with that parent's token. The screen
 * is read back as "name:text" strings from the laid-out ListView children. openPost waits until
 * the author name and every comment row are laid out. Reopening a post through openPost is how the
 * tests confirm that a change reached the server.
 */
package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.AppTest;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.vo.TCommunication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Comments on my posts and the circle post. */
public class CircleTest extends AppTest {

	private static CommunicationDetailActivity openPost(Intent intent) {
		CommunicationDetailActivity post = start(CommunicationDetailActivity.class, intent);
		// Waits on the author name first, then on the comment list. Passing -1 accepts any count
		// above zero.
		waitForText(post.getWindow().getDecorView(), R.id.communication_detail_name, "张三");
		waitForComments(post, -1);
		return post;
	}

	private static View comment(CommunicationDetailActivity post, int i) {
		return ((ListView) post.findViewById(R.id.communication_detail_list_view)).getChildAt(i);
	}

	/** The comments as shown, "name:text". */
	private static List<String> comments(CommunicationDetailActivity post) {
		List<String> rows = new ArrayList<String>();
		// Counts laid-out children, not adapter rows, so it depends on waitForComments having seen
		// every row laid out.
		for (int i = 0; i < ((ListView) post.findViewById(R.id.communication_detail_list_view)).getChildCount(); i++) {
			View row = comment(post, i);
			rows.add(text(row, R.id.item_communication_comment_name) + ":" + text(row, R.id.item_communication_comment_info));
		}
		return rows;
	}

	/** Waits until all comments show (and there are count of them, unless -1). */
	private static void waitForComments(final CommunicationDetailActivity post, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) post.findViewById(R.id.communication_detail_list_view);
				int n = list.getAdapter().getCount();
				// n > 0 rules out the state before loading. Equality with getChildCount means
				// every adapter row has a view, so comments() sees them all.
				return n > 0 && n == list.getChildCount() && (count == -1 || n == count);
			}
		});
	}

	private static void waitForLastComment(final CommunicationDetailActivity post, final String last) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = comments(post);
				return !rows.isEmpty() && rows.get(rows.size() - 1).equals(last);
			}
		});
	}

	/** Opens the 消息 tab; waits until its first row shows that text (the footer's when there is nothing). */
	private static ListView unread(final MainActivity main, final String first) {
		// The tab is clicked once, and the wait then polls. The list can be null until the tab's
		// view is built, and the row null until the first layout.
		main.findViewById(R.id.main_tab_chat).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.chat_list_view);
				View row = list == null ? null : list.getChildAt(0);
				return row != null && row.getVisibility() == View.VISIBLE && first.equals(
						row.findViewById(R.id.chatfrom_content) == null
						? ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString() : text(row, R.id.chatfrom_content));
			}
		});
		return (ListView) main.findViewById(R.id.chat_list_view);
	}

	@Test
	public void unreadCommentsOpenThePost() {
		String wangwu = token("wangwu");
		// The comment is added to post 1 before logging in, so it is already unread when
		// MainActivity first asks.
		TCommunication.addCommunicationEval(wangwu, "1", "加油", "", "");
		login("zhangsan");
		final MainActivity main = start(MainActivity.class);
		// The tab badge turns visible once the unread count arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.main_tab_chat_count).getVisibility() == View.VISIBLE;
			}
		});
		// newest first
		unread(main, "加油").getChildAt(0).performClick();
		Intent open = nextStarted(main);
		assertEquals(CommunicationDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("circleId"));

		// reading the post reads its comments: none left
		openPost(open);
		MainActivity again = start(MainActivity.class);
		// After the post is read, the only child is the footer with its "nothing unread" text.
		ListView list = unread(again, "没有未读消息");
		assertEquals(1, list.getChildCount());
		// a tap on the footer loads what came since
		TCommunication.addCommunicationEval(wangwu, "1", "真棒", "", "");
		((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
		unread(again, "真棒");
	}

	@Test
	public void postPraiseCommentReplyAndDelete() {
		login("zhangsan");
		Intent intent = new Intent().putExtra("circleId", "1");
		CommunicationDetailActivity post = openPost(intent);
		View root = post.getWindow().getDecorView();
		assertEquals("今天乐乐在幼儿园学会了跳绳！", text(root, R.id.communication_detail_content));
		assertEquals(2, ((GridView) post.findViewById(R.id.communication_detail_grid_view)).getAdapter().getCount());
		// The praise line joins the names of those who praised the post, starting with the seeded
		// one.
		assertEquals("王五 觉得很赞", text(root, R.id.communication_detail_praise));
		assertEquals("[王五:真棒！, 刘丽:乐乐进步很大。, 张三:@刘丽 谢谢刘老师！]", comments(post).subList(0, 3).toString());
		// each comment carries its own time
		Map<?, ?> first = (Map<?, ?>) ((List<?>) TCommunication.queryCommunication(AppContext.getInstance().queryToken(), "1")
				.getMap().get("evalList")).get(0);
		assertTrue(((String) first.get("evalAddTime")).matches(SchoolTest.TIME));

		// praise, then take it back
		post.findViewById(R.id.communication_detail_praise_btn).performClick();
		// The button text changes only when the praise answer returns. Waiting on it puts the
		// praise-line check after the update.
		waitForText(root, R.id.communication_detail_praise_btn, "取消赞");
		assertEquals("王五、张三 觉得很赞", text(root, R.id.communication_detail_praise));
		post.findViewById(R.id.communication_detail_praise_btn).performClick();
		waitForText(root, R.id.communication_detail_praise_btn, "赞");
		assertEquals("王五 觉得很赞", text(root, R.id.communication_detail_praise));

		// a comment on the post, a reply to 刘丽's comment
		post.findViewById(R.id.communication_detail_comment_btn).performClick();
		sendInDialog("跳得真好");
		waitForLastComment(post, "张三:跳得真好");
		// Row 1 is the teacher's comment. Tapping it opens a reply, and the sent reply is shown
		// with "@" and the teacher's name in front.
		comment(post, 1).performClick();
		sendInDialog("谢谢");
		waitForLastComment(post, "张三:@刘丽 谢谢");

		// a long press deletes one's own comment, on the server too
		int count = comments(post).size();
		// Row 2 is the user's own seeded reply. A long press opens the delete confirmation, which
		// is accepted on the next line.
		comment(post, 2).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// The local list shrinks by one first. Reopening the post then checks the server's copy.
		waitForComments(post, count - 1);
		post = openPost(intent);
		assertEquals(count - 1, comments(post).size());
		assertFalse(comments(post).contains("张三:@刘丽 谢谢刘老师！"));
	}

	@Test
	public void deletingAnothersCommentIsRefused() {
		login("zhangsan");
		Intent intent = new Intent().putExtra("circleId", "1");
		CommunicationDetailActivity post = openPost(intent);
		// 刘丽 is teacher 1, zhangsan parent 1: the same id, still another member
		for (int i = 0; i < 2; i++) {
			// Resetting keeps the toast check tied to this iteration's long press.
			ShadowToast.reset();
			// consumed: the release does not also open the reply
			assertTrue(comment(post, i).performLongClick());
			assertEquals("无权限操作其他会员的信息！", ShadowToast.getTextOfLatestToast());
		}
		// Neither refused row ever opened a confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		post = openPost(intent);
		// After reopening, the first two comments are unchanged on the server.
		assertEquals("[王五:真棒！, 刘丽:乐乐进步很大。]", comments(post).subList(0, 2).toString());
	}
}
