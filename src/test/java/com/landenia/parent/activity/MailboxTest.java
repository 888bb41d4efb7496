/*
 * Tests of the principal's mailbox: the letter list, a letter with its replies, sending a reply
 * and a new letter through the form each screen opens, paging once more letters exist, and the
 * form's check for an empty title. They reuse SchoolTest's static helpers (opened, waitRows, row,
 * refreshWhileNextPageLoads). Screens are held as ActivityControllers so write can pause a screen
 * while its form is open and resume it afterwards. The lists are then polled for the new row. Two
 * letters are also added straight through TMailBox with the session token, so that the list runs
 * past one page.
 */
package com.landenia.parent.activity;

import static com.landenia.parent.activity.SchoolTest.TIME;
import static com.landenia.parent.activity.SchoolTest.home;
import static com.landenia.parent.activity.SchoolTest.opened;
import static com.landenia.parent.activity.SchoolTest.refreshWhileNextPageLoads;
import static com.landenia.parent.activity.SchoolTest.row;
import static com.landenia.parent.activity.SchoolTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.landenia.parent.AppTest;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.vo.TMailBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The principal's mailbox and its field errors. */
public class MailboxTest extends AppTest {

	/**
	 * Every test needs a session, so the login runs before each one.
	 */
	@Before
	public void logIn() {
		login("zhangsan");
	}

	@Test
	public void mailbox() {
		// opened builds whichever activity the tap on the mailbox button started.
		ActivityController<? extends Activity> list = opened(home(R.id.navigation_dean_mailbox_btn));
		ListView lv = (ListView) list.get().findViewById(R.id.dean_mailbox_list_view);
		waitRows(lv, 3);
		// Three letters fit on one page, so the list has no load-more footer.
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("校车路线", text(row(lv, 0), R.id.item_dean_mail_title));
		row(lv, 2).performClick();
		ActivityController<? extends Activity> detail = opened(list.get());
		waitForText(detail.get().getWindow().getDecorView(), R.id.system_text_title, "建议增加户外活动");
		assertEquals("希望每天能有一小时户外活动。", text(detail.get(), R.id.dean_mail_content));
		assertNoDialogShows();
		// The author line is the sender's name, a space and a timestamp that must match TIME in
		// full.
		assertTrue(text(detail.get(), R.id.dean_mail_user_info).matches("张三 " + TIME));
		// The replies list reuses the list id of the mailbox screen.
		ListView replies = (ListView) detail.get().findViewById(R.id.dean_mailbox_list_view);
		waitRows(replies, 2);
		assertTrue(text(row(replies, 0), R.id.item_dean_mail_time).matches("王园长 " + TIME));
		assertEquals("谢谢园长", text(row(replies, 1), R.id.item_dean_mail_title));

		// a reply with the name hidden: back on the letter only its time shows
		detail.get().findViewById(R.id.add_dean_mail_btn).performClick();
		// The last argument checks the hide-name box for this reply.
		write(detail, "再次感谢", "户外活动很好。", true);
		waitRows(replies, 3);
		assertEquals("再次感谢", text(row(replies, 2), R.id.item_dean_mail_title));
		// The whole text must match the timestamp, so no name prefix is shown.
		assertTrue(text(row(replies, 2), R.id.item_dean_mail_time).matches(TIME));

		// a new letter heads the list
		list.get().findViewById(R.id.dean_mailbox_add_dean_mailbox_btn).performClick();
		write(list, "关于午餐", "希望多些蔬菜。", false);
		waitRows(lv, 4);
		// The newest letter is row 0.
		assertEquals("关于午餐", text(row(lv, 0), R.id.item_dean_mail_title));

		// six letters: two pages
		String token = AppContext.getInstance().queryToken();
		// Letters added through the API without the form: three seeded letters, one written and
		// these two make six.
		TMailBox.addMailBox(token, "", "0", "0", "关于校车", "希望增加站点。");
		TMailBox.addMailBox(token, "", "0", "0", "关于睡眠", "午睡时间。");
		// A fresh screen loads from page 1, and page 1 holds five rows.
		DeanMailboxActivity pages = start(DeanMailboxActivity.class);
		lv = (ListView) pages.findViewById(R.id.dean_mailbox_list_view);
		waitRows(lv, 5);
		// The sixth letter comes with the second page, after the refresh race in the helper.
		refreshWhileNextPageLoads(pages, lv, 6);
	}

	/** Fills the letter form the screen opened and sends it; the form closes, the screen resumes. */
	private static void write(ActivityController<? extends Activity> screen, String title, String content, boolean hidden) {
		// The screen is paused before its form is built, and it is resumed only after the send.
		screen.pause();
		Activity form = opened(screen.get()).get();
		((EditText) form.findViewById(R.id.add_dean_mailbox_title)).setText(title);
		((EditText) form.findViewById(R.id.add_dean_mailbox_content)).setText(content);
		((CheckBox) form.findViewById(R.id.add_dean_mailbox_hidden)).setChecked(hidden);
		// The toast state is cleared so that waitForToast sees only the answer to this send.
		ShadowToast.reset();
		form.findViewById(R.id.add_dean_mailbox_save_btn).performClick();
		waitForToast("提交成功");
		// The form closes itself after a successful send.
		assertTrue(form.isFinishing());
		screen.resume();
	}

	@Test
	public void emptyFields() {
		Activity form = start(AddDeanMailboxActivity.class);
		EditText title = (EditText) form.findViewById(R.id.add_dean_mailbox_title);
		EditText content = (EditText) form.findViewById(R.id.add_dean_mailbox_content);
		// Only the content is filled in, so the title is the one empty field.
		content.setText("内容");
		form.findViewById(R.id.add_dean_mailbox_save_btn).performClick();
		assertEquals("请输入标题", title.getError().toString());
		// Only the empty title gets an error. The content, which is filled in, has none.
		assertNull(content.getError());
		// nothing was sent: no progress dialog
		assertNull(ShadowDialog.getLatestDialog());
		// The form stays open when its check fails.
		assertFalse(form.isFinishing());
	}
}
