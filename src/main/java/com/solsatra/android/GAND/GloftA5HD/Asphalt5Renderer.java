/*
 * Drives the native engine from the GL thread. onSurfaceCreated calls nativeGetJNIEnv, sets up
 * resource loading and the sound arrays, picks the texture flag, and hands the keyboard flag,
 * display size and language to nativeInit. onSurfaceChanged calls nativeGetJNIEnv and
 * GLResLoader.init again and resizes to the surface. Each onDrawFrame renders once and then sleeps
 * out the rest of a fixed frame time. The static mContext set by the constructor is shared with
 * GLMediaPlayer's loads that take no context.
 */
package com.solsatra.android.GAND.GloftA5HD;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;

import com.solsatra.android.GAND.GloftA5HD.Billing.GLDebug;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Asphalt5Renderer implements GLSurfaceView.Renderer
{
	public final static boolean DEBUG = false;
	public static final int FPS = 20;
	public static final boolean LIMIT_FPS = true;
	public static final int FRAME_TIME = 50;

	public static Context mContext = null;
	
	public Asphalt5Renderer(Context context)
	{
		// Each new renderer overwrites this shared context, and it must be an Activity because
		// onSurfaceCreated casts it to one.
		mContext = context;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		GLDebug.debugMessage(GLDebug.LOG_WARN, "Asphalt5", "onSurfaceCreated");
		nativeGetJNIEnv();
		GLResLoader.init();
		GLMediaPlayer.init();

		int isPVRTC = 1;

		// PVRTC is disabled on HTC devices and on Sony X10
		if (Build.MANUFACTURER.toLowerCase().indexOf("htc") != -1 ||
			(Build.MANUFACTURER.toLowerCase().indexOf("sony") != -1 && Build.MODEL.toLowerCase().indexOf("x10") != -1))
		{
			isPVRTC = 0;
		}

		
		Asphalt5.nativeInit(0, isPVRTC);
		
		// This is the size of the whole default display, which may differ from the surface size
		// later passed to nativeResize.
		Display display = ((Activity)(mContext)).getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		nativeInit(Asphalt5.m_bEnableKeyboard , 1, width, height, Asphalt5.mCurrentLang);
	}

	
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		GLDebug.debugMessage(GLDebug.LOG_WARN, "Asphalt5Renderer", "onSurfaceChanged");
		nativeGetJNIEnv();
		GLResLoader.init();
		nativeResize(w, h);
	}

	public void surfaceDestroyed (GL10 gl)
	{
		GLDebug.debugMessage(GLDebug.LOG_WARN, "Asphalt5Renderer", "surfaceDestroyed");
		nativeDestroy();
	}

	public void onDrawFrame(GL10 gl) 
	{
		long before = System.currentTimeMillis();
		nativeRender();
		
		// Limit FPS
		if (LIMIT_FPS)
		{
			// Sleep until next frame
			try
			{
				// FRAME_TIME is 1000 / FPS, or 50 ms. A 30 ms render sleeps 20 ms; a 60 ms render
				// gives -10, which Thread.sleep rejects with an exception the empty catch
				// swallows, so the next frame starts at once.
				Thread.sleep(FRAME_TIME - (System.currentTimeMillis() - before));
			}
			catch (Exception e)
			{
			}
		}
	}
	
	private native void nativeInit(int keyboard_flag, int build_type, int width, int height, int language);
	private static native void nativeResize(int w, int h);
	private static native void nativeRender();
	private native void nativeDestroy();
	private native void nativeGetJNIEnv();
}
