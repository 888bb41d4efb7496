/*
 * Robolectric tests of class pages: children's works and the class album (both shown by
 * ClassAlbumActivity), a member's page reached from the contacts tab, and the sign-in ranking.
 * Every test starts logged in through the @Before method. Navigation and list helpers come from
 * SchoolTest. The two private helpers below open a MainActivity tab and read the ranking rows as
 * text.
 */
package com.landenia.parent.activity;

import static com.landenia.parent.activity.SchoolTest.TIME;
import static com.landenia.parent.activity.SchoolTest.dialogTitle;
import static com.landenia.parent.activity.SchoolTest.gallery;
import static com.landenia.parent.activity.SchoolTest.index;
import static com.landenia.parent.activity.SchoolTest.pictures;
import static com.landenia.parent.activity.SchoolTest.row;
import static com.landenia.parent.activity.SchoolTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.landenia.parent.AppTest;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;

/** Children's works, class album, a member's page, ranking. */
public class ClassTest extends AppTest {

	@Before
	public void logIn() {
		login("zhangsan");
	}

	@Test
	public void childWorks() {
		// The same activity class serves both the works list and the album. The title on the next
		// line tells which content it opened.
		Activity list = index(R.id.navigation_child_works_btn, ClassAlbumActivity.class);
		assertEquals("幼儿作品", text(list, R.id.system_text_title));
		ListView lv = (ListView) list.findViewById(R.id.class_album_list_view);
		waitRows(lv, 3);
		// No footer is added, so the three works come without a "load more" row.
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("秋天的树叶", text(row(lv, 1), R.id.item_child_works_title));
		row(lv, 0).performClick();
		Activity work = follow(list, ChildWorksDetailActivity.class);
		waitForText(work.getWindow().getDecorView(), R.id.child_works_detail_title, "彩泥小猫");
		assertEquals("王小米捏的小猫。", text(work, R.id.child_works_detail_content));
		assertTrue(text(work, R.id.child_works_detail_time).matches(TIME));
		work.findViewById(R.id.child_works_detail_image).performClick();
		// Tapping the image opens a viewer dialog titled position/total, here "1/1" for a single
		// picture.
		assertEquals("1/1", dialogTitle());
	}

	@Test
	public void classAlbum() {
		Activity album = index(R.id.navigation_class_album_btn, ClassAlbumActivity.class);
		assertEquals("班级相册", text(album, R.id.system_text_title));
		// The album shows in the grid while the pull list stays hidden.
		assertEquals(View.GONE, album.findViewById(R.id.pull_view_class_album).getVisibility());
		assertEquals("3/3", gallery(album, R.id.class_album_grid_view, 2));
	}

	@Test
	public void memberPage() {
		Activity main = tab(R.id.main_tab_friends, R.id.country_lvcountry);
		final ListView contacts = (ListView) main.findViewById(R.id.country_lvcountry);
		waitRows(contacts, 4);
		// Row 3 is the only parent, after the three teacher rows.
		View wangwu = row(contacts, 3);
		assertEquals("王五", text(wangwu, R.id.item_sort_name));
		wangwu.findViewById(R.id.item_sort_avatar).performClick();
		Activity page = follow(main, PatriarchDetailActivity.class);
		waitForText(page.getWindow().getDecorView(), R.id.system_text_title, "王五的主页");
		// The member's page must load without any dialog appearing.
		assertNoDialogShows();
		assertEquals("班级：大一班", text(page, R.id.patriarch_detail_class_name));
		assertEquals("电话：13800000003", text(page, R.id.patriarch_detail_telphone));
		assertEquals("生日：2021-09-20", text(page, R.id.patriarch_detail_birthday));
		assertEquals(1, pictures(page, R.id.patriarch_detail_grid_view));
	}

	@Test
	public void ranking() {
		Activity main = tab(R.id.main_tab_zone, R.id.zone_ranking);
		assertEquals("李四 3,张三 2,王五 1", ranks(main));
		main.findViewById(R.id.zone_sign).performClick();
		waitForToast("签到成功");
		// Signing in raises the user's count from 2 to 3. contains is used because another member
		// also has 3, so the order of those rows is not fixed.
		assertTrue(ranks(main).contains("张三 3"));
	}

	/** The main screen showing a tab, once that tab's view is there. */
	private static Activity tab(int tab, final int view) {
		// Each call starts a new MainActivity.
		final Activity main = start(MainActivity.class);
		main.findViewById(tab).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tab's view is added after the click, so the lookup is polled until it
				// returns non-null.
				return main.findViewById(view) != null;
			}
		});
		return main;
	}

	/** Opens the ranking from the personal center; its rows as "name count". */
	private static String ranks(Activity main) {
		// Each call opens a new RankingActivity, so the second call reads the counts after signing
		// in.
		main.findViewById(R.id.zone_ranking).performClick();
		Activity ranking = follow(main, RankingActivity.class);
		final ListView lv = (ListView) ranking.findViewById(R.id.ranking_list_view);
		waitRows(lv, 3);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			s.append(i > 0 ? "," : "").append(text(row(lv, i), R.id.item_ranking_name)).append(' ')
					.append(text(row(lv, i), R.id.item_ranking_num));
		}
		return s.toString();
	}
}
