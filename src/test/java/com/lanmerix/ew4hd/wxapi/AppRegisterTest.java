/*
 * Checks that the manifest registers AppRegister for WeChat's refresh broadcast, and that
 * receiving it makes the WeChat SDK try to register the app.
 */
package com.lanmerix.ew4hd.wxapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	@Test
	public void weChatsRefreshBroadcastAsksTheSdkToRegisterTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// Fails early if the receiver is not declared, so a missing log line later points at the
		// receiver's own work.
		assertTrue(shadowOf(app).getReceiversForIntent(refresh).stream().anyMatch(r -> r instanceof AppRegister));

		app.sendBroadcast(refresh);
		// Delivers the queued broadcast so the receiver runs before the log is searched.
		shadowOf(Looper.getMainLooper()).idle();

		// No WeChat app is installed on this host: the SDK's real answer is a failed signature check.
		assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
				.anyMatch(log -> log.msg.startsWith("register app failed")));
	}
}
