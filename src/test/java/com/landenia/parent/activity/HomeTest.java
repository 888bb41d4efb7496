/*
 * Robolectric tests of the main screen's home tab, run against the server that AppTest's login
 * talks to. Each test logs a user in, starts MainActivity, taps a home button and follows the
 * screen it opens. Views that fill in after a background load are polled with waitFor or
 * waitForText before any assertion. The tests cover the title and greeting, the banner and button
 * sizes, the refusal for a user without a class, the school profile with its picture gallery, and
 * the news list with one news detail.
 */
package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.AppTest;
import com.landenia.parent.tool.GalleryDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Home, school profile, school news. */
public class HomeTest extends AppTest {

	/**
	 * The nine home-tab buttons that the layout test expects to be shown, each with the same
	 * computed width.
	 */
	private static final int[] BUTTONS = { R.id.navigation_school_profile_btn, R.id.navigation_school_news_btn,
			R.id.navigation_school_teacher_btn, R.id.navigation_child_works_btn, R.id.navigation_dean_mailbox_btn,
			R.id.navigation_class_album_btn, R.id.navigation_class_notice_btn, R.id.navigation_week_course_btn,
			R.id.navigation_week_recipes_btn };

	/**
	 * The login comes before the start, so the screen is built for that user's session.
	 */
	private static MainActivity home(String user) {
		login(user);
		return start(MainActivity.class);
	}

	@Test
	public void homeShowsSchoolGreetingBannerAndButtons() {
		final MainActivity main = home("zhangsan");
		assertEquals("阳光幼儿园", text(main.getWindow().getDecorView(), R.id.system_text_title));
		// The greeting line appears only after the child's data arrives, so it is polled. The
		// pattern accepts any age given as whole years and months.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main.getWindow().getDecorView(), R.id.index_weather_text).matches("张三 , \\d+岁\\d+个月");
			}
		});
		int width = main.getResources().getDisplayMetrics().widthPixels;
		// The banner's height is a third of the screen width, with integer division: a 480 px wide
		// screen gives 160.
		assertEquals(width / 3, main.findViewById(R.id.swtich_image_ui).getLayoutParams().height);
		for (int id : BUTTONS) {
			View button = main.findViewById(id);
			assertTrue(button.isShown());
			// Ten fortieths of the width are taken off, then the rest is split three ways, with
			// integer division at each step: 480 / 40 = 12, 12 * 10 = 120, (480 - 120) / 3 = 120.
			assertEquals((width - width / 40 * 10) / 3, button.getLayoutParams().width);
		}
	}

	@Test
	public void parentWithoutClassIsRefusedAlbumAndWorks() {
		MainActivity main = home("lisi");
		// Both restricted buttons are tapped, and each shows its own toast, so two toasts are
		// expected and no screen is started.
		main.findViewById(R.id.navigation_class_album_btn).performClick();
		main.findViewById(R.id.navigation_child_works_btn).performClick();
		// The toasts are posted to the main looper, so idle runs them before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("未分配班级，不能查看！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(main));
	}

	@Test
	public void schoolProfileShowsDetailsAndPictures() {
		MainActivity main = home("zhangsan");
		click(main, R.id.navigation_school_profile_btn);
		ProfileActivity profile = follow(main, ProfileActivity.class);
		View root = profile.getWindow().getDecorView();
		waitForText(root, R.id.profile_name, "阳光幼儿园");
		// The details have arrived by now, so any loading dialog must already be closed.
		assertNoDialogShows();
		assertEquals("阳光幼儿园", text(root, R.id.system_text_title));
		assertEquals("王园长", text(root, R.id.profile_contactor));
		assertEquals("0571-86001234 (王园长)", text(root, R.id.profile_telphone));
		assertEquals("杭州市西湖区文三路88号", text(root, R.id.profile_address));
		assertTrue(text(root, R.id.profile_description).startsWith("阳光幼儿园创办于2005年"));
		GridView grid = (GridView) profile.findViewById(R.id.profile_grid_view);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 1 opens the gallery on the second picture, and the gallery title counts from 1,
		// which gives "2/3".
		grid.performItemClick(null, 1, 1);
		// Idle lets the gallery dialog show before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		GalleryDialog gallery = (GalleryDialog) ShadowDialog.getLatestDialog();
		assertEquals("2/3", ((TextView) gallery.findViewById(R.id.system_text_title)).getText().toString());
	}

	@Test
	public void schoolNewsListOpensNews() {
		MainActivity main = home("zhangsan");
		click(main, R.id.navigation_school_news_btn);
		NewsActivity news = follow(main, NewsActivity.class);
		final ListView list = (ListView) news.findViewById(R.id.news_list_view);
		// one page: the rows come, the footer goes
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		// The footer is gone, so the adapter count is exactly the three news rows.
		assertEquals(3, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row for position 0, so its text can be
		// read whether or not the row is laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("冬季传染病预防", text(row, R.id.item_notice_title));
		// The row's content field shows a full timestamp, not the body of the news.
		assertTrue(text(row, R.id.item_notice_content).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		row.performClick();
		// The detail is a second NewsActivity, started from the list.
		NewsActivity detail = follow(news, NewsActivity.class);
		View root = detail.getWindow().getDecorView();
		waitForText(root, R.id.news_detail_content, "天气转冷，请家长注意孩子保暖，勤洗手。");
		assertEquals("冬季传染病预防", text(root, R.id.system_text_title));
		// The detail grid holds the news item's single picture.
		assertEquals(1, ((GridView) detail.findViewById(R.id.news_detail_grid_view)).getAdapter().getCount());
	}
}
