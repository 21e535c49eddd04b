/*
 * Hosts the game's GL rendering and ties audio and native pause state to window focus: gaining
 * focus rebuilds the sound pool and resumes rendering and native code, and losing it releases the
 * pool and pauses both. isResumeAction records which of the two ran last.
 */
package com.solsatra.android.GAND.GloftA5HD;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

class Asphalt5GLSurfaceView extends GLSurfaceView 
{
	public static int mDevice_W = -1;
	public static int mDevice_H = -1;

	public boolean isResumeAction = false;
	

	Asphalt5Renderer mRenderer;
	
	public Asphalt5GLSurfaceView(Context context)
	{
		super(context);
		// setRenderer starts the GL thread and may be called only once per view, so the renderer
		// is created and attached here.
		mRenderer = new Asphalt5Renderer(context);
		setRenderer(mRenderer);
	}
	
	
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
		{
			GLMediaPlayer.initSoundPoolArray();
			onResume();
		}
		else 
		{
			GLMediaPlayer.destroySoundPool();
			onPause();
			}
	}

	public void onSizeChanged (int w, int h, int oldw, int oldh) 
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The GL thread has let the surface go once super returns, so the engine is torn down
		// while nothing renders.
		super.surfaceDestroyed(holder);
		mRenderer.surfaceDestroyed(null);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		nativeResume();
		isResumeAction = true;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		nativePause();
		isResumeAction = false;
	}
	
	private native void nativePause();
	private native void nativeResume();
}
