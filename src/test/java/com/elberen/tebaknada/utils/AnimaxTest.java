/*
 * Checks Animax.popup_bounce_out frame by frame. With the choreographer paused, each 10 ms idle
 * step gives one frame. At 150 ms the view still shows and is scaled above 1. By 400 ms it is
 * GONE, with its scale back at exactly 1.
 */
package com.elberen.tebaknada.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimaxTest {

	@Test
	public void popupBounceOutShowsTheViewUntilItHasShrunk() {
		// frames come one at a time as the clock moves, as on the phone
		ShadowChoreographer.setPaused(true);
		View view = new View(RuntimeEnvironment.getApplication());
		Animax.popup_bounce_out(view);
		idle(150);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(view.getScaleX() > 1.0f);
		idle(250);
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(1.0f, view.getScaleX(), 0);
	}

	private static void idle(int ms) {
		for (int i = 0; i < ms; i += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
