/*
 * Tests of the personal zone's picture uploads and of punch-card records. The avatar change and
 * the children's pictures share one chain. First comes the answer to a pick or camera request,
 * then a crop request that the test answers with a bitmap, and then an upload whose success toast
 * is awaited. After each change the tests read the server again through TUser or TDependents and
 * check the views. The punch-card test goes from the main screen's unread notice to the unread
 * list, marks the records read through two dialogs, and checks the history and an unread list that
 * is now empty.
 */
package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.frame.camera.CameraUtil;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.AppTest;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.vo.TDependents;
import com.landenia.parent.vo.TUser;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Changing the avatar, children's pictures, punch-card records. */
public class RecordsTest extends AppTest {

	/** The crop of the photo at path (request 3) answers with its bitmap; the upload follows. */
	private static void crop(Activity activity, String path) {
		// The crop must be the next activity started for a result. Its action, request code and
		// data path are joined into one string, so a single assert shows all three.
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP 3 " + path,
				crop.intent.getAction() + " " + crop.requestCode + " " + crop.intent.getData().getPath());
		// The crop is answered with a 200 x 200 bitmap in the "data" extra, which is the input to
		// the upload.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		waitForToast("上传成功");
	}

	/**
	 * The tab is tapped, and idle then runs the work the switch posts before the test goes on.
	 */
	private static MainActivity zone() {
		login("zhangsan");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.main_tab_zone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void changeAvatar() {
		MainActivity main = zone();
		ImageView avatar = (ImageView) main.findViewById(R.id.zone_avatar);
		avatar.performClick();
		// 相册: the picked picture goes to the crop
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked file's uri answers the pick request, and its path must reach the crop
		// request.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
		crop(main, "/sdcard/a.jpg");
		final String pic = AppContext.getInstance().queryPic();
		// The new path lies under the avatar upload folder and differs from the user's starting
		// picture.
		assertTrue(pic, pic.startsWith("upload/avatar/"));
		assertNotEquals("upload/avatar/p1.png", pic);
		// saved on the server: a fresh login has it
		assertEquals(pic, TUser.checkPatriarchLogin("zhangsan", "123456").getData().get("patriarchPic"));
		// shown: the avatar view is given the new picture, fetched from the server
		assertTrue(AppContext.imageLoader.getLoadingUriForView(avatar).startsWith("http://203.0.113.10/" + pic));
		// The image loader fetches in the background, so the test waits until the new picture is
		// in its memory cache.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !MemoryCacheUtils.findCacheKeysForImageUri("http://203.0.113.10/" + pic,
						AppContext.imageLoader.getMemoryCache()).isEmpty();
			}
		});
	}

	/**
	 * The test waits for both the adapter count and the laid-out children, because cells appear
	 * only after the grid is laid out.
	 */
	private static void waitForCells(final GridView grid, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == count && grid.getChildCount() == count;
			}
		});
	}

	@Test
	public void childrenPicturesAddAndRemove() {
		MainActivity main = zone();
		main.findViewById(R.id.zone_dependents).performClick();
		// The page is built from the intent that the main screen started.
		DependentsActivity page = start(DependentsActivity.class, nextStarted(main));
		GridView grid = (GridView) page.findViewById(R.id.dependents_grid_view);
		waitForCells(grid, 2);
		// 拍照 cannot start the camera under Robolectric (no media provider): its answer is driven here
		page.onActivityResult(1, Activity.RESULT_OK, null);
		// After a camera result, the crop is asked for at CameraUtil's fixed photo file path.
		crop(page, CameraUtil.DO_TAKE_PHOTO_FILE_PATH);
		waitForCells(grid, 3);
		// Each cell's item is a map, and "filePath" holds the path on the server.
		String added = (String) ((Map<?, ?>) grid.getAdapter().getItem(2)).get("filePath");
		// The upload gets a new path under the children's folder, not the path of the existing
		// second picture.
		assertTrue(added, added.startsWith("upload/dependents/") && !added.equals("upload/dependents/2.png"));

		// remove the first; once the server has it, the page shows the two left
		grid.getChildAt(0).findViewById(R.id.item_image_manage_remove).performClick();
		// The grid drops the cell at once, while the server may lag, so the server's list is
		// polled on its own.
		waitForCells(grid, 2);
		final String token = AppContext.getInstance().queryToken();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TDependents.queryDependentsList(token).getData().size() == 2;
			}
		});
		// A fresh page shows the server's data: the remaining original picture first, then the one
		// added.
		grid = (GridView) start(DependentsActivity.class).findViewById(R.id.dependents_grid_view);
		waitForCells(grid, 2);
		assertEquals("upload/dependents/2.png", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("filePath"));
		assertEquals(added, ((Map<?, ?>) grid.getAdapter().getItem(1)).get("filePath"));
	}

	/** The records' texts as shown, and the footer's text, if it is there. */
	private static List<String> records(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.punch_card_list_view);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View text = row.findViewById(R.id.item_class_detail_image_text);
			// The footer row has no item text view. Its first child is a TextView, so a list
			// holding only the footer yields the footer text.
			rows.add(((TextView) (text != null ? text : ((ViewGroup) row).getChildAt(0))).getText().toString());
		}
		return rows;
	}

	private static void waitForRecords(final Activity activity, final String rows) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The comparison is on the list's toString, for example "[a, b]", so both the
				// order and the count must match.
				return records(activity).toString().equals(rows);
			}
		});
	}

	@Test
	public void punchCardsUnreadMarkedReadThenHistory() {
		login("zhangsan");
		MainActivity main = start(MainActivity.class);
		final TextView notice = (TextView) main.findViewById(R.id.main_notice_punch_card);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notice.getVisibility() == View.VISIBLE;
			}
		});
		// The notice shows the count of unread records, here 2.
		assertEquals("您有2条未读打卡记录，点击查看", notice.getText().toString());
		notice.performClick();
		PunchCardMessageActivity unread = start(PunchCardMessageActivity.class, nextStarted(main));
		// The unread records come newest first, so leaving is listed before entering.
		waitForRecords(unread, "[张乐乐 离园刷卡, 张乐乐 入园刷卡]");

		unread.findViewById(R.id.punch_card_mark_read_btn).performClick();
		// The first positive button confirms the marking. After the toast, a second dialog
		// appears, and its positive button opens the history.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("标记成功！");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle lets the history's start intent be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		PunchCardActivity history = start(PunchCardActivity.class, nextStarted(unread));
		// The history holds four records: the two just marked and two that were already read.
		waitForRecords(history, "[张乐乐 离园刷卡, 张乐乐 入园刷卡, 张乐乐 离园刷卡, 张乐乐 入园刷卡]");

		// none unread now: the footer says so
		waitForRecords(start(PunchCardMessageActivity.class), "[" + main.getString(R.string.message_no_data) + "]");
	}
}
