/*
 * Checks restoring purchases from Service/fixiap_ew4.xml under SERVER_ROOT. GetDataFromServer
 * reads the entries, applies only one whose device list holds this device's id, passes it to the
 * engine through FixIAP, reports an order, and stores num_count in the activity's preferences so
 * the same count is not applied twice. When the file is missing, only the exception is printed.
 */
package com.lanmerix.ew4hd;

import static com.lanmerix.ew4hd.GameHost.SERVER_ROOT;
import static com.lanmerix.ew4hd.GameHost.awaitPrinted;
import static com.lanmerix.ew4hd.GameHost.count;
import static com.lanmerix.ew4hd.GameHost.idleUntil;
import static com.lanmerix.ew4hd.GameHost.launch;
import static com.lanmerix.ew4hd.GameHost.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Restoring purchases from the game's server's Service/fixiap_ew4.xml. */
@RunWith(RobolectricTestRunner.class)
public class adamosunFixIAPTest {
	private static final Path FIXES = SERVER_ROOT.resolve("Service/fixiap_ew4.xml");

	/**
	 * Builds one fix_info entry; the numbers go into emblem_add, num_add, slot_unlock and
	 * num_count in that order, and devices becomes the device_check text exactly as given.
	 */
	private static String fix(String devices, int emblems, int medals, int slots, int count) {
		return "<fix_info><package_name>com.lanmerix.ew4hd</package_name><device_check>" + devices
				+ "</device_check><emblem_add>" + emblems + "</emblem_add><num_add>" + medals
				+ "</num_add><slot_unlock>" + slots + "</slot_unlock><num_count>" + count + "</num_count></fix_info>\n";
	}

	@After
	public void removeFixes() throws Exception {
		Files.deleteIfExists(FIXES);
	}

	@Test
	public void theFixForThisDeviceIsGivenToTheEngineOnce() throws Exception {
		Files.createDirectories(FIXES.getParent());
		// The first entry names another device; the second lists two ids, and the second of those
		// is this device's.
		Files.write(FIXES, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fixiap>\n"
				+ fix("0000111122223333", 9, 900, 0, 5)
				+ fix("ffff0000ffff0000," + GameHost.DEVICE_ID, 4, 120, 1, 2)
				+ "</fixiap>\n").getBytes("UTF-8"));
		EW4Activity activity = launch().get();

		// As on a device, the main thread shows the waiting dialog before the server's answer is
		// read: the reading thread waits at its println("Check Success") until then.
		synchronized (System.out) {
			EW4Activity.GetDataFromServer();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		String success = activity.getString(R.string.get_data_success);
		idleUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));
		// The engine gets num_add, emblem_add and slot_unlock, that is 120, 4 and 1 from the
		// matching entry, and none of the other entry's 900, 9 and 0.
		assertEquals(Arrays.asList("engine: FixIAP(120, 4, 1)"), lines("engine: FixIAP"));
		assertFalse(waiting.isShowing());
		assertTrue(EW4Activity.openUrl, EW4Activity.openUrl.endsWith("&order=fix_iap&payway=fix_iap-S"));
		assertEquals(2, activity.getPreferences(Activity.MODE_PRIVATE).getInt("num_count", 0));

		// The same num_count again gives nothing twice.
		EW4Activity.GetDataFromServer();
		idleUntil(() -> count("Check Success") == 2);
		// After both checks have printed, the sleep and the idle let any late main-thread work run
		// before counting, so a second FixIAP or toast would be caught.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lines("engine: FixIAP").size());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aDeviceListWrittenOneAPerLineIsReadWhole() throws Exception {
		Files.createDirectories(FIXES.getParent());
		// Uses CRLF line endings and puts the ids on separate lines inside device_check;
		// XMLContentHandler joins the text chunks, and the device still matches.
		Files.write(FIXES, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fixiap>\r\n"
				+ fix("\r\n" + GameHost.DEVICE_ID + ",\r\nffff0000ffff0000\r\n", 4, 120, 1, 2) + "</fixiap>\r\n")
				.getBytes("UTF-8"));
		launch();

		synchronized (System.out) {
			EW4Activity.GetDataFromServer();
			shadowOf(Looper.getMainLooper()).idle();
		}
		idleUntil(() -> !lines("engine: FixIAP").isEmpty());
		assertEquals(Arrays.asList("engine: FixIAP(120, 4, 1)"), lines("engine: FixIAP"));
	}

	@Test
	public void aServerWithoutTheFileLeavesTheGameRunning() throws Exception {
		EW4Activity activity = launch().get();

		EW4Activity.GetDataFromServer();
		// Without the file, the read fails and its FileNotFoundException trace is printed with the
		// file's address.
		awaitPrinted("java.io.FileNotFoundException: http://www.server.example/Service/fixiap_ew4.xml");

		assertTrue(lines("engine: FixIAP").isEmpty());
		assertFalse(activity.isFinishing());
	}
}
