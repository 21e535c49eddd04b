package com.solsatra.android.GAND.GloftA5HD;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Starts GameInstaller as a phone would, with Robolectric as the host:
 *   mvn -q test -Dtest=StartInstaller -Dpresses="yes tap"
 * Each press goes to the button of the screen then shown (yes, no, ok, cancel, wifi, 3g, retry,
 * continue; tap touches the middle of the screen). Each screen's state and text are printed and
 * drawn to target/screen-NN-stateS.png. When the installer starts the game, the game's activity is
 * started from the installer's own intent and the GL thread is played for a few frames.
 */
@RunWith(RobolectricTestRunner.class)
public class StartInstaller
{
	static final int[] WAITING_FOR_USER = {1, 5, 7, 8, 9, 12, 14, 15, 16, 17, 19, 20, 21, 22};
	/** The states between screens, which show plain black. */
	static final int[] BLACK = {2, 4, 10, 11, 18};
	static final int GAME_FRAMES = 10;

	@Test
	public void run() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Phone.setUp(context);
		DownloadServer server = new DownloadServer(context);
		Deque<String> presses = new ArrayDeque<String>();
		for (String press : System.getProperty("presses", "").toLowerCase().split("[ ,]+"))
		{
			if (press.length() > 0)
				presses.add(press);
		}

		GameInstaller installer = Robolectric.buildActivity(GameInstaller.class).setup().get();
		int shown = -1;
		int screens = 0;
		int downloaded = -1;
		while (!installer.isFinishing())
		{
			Phone.waitFor(() -> false, 150);
			int state = installer.mState;
			if (state != shown && installer.mView != null && Arrays.stream(BLACK).noneMatch(s -> s == state))
			{
				shown = state;
				String file = String.format("target/screen-%02d-state%d.png", ++screens, state);
				try (FileOutputStream out = new FileOutputStream(file))
				{
					Phone.screen(installer.mView).compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("screen " + state + ": " + (state == GameInstaller.STATE_SOLSATRA_LOGO ? "(logo)" : installer.mTitleString) + "  [" + file + "]");
			}
			if (state == GameInstaller.STATE_DOWNLOAD_FILES && installer.currentDownloadFile / 25 != downloaded / 25)
			{
				downloaded = installer.currentDownloadFile;
				System.out.println("  downloaded " + downloaded + " of " + installer.len + " files");
			}
			if (Arrays.stream(WAITING_FOR_USER).anyMatch(s -> s == state))
			{
				if (presses.isEmpty())
				{
					System.out.println("no presses left: the installer waits on screen " + state);
					server.stop();
					return;
				}
				String press = presses.poll();
				System.out.println("press: " + press);
				Phone.pressToLeave(installer, press);
			}
		}
		server.stop();

		Intent intent = shadowOf(installer).getNextStartedActivity();
		if (intent == null || !GameInstaller.GAME_ACTIVITY.equals(intent.getComponent().getClassName()))
		{
			System.out.println("the installer closed without the game");
			return;
		}
		System.out.println("the installer starts the game, StartBy=" + intent.getStringExtra("StartBy"));
		Asphalt5 game = Robolectric.buildActivity(Asphalt5.class, intent).setup().get();
		Asphalt5Renderer renderer = game.mGLView.mRenderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, game.mGLView.getWidth(), game.mGLView.getHeight());
		long start = System.currentTimeMillis();
		for (int i = 0; i < GAME_FRAMES; i++)
		{
			renderer.onDrawFrame(null);
		}
		long millis = System.currentTimeMillis() - start;
		game.mGLView.surfaceDestroyed(game.mGLView.getHolder());
		System.out.println("engine: " + Engine.log);
		System.out.println("game: " + Engine.frames + " frames in " + millis + " ms");
	}
}
