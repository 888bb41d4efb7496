/*
 * Tests of the personal-center tab and the screens it opens: name, avatar and version, daily
 * sign-in, editing the user's details, changing the password, the download code, help and the
 * update check. They start from the main screen's zone tab, tap an item, follow the screen it
 * opens, and then poll for toasts, finishing or dialogs. Changes are checked by a new login or by
 * TUser calls against the server, not just by what the screen shows.
 */
package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.frame.view.ProgressWebView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landenia.parent.AppTest;
import com.landenia.parent.vo.TUser;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/** Personal center, sign-in, editing my details, password, download code, help, updates. */
public class ZoneTest extends AppTest {

	/**
	 * Logs in, starts the main screen and switches to the zone tab.
	 */
	private static MainActivity zone(String user) {
		login(user);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_tab_zone);
		return main;
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * Fills all three fields before saving, so the caller can check field errors or the server's
	 * answer.
	 */
	private static void fillPasswords(PasswordActivity screen, String old, String pass, String confirm) {
		field(screen, R.id.password_text_ori_password).setText(old);
		field(screen, R.id.password_text_new_password).setText(pass);
		field(screen, R.id.password_text_confirm_password).setText(confirm);
		click(screen, R.id.password_save_btn);
	}

	@Test
	public void personalCenterShowsNameAvatarAndVersion() {
		MainActivity main = zone("zhangsan");
		assertEquals("张三", ((TextView) main.findViewById(R.id.zone_name)).getText().toString());
		assertEquals("检查升级(1.0)", ((TextView) main.findViewById(R.id.zone_check_version_text)).getText().toString());
		final ImageView avatar = (ImageView) main.findViewById(R.id.zone_avatar);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The avatar counts as shown once the image loader has set a rounded drawable.
				return avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
			}
		});
	}

	@Test
	public void signInOncePerDay() {
		MainActivity main = zone("zhangsan");
		click(main, R.id.zone_sign);
		waitForToast("签到成功");
		// A second sign-in on the same day is refused.
		click(main, R.id.zone_sign);
		waitForToast("今天已经签到过了");
	}

	@Test
	public void editedDetailsComeBackOnNextLoad() {
		MainActivity main = zone("zhangsan");
		click(main, R.id.zone_info);
		EditPatriarchActivity edit = follow(main, EditPatriarchActivity.class);
		// The phone field is filled in from the user's stored details.
		assertEquals("13800000001", field(edit, R.id.edit_patriarch_text_phone).getText().toString());
		field(edit, R.id.edit_patriarch_text_phone).setText("13911112222");
		click(edit, R.id.edit_patriarch_text_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 0 is January and is shown as "01".
		picker.updateDate(2020, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle lets the date listener write to the field.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2020-01-05", field(edit, R.id.edit_patriarch_text_birthday).getText().toString());
		click(edit, R.id.edit_patriarch_save_btn);
		// A successful save closes the screen, and the toast is read after it closes.
		waitFor(finishing(edit));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// the next login reads the server's record
		Map<String, Object> user = login("zhangsan").getUserMap();
		assertEquals("01", user.get("birthdayMonth"));
		assertEquals("05", user.get("birthdayDay"));
		// A new edit screen shows the saved phone and date.
		EditPatriarchActivity again = start(EditPatriarchActivity.class);
		assertEquals("13911112222", field(again, R.id.edit_patriarch_text_phone).getText().toString());
		assertEquals("2020-01-05", field(again, R.id.edit_patriarch_text_birthday).getText().toString());
	}

	@Test
	public void phoneRequiredAndOtherBirthdaysSentEmpty() {
		login("lisi");
		EditPatriarchActivity edit = start(EditPatriarchActivity.class);
		EditText phone = field(edit, R.id.edit_patriarch_text_phone);
		// The phone is cleared, so the save is stopped by the field check.
		phone.setText("");
		click(edit, R.id.edit_patriarch_save_btn);
		assertEquals("请输入电话", phone.getError().toString());
		phone.setText("13800000002");
		// This birthday is typed into the field, not picked from the date dialog.
		field(edit, R.id.edit_patriarch_text_birthday).setText("2022-6-1");
		click(edit, R.id.edit_patriarch_save_btn);
		waitFor(finishing(edit));
		Map<String, Object> user = login("lisi").getUserMap();
		// After this save, the next login has empty birthday, month and day.
		assertEquals("", user.get("birthday"));
		assertEquals("", user.get("birthdayMonth"));
		assertEquals("", user.get("birthdayDay"));
	}

	@Test
	public void changedPasswordLogsIn() {
		MainActivity main = zone("wangwu");
		click(main, R.id.zone_password);
		PasswordActivity screen = follow(main, PasswordActivity.class);
		fillPasswords(screen, "123456", "abc789", "abc789");
		waitFor(finishing(screen));
		// The server answers 200 to the new password and 400 to the old one.
		assertEquals(Integer.valueOf(200), TUser.checkPatriarchLogin("wangwu", "abc789").getCode());
		assertEquals(Integer.valueOf(400), TUser.checkPatriarchLogin("wangwu", "123456").getCode());
	}

	@Test
	public void passwordFieldErrorsAndServerMessages() {
		login("zhangsan");
		PasswordActivity screen = start(PasswordActivity.class);
		// With every field empty, each of the three fields gets its own error.
		fillPasswords(screen, "", "", "");
		assertEquals("请输入原始密码", field(screen, R.id.password_text_ori_password).getError().toString());
		assertEquals("请输入新密码", field(screen, R.id.password_text_new_password).getError().toString());
		assertEquals("请输入确认密码", field(screen, R.id.password_text_confirm_password).getError().toString());
		fillPasswords(screen, "111111", "abc789", "abc789");
		// A wrong original password gets the server's message, and the screen stays open.
		waitForToast("原密码错误");
		assertFalse(screen.isFinishing());
	}

	@Test
	public void downloadCodeShowsQrCodeOfDownloadAddress() throws Exception {
		MainActivity main = zone("zhangsan");
		click(main, R.id.zone_download);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView image = (ImageView) dialog.findViewById(R.id.download_code_image);
		// The code image's bitmap supplies the pixels for decoding.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// ZXing decodes the pixels. The PURE_BARCODE hint tells it the image holds only the code.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		// The code must hold the app's download address.
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.landenia.parent.activity&g_f=991653", text);
		dialog.findViewById(R.id.download_close_btn_close).performClick();
		// The close button dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void helpLoadsHelpPage() {
		MainActivity main = zone("zhangsan");
		click(main, R.id.zone_help);
		WebViewActivity web = follow(main, WebViewActivity.class);
		assertEquals("帮助中心", ((TextView) web.findViewById(R.id.system_text_title)).getText().toString());
		ProgressWebView view = (ProgressWebView) web.findViewById(R.id.webview_ui);
		// The web view was asked to load the server's help page.
		assertEquals("http://203.0.113.10/mobile/Index/help", shadowOf(view.getWebView()).getLastLoadedUrl());
		// Robolectric's WebView loads no page, so there is no history: back closes the screen
		click(web, R.id.system_btn_back);
		assertTrue(web.isFinishing());
	}

	@Test
	public void newerVersionOffersDownload() {
		MainActivity main = zone("zhangsan");
		click(main, R.id.zone_check_version);
		// The version check runs in the background, so the dialog appears later.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title names the newer version the server reports.
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle lets the VIEW intent from the positive button be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The intent opens the app package's download address on the server.
		assertEquals("http://203.0.113.10/download/parent.apk", intent.getDataString());
	}
}
