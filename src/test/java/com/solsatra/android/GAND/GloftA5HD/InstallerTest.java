/*
 * Drives the installer activity under Robolectric through its screens and checks what each choice
 * leads to. setUp wipes the card data and the free-try and licence files, takes the PVRT file
 * table and starts the download server. Each test then lays out data files, starts the activity,
 * presses buttons through Phone and waits on mState. It then checks the title text, the fetched
 * file bytes or the Intent started on close. tearDown closes a still-open installer, stops the
 * server, wipes the files again and restores the US locale, so tests share no state.
 */
package com.solsatra.android.GAND.GloftA5HD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import com.solsatra.android.GAND.GloftA5HD.utils.EncryptFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/** The installer as a user runs it: its own thread, a finger on its buttons, the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest
{
	/**
	 * The free-try counter file, read back decrypted by freeTries; it and LICENCE are deleted
	 * before and after every test, so each test starts with neither.
	 */
	static final String FREE_TRIES = Phone.APP_FOLDER + "armdkf.bin";
	static final String LICENCE = Phone.APP_FOLDER + "drwmfl.bin";
	/** Fetched in the tests: two missing files and one of the wrong size, near the package's start. */
	static final String[] FETCHED = {"demodata", "FontMapping_JP.map", "igpdata"};

	Context context;
	DownloadServer server;
	GameInstaller installer;
	/**
	 * Parallel arrays from the PVRT table: entry i names a file under DATA_PATH and gives its
	 * expected length in bytes.
	 */
	String[] files;
	int[] sizes;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		Phone.setUp(context);
		delete(new File("/sdcard/solsatra"));
		new File(FREE_TRIES).delete();
		new File(LICENCE).delete();
		// runningGameIsResumed sets this to a live game, which makes the installer resume instead
		// of install, so every test clears it first.
		Asphalt5.mThis = null;
		// Built only to read its file tables; it is never started as an activity.
		GameInstaller tables = new GameInstaller();
		files = tables.mResourcesFiles_PVRT;
		sizes = tables.mResourcesFilesSize_PVRT;
		// Listens from construction on and is stopped in tearDown; servePackages starts true.
		server = new DownloadServer(context);
	}

	@After
	public void tearDown()
	{
		if (installer != null)
		{
			// With launchGame cleared, each poll of waitFor forces STATE_FINALIZE and runs the
			// main looper until the activity is finishing; after 10 s the result is ignored and
			// cleanup goes on.
			installer.launchGame = false;
			Phone.waitFor(() -> {
				installer.mState = GameInstaller.STATE_FINALIZE;
				return installer.isFinishing();
			}, 10000);
		}
		server.stop();
		delete(new File("/sdcard/solsatra"));
		new File(FREE_TRIES).delete();
		new File(LICENCE).delete();
		// Restores the folder that freeTryThatCannotBeRecordedIsRefused deletes.
		new File(Phone.APP_FOLDER).mkdirs();
		// Undoes the French locale set by frenchDeviceAsksInFrenchAndNoLeadsToTheCloseQuestion.
		Locale.setDefault(Locale.US);
	}

	/**
	 * Depth first: children go before their folder, since a folder that is not empty is not
	 * removed; listFiles gives null for a plain or absent file, so those need no check.
	 */
	static void delete(File file)
	{
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	/** Every file of the package in place at its size, but the FETCHED ones. */
	void dataPresentButFetched() throws Exception
	{
		for (int i = 0; i < files.length; i++)
		{
			File file = new File(GameInstaller.DATA_PATH + files[i]);
			file.getParentFile().mkdirs();
			try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
			{
				// setLength gives each file its table size without writing content, so its bytes
				// read as zeros; the installer should take such a file as in place.
				out.setLength(sizes[i]);
			}
		}
		// The installer must then fetch exactly these three: two absent, and FETCHED[1] present at
		// 10 bytes, the wrong size.
		new File(GameInstaller.DATA_PATH + FETCHED[0]).delete();
		new File(GameInstaller.DATA_PATH + FETCHED[2]).delete();
		Files.write(new File(GameInstaller.DATA_PATH + FETCHED[1]).toPath(), new byte[10]);
	}

	/** Starts the installer with files to fetch, up to its question. */
	void startToTheQuestion() throws Exception
	{
		dataPresentButFetched();
		start();
		await(GameInstaller.STATE_DOWNLOAD_FILES_QUESTION);
	}

	void start()
	{
		// setup() takes the activity through create, start and resume, and the installer's own
		// thread goes on from there.
		installer = Robolectric.buildActivity(GameInstaller.class).setup().get();
	}

	void await(int state)
	{
		// Polls every 20 ms while running main-thread messages, up to 60 s; the message names the
		// state it was left in.
		assertTrue("state " + state + " not reached, at " + installer.mState, Phone.waitFor(() -> installer.mState == state, 60000));
	}

	void press(String word, int state)
	{
		// Presses up to three times until the state changes or the activity finishes, then waits
		// for the given state, which may come after states in between.
		assertTrue(word + " not taken", Phone.pressToLeave(installer, word));
		await(state);
	}

	String text(int id)
	{
		return context.getString(id);
	}

	/** The activity that the installer started when it closed, or null. */
	Intent closed()
	{
		assertTrue("installer still open at " + installer.mState, Phone.waitFor(() -> installer.isFinishing(), 20000));
		// Null when the installer finished without starting any activity.
		return shadowOf(installer).getNextStartedActivity();
	}

	void pressToCloseWithoutTheGame(String word)
	{
		assertTrue(word + " not taken", Phone.pressToLeave(installer, word));
		assertNull(closed());
	}

	void assertGameStartedBy(String startBy, Intent intent)
	{
		assertEquals(GameInstaller.GAME_ACTIVITY, intent.getComponent().getClassName());
		assertEquals(startBy, intent.getStringExtra("StartBy"));
	}

	void assertFetched() throws Exception
	{
		for (String name : FETCHED)
		{
			// The expected bytes are rebuilt from the name and the table size, so a file of the
			// wrong length, or cut from the stream at the wrong offset, fails byte for byte.
			int size = sizes[Arrays.asList(files).indexOf(name)];
			assertArrayEquals(name, DownloadServer.content(name, size), Files.readAllBytes(new File(GameInstaller.DATA_PATH + name).toPath()));
		}
	}

	@Test
	public void missingFilesAreDownloadedThenTheGameStarts() throws Exception
	{
		startToTheQuestion();
		assertEquals(text(R.string.DOWNLOAD_FILES), installer.mTitleString);
		// The music is playing in a loop while the question is shown.
		assertTrue("music loops", GLMediaPlayer.mSounds[0].isPlaying() && GLMediaPlayer.mSounds[0].isLooping());
		press("yes", GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL);
		assertTrue("click", shadowOf(GLMediaPlayer.mSoundPool).wasResourcePlayed(R.raw.click_yes));
		assertEquals(text(R.string.DOWNLOADING_DOWNLOAD_SUCCES), installer.mTitleString);
		assertFetched();
		// A file in place is skipped in the stream, not written again.
		assertArrayEquals(new byte[1216], Files.readAllBytes(new File(GameInstaller.DATA_PATH + "FontMapping_KR.map").toPath()));
		press("tap", GameInstaller.STATE_FINALIZE);
		assertGameStartedBy("GameInstaller", closed());

		// Every file is now in place, so a second start goes straight to the game without the logo
		// steps.
		start();
		assertGameStartedBy("GameInstaller", closed());
		assertEquals("no logo nor question", 0, installer.m_nLogoStep);
	}

	@Test
	public void runningGameIsResumed()
	{
		// Only created, never resumed; a non-null mThis alone makes the installer close with
		// StartBy "Resume".
		Asphalt5.mThis = Robolectric.buildActivity(Asphalt5.class).create().get();
		start();
		assertGameStartedBy("Resume", closed());
		// No installer view is made on the resume path.
		assertNull(installer.mView);
	}

	@Test
	public void serverWithoutThePackageShowsTheErrorAndRetries() throws Exception
	{
		// The server then answers 404 on both package URLs.
		server.servePackages = false;
		startToTheQuestion();
		press("yes", GameInstaller.STATE_ERROR);
		assertEquals(text(R.string.DOWNLOADING_ERROR_RETRY), installer.mTitleString);
		// The retry shown on the error screen downloads again once the package is served.
		server.servePackages = true;
		press("yes", GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL);
		assertFetched();
	}

	@Test
	public void noOnTheDownloadErrorClosesWithoutTheGame() throws Exception
	{
		server.servePackages = false;
		startToTheQuestion();
		press("yes", GameInstaller.STATE_ERROR);
		pressToCloseWithoutTheGame("no");
	}

	@Test
	public void serverNotAnsweringIsTakenAsNoWifi() throws Exception
	{
		// With nothing listening on the port, the failed connection leads to the no-Wi-Fi screen,
		// not the download error.
		server.stop();
		startToTheQuestion();
		press("yes", GameInstaller.STATE_NO_WIFI);
		assertEquals(text(R.string.DOWNLOAD_NO_WIFI), installer.mTitleString);
		pressToCloseWithoutTheGame("cancel");
	}

	@Test
	public void frenchDeviceAsksInFrenchAndNoLeadsToTheCloseQuestion() throws Exception
	{
		Locale.setDefault(Locale.FRANCE);
		startToTheQuestion();
		assertEquals(text(R.string.DOWNLOAD_FILES_FR), installer.mTitleString);
		press("no", GameInstaller.STATE_EXIT_QUESTION);
		assertEquals(text(R.string.CLOSE_APPLICATION_FR), installer.mTitleString);
		// "no" on the close question goes back to the download question, and the two can alternate
		// without end.
		press("no", GameInstaller.STATE_DOWNLOAD_FILES_QUESTION);
		press("no", GameInstaller.STATE_EXIT_QUESTION);
		pressToCloseWithoutTheGame("yes");
	}

	@Test
	public void mobileDataDownloadsAfterTheSizeIsConfirmed() throws Exception
	{
		// A mobile network, not Wi-Fi, is active, so "yes" stops at the no-Wi-Fi screen.
		Phone.setNetwork(context, ConnectivityManager.TYPE_MOBILE);
		startToTheQuestion();
		press("yes", GameInstaller.STATE_NO_WIFI);
		press("3g", GameInstaller.STATE_CONFIRM_3G);
		// The title is the confirm text with % replaced by the download size.
		assertEquals(text(R.string.DOWNLOAD_CONFIRM_3G).replace("%", "2KB"), installer.mTitleString);
		press("continue", GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL);
		assertFetched();
	}

	@Test
	public void noDataConnectionOffersWifiOrCloses() throws Exception
	{
		// -1 leaves no active network at all, so continuing over mobile data finds no connection.
		Phone.setNetwork(context, -1);
		startToTheQuestion();
		press("yes", GameInstaller.STATE_NO_WIFI);
		press("3g", GameInstaller.STATE_CONFIRM_3G);
		press("continue", GameInstaller.STATE_NO_DATA_CONNECTION_FOUND);
		assertEquals(text(R.string.DOWNLOAD_NO_DATA_NET), installer.mTitleString);
		pressToCloseWithoutTheGame("no");
	}

	@Test
	public void findingWifiTurnsItOnThenDownloads() throws Exception
	{
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is off, so pressing "wifi" leads to FIND_WIFI, where the installer switches it on.
		wifi.setWifiEnabled(false);
		Phone.setNetwork(context, ConnectivityManager.TYPE_MOBILE);
		startToTheQuestion();
		press("yes", GameInstaller.STATE_NO_WIFI);
		press("wifi", GameInstaller.STATE_FIND_WIFI);
		assertEquals(text(R.string.DOWNLOAD_WAIT_WIFI), installer.mTitleString);
		// The lock is taken after the screen changes, so this polls instead of checking once.
		assertTrue(Phone.waitFor(() -> installer.mWifiLock != null && installer.mWifiLock.isHeld(), 10000));
		assertTrue(wifi.isWifiEnabled());
		// Only once the active network is Wi-Fi does the download go ahead on its own, with no
		// further press.
		Phone.setNetwork(context, ConnectivityManager.TYPE_WIFI);
		await(GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL);
		assertFetched();
	}

	@Test
	public void wifiThatCannotBeTurnedOnIsASecurityError() throws Exception
	{
		Phone.setNetwork(context, ConnectivityManager.TYPE_MOBILE);
		startToTheQuestion();
		press("yes", GameInstaller.STATE_NO_WIFI);
		// The permission is removed only after NO_WIFI is reached, so it applies just to the
		// attempt to enable Wi-Fi.
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setAccessWifiStatePermission(false);
		press("wifi", GameInstaller.STATE_ERROR_WIFI_SECURITY);
		assertEquals(text(R.string.ERROR_WIFI_NOT_ENABLE), installer.mTitleString);
		press("ok", GameInstaller.STATE_NO_WIFI);
	}

	@Test
	public void noWifiFoundWaitsForTheNetworkListener() throws Exception
	{
		Phone.setNetwork(context, ConnectivityManager.TYPE_MOBILE);
		startToTheQuestion();
		press("yes", GameInstaller.STATE_NO_WIFI);
		// Unlike findingWifiTurnsItOnThenDownloads, Wi-Fi stays enabled here, and the press leads
		// to the no-Wi-Fi-detected question.
		press("wifi", GameInstaller.STATE_CONFIRM_WATTING_FOR_WIFI);
		assertEquals(text(R.string.NO_WIFI_DETECTED), installer.mTitleString);
		press("yes", GameInstaller.STATE_WATTING_FOR_WIFI);
		assertEquals(text(R.string.SEARCHING_WIFI), installer.mTitleString);
		// Broadcasts sent before the listener is registered would be lost, so this waits for it.
		assertTrue(Phone.waitFor(() -> installer.wifiChangeListener != null, 5000));
		Phone.setNetwork(context, ConnectivityManager.TYPE_WIFI);
		// The listener lets the first network change go by, as a scan's own.
		context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		await(GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL);
		assertNull("listener removed", installer.wifiChangeListener);
		assertFetched();
	}

	@Test
	public void airplaneModeMustBeTurnedOff() throws Exception
	{
		dataPresentButFetched();
		// Airplane mode is checked before the download question, so the installer stops on its own
		// screen.
		Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		start();
		await(GameInstaller.STATE_AIRPLANE_MODE_ENABLE);
		assertEquals(text(R.string.AIRPLANE_MODE_ENABLE), installer.mTitleString);
		press("cancel", GameInstaller.STATE_EXIT_QUESTION);
		press("no", GameInstaller.STATE_AIRPLANE_MODE_ENABLE);
		// A plain press and a fixed wait, since pressToLeave would fail here: "ok" while airplane
		// mode is still on must leave the state as it is.
		Phone.press(installer, "ok");
		Phone.waitFor(() -> false, 500);
		assertEquals(GameInstaller.STATE_AIRPLANE_MODE_ENABLE, installer.mState);
		Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		press("ok", GameInstaller.STATE_DOWNLOAD_FILES_SUCCESFUL);
	}

	@Test
	public void noCardThenNoRoomAskToMendTheCard() throws Exception
	{
		dataPresentButFetched();
		// With no card mounted the installer shows SOLVE_ERROR, with $ replaced by "1" in the
		// text.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		await(GameInstaller.STATE_SOLVE_ERROR);
		String needed = text(R.string.DOWNLOAD_NO_EXTERNAL_STORAGE).replace("$", "1");
		assertEquals(needed, installer.mTitleString);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted but with 0 free blocks: the retry keeps the same screen and text, as for a
		// missing card.
		ShadowStatFs.registerStats(Phone.SDCARD, 100, 0, 0);
		Phone.press(installer, "retry");
		Phone.waitFor(() -> false, 500);
		assertEquals(GameInstaller.STATE_SOLVE_ERROR, installer.mState);
		assertEquals(needed, installer.mTitleString);
		// Gives back the 1 GiB of free blocks from Phone.setUp, and the retry then reaches the
		// download question.
		ShadowStatFs.registerStats(Phone.SDCARD, Phone.FREE_BLOCKS, Phone.FREE_BLOCKS, Phone.FREE_BLOCKS);
		press("retry", GameInstaller.STATE_DOWNLOAD_FILES_QUESTION);
	}

	@Test
	@Config(qualifiers = "w640dp-h480dp-land")
	public void narrowScreenIsRefused()
	{
		start();
		await(GameInstaller.STATE_DEVICE_NOT_SUPPORTED);
		assertEquals(text(R.string.DEVICE_NOT_SUPPORTED), installer.mTitleString);
		pressToCloseWithoutTheGame("ok");
	}

	int freeTries() throws Exception
	{
		byte[] data = new byte[512];
		EncryptFile file = new EncryptFile(FREE_TRIES);
		file.read(data);
		file.close();
		// The count is read from byte 12 of the decrypted first 512 bytes.
		return data[12];
	}

	@Test
	public void withoutLicenceServerEachStartIsAFreeTry() throws Exception
	{
		dataPresentButFetched();
		for (String name : FETCHED)
			Files.write(new File(GameInstaller.DATA_PATH + name).toPath(), new byte[sizes[Arrays.asList(files).indexOf(name)]]);
		start();
		assertGameStartedBy("GameInstaller", closed());
		assertEquals(1, freeTries());
		// The same byte read raw from disk is not 1, so the counter is stored encrypted.
		assertTrue("not plain on disk", Files.readAllBytes(new File(FREE_TRIES).toPath())[12] != 1);
		start();
		assertGameStartedBy("GameInstaller", closed());
		assertEquals(2, freeTries());
	}

	@Test
	public void licenceOfAnotherDeviceIsRefused() throws Exception
	{
		EncryptFile licence = new EncryptFile(LICENCE);
		// Fifteen zeros, which differ from the device id that Phone.setUp gives the telephony
		// service.
		licence.write("000000000000000".getBytes());
		licence.close();
		start();
		await(GameInstaller.STATE_PIRACY_ERROR);
		// # in the text is replaced by the game's name.
		assertEquals(text(R.string.INVALID_LICENSE).replace("#", "Asphalt5"), installer.mTitleString);
		pressToCloseWithoutTheGame("ok");
	}

	@Test
	public void freeTryThatCannotBeRecordedIsRefused()
	{
		// With the app folder gone, the free try cannot be written, which leads to
		// SERVER_VALIDATE_REQUIRED instead of a start; tearDown creates the folder again.
		delete(new File(Phone.APP_FOLDER));
		start();
		await(GameInstaller.STATE_PIRACY_ERROR);
		assertEquals(text(R.string.SERVER_VALIDATE_REQUIRED).replace("#", "Asphalt5"), installer.mTitleString);
	}
}
