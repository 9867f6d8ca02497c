/*
 * Bridges GLSurfaceView's render-thread callbacks to static native functions. The sizes and flag
 * given at construction are passed to nativeInit together with a fixed hd_version of 1 when the
 * surface is created. After that, every resize, frame and touch is forwarded unchanged.
 */
package com.lanmerix.ew4hd;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ecRenderer implements GLSurfaceView.Renderer {
	final int hd_version = 1;
	int m_screen_width = 0;
	int m_screen_height= 0;
	int m_real_height = 0;
	int set_optimize=0;

	public ecRenderer(int w, int h, int real_h,int OPTIMIZE) {

		set_optimize=OPTIMIZE;
		m_screen_width=w;
		m_screen_height=h;
		m_real_height=real_h;
	}

	/**
	 * Runs again whenever the GL context is recreated, so nativeInit can be called more than once.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit(m_screen_width,m_screen_height,m_real_height, hd_version,set_optimize);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		nativeResize(w, h);
	}

	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	/**
	 * Reached through queueEvent from ecGLSurfaceView, so the native call happens on the render
	 * thread.
	 */
	public void onTouch(int action, float x, float y,int clear_key) {
		nativeTouch(action, x, y,clear_key);
	}

	//C/C++
	private static native void nativeInit(int screenWidth, int screenHeight,int realHeight, int hd_ver,int OPTIMIZE);

	private static native void nativeResize(int w, int h);

	private static native void nativeRender();
	
	private static native void nativeTouch(int action, float x, float y, int clear_key);
}
