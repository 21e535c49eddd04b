/*
 * Stand-in for the phone, and the finger on its screen, that the start and the tests give the
 * installer and the game under Robolectric: external storage at /sdcard, mounted, with room; Wi-Fi
 * connected; a device id; the app's folder; media info for MediaPlayer. press touches the button of
 * the screen shown, screen draws what the installer shows.
 */
package com.solsatra.android.GAND.GloftA5HD;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

public class Phone
{
	public static final String SDCARD = "/sdcard";
	public static final String APP_FOLDER = "/data/data/com.solsatra.android.GAND.GloftA5HD/";
	public static final String DEVICE_ID = "356938035643809";
	/** Free blocks of 4 KiB on the card: 1 GiB. */
	public static final int FREE_BLOCKS = 262144;
	/** The width of the art's button frame. */
	public static final int BUTTON_WIDTH = 150;

	public static void setUp(Context context)
	{
		new File(SDCARD).mkdirs();
		new File(APP_FOLDER).mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(SDCARD, FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
		setNetwork(context, ConnectivityManager.TYPE_WIFI);
	}

	/** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or none with -1. */
	public static void setNetwork(Context context, int type)
	{
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * The centre of the button that word names on the screen of state: yes, ok, wifi, retry and
	 * continue name the first button, no, 3g and cancel the second, cancel on screen 1 the third;
	 * tap is the middle of the screen.
	 */
	public static int[] buttonAt(int state, String word)
	{
		int width = InstallerView.mWidth;
		int y = (InstallerView.mHeight >> 1) + 65;
		int half = BUTTON_WIDTH >> 1;
		boolean first = Arrays.asList("yes", "ok", "wifi", "retry", "continue").contains(word);
		if (word.equals("tap"))
			return new int[] {width >> 1, InstallerView.mHeight >> 1};
		if (state == GameInstaller.STATE_NO_WIFI)
			return new int[] {word.equals("cancel") ? width / 3 * 3 - half - 90 : first ? width / 3 - half : width / 3 * 2 - half - 40, y};
		if (state == GameInstaller.STATE_WATTING_FOR_WIFI || state == GameInstaller.STATE_PIRACY_ERROR
				|| state == GameInstaller.STATE_DEVICE_NOT_SUPPORTED || state == GameInstaller.STATE_ERROR_WIFI_SECURITY)
			return new int[] {width / 3 * 2 - half - 40, y};
		return new int[] {first ? (width >> 1) - 30 - half : (width >> 1) + 30 + half, y};
	}

	/** A finger put down on the button that word names, then lifted. */
	public static void press(GameInstaller installer, String word)
	{
		int[] at = buttonAt(installer.mState, word);
		touch(installer, MotionEvent.ACTION_DOWN, at);
		touch(installer, MotionEvent.ACTION_UP, at);
	}

	/**
	 * Presses until the screen changes or the installer closes, as a user presses again when a
	 * press was not taken; false when three presses changed nothing.
	 */
	public static boolean pressToLeave(GameInstaller installer, String word)
	{
		int state = installer.mState;
		for (int i = 0; i < 3; i++)
		{
			press(installer, word);
			if (waitFor(() -> installer.mState != state || installer.isFinishing(), 3000))
				return true;
		}
		return false;
	}

	public static void touch(GameInstaller installer, int action, int[] at)
	{
		long now = SystemClock.uptimeMillis();
		installer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
	}

	/** What the view shows now. */
	public static Bitmap screen(View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Runs the main thread's messages until condition holds; false after timeoutMillis. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
		return true;
	}
}
