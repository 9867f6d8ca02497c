/*
 * Checks EW4Activity's launch and its host-facing calls through the "engine: Name(args)" lines
 * that get printed. The tests cover the ids and paths given at start, the full-screen GL view, the
 * signature report, key routing, pause and resume, opening a site, exiting and the lock-screen
 * query.
 */
package com.lanmerix.ew4hd;

import static com.lanmerix.ew4hd.GameHost.DEVICE_ID;
import static com.lanmerix.ew4hd.GameHost.awaitPrinted;
import static com.lanmerix.ew4hd.GameHost.count;
import static com.lanmerix.ew4hd.GameHost.launch;
import static com.lanmerix.ew4hd.GameHost.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanmerix.redirect.ConnChangeReceiver;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EW4ActivityTest {

	@Test
	public void startGivesTheEngineTheDeviceAndPathsAndShowsTheGlViewFullScreen() throws Exception {
		EW4Activity activity = launch().get();

		// The Android id set by GameHost is passed to the engine both as the Android id and as the
		// MAC address.
		assertTrue(printed("engine: SetAndroidID(" + DEVICE_ID + ")"));
		assertTrue(printed("engine: SetMacAddress(" + DEVICE_ID + ")"));
		ApplicationInfo info = activity.getApplicationInfo();
		assertTrue(printed("engine: nativeSetPaths(" + info.sourceDir + ", " + info.dataDir
				+ ", zh_CN.lproj, V 1.0 。)"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ecGLSurfaceView);
		int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE;
		// Only the immersive bits are compared, so any other flags set on the decor view do not
		// matter.
		assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);
		assertTrue(ShadowLog.getLogsForTag("LANMERIX").get(0).msg.startsWith("matrix startup callback"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE"))
				.stream().anyMatch(r -> r instanceof ConnChangeReceiver));
	}

	@Test
	public void aPackageNotSignedWithTheGamesKeyIsReportedToTheEngine() throws Exception {
		// isChange is static and may keep a value from an earlier test, so it is set to "No"
		// first; a "Yes" afterwards can then only come from this launch's check of GameHost's
		// certificate.
		EW4Activity.isChange = "No";
		launch();

		assertTrue(printed("engine: SignString()"));
		assertTrue(printed("engine: CallNativeError()"));
		assertEquals("Yes", EW4Activity.isChange);
	}

	@Test
	public void backKeyGoesToTheEngineOnTheGlThreadAndOtherKeysToTheActivity() throws Exception {
		EW4Activity activity = launch().get();

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The engine call runs on the GL thread, so the test waits for it instead of checking at
		// once.
		awaitPrinted("engine: DeviceBackKey()");
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// The count is still one: key A was not consumed and never reached the engine.
		assertEquals(1, count("engine: DeviceBackKey()"));
	}

	@Test
	public void pauseAndResumeReachTheEngineBeforeAnyMusicIsLoaded() throws Exception {
		ActivityController<EW4Activity> controller = launch();
		// Clears the launch output so the pause and resume lines are checked on their own.
		GameHost.listen();

		controller.pause();
		assertTrue(printed("engine: nativePause()"));
		controller.resume();
		assertTrue(printed("engine: nativeResume()"));
	}

	@Test
	public void showWebsiteOpensTheAddress() throws Exception {
		EW4Activity activity = launch().get();

		EW4Activity.showWebsite("http://www.server.example/news");

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://www.server.example/news"), opened.getData());
	}

	@Test
	public void javaExitEndsTheEngineThenTheProcess() {
		GameHost.listen();
		// checkPermission allows everything, so installing and later removing the manager both
		// work; checkExit throws, which turns System.exit into a SecurityException that carries
		// the exit status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			EW4Activity.JavaExit();
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The manager is removed in finally so that later code can exit normally.
			System.setSecurityManager(null);
		}
		assertTrue(printed("engine: nativeDone()"));
	}

	@Test
	public void isLockScreenOnTellsTheKeyguardsState() throws Exception {
		EW4Activity activity = launch().get();
		KeyguardManager keyguard = activity.getSystemService(KeyguardManager.class);

		// isLockScreenOn follows the keyguard's restricted input mode in both directions.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		assertTrue(activity.isLockScreenOn());
		shadowOf(keyguard).setinRestrictedInputMode(false);
		assertFalse(activity.isLockScreenOn());
	}
}
