package com.solsatra.android.GAND.GloftA5HD;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

/**
 * The game's activity: the engine draws it full screen through an Asphalt5GLSurfaceView.
 */
public class Asphalt5 extends Activity
{
	/** The running game, or null when none runs. */
	public static Asphalt5 mThis = null;
	/** 1 on a device with a hardware keyboard, else 0. */
	public static int m_bEnableKeyboard = 0;
	/** The device language as the installer maps it (GameInstaller.LANG_*). */
	public static int mCurrentLang = GameInstaller.DEFAULT_LANG;

	Asphalt5GLSurfaceView mGLView;

	static
	{
		System.loadLibrary("asphalt5");
	}

	public static native void nativeInit(int flags, int isPVRTC);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mThis = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		m_bEnableKeyboard = (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) ? 1 : 0;
		Locale locale = Locale.getDefault();
		mCurrentLang = GameInstaller.getLanguage(locale.getISO3Language(), locale.getISO3Country());

		mGLView = new Asphalt5GLSurfaceView(this);
		setContentView(mGLView);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mThis == this)
		{
			mThis = null;
		}
	}
}
