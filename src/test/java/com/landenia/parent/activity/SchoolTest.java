/*
 * Tests of the teacher, notice, course, recipe, class-page and gallery screens, plus load-more
 * footers. The static helpers below are also used by the mailbox tests. Screens load in the
 * background, so every check first polls with waitFor on row counts, child counts or texts. The
 * list helpers count rows without the header and footer views. They read the footer as the last
 * adapter position, and they scroll a row into place before returning its view.
 * refreshWhileNextPageLoads checks that a refresh made while page 2 is loading starts over from
 * page 1.
 */
package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.frame.view.PullRefreshView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.AppTest;
import com.landenia.parent.http.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Teachers, class notices, week course and recipes, class page, gallery and the list footers; the helpers serve ClassTest and MailboxTest too. */
public class SchoolTest extends AppTest {
	/**
	 * The timestamp is digits in year-month-day hour:minute:second form. It is used with matches,
	 * so the whole text must fit.
	 */
	static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	/**
	 * Every screen here needs a session, so the login runs before each test.
	 */
	@Before
	public void logIn() {
		login("zhangsan");
	}

	@Test
	public void teachers() {
		Activity list = index(R.id.navigation_school_teacher_btn, TeacherActivity.class);
		final ViewGroup grid = (ViewGroup) list.findViewById(R.id.teacher_grid_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Counting children rather than adapter items means the three teachers are laid
				// out before one is tapped.
				return grid.getChildCount() == 3;
			}
		});
		assertEquals("赵敏", text(grid.getChildAt(2), R.id.item_teacher_name));
		// Once the grid is filled, the loading indicator is gone.
		assertEquals(View.GONE, list.findViewById(R.id.teacher_loading).getVisibility());
		grid.getChildAt(0).performClick();
		Activity detail = follow(list, TeacherDetailActivity.class);
		// The class line is awaited because the details arrive after the screen opens.
		waitForText(detail.getWindow().getDecorView(), R.id.teacher_detail_class_name, "班级：大一班");
		assertEquals("刘丽的主页", text(detail, R.id.system_text_title));
		assertNoDialogShows();
		assertEquals("电话：13900000001", text(detail, R.id.teacher_detail_telphone));
		assertEquals("邮箱：liuli@example.com", text(detail, R.id.teacher_detail_email));
		assertEquals(2, pictures(detail, R.id.teacher_detail_grid_view));
	}

	@Test
	public void notices() {
		Activity list = index(R.id.navigation_class_notice_btn, NoticeActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.notice_list_view);
		// Five rows make a full page, so the footer still shows the loading text that offers more.
		waitRows(lv, 5);
		assertEquals(list.getString(R.string.message_loading), footer(lv).getText().toString());
		// a second notice screen has a footer of its own: the first one's last page drops the first's
		start(NoticeActivity.class);
		// There are seven notices in all: five on page 1 and two on page 2.
		refreshWhileNextPageLoads((NoticeActivity) list, lv, 7);
		// After the last page, the footer is removed from this list.
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("国庆放假安排", text(row(lv, 5), R.id.item_notice_title));
		row(lv, 4).performClick();
		Activity detail = follow(list, NoticeDetailActivity.class);
		waitForText(detail.getWindow().getDecorView(), R.id.notice_detail_title, "秋游通知");
		assertEquals("10月16日秋游，请为孩子准备水和点心。", text(detail, R.id.notice_detail_content));
		assertTrue(text(detail, R.id.notice_detail_time).matches(TIME));
		// The first of the notice's two pictures.
		assertEquals("1/2", gallery(detail, R.id.notice_detail_grid_view, 0));
	}

	@Test
	public void footers() {
		// a failed page leaves the rows and the page number: the next tap asks for that page again
		Activity list = start(NoticeActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.notice_list_view);
		waitRows(lv, 5);
		// The token is replaced with one the server rejects, so the next page fails.
		AppContext.getInstance().getUserMap().put("token", "expired");
		footer(lv).performClick();
		waitFooter(lv, list.getString(R.string.message_load_failure));
		// A failure keeps the rows already shown.
		assertEquals(5, rows(lv));
		// A new login restores a valid token, and the next tap asks for the same page.
		login("zhangsan");
		footer(lv).performClick();
		// Seven rows means page 2 was asked for again, not a page after it.
		waitRows(lv, 7);
		assertEquals("秋季开学通知", text(row(lv, 6), R.id.item_notice_title));
		// a class without notices: the footer stays with the no-data text
		login("lisi");
		// A user whose class has no notices gets a new screen.
		list = start(NoticeActivity.class);
		lv = (ListView) list.findViewById(R.id.notice_list_view);
		waitFooter(lv, list.getString(R.string.message_no_data));
		// No rows are shown, and the footer stays with the no-data text.
		assertEquals(0, rows(lv));
	}

	@Test
	public void weekCourse() {
		Activity course = index(R.id.navigation_week_course_btn, CourseDetailActivity.class);
		// The title field is awaited because the course content loads after the screen opens.
		waitForText(course.getWindow().getDecorView(), R.id.course_detail_title, "第46周课程");
		assertEquals("第46周课程", text(course, R.id.system_text_title));
		assertTrue(text(course, R.id.course_detail_content).startsWith("周一 语言：小熊过河\n"));
		assertTrue(text(course, R.id.course_detail_time).matches(TIME));
		assertEquals(1, pictures(course, R.id.course_detail_grid_view));
	}

	@Test
	public void weekRecipes() {
		Activity recipes = index(R.id.navigation_week_recipes_btn, RecipesDetailActivity.class);
		waitForText(recipes.getWindow().getDecorView(), R.id.recipes_detail_title, "第46周食谱");
		assertEquals("第46周食谱", text(recipes, R.id.system_text_title));
		assertTrue(text(recipes, R.id.recipes_detail_content).startsWith("周一 番茄炒蛋、米饭\n"));
		assertTrue(text(recipes, R.id.recipes_detail_time).matches(TIME));
		assertEquals(2, pictures(recipes, R.id.recipes_detail_grid_view));
	}

	@Test
	public void classPage() {
		Activity page = start(ClassDetailActivity.class);
		waitForText(page.getWindow().getDecorView(), R.id.system_text_title, "大一班");
		TextView text = (TextView) page.findViewById(R.id.class_detail_content);
		assertTrue(text.getText().toString().startsWith("大一班有28名小朋友"));
		// Pictures are counted through the adapter, so pictures that are not laid out count too.
		assertEquals(3, pictures(page, R.id.class_detail_list_view));
		// a tap on the text opens the text area to the screen's height, the next one closes it
		View layout = page.findViewById(R.id.class_detail_layoutUI), scroll = page.findViewById(R.id.class_detail_textUI);
		text.performClick();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getLayoutParams().height);
		// When open, the text area is the screen height less 45.
		assertEquals(page.getResources().getDisplayMetrics().heightPixels - 45, scroll.getLayoutParams().height);
		text.performClick();
		// A second tap restores the fixed heights the layout had before.
		assertEquals(265, layout.getLayoutParams().height);
		assertEquals(220, scroll.getLayoutParams().height);

		// A second class screen, built on the news-detail layout, shows the same text and
		// pictures.
		Activity page1 = start(ClassDetailActivity1.class);
		waitForText(page1.getWindow().getDecorView(), R.id.system_text_title, "大一班");
		assertEquals(text.getText().toString(), text(page1, R.id.news_detail_content));
		assertEquals(3, pictures(page1, R.id.news_detail_grid_view));
	}

	@Test
	public void gallery() {
		Activity page = start(ClassDetailActivity1.class);
		assertEquals("2/3", gallery(page, R.id.news_detail_grid_view, 1));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.gallery_image_page);
		// The pager opens on the picture that was tapped.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// The title follows the pager and counts from 1, so item 2 shows "3/3".
		assertEquals("3/3", text(dialog, R.id.system_text_title));
		pager.setCurrentItem(0);
		assertEquals("1/3", text(dialog, R.id.system_text_title));
		dialog.findViewById(R.id.system_btn_back).performClick();
		// The back button closes the gallery dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- helpers

	/** The main screen's home tab: taps one of its buttons and opens the screen it starts. */
	static <T extends Activity> T index(int button, Class<T> type) {
		return follow(home(button), type);
	}

	/** The main screen after a tap on one of its home tab's buttons. */
	static Activity home(final int button) {
		// A tap before a listener is attached would do nothing, so the test waits until the button
		// has one.
		final Activity main = start(MainActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(button).hasOnClickListeners();
			}
		});
		main.findViewById(button).performClick();
		return main;
	}

	/** Builds the activity the given one started last. */
	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> opened(Activity from) {
		Intent intent = nextStarted(from);
		try {
			// The started intent names the component's class, which is loaded so that the matching
			// activity can be built with that intent.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs the activity through create, start and resume, so it is on screen.
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			// An unknown class fails the test as an assertion.
			throw new AssertionError(e);
		}
	}

	/** Taps picture n of a grid once it shows its pictures; the gallery's title. */
	static String gallery(Activity activity, int gridId, final int n) {
		final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Child n exists only when there are more than n children.
				return grid.getChildCount() > n;
			}
		});
		// Position and id are both n, and the gallery opens on that picture.
		grid.performItemClick(grid.getChildAt(n), n, n);
		return dialogTitle();
	}

	static int pictures(Activity activity, int id) {
		// This is the adapter count, not the number of laid-out children.
		return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
	}

	static String dialogTitle() {
		// The title is read from the latest dialog's window.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.system_text_title);
	}

	static int rows(ListView lv) {
		// getCount includes the header and footer views: five notices plus a footer gives 6 - 0 -
		// 1 = 5.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static void waitRows(final ListView lv, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A child count above zero also makes the list laid out, so rows can be read.
				return rows(lv) == n && lv.getChildCount() > 0;
			}
		});
	}

	/** The row view the list shows at a data position. */
	static View row(final ListView lv, final int position) {
		// Headers shift the positions. setSelection scrolls the row into view, and the child index
		// is taken relative to the first visible position.
		final int at = lv.getHeaderViewsCount() + position;
		lv.setSelection(at);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getChildAt(at - lv.getFirstVisiblePosition()) != null;
			}
		});
		return lv.getChildAt(at - lv.getFirstVisiblePosition());
	}

	/** The list's load-more button. */
	static TextView footer(ListView lv) {
		// The last adapter position is the footer when one is present, and its first child is the
		// text. Without a footer this returns the last row.
		View layout = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		return (TextView) ((ViewGroup) layout).getChildAt(0);
	}

	/** A refresh while the next page loads starts again from page 1; a tap then appends page 2. */
	static void refreshWhileNextPageLoads(PullRefreshView.RefreshListener screen, final ListView lv, int all) {
		// The first item is kept by reference, and it is compared by identity, so a reload is seen
		// even when the data is the same.
		final Object first = lv.getAdapter().getItem(0);
		// This tap asks for page 2.
		footer(lv).performClick();
		// the next page's answer is back, not yet shown, when the refresh comes
		try {
			// Half a second of real time lets page 2's answer arrive before the refresh.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// The refresh is started with a null view.
		screen.onRefresh(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getItem(0) != first;
			}
		});
		// After the refresh only page 1 is shown. The late page 2 answer must not have been
		// appended.
		assertEquals(5, rows(lv));
		footer(lv).performClick();
		// A new tap then appends page 2, bringing the rows to all.
		waitRows(lv, all);
	}

	static void waitFooter(final ListView lv, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test needs both a footer and the given text, because footer would otherwise
				// return a row.
				return lv.getFooterViewsCount() > 0 && text.equals(footer(lv).getText().toString());
			}
		});
	}
}
