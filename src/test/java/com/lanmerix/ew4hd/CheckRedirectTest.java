/*
 * Checks that the redirect entry at Service/redirect_ew4.xml under SERVER_ROOT sets
 * EW4Activity.isRedirect at launch. It also checks that a connectivity broadcast with no network
 * leaves the field alone, and that the same broadcast with the network back fetches the entry
 * again. The file and the static field are reset after each test, so other tests see the default
 * "no".
 */
package com.lanmerix.ew4hd;

import static com.lanmerix.ew4hd.GameHost.SERVER_ROOT;
import static com.lanmerix.ew4hd.GameHost.idleUntil;
import static com.lanmerix.ew4hd.GameHost.launch;
import static com.lanmerix.ew4hd.GameHost.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's server's redirect entry, read at start and whenever a network comes up. */
@RunWith(RobolectricTestRunner.class)
public class CheckRedirectTest {
	private static final Path REDIRECT = SERVER_ROOT.resolve("Service/redirect_ew4.xml");

	private static void serve(String change) throws Exception {
		Files.createDirectories(REDIRECT.getParent());
		Files.write(REDIRECT, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<redirects><redirect><change>" + change
				+ "</change><domain>backup.server.example</domain></redirect></redirects>\n").getBytes("UTF-8"));
	}

	@After
	public void removeRedirect() throws Exception {
		Files.deleteIfExists(REDIRECT);
		EW4Activity.isRedirect = "no";
	}

	@Test
	public void theRedirectIsFollowedAtStartAndWhenANetworkComesUp() throws Exception {
		serve("yes");
		launch();
		idleUntil(() -> "backup.server.example".equals(EW4Activity.isRedirect));
		// An order report built at this point uses the redirect domain as the host of openUrl.
		ecUploadOrder.UploadOrder(0, "order-1", "360");
		assertTrue(EW4Activity.openUrl, EW4Activity.openUrl.startsWith("http://backup.server.example/Begin/index.aspx?"));

		serve("no");
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the receiver only prints and does not fetch, so isRedirect keeps
		// the old domain even though the file now says no.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(printed("Network not Connected"));
		assertEquals("backup.server.example", EW4Activity.isRedirect);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// With the network back the entry is read again, and because no entry says "yes",
		// CheckRedirect sets "no".
		idleUntil(() -> "no".equals(EW4Activity.isRedirect));
	}
}
