/*
 * Test support for starting EW4Activity. launch clears the recorded output, starts the local
 * server on SERVER_ROOT, sets the Android id and the package signature, and then builds the
 * activity through setup. Everything printed goes through Recorder into one shared buffer, which
 * printed, count, lines and awaitPrinted search, while idleUntil runs the main looper as
 * background threads work.
 */
package com.lanmerix.ew4hd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import example.server.GameServer;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a start under Robolectric (a device id and a signed package, never with
 * the real key), the game's server stand-in, and what the program prints, the engine
 * stand-in's "engine: Name(args)" lines among it.
 */
final class GameHost {
	static final String DEVICE_ID = "a1b2c3d4e5f60718";
	/**
	 * The path is relative to the working directory; files written under it are what the program
	 * reads at the server's address, for example Service/redirect_ew4.xml.
	 */
	static final Path SERVER_ROOT = Paths.get("target", "www");

	/**
	 * A StringBuffer, because the GL thread and background readers print while tests read it.
	 */
	private static final StringBuffer output = new StringBuffer();

	private GameHost() {
	}

	/** Launches EW4Activity as Android's launcher does. */
	static ActivityController<EW4Activity> launch() throws Exception {
		listen();
		GameServer.start(SERVER_ROOT);
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		byte[] certificate;
		// The certificate is a test resource; if it is missing, getResourceAsStream returns null
		// and readAllBytes throws NullPointerException.
		try (InputStream in = GameHost.class.getResourceAsStream("/host-certificate.der")) {
			certificate = in.readAllBytes();
		}
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(certificate)};
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, EW4Activity.class.getName());
		return Robolectric.buildActivity(EW4Activity.class, launcher).setup();
	}

	/** From here on, records what the program prints on System.out and System.err. */
	static void listen() {
		// Wrapping only once keeps a second call from nesting recorders and recording each line
		// twice; the buffer is emptied on every call, so a check sees only what was printed since
		// the latest listen or launch.
		if (!(System.out instanceof Recorder)) {
			System.setOut(new Recorder(System.out));
			System.setErr(new Recorder(System.err));
		}
		output.setLength(0);
	}

	static boolean printed(String text) {
		return output.indexOf(text) >= 0;
	}

	static int count(String text) {
		int n = 0;
		// Each search restarts one character past the last hit, so overlapping matches count: "aa"
		// in "aaa" gives 2.
		for (int i = output.indexOf(text); i >= 0; i = output.indexOf(text, i + 1)) {
			n++;
		}
		return n;
	}

	/** The printed lines that start with prefix, in order. */
	static List<String> lines(String prefix) {
		List<String> lines = new ArrayList<String>();
		for (String line : output.toString().split("\n")) {
			if (line.startsWith(prefix)) {
				lines.add(line);
			}
		}
		return lines;
	}

	static void awaitPrinted(String text) {
		idleUntil(() -> printed(text));
	}

	/** Runs the main looper, as Android would, until the condition holds (5 s at most). */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		// The 10 ms sleep lets background threads run between looper passes; after 5000 ms the
		// assertion fails and shows everything that was printed.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out; printed:\n" + output, condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Class<?> owner, Object instance, String name) throws Exception {
		// Reads a declared field, a static one when instance is null; the unchecked cast fails
		// only where the caller assigns the result.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(instance);
	}

	private static final class Recorder extends PrintStream {
		Recorder(PrintStream target) {
			super(target, true);
		}

		/**
		 * Only println(String) and println(Object) are recorded; print and the other println
		 * overloads pass through without being seen.
		 */
		@Override
		public void println(String line) {
			output.append(line).append('\n');
			super.println(line);
		}

		@Override
		public void println(Object line) {
			output.append(line).append('\n');
			super.println(line);
		}
	}
}
