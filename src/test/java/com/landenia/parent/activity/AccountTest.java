/*
 * Robolectric tests of the account flow. Each test drives an activity through the AppTest helpers
 * and then checks three things: the screen that follows, the name AppContext reports, and the
 * "userName" and "password" values in SharePreferenceUtil. Those two saved keys link the cases. A
 * successful login writes them, and a failed one leaves them empty. A saved pair makes
 * LoginActivity log in without input, and logging out empties them again. Server answers, the
 * offline state and dialogs are seen only through toasts, started intents and Robolectric shadows.
 */
package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.frame.util.SharePreferenceUtil;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.parent.AppTest;
import com.landenia.parent.http.AppContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Log in, session expiry, offline, log out and exit. */
public class AccountTest extends AppTest {

	/**
	 * Reads a stored value through the same SharePreferenceUtil instance the app writes to. The
	 * tests expect a key that was never saved or was cleared to read back as the empty string.
	 */
	private static String saved(String key) {
		return SharePreferenceUtil.getInstance().getValue(AppContext.getInstance(), key);
	}

	@Test
	public void logInOpensMainScreenAndSavesLogin() {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_user_name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		click(login, R.id.login_btn);
		// The login answer arrives asynchronously, so the test waits for LoginActivity to finish
		// before it looks up the MainActivity it started.
		waitFor(finishing(login));
		MainActivity main = follow(login, MainActivity.class);
		assertEquals("我的", ((TextView) main.findViewById(R.id.main_tab_zone)).getText().toString());
		// The display name comes from the user record the server returned, not from the typed
		// login name, which is why it differs from the value saved on the next line.
		assertEquals("张三", AppContext.getInstance().queryUserName());
		assertEquals("zhangsan", saved("userName"));
		assertEquals("123456", saved("password"));
	}

	@Test
	public void loginFieldErrorsAndWrongPassword() {
		LoginActivity login = start(LoginActivity.class);
		EditText name = (EditText) login.findViewById(R.id.login_user_name);
		EditText password = (EditText) login.findViewById(R.id.login_password);
		// With both fields empty, one click sets an error on each field, so validation checks
		// every field instead of stopping at the first.
		click(login, R.id.login_btn);
		assertEquals("请输入用户名", name.getError().toString());
		assertEquals("请输入密码", password.getError().toString());
		name.setText("zhangsan");
		click(login, R.id.login_btn);
		// Once a name is entered, its error is cleared while the password error stays, so the
		// errors are worked out again on each click.
		assertNull(name.getError());
		assertEquals("请输入密码", password.getError().toString());
		password.setText("654321");
		// A complete form with a wrong password is refused. The refusal shows only as a toast, the
		// screen stays open, and nothing is saved.
		click(login, R.id.login_btn);
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", saved("userName"));
	}

	@Test
	public void savedLoginLogsInByItself() {
		// Saving both keys before start makes LoginActivity log in by itself during creation, with
		// no click.
		SharePreferenceUtil.getInstance().saveValue(AppContext.getInstance(), "userName", "wangwu");
		SharePreferenceUtil.getInstance().saveValue(AppContext.getInstance(), "password", "123456");
		LoginActivity login = start(LoginActivity.class);
		waitFor(finishing(login));
		// nextStarted reads the intent that LoginActivity fired, so this check needs no
		// MainActivity instance.
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("王五", AppContext.getInstance().queryUserName());
	}

	@Test
	public void answerWithLoginZeroOpensLogin() {
		// The user map is placed straight into AppContext with a token no login issued. The
		// profile request is then answered as not logged in, and the app starts LoginActivity in
		// reply.
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("token", "made-up");
		user.put("schoolId", "1");
		AppContext.getInstance().setUserMap(user);
		final ProfileActivity profile = start(ProfileActivity.class);
		// The redirect follows an asynchronous answer, so the test polls the shadow for a started
		// activity instead of asserting at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(profile).peekNextStartedActivity() != null;
			}
		});
		assertEquals(LoginActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
		// The profile name stays empty, so the refused answer fills nothing on the screen.
		assertEquals("", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
	}

	@Test
	public void offlineShowsToastAndLeavesScreenEmpty() {
		login("zhangsan");
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, ConnectivityManager reports no connection, and NewsActivity
		// answers with the network error toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsActivity news = start(NewsActivity.class);
		waitForToast("网络出现异常,请重新设置！");
		// The ListView wraps its data adapter in a HeaderViewListAdapter. The last wrapper
		// position is the footer, whose first child shows the load state.
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) ((ListView) news.findViewById(R.id.news_list_view)).getAdapter();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getView builds the footer again on each poll, so the text it reads is the
				// current one.
				ViewGroup footer = (ViewGroup) rows.getView(rows.getCount() - 1, null, null);
				return "加载失败，点击重试".equals(((TextView) footer.getChildAt(0)).getText().toString());
			}
		});
		// The wrapped adapter counts only data rows, so zero means no news was loaded.
		assertEquals(0, rows.getWrappedAdapter().getCount());
	}

	@Test
	public void logOutForgetsSavedLogin() {
		login("zhangsan");
		// The saved login is written after login() so that logging out has something to clear.
		SharePreferenceUtil.getInstance().saveValue(AppContext.getInstance(), "userName", "zhangsan");
		SharePreferenceUtil.getInstance().saveValue(AppContext.getInstance(), "password", "123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_tab_zone);
		// In the personal tab, this button opens the logout confirmation checked below.
		click(main, R.id.zone_clear_cache);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要注销系统吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button. Only after that are
		// the finishing state and the cleared keys visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals("", saved("userName"));
		assertEquals("", saved("password"));
		LoginActivity login = follow(main, LoginActivity.class);
		// The second idle lets LoginActivity run its startup. With the keys cleared it does not
		// log in again, so its name field stays empty and the activity keeps running.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) login.findViewById(R.id.login_user_name)).getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void exitClosesEveryScreen() {
		login("zhangsan");
		MainActivity main = start(MainActivity.class);
		// Two screens are open at once. The exit button in the personal tab must finish
		// PasswordActivity as well, not only the MainActivity that was clicked.
		PasswordActivity password = start(PasswordActivity.class);
		click(main, R.id.main_tab_zone);
		click(main, R.id.zone_logout);
		assertTrue(main.isFinishing());
		assertTrue(password.isFinishing());
	}
}
