/*
 * Drives the game's GL view as Android would: synthetic multi-pointer touches go through
 * dispatchTouchEvent, and the renderer's surface callbacks are called by hand. Each test then
 * compares the engine calls that GameHost captured as printed lines, picked out by prefix, in the
 * order they were made.
 */
package com.lanmerix.ew4hd;

import static com.lanmerix.ew4hd.GameHost.awaitPrinted;
import static com.lanmerix.ew4hd.GameHost.launch;
import static com.lanmerix.ew4hd.GameHost.lines;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Touches and drawing reach the engine through the game's GL view and its renderer. */
@RunWith(RobolectricTestRunner.class)
public class ecGLSurfaceViewTest {

	private static ecGLSurfaceView glView(EW4Activity activity) {
		// Relies on the GL view being the first child of the activity's content frame; any other
		// view there makes the cast throw.
		return (ecGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static MotionEvent event(int action, float... xy) {
		// Each pointer takes the next x,y pair and gets its index as its id; an odd trailing value
		// is dropped by the integer division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineWithTheirCodes() throws Exception {
		ecGLSurfaceView view = glView(launch().get());
		// Puts pointer index 1 into the action's index bits, so the POINTER_DOWN and POINTER_UP
		// below refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 300, 400));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 15, 25, 305, 405));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 15, 25, 305, 405));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 15.5f, 25));

		// Waits for the last expected touch so the list below is complete. The expected lines show
		// that a second finger's down and up come through as codes 0 and 1 at that finger's own
		// point, and that a move gives one line per finger.
		awaitPrinted("engine: nativeTouch(1, 15.5, 25, 0)");
		assertEquals(Arrays.asList(
				"engine: nativeTouch(0, 10, 20, 1)",
				"engine: nativeTouch(0, 300, 400, 0)",
				"engine: nativeTouch(2, 15, 25, 0)",
				"engine: nativeTouch(2, 305, 405, 0)",
				"engine: nativeTouch(1, 305, 405, 0)",
				"engine: nativeTouch(1, 15.5, 25, 0)"), lines("engine: nativeTouch"));
	}

	@Test
	public void theRendererInitsResizesAndRendersTheEngine() throws Exception {
		EW4Activity activity = launch().get();
		Point screen = new Point();
		// The expected nativeInit line takes this real display size, with the height given twice,
		// while the 800x480 below reaches nativeResize unchanged.
		activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
		ecRenderer renderer = glView(activity).mRenderer;
		GameHost.listen();

		// As the GL thread calls it once it has a surface.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);

		assertEquals(Arrays.asList(
				"engine: nativeInit(" + screen.x + ", " + screen.y + ", " + screen.y + ", 1, 0)",
				"engine: nativeResize(800, 480)",
				"engine: nativeRender()"), lines("engine: native"));
	}
}
