/*
 * Turns Android touch input into calls on a renderer that this view creates and attaches, so the
 * native side sees every press, release and drag. Each handler reads coordinates on the UI thread
 * and copies them into final locals. It then queues a Runnable with queueEvent, so
 * ecRenderer.onTouch runs on the GL render thread in the order the events arrived.
 */
package com.lanmerix.ew4hd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

@SuppressLint("ViewConstructor")
class ecGLSurfaceView extends GLSurfaceView {

	ecRenderer mRenderer;

	/**
	 * The w, h, real_h and OPTIMIZE values go straight to the renderer; setRenderer must follow
	 * its construction and is also what starts the render thread.
	 */
	public ecGLSurfaceView(Context context, int w, int h, int real_h,int OPTIMIZE) {
		super(context);
		mRenderer = new ecRenderer(w,h ,real_h,OPTIMIZE);
        setRenderer(mRenderer);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		int action = event.getAction();
		final int masked_action = action & MotionEvent.ACTION_MASK;
		final int pointerCount = event.getPointerCount();
		// Shifting right by ACTION_POINTER_ID_SHIFT gives the pointer index stored above the
		// masked action byte, e.g. a second finger going down yields 1.
		int pointerID=(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);

		// The first onTouch argument encodes the kind (0 press, 1 release, 2 move), and the last
		// is 1 only for the first finger's ACTION_DOWN.
		switch(masked_action){
		case MotionEvent.ACTION_DOWN:
			{
				final float point_x = event.getX(0);
				final float point_y = event.getY(0);
				// Coordinates are captured before queueing because the MotionEvent may be recycled
				// once this method returns.
				queueEvent(new Runnable() {
					public void run() {
						mRenderer.onTouch(0, point_x, point_y,1);
					}
				});
			}
			break;
		case MotionEvent.ACTION_UP:
			{
				final float point_x = event.getX(0);
				final float point_y = event.getY(0);
				queueEvent(new Runnable() {
					public void run() {
						mRenderer.onTouch(1, point_x, point_y,0);
					}
				});
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			{
				final float point_x = event.getX(pointerID);
				final float point_y = event.getY(pointerID);
				queueEvent(new Runnable() {
					public void run() {
						mRenderer.onTouch(1, point_x, point_y,0);
					}
				});
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			{
				final float point_x = event.getX(pointerID);
				final float point_y = event.getY(pointerID);
				queueEvent(new Runnable() {
					public void run() {
						mRenderer.onTouch(0, point_x, point_y,0);
					}
				});
			}
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
				{
					final float point_x = event.getX(pointerID);
					final float point_y = event.getY(pointerID);
					queueEvent(new Runnable() {
						public void run() {
							mRenderer.onTouch(1, point_x, point_y,0);
						}
					});
				}
				break;
				
		case MotionEvent.ACTION_MOVE:
			// Every pointer is reported on each move, one queued Runnable per pointer, without its
			// index, so the renderer sees only positions.
			for (int p = 0; p < pointerCount; p++) {
				final float point_x = event.getX(p);
				final float point_y = event.getY(p);

				this.queueEvent(new Runnable() {
					public void run() {
						mRenderer.onTouch(2, point_x, point_y,0);
					}
				});
			}
			break;

		}

		// Returning true claims the whole gesture, so later MOVE and UP events keep reaching this
		// view.
		return true;
	}
}
