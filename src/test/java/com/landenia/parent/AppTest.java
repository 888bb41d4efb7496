/*
 * Base for Robolectric tests that drive the app's real screens against an in-process SchoolServer,
 * started once per test class and stopped after it. login and token use the app's own login
 * request. start, follow and nextStarted build activities from intents the way the app launches
 * them. Screens load off the main thread, so tests use waitFor and its variants, which keep
 * running the main looper until a condition holds or ten seconds pass.
 */
package com.landenia.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landenia.parent.http.AppContext;
import com.landenia.parent.server.SchoolServer;
import com.landenia.parent.vo.TUser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the stand-in school server runs in-process and the JVM's proxy setting
 * (http.proxyHost comes from surefire) sends the app's calls to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so all tests in a class share one server and its state.
	 */
	protected static SchoolServer server;

	@BeforeClass
	public static void startServer() {
		server = SchoolServer.start(0).useAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Logs in for real and keeps the user map, as LoginActivity does. */
	protected static AppContext login(String userName) {
		// All test logins use this one password, and the reply's data map is stored in AppContext
		// as the app's session.
		TUser user = TUser.checkPatriarchLogin(userName, "123456");
		AppContext.getInstance().setUserMap(user.getData());
		return AppContext.getInstance();
	}

	/** Logs that parent in on the server only: the session's token, for calls made beside the app's. */
	protected static String token(String userName) {
		return (String) TUser.checkPatriarchLogin(userName, "123456").getData().get("token");
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// The target class is set on the intent passed in, so an intent taken from nextStarted is
		// reused with its extras.
		intent.setClass(AppContext.getInstance(), type);
		// setup runs the activity through create, start and resume before it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** Runs the main looper until the condition holds (the screens load on their own threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				// Idling the main looper runs the callbacks that worker threads posted, which is
				// what lets the condition change.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown as it is, so a timeout or a failing assertion inside the condition is not
			// wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void waitForText(final View root, final int id, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(root, id));
			}
		});
	}

	/** Once a screen has loaded, none of the dialogs it showed still shows. */
	protected static void assertNoDialogShows() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Builds the screen the activity started last, which must be of that type. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = nextStarted(from);
		// Fails the test when the last started activity is of another type.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after the click runs anything the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** The text of the TextView of that id in an activity or a view. */
	protected static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Types text into the open CommentDialog and taps its send button. */
	protected static void sendInDialog(String text) {
		// Depends on the dialog's layout: the first child of its content is a row whose child 0 is
		// the text field and child 1 the send button.
		ViewGroup row = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((TextView) row.getChildAt(0)).setText(text);
		row.getChildAt(1).performClick();
	}
}
