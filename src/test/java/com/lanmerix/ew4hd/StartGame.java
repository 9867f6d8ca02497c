/*
 * Builds its summary straight from EW4Activity's static fields ScreenDetail, isChange and
 * isRedirect and from GameHost.lines, so it shows only what those held after one second of looper
 * time.
 */
package com.lanmerix.ew4hd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not one of the tests): launches EW4Activity under Robolectric, the Android host, as
 * Android's launcher does, with the game's server stand-in serving target/www, runs the game for
 * a second and shows what the engine stand-in was told.
 * Run it with: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		EW4Activity activity = GameHost.launch().get();
		// idleFor advances the looper's clock, so tasks delayed by up to one second run without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		System.out.println("== The game runs: content "
				+ ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName()
				+ ", screen " + EW4Activity.ScreenDetail + ", signature changed: " + EW4Activity.isChange
				+ ", redirect: " + EW4Activity.isRedirect);
		System.out.println("== The engine was told:");
		for (String call : GameHost.lines("engine: ")) {
			System.out.println("   " + call);
		}
	}
}
