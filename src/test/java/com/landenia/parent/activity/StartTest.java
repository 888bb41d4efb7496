/*
 * Timing tests of the two splash screens. The main looper's clock is moved forward with idleFor,
 * and the test checks when the login screen is started. The wave splash is also checked for its
 * full-screen view and flag. A second run checks that leaving the wave splash before its time
 * starts nothing.
 */
package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.landenia.parent.AppTest;
import com.landenia.parent.tool.WaterWaveView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTest {

	@Test
	public void splashOpensLoginAfterThreeSeconds() {
		LoadActivity load = start(LoadActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After three seconds the splash has started the login screen.
		assertEquals(LoginActivity.class.getName(), nextStarted(load).getComponent().getClassName());
	}

	@Test
	public void waveSplashOpensLoginAfterFiveSeconds() {
		TestActivity wave = start(TestActivity.class);
		assertTrue(((ViewGroup) wave.findViewById(android.R.id.content)).getChildAt(0) instanceof WaterWaveView);
		// The window must carry the full-screen flag.
		assertTrue((wave.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// At four seconds nothing has started yet.
		assertNull(nextStarted(wave));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(), nextStarted(wave).getComponent().getClassName());
		// The splash finishes itself once it starts the login screen.
		assertTrue(wave.isFinishing());

		// left before its time: the login screen does not open
		ActivityController<TestActivity> left = Robolectric.buildActivity(TestActivity.class).setup();
		left.get().onBackPressed();
		// The screen is destroyed well before its five seconds run out.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(nextStarted(left.get()));
	}
}
