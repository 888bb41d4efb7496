/*
 * Robolectric tests of MainActivity's contacts tab: grouping and order, the letter bar, the filter
 * field, and where a tap leads. openContacts logs in, opens the tab, and keeps the activity and
 * its ListView in fields once four contacts are loaded. rows() renders the whole adapter as one
 * string, so a full list state is compared in a single assertion. The last test sorts SortModel
 * objects directly with PinyinComparator, so it does not depend on the order the server returns.
 */
package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.AppTest;
import com.landenia.parent.widget.PinyinComparator;
import com.landenia.parent.widget.SideBar;
import com.landenia.parent.widget.SortModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The contacts tab. */
public class ContactsTest extends AppTest {

	/**
	 * Set by openContacts, which each test must call first.
	 */
	private MainActivity main;
	private ListView list;

	private void openContacts() {
		login("zhangsan");
		main = start(MainActivity.class);
		main.findViewById(R.id.main_tab_friends).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list exists only after the tab is built, so it is looked up inside the wait.
				list = (ListView) main.findViewById(R.id.country_lvcountry);
				return list != null && list.getAdapter().getCount() == 4;
			}
		});
	}

	/** The rows as shown: "|" where the parents start, group header, name, unread count, e.g. "[教师]刘丽(2)". */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView catalog = (TextView) row.findViewById(R.id.item_sort_catalog);
			TextView unread = (TextView) row.findViewById(R.id.item_sort_unread);
			// The module marker "|" shows only on the first parent row. The catalog header shows
			// only on the first row of each group.
			sb.append(row.findViewById(R.id.item_sort_module).getVisibility() == View.VISIBLE ? "|" : "")
					.append(catalog.getVisibility() == View.VISIBLE ? "[" + catalog.getText() + "]" : "")
					.append(((TextView) row.findViewById(R.id.item_sort_name)).getText())
					.append(unread.getVisibility() == View.VISIBLE ? "(" + unread.getText() + ")" : "").append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void contactsListJumpAndOpen() {
		openContacts();
		// Three teachers sit under one header, the first with 2 unread messages, followed by the
		// parent group under its letter.
		assertEquals("[教师]刘丽(2) 陈静 赵敏 |[W]王五", rows());

		// a row opens the chat, an avatar the member's page (a teacher's or a parent's)
		list.getChildAt(0).performClick();
		Intent chat = nextStarted(main);
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1 teacher 刘丽 upload/teacher/1.png", chat.getStringExtra("id") + " " + chat.getStringExtra("type")
				+ " " + chat.getStringExtra("name") + " " + chat.getStringExtra("pic"));
		list.getChildAt(0).findViewById(R.id.item_sort_avatar).performClick();
		// A teacher's avatar passes teacherId, while a parent's passes patriarchId (checked
		// further down).
		assertEquals("1", nextStarted(main).getStringExtra("teacherId"));

		// the letter bar: touching "W" (23rd of 27) selects the first W row
		SideBar bar = (SideBar) main.findViewById(R.id.sidrbar);
		long t = SystemClock.uptimeMillis();
		// The bar has 27 slots of equal height. A y of 22.5/27 of the height is the middle of slot
		// 23, which is "W".
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
		assertEquals("W", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
		// The touch shows the letter in the dialog view and selects position 3, the first W row.
		assertEquals(3, list.getSelectedItemPosition());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the child index is the adapter position minus the first visible position,
		// since the list may have scrolled.
		list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.item_sort_avatar).performClick();
		Intent page = nextStarted(main);
		assertEquals(PatriarchDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("3", page.getStringExtra("patriarchId"));
	}

	@Test
	public void filterByNameOrPinyin() {
		openContacts();
		TextView filter = (TextView) main.findViewById(R.id.filter_edit);
		// Chinese input matches characters of the name. The parent marker and the group header
		// still show on the result.
		filter.setText("王");
		assertEquals("|[W]王五", rows());
		// Latin input matches from the start of a contact's pinyin, and "chenj" runs from the
		// family name into the given name. "jing" matches nothing, so a piece from the middle of a
		// pinyin is not enough.
		filter.setText("zh");
		assertEquals("[教师]赵敏", rows());
		filter.setText("chenj");
		assertEquals("[教师]陈静", rows());
		filter.setText("jing");
		assertEquals("", rows());
		filter.setText("");
		assertEquals("[教师]刘丽(2) 陈静 赵敏 |[W]王五", rows());
	}

	/** The contacts' order does not hang on the order the server lists them in. */
	@Test
	public void sortTeachersFirstThenLettersHashLast() {
		List<SortModel> list = new ArrayList<SortModel>();
		for (String letters : new String[] { "W", "#", "教师", "A", "教师", "Z", "#" }) {
			SortModel model = new SortModel();
			model.setSortLetters(letters);
			list.add(model);
		}
		Collections.sort(list, new PinyinComparator());
		StringBuilder sb = new StringBuilder();
		for (SortModel model : list) {
			sb.append(model.getSortLetters()).append(' ');
		}
		// The teacher group comes first, then the letters A to Z, with "#" last.
		assertEquals("教师 教师 A W Z # #", sb.toString().trim());
		// Two "#" entries compare as equal, so the comparator treats ties consistently.
		assertEquals(0, new PinyinComparator().compare(list.get(5), list.get(6)));
	}
}
