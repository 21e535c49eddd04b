package com.solsatra.android.GAND.GloftA5HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The game as the installer starts it, with the GL thread's and the engine's calls made by the test. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	static final String DATA = GameInstaller.DATA_PATH;

	Asphalt5 game;
	Asphalt5Renderer renderer;

	@Before
	public void setUp()
	{
		Phone.setUp(RuntimeEnvironment.getApplication());
		new File(DATA).mkdirs();
		Engine.reset();
		startGame();
	}

	void startGame()
	{
		Intent intent = new Intent().setClassName(GameInstaller.GAME_PACKAGE, GameInstaller.GAME_ACTIVITY).putExtra("StartBy", "GameInstaller");
		game = Robolectric.buildActivity(Asphalt5.class, intent).setup().get();
		renderer = game.mGLView.mRenderer;
	}

	@After
	public void tearDown()
	{
		for (String name : new String[] {"raw_000", "raw_001", "raw_007", "raw_042", "raw_123"})
		{
			new File(DATA + name + ".glsnd").delete();
			new File(DATA + name + ".ogg").delete();
		}
		GLMediaPlayer.loadFromPack = false;
		Asphalt5.mThis = null;
		Locale.setDefault(Locale.US);
	}

	/** A call of GLMediaPlayer's that the engine makes, private ones included. */
	static Object engineCalls(String name, Object... args) throws Exception
	{
		for (Method method : GLMediaPlayer.class.getDeclaredMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == args.length)
			{
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static void sound(String name) throws Exception
	{
		new File(DATA + name + ".glsnd").createNewFile();
	}

	@Test
	public void surfaceSetsTheEngineUpFramesAreCappedAndItsEndDestroysTheEngine()
	{
		renderer.onSurfaceCreated(null, null);
		assertEquals(Arrays.asList("sounds loadFromPack=0", "textures pvrtc=1", "init keyboard=0 display=800x480 language=0"), Engine.log);
		renderer.onSurfaceChanged(null, 800, 440);
		assertEquals("resize 800x440", Engine.log.get(3));
		long start = System.currentTimeMillis();
		for (int i = 0; i < 6; i++)
			renderer.onDrawFrame(null);
		assertEquals(6, Engine.frames);
		assertTrue("20 frames a second at most", System.currentTimeMillis() - start >= 6 * Asphalt5Renderer.FRAME_TIME - 5);
		game.mGLView.surfaceDestroyed(game.mGLView.getHolder());
		assertEquals("destroy", Engine.log.get(4));
	}

	@Test
	@Config(qualifiers = "+qwerty")
	public void keyboardAndLanguageReachTheEngine()
	{
		Locale.setDefault(Locale.FRANCE);
		startGame();
		renderer.onSurfaceCreated(null, null);
		assertTrue(Engine.log.contains("init keyboard=1 display=800x480 language=" + GameInstaller.LANG_FR));
	}

	@Test
	public void noPvrtcTexturesOnHtcNorSonyX10()
	{
		Object[][] devices = {{"HTC", "Desire HD", 0}, {"Sony Ericsson", "X10i", 0}, {"Sony Ericsson", "E15i", 1}, {"Samsung", "X10", 1}};
		for (Object[] device : devices)
		{
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", device[0]);
			ReflectionHelpers.setStaticField(Build.class, "MODEL", device[1]);
			Engine.reset();
			renderer.onSurfaceCreated(null, null);
			assertTrue(device[0] + " " + device[1], Engine.log.contains("textures pvrtc=" + device[2]));
		}
	}

	@Test
	public void focusLossTearsTheSoundPoolDownAndFocusRebuildsIt() throws Exception
	{
		renderer.onSurfaceCreated(null, null);
		sound("raw_007");
		engineCalls("loadSound", 7, 0);
		game.mGLView.onWindowFocusChanged(false);
		assertNull(GLMediaPlayer.mSoundPool);
		assertFalse(GLMediaPlayer.m_bInit);
		assertEquals("pause", Engine.log.get(Engine.log.size() - 1));
		game.mGLView.onWindowFocusChanged(true);
		assertTrue(GLMediaPlayer.m_bInit);
		assertEquals("the old pool's sample is gone", -1, GLMediaPlayer.mSoundPoolIndexLoad[7]);
		assertEquals("resume", Engine.log.get(Engine.log.size() - 1));
		GLMediaPlayer.playSound(7, 0, 1f);
		assertTrue(shadowOf(GLMediaPlayer.mSoundPool).wasPathPlayed(DATA + "raw_007.glsnd"));
	}

	@Test
	public void shortSoundsComeFromTheDataFolderOrThePackageAndPlayInSlots() throws Exception
	{
		renderer.onSurfaceCreated(null, null);
		for (String name : new String[] {"raw_007", "raw_042", "raw_123"})
		{
			sound(name);
			GLMediaPlayer.playSound(Integer.parseInt(name.substring(4)), 0, 1f);
			assertTrue(name, shadowOf(GLMediaPlayer.mSoundPool).wasPathPlayed(DATA + name + ".glsnd"));
		}
		GLMediaPlayer.playSound(7, 2, 0.5f);
		assertEquals(Arrays.asList(1, -1, 1), GLMediaPlayer.mSoundPoolIndexPlay[7]);
		GLMediaPlayer.playSound(7, 0, 0.5f);
		assertEquals(3, GLMediaPlayer.mSoundPoolIndexPlay[7].size());
		for (String call : new String[] {"pauseSound", "resumeSound", "stopSound"})
			engineCalls(call, 7, 2);
		engineCalls("setVolume", 7, 2, 0.2f);
		engineCalls("setPitch", 7, 2, 1.5f);
		GLMediaPlayer.stopAllSounds();
		engineCalls("unloadSound", 7, 0);
		assertEquals(-1, GLMediaPlayer.mSoundPoolIndexLoad[7]);

		GLMediaPlayer.loadFromPack = true;
		engineCalls("loadSound", 2, 0);
		GLMediaPlayer.playSound(2, 0, 1f);
		ShadowSoundPool pool = shadowOf(GLMediaPlayer.mSoundPool);
		assertTrue(pool.wasResourcePlayed(R.raw.click_yes));
	}

	@Test
	public void musicPlaysFromItsRenamedFileAndTellsTheEngineItsEnd() throws Exception
	{
		renderer.onSurfaceCreated(null, null);
		sound("raw_000");
		sound("raw_001");
		List<Boolean> oggWhenOpened = new ArrayList<Boolean>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			oggWhenOpened.add(new File(DATA + "raw_000.ogg").exists());
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		engineCalls("loadSoundBig", 0);
		assertEquals(Arrays.asList(true), oggWhenOpened);
		assertTrue(new File(DATA + "raw_000.glsnd").exists());
		assertFalse(new File(DATA + "raw_000.ogg").exists());

		GLMediaPlayer.playSoundBig(0, 0.5f);
		GLMediaPlayer.setLoopBig(0, true);
		ShadowMediaPlayer player = shadowOf(GLMediaPlayer.mSounds[0]);
		assertEquals(true, engineCalls("isMediaPlaying", 0));
		assertTrue(GLMediaPlayer.mSounds[0].isLooping());
		assertEquals(0.5f, player.getLeftVolume(), 0);
		engineCalls("pauseSoundBig", 0);
		assertEquals(false, engineCalls("isMediaPlaying", 0));
		engineCalls("resumeSoundBig", 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(1f, player.getLeftVolume(), 0);
		engineCalls("setVolumeBig", 0, 0.3f);
		assertEquals(0.3f, player.getLeftVolume(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(GLMediaPlayer.mSounds[0].getCurrentPosition() > 0);
		engineCalls("resetSound", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, GLMediaPlayer.mSounds[0].getCurrentPosition());
		engineCalls("stopSoundBig", 0);
		assertEquals(GLMediaPlayer.STATE_STOPPED, GLMediaPlayer.mSoundsStates[0]);
		GLMediaPlayer.playSoundBig(0, 1f);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		engineCalls("loadSoundBig", 1);
		player.invokeCompletionListener();
		assertEquals("music ended 0", Engine.log.get(Engine.log.size() - 1));
		assertEquals(GLMediaPlayer.STATE_PLAYBACK_COMPLETED, GLMediaPlayer.mSoundsStates[0]);
		assertEquals(GLMediaPlayer.STATE_PREPARED, GLMediaPlayer.mSoundsStates[1]);
		engineCalls("unloadSoundBig", 0);
		assertNull(GLMediaPlayer.mSounds[0]);
		assertEquals(GLMediaPlayer.STATE_END, GLMediaPlayer.mSoundsStates[0]);
	}

	@Test
	public void moviesPlayInTheVideoActivityAndReturnToTheGame()
	{
		GLMediaPlayer.loadMovie("intro.mp4");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(MyVideoView.class.getName(), intent.getComponent().getClassName());
		assertEquals(DATA + "intro.mp4", intent.getStringExtra("video_name"));
		GLMediaPlayer.ResumeMovie();
		assertEquals(DATA + "intro.mp4", shadowOf(game).getNextStartedActivity().getStringExtra("video_name"));

		MyVideoView video = Robolectric.buildActivity(MyVideoView.class, intent).setup().get();
		ShadowVideoView view = shadowOf(video.mVideoView);
		assertEquals(DATA + "intro.mp4", view.getVideoPath());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		view.getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
		assertFalse(GLMediaPlayer.VideoLogoPlaying);
	}
}
