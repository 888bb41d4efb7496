package com.landenia.parent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landenia.parent.AppTest;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends AppTest {

	@Test
	public void splashOpensLoginAfterThreeSeconds() {
		LoadActivity load = start(LoadActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(LoginActivity.class.getName(), nextStarted(load).getComponent().getClassName());
	}
}
