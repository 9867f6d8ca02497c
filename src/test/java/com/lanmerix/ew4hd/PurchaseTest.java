/*
 * Checks InAppPurchase against the pay answer set through Matrix.setPayAnswer. With no answer set,
 * the toast quotes an unpaid message and the engine gets no PurchaseSuccess. An error_code of 0
 * gives PurchaseSuccess, an order report and a toast with the message, and a non-JSON answer gives
 * the data-format toast.
 */
package com.lanmerix.ew4hd;

import static com.lanmerix.ew4hd.GameHost.awaitPrinted;
import static com.lanmerix.ew4hd.GameHost.launch;
import static com.lanmerix.ew4hd.GameHost.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoopay.insdk.matrix.Matrix;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Buying an item through the 360 game SDK, as the engine asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private static void nextPoll() {
		// Advances the main looper's clock by 50 ms and runs the tasks posted within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void theSdksAnswerDecidesTheToastTheReportAndTheEngine() throws Exception {
		EW4Activity activity = launch().get();

		EW4Activity.InAppPurchase(4);
		nextPoll();
		assertEquals(activity.getString(R.string.pay_callback_toast, "unpaid: 4枚皇家徽章 (1500)"),
				ShadowToast.getTextOfLatestToast());
		assertFalse(printed("engine: PurchaseSuccess"));

		Matrix.setPayAnswer("{\"error_code\":0,\"error_msg\":\"paid\"}");
		EW4Activity.InAppPurchase(6);
		nextPoll();
		// Awaited because the engine line may arrive after the poll.
		awaitPrinted("engine: PurchaseSuccess(6)");
		// Item 6 is reported as purchase SLOT.
		assertTrue(EW4Activity.openUrl, EW4Activity.openUrl.contains("&purchase=SLOT&"));
		assertTrue(EW4Activity.openUrl, EW4Activity.openUrl.endsWith("&payway=360-S"));
		assertEquals(activity.getString(R.string.pay_callback_toast, "paid"), ShadowToast.getTextOfLatestToast());

		Matrix.setPayAnswer("<html>busy</html>");
		EW4Activity.InAppPurchase(0);
		nextPoll();
		assertEquals(activity.getString(R.string.data_format_error), ShadowToast.getTextOfLatestToast());
	}
}
