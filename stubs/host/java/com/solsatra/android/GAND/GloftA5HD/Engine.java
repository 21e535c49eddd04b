/*
 * Stand-in for the game's native engine, which is not rebuilt here. These Robolectric shadows,
 * listed in src/test/resources/robolectric.properties, supply the native methods of Asphalt5,
 * Asphalt5Renderer, Asphalt5GLSurfaceView and GLMediaPlayer: each call is written to the log (a
 * frame only to the frame count), and the sound counts are those of the game's data, raw_000 to
 * raw_186.
 */
package com.solsatra.android.GAND.GloftA5HD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Engine
{
	public static final int TOTAL_SOUNDS = 187;
	public static final int TOTAL_SOUNDS_OF_SAME_INSTANCE = 1;

	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public static volatile int frames = 0;

	public static void reset()
	{
		log.clear();
		frames = 0;
	}

	@Implements(className = "com.solsatra.android.GAND.GloftA5HD.Asphalt5", isInAndroidSdk = false)
	public static class ShadowAsphalt5 extends ShadowActivity
	{
		@Implementation
		protected static void nativeInit(int flags, int isPVRTC)
		{
			log.add("textures pvrtc=" + isPVRTC);
		}
	}

	@Implements(className = "com.solsatra.android.GAND.GloftA5HD.Asphalt5Renderer", isInAndroidSdk = false)
	public static class ShadowRenderer
	{
		@Implementation
		protected void nativeGetJNIEnv()
		{
		}

		@Implementation
		protected void nativeInit(int keyboard, int buildType, int width, int height, int language)
		{
			log.add("init keyboard=" + keyboard + " display=" + width + "x" + height + " language=" + language);
		}

		@Implementation
		protected static void nativeResize(int width, int height)
		{
			log.add("resize " + width + "x" + height);
		}

		@Implementation
		protected static void nativeRender()
		{
			frames++;
		}

		@Implementation
		protected void nativeDestroy()
		{
			log.add("destroy");
		}
	}

	@Implements(className = "com.solsatra.android.GAND.GloftA5HD.Asphalt5GLSurfaceView", isInAndroidSdk = false)
	public static class ShadowGLView extends ShadowGLSurfaceView
	{
		@Implementation
		protected void nativePause()
		{
			log.add("pause");
		}

		@Implementation
		protected void nativeResume()
		{
			log.add("resume");
		}
	}

	@Implements(className = "com.solsatra.android.GAND.GloftA5HD.GLMediaPlayer", isInAndroidSdk = false)
	public static class ShadowSounds
	{
		@Implementation
		protected static void nativeInit(int loadFromPack)
		{
			log.add("sounds loadFromPack=" + loadFromPack);
		}

		@Implementation
		protected static int nativeGetTotalSounds()
		{
			return TOTAL_SOUNDS;
		}

		@Implementation
		protected static int nativeGetTotalSoundsOfSameInstance()
		{
			return TOTAL_SOUNDS_OF_SAME_INSTANCE;
		}

		@Implementation
		protected static void nativeSetStopOnMusic(int index)
		{
			log.add("music ended " + index);
		}
	}
}
