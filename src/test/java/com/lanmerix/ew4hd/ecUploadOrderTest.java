/*
 * Checks what the game sends to its server: an order report opened as a URL in a web view, and
 * device details that are both copied to the clipboard and reported with payway COPY. Fields are
 * matched by regular expressions, with only the varying parts left as patterns.
 */
package com.lanmerix.ew4hd;

import static com.lanmerix.ew4hd.GameHost.DEVICE_ID;
import static com.lanmerix.ew4hd.GameHost.launch;
import static com.lanmerix.ew4hd.GameHost.printed;
import static java.util.regex.Pattern.quote;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reports to the game's server, and the device details that a player copies. */
@RunWith(RobolectricTestRunner.class)
public class ecUploadOrderTest {
	/**
	 * Matches the report's timestamp, which changes on every run; the rest of the URL is quoted
	 * literally.
	 */
	private static final String TIME = "\\d{4}/\\d\\d/\\d\\d-\\d\\d:\\d\\d:\\d\\d";

	@Test
	public void anOrderIsReportedOnTheGamesServerInAWebView() throws Exception {
		launch();

		// Per the expected URL, type 2 is reported as purchase=Medal_1800, and the order id and
		// payway pass through unchanged.
		ecUploadOrder.UploadOrder(2, "order-7", "360");

		String url = EW4Activity.openUrl;
		assertTrue(url, url.matches(quote("http://www.server.example/Begin/index.aspx?device=" + DEVICE_ID
				+ "&os=35&time=") + TIME + quote("&purchase=Medal_1800&type=robolectric&app=com.lanmerix.ew4hd:V 1.0 。"
				+ "&SNum=unknown&order=order-7&payway=360")));
		assertTrue(printed("Open WebView:" + url));
	}

	@Test
	public void deviceDetailsAreCopiedAndReported() throws Exception {
		EW4Activity activity = launch().get();

		EW4Activity.ShowDeviceInfo();
		// Runs any work that ShowDeviceInfo left queued on the main looper, so the clipboard is
		// filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied, copied.matches(quote("$DeviceID:" + DEVICE_ID + "$Modify:Yes$APKVersion:V 1.0 。"
				+ "$Model:robolectric$OSVersion:35$Package:com.lanmerix.ew4hd$PayTool:HUAWEI$Screen:") + "\\d+x\\d+"));
		assertTrue(EW4Activity.openUrl, EW4Activity.openUrl.matches(".*&order=Modify:Yes;PayTool:HUAWEI;Screen:\\d+x\\d+&payway=COPY"));
	}
}
