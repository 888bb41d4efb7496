/*
 * Runs the app from the load screen through login to the main screen and prints every visible
 * text. Each step builds the next activity from the intent the previous one started, so the order
 * is fixed: load, login, then main.
 */
package com.landenia.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landenia.parent.activity.LoadActivity;
import com.landenia.parent.activity.LoginActivity;
import com.landenia.parent.activity.MainActivity;
import com.landenia.parent.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The README's start: runs the app as its host does, with the stand-in server answering, from the
 * launcher through the login with the seed account to the main screen, and prints what it shows.
 */
public class StartApp extends AppTest {

	@Test
	public void run() {
		Activity load = start(LoadActivity.class);
		// Advances the main looper three seconds so that whatever the load screen schedules within
		// that time has run before its started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final Activity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(load)).setup().get();
		((TextView) login.findViewById(R.id.login_user_name)).setText("zhangsan");
		((TextView) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// Waiting until login finishes ensures its reply has been handled before its started
		// intent is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		final Activity main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
		// the greeting shows the child's age and the 消息 tab its count once both answers are in
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) main.findViewById(R.id.index_weather_text)).getText().toString().contains("岁")
						&& main.findViewById(R.id.main_tab_chat_count).getVisibility() == View.VISIBLE;
			}
		});
		System.out.println("=== " + main.getClass().getSimpleName() + " ===");
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden or gone view is skipped along with its whole subtree, and texts print in
		// depth-first layout order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
