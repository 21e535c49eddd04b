/*
 * Runs an installer screen whose background thread steps through a state machine once per frame.
 * The thread picks a language from the locale and checks a per-device license, either with a
 * server or through files read via EncryptFile. It then checks external storage, finds resource
 * files that are missing or the wrong size, and streams them out of one compressed archive into
 * DATA_PATH. run() calls paint() and update() about every 50 ms, and update() switches on mState;
 * the download, Wi-Fi activation and license code keep their progress in instance and static
 * fields between frames. onTouchEvent stores touches in static fields that update() reads. When
 * the loop ends in STATE_FINALIZE with no error and launchGame set, run() starts the game activity
 * and finishes.
 */
package com.solsatra.android.GAND.GloftA5HD;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftA5HD.Billing.GLDebug;
import com.solsatra.android.GAND.GloftA5HD.utils.EncryptFile;
import com.solsatra.android.GAND.GloftA5HD.utils.HttpClient;
import com.solsatra.android.GAND.GloftA5HD.utils.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * Serves as the Activity (lifecycle, touch, keys) and as the Runnable whose run() is the installer
 * loop; the UI callbacks and the loop run on different threads and share fields, and only the
 * Wi-Fi waiting state changes take a lock.
 */
public class GameInstaller extends Activity implements Runnable {

	// constants
	static final String GAME_PACKAGE = "com.solsatra.android.GAND.GloftA5HD";
	/**
	 * Class that run() starts when installation ends, resolved inside this app's own package
	 * through getPackageName().
	 */
	static final String GAME_ACTIVITY = "com.solsatra.android.GAND.GloftA5HD.Asphalt5";
	static final String GAME_ACTIVITY_ONE_TOUCH = "com.solsatra.android.GAND.GloftA5HD.Asphalt5_oneTouch";

	private static final boolean DEBUG = false;
	private static final boolean COPY_FROM_ASSETS = false;
	private static final boolean INSTALL_GAME = true;
	private static final boolean REMPLACE_FILES = true;
	/**
	 * Byte length of the buffers used for the license file, the free-try file and the server's
	 * validation reply.
	 */
	private static final int RMS_FIELD_SIZE = 512;

	// states
	public static final int		STATE_NO_WIFI = 1;
	/**
	 * mState holds one of these values; update() has a case for most of them, and STATE_FINALIZE
	 * ends the run() loop.
	 */
	public static final int		STATE_SEARCH_WIFI = 0;
	public static final int		STATE_VALIDATE_FILES = 2;
	public static final int		STATE_SOLSATRA_LOGO = 3;
	public static final int		STATE_LANGUAGE_SELECTION = 4;
	public static final int		STATE_DOWNLOAD_FILES_QUESTION = 5;
	public static final int		STATE_DOWNLOAD_FILES = 6;
	public static final int		STATE_DOWNLOAD_FILES_SUCCESFUL = 7;
	public static final int		STATE_ERROR = 8;
	public static final int		STATE_EXIT_QUESTION = 9;
	public static final int		STATE_FINALIZE = 10;
	public static final int		STATE_CHECK_ERRORS = 11;
	/**
	 * Shares the value 11 with STATE_CHECK_ERRORS, so setting either one selects the same update()
	 * case.
	 */
	public static final int		STATE_CHECK_EXTERNAL_STORAGE = 11;
	public static final int		STATE_SOLVE_ERROR = 12;
	public static final int		STATE_FIND_WIFI = 13;
	public static final int		STATE_NO_DATA_CONNECTION_FOUND = 14;
	public static final int		STATE_CONFIRM_3G = 15;
	public static final int		STATE_CONFIRM_WATTING_FOR_WIFI = 16;
	public static final int		STATE_WATTING_FOR_WIFI = 17;
	public static final int		STATE_CHECK_PIRACY = 18;
	public static final int		STATE_PIRACY_ERROR = 19;
	public static final int		STATE_DEVICE_NOT_SUPPORTED = 20;
	public static final int		STATE_ERROR_WIFI_SECURITY = 21;
	public static final int		STATE_AIRPLANE_MODE_ENABLE = 22;

	// substates
	public static final int		SUBSTATE_DOWNLOAD_CREATE_CLIENT = 0;
	/**
	 * Substates of STATE_DOWNLOAD_FILES, run in order: create the client, open the archive, then
	 * write one chunk per frame.
	 */
	public static final int		SUBSTATE_CHECK_MASTER_FILE = 1;
	public static final int		SUBSTATE_DOWNLOAD_DOWNLOAD_FILE = 2;

	// status
	static final int	STATUS_NO_ERROR = 0;
	/**
	 * Negative values are failures and STATUS_KEEP_DOWNLOAD marks a file still in progress;
	 * setErrorString() picks the on-screen message from these codes.
	 */
	static final int	STATUS_NETWORK_UNAVALIABLE = -1;
	static final int	STATUS_FILE_NOT_FOUND = -2;
	static final int	STATUS_NO_EXTERNAL_STORAGE_FOUND = -3;
	static final int	STATUS_KEEP_DOWNLOAD = -4;

	// language
	public static final int		DEFAULT_LANG = 0; // english
	public static final int		LANG_EN = 0;
	public static final int		LANG_FR = 1;
	public static final int		LANG_DE = 2;
	public static final int		LANG_SP = 3;
	public static final int		LANG_IT = 4;
	public static final int		LANG_JP = 5;
	public static final int		LANG_BR = 6;
	public static final int		LANG_PT = 7;
	public static final int		LANG_TOTAL = 8;
	/**
	 * Column count of ISO3Languages, which getLanguage scans.
	 */
	public static final int		LANG_MAX_NAME = 2; // two codes per language

	/**
	 * Rows are indexed by the LANG_* constants. In the two Portuguese rows, column 1 holds a
	 * country code that getLanguage compares with the locale's ISO3 country; in the other rows
	 * both columns are language codes.
	 */
	public static final String[][]	ISO3Languages = {
		{"eng", ""},			// English
		{"fra", "fre"},			// French
		{"deu", "ger"},			// German
		{"esl", "spa"},			// Spanish
		{"ita", ""},			// Italian
		{"jpn", ""},			// Japanese
		{"por", "BRA"},			// Brazilian
		{"por", "PRT"},			// Portuguese
	};

	// error codes
	public static final int		ERROR_NO_SD = 0;
	public static final int		ERROR_FILES_NOT_VALID = 1;
	public static final int		REACH_MAX_TIME = 10000;

	// menu actions
	public static boolean mbGameSupported;
	/**
	 * Compared with the value of mView.updateMenu() in update(); any other value leaves the state
	 * unchanged for that frame.
	 */
	public static int 		NO_ACTION = 0;
	public static int 		ACTION_NO = 1;
	public static int 		ACTION_YES = 2;
	public static int 		ACTION_CANCEL = 3;

	// input from user - touch controls
	public static int 		mTouchX = -1;
	/**
	 * Last touch position and phase, written by onTouchEvent on the UI thread and read on the
	 * installer thread; -1 means cleared.
	 */
	public static int 		mTouchY = -1;
	public static int 		mTouchState = -1;
	public static final int	ACTION_MOVE = 0;
	public static final int	ACTION_DOWN = 1;
	public static final int	ACTION_UP = 2;
	
	
	// license check
	private static boolean mbLicense = false;
	/**
	 * String resource id shown in STATE_PIRACY_ERROR; 0 means none has been chosen yet, and the
	 * logo step then falls back to SERVER_VALIDATE_REQUIRED.
	 */
	private static int miLicenseMessage = 0;
	private static final String PRODUCT_ID = "953";
	private static final int MAX_FREE_TRIES = 2;
	private static final String RMS_SAVE_PATH = "/data/data/" + GAME_PACKAGE + "/";
	/**
	 * Files in the app's private data folder: the first keeps a launch counter at byte 12, and the
	 * second receives the device id after a successful server check.
	 */
	private static final String RMS_FREE_FIlE = RMS_SAVE_PATH + "armdkf.bin";
	private static final String RMS_LICENSE_FILE = RMS_SAVE_PATH + "drwmfl.bin";
	/**
	 * Template URL; update() replaces #KEY#, #PRODUCT_ID# and #IMEI# with the bundled key,
	 * PRODUCT_ID and the device id before sending the GET.
	 */
	private static final String SERVER_PIRACY = "http://confirmation.publisher.example/partners/android/validate_key.php?key=#KEY#&product=#PRODUCT_ID#&imei=#IMEI#";

	// resources
	static String	SERVER_URL;
	/**
	 * Filled in by onCreate from the data-link raw resource. SERVER_URL is set to one of them
	 * depending on the device, and it serves both as the archive address and as the reachability
	 * probe.
	 */
	static String	SERVER_URL_ATC = "";
	static String	SERVER_URL_PVRT = "";

	/**
	 * Destination folder for every resource file; names from the resource lists are appended
	 * directly, so the path must end with '/'.
	 */
	static String	DATA_PATH = "/sdcard/solsatra/games/asphalt5/";
	/**
	 * Largest chunk copied per update() frame, so a frame writes at most 128 KiB and the screen
	 * keeps repainting during large files.
	 */
	private final int BUFFER_SIZE = 128*1024; //128k

	AssetManager	mAssetManager;
	/**
	 * Decompressing stream over the archive opened by checkMasterFile; it is read straight through
	 * across files, so its position is part of the download state.
	 */
	public DataInputStream	mDIStream;
	/**
	 * len is the number of required files, captured when the client is created; mReqResIndex is
	 * the index into the resource arrays of the file being written.
	 */
	public int		len, mReqResIndex;
	HttpClient		mClientHTTP;
	public String mReqRes;
	/**
	 * Records which of the two resource-list pairs onCreate selected.
	 */
	boolean mbUsePVRT;
	/**
	 * Parallel arrays: the name at entry i must have exactly the byte length at entry i, and this
	 * order is also the order of the files inside the archive.
	 */
	String[] mResourcesFiles;
	int[] mResourcesFilesSize;

	// status
	int mStatus;
	public int mSubstate;
	public int mCurrentLang;
	public int mState;
	public String mTitleString;
	private boolean mInstallerStarted;
	private boolean mGameStarted;
	public boolean isPaused;
	/**
	 * errorPresent[0] is the storage status (0 means the card is present with enough space);
	 * errorPresent[1] is the validateFiles result (0 means nothing to download).
	 */
	public int[] errorPresent = {0,0};
	public int mStillHasError;
	/**
	 * 1 for Wi-Fi, 0 for a carrier network; it only changes the connection name placed in the
	 * downloading message.
	 */
	int currentNetUsed;
	/**
	 * Index in the resource arrays of the first file whose bytes have not yet been consumed from
	 * mDIStream; downloadFile skips from here to the next required file.
	 */
	int lastFile;
	/**
	 * Running total in KiB, increased by downloadFile after each chunk.
	 */
	int mCurrentProgress;
	/**
	 * False while a frame's paint and update run, true during the sleep between frames.
	 */
	public boolean canInterrupt;
	/**
	 * Tells run() whether to start the game after the loop; each exit path through update() sets
	 * it.
	 */
	public boolean launchGame;
	/**
	 * wifiStep is the current step (0 to 4) of activateWifi; netLookupRetry counts the one-second
	 * retries at steps 3 and 4.
	 */
	public int wifiStep;
	public int netLookupRetry;
	public final int NET_RETRY_MAX=30;
	NetworkInfo	mNetInfo;
	ConnectivityManager	mConnectivityManager;
	WifiManager	mWifiManager;
	WifiManager.WifiLock mWifiLock;
	/**
	 * Registered only while waiting for Wi-Fi in the background and null otherwise;
	 * initWifiListener and removeWifiListener rely on that null check.
	 */
	BroadcastReceiver wifiChangeListener=null;
	/**
	 * Set once the installer goes to the background to wait for Wi-Fi; it changes what happens on
	 * download success and failure and in STATE_FIND_WIFI.
	 */
	public boolean	m_bDownloadBackground=false;
	public boolean	m_bScanningWifi=false;
	/**
	 * Makes the receiver ignore the first broadcast it gets after each registration.
	 */
	public boolean	m_bSkipFirstScan=true;
	/**
	 * Indices into the resource arrays of the files to download, in ascending order as
	 * validateFiles adds them; mRequiredSize is their total in bytes.
	 */
	Vector<Integer> mRequiredResources = new Vector<Integer>();
	int mRequiredSize=0;
	/**
	 * Step passed to mView.loadMenu, increased on each logo frame until loading reports done.
	 */
	public int m_nLogoStep=0;
	public TelephonyManager mDeviceInfo;
	InstallerView mView;
	/**
	 * Set when the download question finds no usable Wi-Fi and on every STATE_FIND_WIFI frame;
	 * after a successful download it makes the installer switch Wi-Fi off again.
	 */
	public static boolean isCheckWifi = false;

	// reading or writing
	public int currentDownloadFile = 0;
	/**
	 * Bytes written so far and total bytes of the file in progress. Like out, they are static so
	 * they survive between frames, and they must be reset together with it.
	 */
	public static int readsize = 0;
	public static int size = 0;

	/**
	 * The destination file, kept open between chunk calls; while it is non-null, downloadFile
	 * continues that file instead of starting the next one.
	 */
	public static FileOutputStream out = null;

	/**
	 * Resets the download cursor fields; the resource lists and URLs are assigned later in
	 * onCreate.
	 */
	public GameInstaller()
	{
		super();
		mRequiredResources.clear();
		m_nLogoStep = 0;
		currentDownloadFile = 0;
	}

	/**
	 * Appends the index of every missing or wrong-sized file to mRequiredResources and totals
	 * their sizes in mRequiredSize. It does not clear the vector, so callers clear it first;
	 * otherwise indices would be added twice and files fetched twice. With the non-empty lists
	 * here, it returns ERROR_FILES_NOT_VALID once any file is required and STATUS_NO_ERROR when
	 * every file is present at the expected size.
	 */
	private int validateFiles()
	{

		int len = mResourcesFiles.length;

		File destFolder = new File(DATA_PATH);
		// Creates the destination folder so that file creation in downloadFile has a parent
		// directory.
		destFolder.mkdirs();
		mRequiredSize = 0;
		
		for(int i=0; i<len; i++)
		{
			if(isRequiredFile(mResourcesFiles[i], mResourcesFilesSize[i]))
			{
				mRequiredResources.add(i);
				mRequiredSize += mResourcesFilesSize[i];
				GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller", "File required: " + mResourcesFiles[i]);
			}
		}

		if( mRequiredResources.size() == mResourcesFiles.length || mRequiredResources.size() > 0)
			return ERROR_FILES_NOT_VALID;

		return STATUS_NO_ERROR;
	}

	/**
	 * A file is required when it is absent or its length differs from the expected size; for
	 * example, a 1048576-byte chunk that stopped at 524288 bytes is required again. For .glsnd
	 * names, an existing .ogg with the same base name is renamed into place and counted as
	 * present, without a size check.
	 */
	private boolean isRequiredFile(String fileName, long size)
	{
		File file = new File(DATA_PATH + fileName);

		// Patch for .glsnd: an existing .ogg file is renamed instead of downloaded
		if (fileName.endsWith(".glsnd"))
		{
			String fileSrc = DATA_PATH + fileName;
			// Cuts at the last dot, so ".../raw_005.glsnd" becomes ".../raw_005" before ".ogg" is
			// added.
			fileSrc = fileSrc.substring(0, fileSrc.lastIndexOf('.'));
			fileSrc += ".ogg";
			
			File src = new File(fileSrc);

			if (src.exists())
			{
				src.renameTo(file);
				DBG("renaming file: " + fileSrc);
				return false;
			}
		}
		return !file.exists() || file.length()!=size;
	}

	/**
	 * Opens SERVER_URL through mClientHTTP and wraps the stream in an InflaterInputStream, so
	 * every later read gets decompressed archive bytes. On failure it sets mStatus to a network or
	 * not-found code, releases the stream, output file and client through destroyObjects, and
	 * returns false. It must run before the first downloadFile call, which reads mDIStream.
	 */
	private boolean checkMasterFile()
	{
		boolean success = false;

		InputStream in = null;

		try
		{
			DBG( "downloading: " + SERVER_URL);

			in = mClientHTTP.getInputStream (SERVER_URL);

			// A null stream from the client counts as a missing archive, not a network error.
			if( in == null)
			{
				mStatus = STATUS_FILE_NOT_FOUND;
				return false;
			}

			mDIStream = new DataInputStream(new InflaterInputStream(in));
			success = true;
		}
		catch (SocketException s)
		{
			s.printStackTrace();
			ERR ( "downloading " + s.getMessage() );
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}
		catch (SocketTimeoutException ste)
		{
			ste.printStackTrace();
			ERR ( "downloading " + ste.getMessage() );
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}
		catch (FileNotFoundException fnf)
		{
			fnf.printStackTrace();
			ERR ( "downloading " + fnf.getMessage()  );
			mStatus = STATUS_FILE_NOT_FOUND;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ERR ( "downloading " + e.getMessage() );
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}

		if (!success)
			destroyObjects();

		return success;
	}

	/**
	 * Writes one file from the archive stream in steps, one step per frame. The first call for a
	 * file recreates it empty, skips the archive bytes of files not being downloaded, and opens
	 * out; each call then copies up to BUFFER_SIZE bytes. It returns -1 while bytes remain, 1
	 * after closing a complete file, and 0 on an exception after setting mStatus and releasing all
	 * streams. Example: a 300000-byte file takes 131072, 131072 and 37856 bytes over three calls,
	 * and a fourth call returns 1; a 0-byte entry returns 1 on its first call.
	 */
	private int downloadFile(String fileName)
	{

		try
		{
					Utils.initTimer("download");
					String path;

					if (out == null)
					{

						path = DATA_PATH + fileName;
						File file = new File(path);
						DBG( "dest path: " + path );

						// Any old copy is deleted and recreated so new data is never appended to a
						// stale or partial file.
						if(!file.exists())
						{
							file.createNewFile();
						}
						else
						{
							DBG("File already exist, remplacing");
							file.delete();
							file.createNewFile();
						}
						
						int offset = 0;
						size = mResourcesFilesSize[mReqResIndex];
						
						// Offset example: if only indices 3 and 5 are required, lastFile is 4
						// after index 3, so for index 5 the loop adds size[4] and skips those
						// bytes, which belong to a file already on the card. For consecutive
						// indices the offset is 0.
						if( lastFile < mReqResIndex)
						{	
							for(int i=lastFile;i<mReqResIndex;i++)
							{
								offset += mResourcesFilesSize[i];
							}
						}
						
						// Moved past this file now, because all of its bytes are about to be read.
						lastFile = mReqResIndex + 1;
						
						DBG( "size: " + size );
						DBG( "offset: " + offset );
						out = new FileOutputStream (path);
						readsize = 0;

						// Positions the shared archive stream at this file's first byte; this
						// happens once per file, since out is non-null on later calls.
						mDIStream.skipBytes(offset);
					}

					DBG( "READ size = " + fileName + "size TOTAL = " + size);
					if(readsize < size)
					{
						int byteToRead = (size-readsize);
						
						if(byteToRead > (BUFFER_SIZE))
						{
							byteToRead = BUFFER_SIZE;
						}
						
						byte[] temp = new byte[byteToRead];
						// readFully blocks until the whole chunk arrives and throws if the stream
						// ends early, which leads to the IOException path.
						mDIStream.readFully(temp);
						out.write(temp);
						out.flush();
						// Integer division drops the remainder, so a 37856-byte chunk adds 36 KiB.
						mCurrentProgress += (byteToRead/1024);
						readsize += byteToRead;

						return -1;
					}
					else
					{
						// Closing and clearing out marks the file as finished, so the next call
						// for another name takes the create-and-skip branch.
						out.close();
						out = null;
						readsize = 0;
						size = 0;
						
						Utils.endTimer("download");
						DBG( "SUCCESS Downloading file " + fileName);
						return 1;
					}

		}
		catch (SocketException s)
		{
			s.printStackTrace();
			ERR ( "downloading " + s.getMessage() );
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}
		catch (SocketTimeoutException ste)
		{
			ste.printStackTrace();
			ERR ( "downloading " + ste.getMessage() );
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}
		catch (FileNotFoundException fnf)
		{
			fnf.printStackTrace();
			ERR ( "downloading " + fnf.getMessage()  );
			mStatus = STATUS_FILE_NOT_FOUND;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ERR ( "downloading " + e.getMessage() );
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
			ERR ( "downloading " + npe.getMessage() );
			mStatus = STATUS_FILE_NOT_FOUND;
		}
		catch(Exception t)
		{
			ERR( "downloading " + t.getMessage() );
			mStatus = STATUS_NETWORK_UNAVALIABLE;
		}

		// Reached only from a catch block; after this reset, a retry has to reopen the archive
		// from its start.
		destroyObjects();

		return 0;
	}

	/**
	 * Closes and clears the archive stream, the open destination file and the HTTP client. Each is
	 * checked for null, so calling this twice does no harm. An exception while closing one skips
	 * the closes after it and is only printed. Clearing out is what lets a retry start its files
	 * from scratch.
	 */
	public void destroyObjects()
	{
		try
		{
			if( mDIStream != null )
			{
				mDIStream.close();
				mDIStream = null;
			}

			if(out != null)
			{
				out.close();
				out = null;
			}

			if (mClientHTTP != null)
			{
				mClientHTTP.close();
				mClientHTTP = null;

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closes caller-owned objects without touching the fields; null arguments are skipped.
	 */
	public void destroyObjects(DataInputStream zin, InputStream in, FileOutputStream out, HttpClient clientHTTP)
	{
		try
		{
			if( zin != null)
				zin.close();

			if( in != null)
				in.close();

			if( out != null)
				out.close();

			if( clientHTTP != null)
				clientHTTP.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs one downloadFile step for the file at position currentFile of mRequiredResources, after
	 * setting the view's progress (position + 1 of len) and task name. Sets mStatus to NO_ERROR
	 * when the file completed and to KEEP_DOWNLOAD while chunks remain; on failure it keeps the
	 * code that downloadFile stored. The caller picks the next state from the returned mStatus.
	 */
	public int Install(int currentFile)
	{
		//Send TASK so the user can see each file downloaded.
		PROGRESS(currentFile+1, len);

		mReqResIndex = mRequiredResources.get(currentFile);
		mReqRes = mResourcesFiles[mReqResIndex];
		TASK(mReqRes);
		int downloadState = downloadFile(mReqRes);

		if (downloadState == 1)
		{
			DBG( "Downloading of file " + mReqRes + " was succesful. Installing.");
			mStatus = STATUS_NO_ERROR;
		}
		else if(downloadState == -1)
		{
			mStatus = STATUS_KEEP_DOWNLOAD;
		}

		return mStatus;
	}
	/**
	 * The installer thread. It starts at STATE_LANGUAGE_SELECTION and repeats paint() then
	 * update() on a 50 ms frame budget, sleeping only the remainder: a 30 ms frame sleeps 20 ms,
	 * and a slower one does not sleep. The loop ends at STATE_FINALIZE, or is skipped when
	 * onCreate found the game already running. Afterwards it launches GAME_ACTIVITY if no error is
	 * pending and launchGame is set, asks the ActivityManager to restart a separate launcher
	 * package, and finishes this activity.
	 */
	@Override
	public void run()
	{
		mState = STATE_LANGUAGE_SELECTION;

		mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;

		mStatus = STATUS_NO_ERROR;

		// Starts as true so that when the loop is skipped because the game is already running, the
		// game is relaunched; exit paths inside the loop set it to false.
		launchGame = true;

		while (mState != STATE_FINALIZE && !mGameStarted)
		{
			canInterrupt = false;
			long sleep = System.currentTimeMillis();

			paint();
			update();
			sleep = (50 - (System.currentTimeMillis() - sleep));

			if (sleep > 0)
			{
				try {
					Thread.sleep(sleep);
				}catch(Exception ie){}
			}
			canInterrupt = true;
		}

		// run the game here
		if (mStatus == STATUS_NO_ERROR && launchGame)
		{
			Intent i = new Intent();
			i.setClassName(getPackageName(), GAME_ACTIVITY);

			// The extra tells the game whether it was started fresh after installing or brought
			// back because it was already running.
			if(!mGameStarted)
			{
				i.putExtra("StartBy", "GameInstaller");
			}
			else
			{
				i.putExtra("StartBy", "Resume");
			}
			startActivity(i);
			mGameStarted = true;
		}
		else
		{
			DBG( "Can't Install or Choose not to install");
		}

		mAssetManager = null;
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		am.restartPackage("com.solsatra.game.launcher");

		finish();
	}

	/**
	 * Used when the license server cannot be reached. If the free-try file exists, it reads
	 * RMS_FIELD_SIZE bytes, takes byte 12 plus one as the new count, refills the buffer with
	 * random values from 0 to 127, and writes it back with the count at byte 12; otherwise it
	 * creates the file with a count of 1. Returns true when these file operations succeed and
	 * false if any throws. Byte arithmetic wraps, so a stored 127 becomes -128.
	 */
	public boolean hasFreeRetry()
	{
		File rms = new File(RMS_FREE_FIlE);
		String srcKey = new String(mDeviceInfo.getDeviceId());
		byte launches;
		boolean res = false;

		if(rms.exists())
		{
			try
			{
				byte[] byteKey = new byte[RMS_FIELD_SIZE];
				EncryptFile KeyFile = new EncryptFile(RMS_FREE_FIlE);

				KeyFile.read(byteKey);
				KeyFile.close();

				int pos = 12;

				launches = (byte)(byteKey[pos] + 1);

				for(int i=0; i< RMS_FIELD_SIZE; i++)
				{
					// Because of the random fill, only byte 12 carries meaning; every other byte
					// changes on each write.
					byteKey[i] = (byte)(Math.random() * 128);
				}

				res = true;

				byteKey[pos] = launches;

				KeyFile.write(byteKey);
				KeyFile.close();
			}
			catch(Exception e)
			{
				res = false;
			}

		}
		else
		{
			res = true;
			try
			{
				EncryptFile KeyFile = new EncryptFile(RMS_FREE_FIlE);
				byte[] byteKey = new byte[RMS_FIELD_SIZE];

				for(int i=0; i< RMS_FIELD_SIZE; i++)
				{
					byteKey[i] = (byte)(Math.random() * 128);
				}

				byteKey[12] = (byte)1;
				KeyFile.write(byteKey);
				KeyFile.close();
			}
			catch(Exception e)
			{
				res = false;
			}
		}

		return res;
	}

	public boolean existLicenseFile()
	{
		File rms = new File(RMS_LICENSE_FILE);
		return rms.exists();
	}

	/**
	 * True when the license file exists, can be read, and its first characters equal the device
	 * id. For example, a 15-character id is compared with the first 15 characters decoded from the
	 * 512-byte buffer, so trailing bytes do not matter. A read error or a missing file gives
	 * false.
	 */
	public boolean isValidLicense()
	{
		File rms = new File(RMS_LICENSE_FILE);
		String srcKey = new String(mDeviceInfo.getDeviceId());
		boolean res = false;
		DBG("Checking License");

		if( rms.exists())
		{
			try
			{
				byte[] byteKey = new byte[RMS_FIELD_SIZE];
				EncryptFile KeyFile = new EncryptFile(RMS_LICENSE_FILE);

				KeyFile.read(byteKey);
				KeyFile.close();

				DBG("File found");
				String fileKey = new String(byteKey);
				res = srcKey.regionMatches(0, fileKey, 0, srcKey.length());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				res = false;
			}

		}
		else
		{
			DBG("File not found");
		}
		return res;
	}

	/**
	 * Advances the state machine by one frame. Each case reads input through mView.updateMenu() or
	 * the touch fields, does a bounded amount of work, and sets mState, mTitleString and related
	 * fields. run() calls it after paint(), so a title change appears on the following repaint.
	 */
	public void update()
	{
		switch (mState)
		{
			// Runs once, after language selection. A valid stored license skips the network. With
			// no license file at all, the bundled key is sent to the server; if a license file
			// exists but does not match, no request is made and INVALID_LICENSE is chosen. It then
			// moves to STATE_CHECK_ERRORS and leaves the result in mbLicense for later steps.
			case STATE_CHECK_PIRACY:
				mbLicense = isValidLicense();
				if( !mbLicense && !existLicenseFile() )
				{
					byte[] fileData = GLResLoader.getRawResource(R.raw.serialkey, this);
					String key = new String(fileData);

					try
					{
						String imei = new String(mDeviceInfo.getDeviceId());

						String serverURL = SERVER_PIRACY;
						serverURL = serverURL.replace("#KEY#", key);
						serverURL = serverURL.replace("#PRODUCT_ID#", PRODUCT_ID);
						serverURL = serverURL.replace("#IMEI#", imei);

						URL url = new URL(serverURL);

						HttpURLConnection http = (HttpURLConnection)(url.openConnection());
						http.setRequestMethod("GET");

						int responseCode = 0;
						String responseBody = null;

						// The response code is read, but the body is parsed whatever its value.
						responseCode = http.getResponseCode();

						if(true)
						{
							InputStream is = http.getInputStream();
							byte[] buf = new byte[RMS_FIELD_SIZE];

							// A single read takes up to 512 bytes of the reply. The reply counts
							// as valid when its first two characters are "OK"; the device id is
							// then stored so later launches pass isValidLicense without a request.
							is.read(buf);
							responseBody = new String(buf);

							if( responseBody.substring(0, 2).compareTo("OK") == 0 )
							{
								mbLicense = true;
							}
							else
							{
								mbLicense = false;
							}

							if(mbLicense)
							{
								EncryptFile KeyFile = new EncryptFile(RMS_LICENSE_FILE);
								KeyFile.write((new String(mDeviceInfo.getDeviceId())).getBytes());
								KeyFile.close();
							}
						}
					}
					catch(Exception e)
					{

						// Any exception in the request, including an unreachable server, falls
						// back to the free-try file, so a launch can go on offline while the
						// message still asks for server validation.
						mbLicense = hasFreeRetry();

						miLicenseMessage = R.string.SERVER_VALIDATE_REQUIRED;
					}

				}

				if( !mbLicense && existLicenseFile() )
				{
					miLicenseMessage = R.string.INVALID_LICENSE;
				}

				mState = STATE_CHECK_ERRORS;

				break;

			// Shows the logo while mView.loadMenu loads in steps. Once loading reports done, the
			// next state is chosen in priority order: unsupported screen, missing license, storage
			// problem, airplane mode, then the download question. The first two branches break out
			// of the switch early, so only the license branch plays the music itself and the
			// unsupported branch plays none.
			case STATE_SOLSATRA_LOGO:
			{

				if( mView.loadMenu(m_nLogoStep++) )
				{


					if(!mbGameSupported)
					{
						mState = STATE_DEVICE_NOT_SUPPORTED;
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DEVICE_NOT_SUPPORTED), this);
						break;
					}
					else if( !mbLicense )
					{
						if(miLicenseMessage == 0)
							miLicenseMessage = R.string.SERVER_VALIDATE_REQUIRED;

						mTitleString = GLResLoader.getString(getLangStringIndex(miLicenseMessage), this);
						mTitleString = mTitleString.replace("#", "Asphalt5");
						mState = STATE_PIRACY_ERROR;
						GLMediaPlayer.playSoundBig(0, 1);
						break;
					}
					else if( errorPresent[0] != 0 )
					{
						mState = STATE_SOLVE_ERROR;
						mStatus = STATUS_NO_EXTERNAL_STORAGE_FOUND;
						setErrorString();
						// The title's '$' becomes the number of megabytes needed, computed by
						// getRealSizeNeddedString.
						mTitleString = getRealSizeNeddedString(mTitleString);
					}
					else
					{
						if( errorPresent[1] != 0 )
						{
							mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_FILES), this);
						}

						if(isAirplaneModeOn(this))
						{
							mState = STATE_AIRPLANE_MODE_ENABLE;
							mTitleString = GLResLoader.getString(getLangStringIndex(R.string.AIRPLANE_MODE_ENABLE), this);
						}
						else
						{
							mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_FILES), this);
							mState = STATE_DOWNLOAD_FILES_QUESTION;
						}
					}

					// Music starts only if the activity is not paused at that moment.
					if(!isPaused)
					{
						GLMediaPlayer.playSoundBig(0, 1);
						GLMediaPlayer.setLoopBig(0, true);
					}
				}
			}
			break;

			// First state after start: creates DATA_PATH with a .nomedia marker, starts loading
			// the logo, and maps the device locale to mCurrentLang, which getLangStringIndex uses
			// for every later message.
			case STATE_LANGUAGE_SELECTION:
			{
				// Create SDCARD paths (if missing)
				
				createNomedia(DATA_PATH);

				mView.loadSolsatraLogo();

				Locale locale = Locale.getDefault();
				final String iso3Language = locale.getISO3Language();
				final String iso3Country = locale.getISO3Country();
				mCurrentLang = getLanguage(iso3Language,iso3Country);
				mState = STATE_CHECK_PIRACY;
			}
			break;

			case STATE_DOWNLOAD_FILES_QUESTION:
			{
				// Yes starts downloading at once only when the active network is Wi-Fi and the
				// server answers; otherwise the user goes through the Wi-Fi prompts. No asks
				// whether to close. cleanTouch afterwards stops one tap from also acting on the
				// next screen.
				final int action = mView.updateMenu();

				if( action == ACTION_YES )
				{
					// check wifi
					if( !isWifiAlive() )
					{
						mState = STATE_NO_WIFI;
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
						isCheckWifi=true;
					}
					else
					{
						currentNetUsed=1;
						mTitleString = getMessage(R.string.DOWNLOADING);
						mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
						mState = STATE_DOWNLOAD_FILES;
					}
				}
				else if( action == ACTION_NO )
				{
					//Exit - don't download
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.CLOSE_APPLICATION), this);
					mState = STATE_EXIT_QUESTION;
				}

				cleanTouch();

			}
			break;

			// download menus
			case STATE_DOWNLOAD_FILES:
				// The three substates run on successive frames. The download substate repeats
				// every frame, writing one chunk per call, until all len files are done or an
				// error occurs.
				switch (mSubstate)
				{
					case SUBSTATE_DOWNLOAD_CREATE_CLIENT:
						mClientHTTP = new HttpClient();
						mStatus = STATUS_NO_ERROR;
						// len is fixed here from the current required list; Install's progress and
						// the completion check both use it.
						len = mRequiredResources.size();

						// http client errors checked in next substates
						mSubstate = SUBSTATE_CHECK_MASTER_FILE;
						System.out.println( "mSubstate = SUBSTATE_CHECK_MASTER_FILE");
						break;

					case SUBSTATE_CHECK_MASTER_FILE:
						if (!checkMasterFile())
						{
							mState = STATE_ERROR;
							setErrorString();
							if (mClientHTTP !=null)
							{
								mClientHTTP.close();
								mClientHTTP=null;
							}

						}
						else
							mSubstate=SUBSTATE_DOWNLOAD_DOWNLOAD_FILE;
						break;

					case SUBSTATE_DOWNLOAD_DOWNLOAD_FILE:

						int status = Install(currentDownloadFile);

						if( status == STATUS_NO_ERROR )
						{
							currentDownloadFile++;
							// Done once every required file has been written.
							if( currentDownloadFile == len )
							{
								mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOADING_DOWNLOAD_SUCCES), this);
								cleanTouch();
								mState = STATE_DOWNLOAD_FILES_SUCCESFUL;
								
								// In background mode, the installer's own launch intent is started
								// again with bring-to-front flags, so the finished screen returns
								// to the user.
								if( m_bDownloadBackground )
								{
									DBG("Success download, opening app: "+getClass().getName());
									Intent i = getIntent();
									try{
										i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
										startActivity(i);
									}catch(Exception ex){}
								}		
										
								// Wi-Fi is switched off only when the installer's prompts turned
								// it on or asked for it (isCheckWifi).
								if( mWifiManager.isWifiEnabled() && isCheckWifi )
								{
									mWifiManager.setWifiEnabled(false);
									isCheckWifi = false;
								}
							}
						}
						else if (status != STATUS_KEEP_DOWNLOAD)
						{
							mState = STATE_ERROR;
							setErrorString();
							if (mClientHTTP !=null)
							{
								mClientHTTP.close();
								mClientHTTP=null;
							}
						}
						break;
				}
				// In background mode a failure does not ask the user: the list is rebuilt from the
				// files on disk, the archive objects are released, and the installer waits for
				// Wi-Fi again. lastFile goes back to 0 because a reopened archive stream starts at
				// its first byte.
				if( m_bDownloadBackground )
				{
					if( mState == STATE_ERROR )
					{
						DBG("Error: downloading in background, send to waitting for Wi-fi");
						lastFile = 0;
						mRequiredResources.clear();
						currentDownloadFile = 0;
						validateFiles();
						destroyObjects();

						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.SEARCHING_WIFI), this);
						mState=STATE_WATTING_FOR_WIFI;
					}
				}

				break;

			// A release anywhere within the view's bounds ends the loop and launches the game.
			case STATE_DOWNLOAD_FILES_SUCCESFUL:
			{
				if(isTouchOver(0,
					0,
					InstallerView.mWidth,
					InstallerView.mHeight)
					&& isTouchReleased())
				{
					mState = STATE_FINALIZE;
					launchGame = true;
				}
			}
			break;

			//Error happened - question to try again.
			case STATE_ERROR:
			{
				final int action = mView.updateMenu();

				// Retry rebuilds the required list from what is on disk, so finished files are not
				// fetched again, while a partly written file is required again because its length
				// differs. lastFile and currentDownloadFile restart at 0, and destroyObjects
				// closes the old stream and output so downloadFile starts a fresh file.
				if( action == ACTION_YES )
				{
					// start downloading files from concretely the first file
					lastFile = 0;
					mRequiredResources.clear();
					currentDownloadFile = 0;
					validateFiles();
					destroyObjects();
					
					//check wifi activated
					if( isWifiAlive() )
					{
						mTitleString = getMessage(R.string.DOWNLOADING);
						mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
						mState = STATE_DOWNLOAD_FILES;
					}
					else
					{
						mState = STATE_NO_WIFI;
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
						cleanTouch();
					}
				}
				else if( action == ACTION_NO )
				{

					//Exit - don't download
					mState = STATE_FINALIZE;
					launchGame = false;
				}
				break;
			}

		    // Yes quits without launching; No returns to the airplane-mode screen or the download
		    // question, whichever applies now.
		    case STATE_EXIT_QUESTION:
			{
				final int action = mView.updateMenu();

				if( action == ACTION_YES )
				{
					launchGame = false;
					mState = STATE_FINALIZE;
				}
				else
				if( action == ACTION_NO )
				{
					//Cancel back to previous menu
					
					if(isAirplaneModeOn(this))
					{
						mState = STATE_AIRPLANE_MODE_ENABLE;
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.AIRPLANE_MODE_ENABLE), this);
					}
					else
					{
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_FILES), this);
						mState = STATE_DOWNLOAD_FILES_QUESTION;
					}

				}
			}
			break;

			// Reached after the license check. hasSDCard gives 0 or 1, and free space is checked
			// only when the card is present and files are missing. With nothing to download and a
			// valid license, the loop ends and the game launches without the logo; otherwise the
			// logo state shows the matching prompt.
			case STATE_CHECK_ERRORS:
			{
				errorPresent[0] = hasSDCard();
				mRequiredResources.clear();
				currentDownloadFile = 0;
				errorPresent[1] = validateFiles( );

				if( errorPresent[0] == STATUS_NO_ERROR && errorPresent[1] != 0 )
				{
					errorPresent[0] = checkSDAvailable();
				}

				if( errorPresent[0] == STATUS_NO_ERROR &&
				errorPresent[1] == 0 )
				{
					mState = STATE_FINALIZE;

					if(!GameInstaller.mbLicense)
						mState = STATE_SOLSATRA_LOGO;
				}
				else
				{
					mState = STATE_SOLSATRA_LOGO;
				}
			}
			break;

		    // Yes repeats the storage check, and only for the no-storage status. If the card is
		    // still missing, nothing changes and the prompt stays. If space is short, the title is
		    // refreshed and the state kept; otherwise it moves on to the Wi-Fi check or, when
		    // nothing is missing, finishes.
		    case STATE_SOLVE_ERROR:
			{
				final int action = mView.updateMenu();

				if( action == ACTION_YES )
				{
				    switch( mStatus )
				    {
				    	case STATUS_NO_EXTERNAL_STORAGE_FOUND:
				    		mStillHasError = hasSDCard();

					    	if( mStillHasError == STATUS_NO_ERROR)
					    	{
								//Restart the files check to see where you stopped.
								currentDownloadFile = 0;
								mRequiredResources.clear();
								errorPresent[1] = validateFiles();
					
								if( errorPresent[1] != 0 )
								{
									if( checkSDAvailable() != STATUS_NO_ERROR )
									{
										mStatus = STATUS_NO_EXTERNAL_STORAGE_FOUND;
										mTitleString = getRealSizeNeddedString(mTitleString);
										// Leaves update() with the state unchanged, so the same
										// prompt is shown again with the new size.
										return;
									}

										if( !isWifiAlive() )
										{
											mState = STATE_NO_WIFI;
											mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
											cleanTouch();
										}
										else
										{
											mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_FILES), this);
											mState = STATE_DOWNLOAD_FILES_QUESTION;
										}
								}
								else
								{
									mState = STATE_FINALIZE;
									mStatus = STATUS_NO_ERROR;
								}

								mStatus = STATUS_NO_ERROR;
					    	}
					    	else
					    	{
					    		//sdcard still not found
					    	}
					    	break;
				    }
				}
				else if( action == ACTION_NO )
				{
					launchGame = false;
					mState = STATE_FINALIZE;
				}
				break;
			}

		    // Calls activateWifi once per frame. A -1 from its first step means enabling Wi-Fi
		    // threw, and the state was already set to STATE_ERROR_WIFI_SECURITY inside. In
		    // background mode, success removes the listener (activateWifi has already switched to
		    // downloading) and failure goes back to waiting. In the foreground, failure asks
		    // whether to wait; a result of 0 means try again next frame.
		    case STATE_FIND_WIFI:
			{
				int res = activateWifi();
				isCheckWifi = true;
				
				if( res == -1 && mState == STATE_ERROR_WIFI_SECURITY)
	            {
	                mTitleString = GLResLoader.getString(getLangStringIndex(R.string.ERROR_WIFI_NOT_ENABLE), this);
	            }
				else
				{
					if( m_bDownloadBackground )
					{
						if( res > 0 )
						{
							DBG("internet found start to download");
							removeWifiListener();
						}
						else if( res < 0 )
						{
							DBG("no internet found");
							mTitleString = GLResLoader.getString(getLangStringIndex(R.string.SEARCHING_WIFI), this);
							mState=STATE_WATTING_FOR_WIFI;
						}
					}
					else if( res < 0 )
					{
					    mTitleString = GLResLoader.getString(getLangStringIndex(R.string.NO_WIFI_DETECTED), this);
					    mState = STATE_CONFIRM_WATTING_FOR_WIFI;
					}
				}
				
				break;
			}
		    case STATE_NO_DATA_CONNECTION_FOUND:
		    {
			    final int action = mView.updateMenu();

			    if( action == ACTION_YES )
			    {
			        mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_WAIT_WIFI), this);
			        mState = STATE_FIND_WIFI;
			    }
			    else if( action == ACTION_NO )
			    {
				mState = STATE_FINALIZE;
				launchGame = false;
			    }
			    break;
		    }
		    // Yes uses a mobile or WiMAX network only if it is the active network and reaches the
		    // server, and Wi-Fi is then switched off. Setting currentNetUsed to 0 makes the
		    // downloading message name the carrier network.
		    case STATE_CONFIRM_3G:
		    {
		        final int action = mView.updateMenu();

		        if( action == ACTION_YES )
		        {
		            if( isOtherNetAlive() )
		            {
						currentNetUsed=0;
						mWifiManager.setWifiEnabled(false);
						mTitleString = getMessage(R.string.DOWNLOADING);
						mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
						mState = STATE_DOWNLOAD_FILES;
		            }
		            else
		            {
		                mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_DATA_NET), this);
		                mState = STATE_NO_DATA_CONNECTION_FOUND;
		            }
		        }
		        else if( action == ACTION_NO )
		        {
		            mState = STATE_NO_WIFI;
		            mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
		        }
		        break;
		    }
		    // Yes starts waiting in the background; No returns to the no-Wi-Fi prompt.
		    case STATE_CONFIRM_WATTING_FOR_WIFI:
		    {
		        final int action = mView.updateMenu();
		        if( action == ACTION_YES )
		        {
                    mTitleString = GLResLoader.getString(getLangStringIndex(R.string.SEARCHING_WIFI), this);
                    mState = STATE_WATTING_FOR_WIFI;
		        }
		        else if( action == ACTION_NO )
		        {
		            mState = STATE_NO_WIFI;
		            mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
		        }
		        break;
		    }
		    // initWifiListener runs every frame, but it registers the receiver and moves the task
		    // to the back only while wifiChangeListener is null. The receiver moves the state to
		    // STATE_FIND_WIFI when Wi-Fi comes up, and Cancel unregisters it. The state change
		    // below takes the same lock the receiver uses, so the two threads do not interleave
		    // their writes to mState and mTitleString.
		    case STATE_WATTING_FOR_WIFI:
			{
				initWifiListener();
				final int action = mView.updateMenu();
				if( action == ACTION_CANCEL )
				{
					removeWifiListener();
					m_bDownloadBackground = false;
					DBG("End waitting for wifi");
					synchronized( this )
					{
						mState = STATE_NO_WIFI;
						mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
					}
				}
				break;
			}

		    // Yes tries to turn Wi-Fi on; No offers the carrier network after showing the download
		    // size; Cancel quits without launching.
		    case STATE_NO_WIFI:
			{
				final int action = mView.updateMenu();

				if( action == ACTION_YES )
				{
				    mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_WAIT_WIFI), this);
				    mState = STATE_FIND_WIFI;
				}
				else
					if( action == ACTION_NO  )
					{
					    String size;
					    // Size in binary units with integer division: 5000000 bytes shows as 4MB
					    // here, while getMessage uses decimal units and shows 5MB for the same
					    // total.
					    if( mRequiredSize < 1024 )
						size = mRequiredSize + "B";
					    else if( mRequiredSize < 1048576 )
						size = mRequiredSize/1024 + "KB";
					    else
						size = mRequiredSize/1048576 + "MB";
					    // Replaces '%' in the localized prompt with that size.
					    mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_CONFIRM_3G), this).replace("%", size);
					    mState = STATE_CONFIRM_3G;
					}
					else
						if( action == ACTION_CANCEL )
						{
							launchGame = false;
						    mState = STATE_FINALIZE;
						}
				break;
			}
		// The title is set again every frame; only No leaves this state, returning to the no-Wi-Fi
		// prompt.
		case STATE_ERROR_WIFI_SECURITY:
		{
		    mTitleString = GLResLoader.getString(getLangStringIndex(R.string.ERROR_WIFI_NOT_ENABLE), this);
		    final int action = mView.updateMenu();

	         if( action == ACTION_NO )
	            {
	                mState = STATE_NO_WIFI;
	                mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
	            }
	         break;
		}

	    // Only Yes is handled, and it quits without launching; any other action keeps the message
	    // on screen.
	    case STATE_PIRACY_ERROR:
			{
				final int action = mView.updateMenu();

				if( action == ACTION_YES )
				{
					//Exit - can't play without a license
					launchGame = false;
					mState = STATE_FINALIZE;
				}
				break;
			}

	    case STATE_DEVICE_NOT_SUPPORTED:
			{
				final int action = mView.updateMenu();

				if( action == ACTION_YES )
				{
					//Exit - don't download
					launchGame = false;
					mState = STATE_FINALIZE;
				}
				break;
			}
				
	    // Yes retries only once airplane mode has been switched off; while it stays on, the prompt
	    // remains.
	    case STATE_AIRPLANE_MODE_ENABLE:
			{
				final int action = mView.updateMenu();

				if( action == ACTION_YES )
				{
					if( !isAirplaneModeOn(this) )
					{
						if( !isWifiAlive() )
						{
							mState = STATE_NO_WIFI;
							mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_NO_WIFI), this);
						}
						else
						{
							currentNetUsed=1;
							mTitleString = getMessage(R.string.DOWNLOADING);
							mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
							mState = STATE_DOWNLOAD_FILES;
						}
					}
				}
				else if( action == ACTION_NO )
				{
					//Exit - don't download
					mTitleString = GLResLoader.getString(getLangStringIndex(R.string.CLOSE_APPLICATION), this);
					mState = STATE_EXIT_QUESTION;
				}

				cleanTouch();

			}
			break;
		}//end switch
	}

	public void paint()
	{
		mView.repaint();
	}

	/**
	 * True only when the active network is Wi-Fi and canReach opens a connection to SERVER_URL. It
	 * also stores the network info in mNetInfo, which activateWifi checks after its retries.
	 */
	public boolean isWifiAlive()
	{
		boolean result = false;
		mNetInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetInfo != null)
			GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller","mNetInfo.getTypeName(): " + mNetInfo.getTypeName());
		else
			GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller","mNetInfo = null, thus no connection");

		if( mNetInfo != null &&
			mNetInfo.getType() == ConnectivityManager.TYPE_WIFI &&
			canReach(SERVER_URL) )
		{
			result = true;
		}
		return result;
	}

	/**
	 * Brings up Wi-Fi in five steps, one per call, tracked by wifiStep: turn Wi-Fi on, create the
	 * lock, acquire it, wait for connection info, wait for a reachable server. A step that must
	 * wait decrements wifiStep, so the increment at the end repeats it; a finished step lets the
	 * increment move on. Returns 1 when the server is reached, -1 on failure and 0 while still
	 * working.
	 */
	public int activateWifi()
	{
		int result = 0;
		switch(wifiStep)
		{
		case 0:
			try
			{
				if(!mWifiManager.isWifiEnabled())
				{
					mWifiManager.setWifiEnabled(true);
					// Example: with Wi-Fi off at step 0, Wi-Fi is enabled and the step goes to -1
					// and back to 0, so the next call checks again and moves to step 1 once Wi-Fi
					// reports enabled.
					wifiStep--;
				}
			} catch( Exception ex ) {

				mState = STATE_ERROR_WIFI_SECURITY;
				return -1;
			}
			
			break;
		case 1:
			if ( mWifiLock == null )
			{
				mWifiLock = mWifiManager.createWifiLock( WifiManager.WIFI_MODE_FULL, "Installer");
				wifiStep--;
			}
			break;
		case 2:
			if( !mWifiLock.isHeld())
			{
				mWifiLock.acquire();
				wifiStep--;
			}
			break;
		case 3:
			if( mWifiManager.getConnectionInfo() == null )
			{
				wifiStep--;
				netLookupRetry++;
				try {
					// Each retry blocks the installer thread for one second, so these frames run
					// about once per second, and more than NET_RETRY_MAX retries take over 30
					// seconds.
					Thread.sleep(1000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Past the limit, -1 is returned, but wifiStep stays on step 3 and the counter
				// keeps growing, so each later call waits one more second and returns -1 again.
				if(netLookupRetry > NET_RETRY_MAX )
				{
					//if net has been lookup for 30 sec then maybe there's a
					//high chance that the connection is broken.
					//somewhere else
					result = -1;
					if (mClientHTTP !=null)
					{
						mClientHTTP.close();
						mClientHTTP=null;
					}
				}
			}
			else
			{
				netLookupRetry=0;
			}

			break;
			
		case 4:
			if( !isWifiAlive() )
			{
				wifiStep--;
				netLookupRetry++;
				try { Thread.sleep(1000); } catch (Exception ex) {	}
				if ( netLookupRetry > NET_RETRY_MAX )
				{
					if( mNetInfo == null )
					{
						result = -1;
						if (mClientHTTP !=null)
						{
							mClientHTTP.close();
							mClientHTTP=null;
						}
					}
					else
					{
						result = -1;
					}
					
					cleanTouch();
					// After giving up, the final increment turns wifiStep into 0, so a later call
					// starts over by checking that Wi-Fi is on.
					wifiStep=-1;
					netLookupRetry=0;
				}
			} 
			else
			{
				// On success wifiStep ends at 1, and the switch to STATE_DOWNLOAD_FILES below
				// starts the download on the next frame.
				netLookupRetry=-1;
				wifiStep=0;
				result = 1;
				currentNetUsed=1;
				mTitleString = getMessage(R.string.DOWNLOADING);
				mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
				mState = STATE_DOWNLOAD_FILES;
			}
			break;
			
		}
		wifiStep++;
		
		return result;
	}

	/**
	 * Same test as isWifiAlive, but it accepts a mobile or WiMAX active network instead of Wi-Fi.
	 */
	public boolean isOtherNetAlive()
	{
		boolean result = false;
		mNetInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetInfo != null)
			GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isOtherNetAlive()", "mNetInfo.getTypeName(): " + mNetInfo.getTypeName());
		else
			GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller::isOtherNetAlive()", "mNetInfo = null, thus no connection");

		if( mNetInfo != null &&
			(mNetInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
			mNetInfo.getType() == ConnectivityManager.TYPE_WIMAX) &&
			canReach(SERVER_URL) )
		{
			result = true;
		}
		return result;
	}

	/**
	 * Opens and connects an HTTP connection to the address, then disconnects at once without
	 * reading a response. Any IOException, including a malformed URL, gives false.
	 */
	public boolean canReach(String address)
	{
		boolean reach = false;

		try
		{
			URL url = new URL(address);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.connect();
			connection.disconnect();
			reach = true;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}

		return reach;
	}

	/**
	 * Scans ISO3Languages for the language code, ignoring case. The Portuguese rows match only
	 * when the country also equals their country code: ("por","BRA") gives LANG_BR, ("por","PRT")
	 * gives LANG_PT, and "por" with any other country matches neither and ends at 0. Japanese maps
	 * to LANG_EN, ("fre", any country) returns LANG_FR through column 1, and unknown languages
	 * return 0.
	 */
	public static int getLanguage(final String language, final String country)
	{
		int i,j;
		for(i=0;i<LANG_TOTAL;i++)
		{
			for(j=0;j<LANG_MAX_NAME;j++)
			{
				if(language.compareToIgnoreCase(ISO3Languages[i][j]) == 0 )
				{
					if(
						( (i == LANG_BR) || (i == LANG_PT) )
						&&
						(country.compareToIgnoreCase(ISO3Languages[i][1]) == 0)
						)
					{
						return i;
					}
					else if(
							(i != LANG_BR) &&
							(i != LANG_PT)
						)
					{
						i = (i == LANG_JP)?LANG_EN:i;
						return i;
					}

				}
			}
		}

		return 0;
	}

	/**
	 * Maps a string to the current language index
	 * @param index (base index)
	 * @return the correct resource string for the current language
	 * This method should only be used for menu strings and other immutable strings.
	 * *** All mutable strings should be set directly to the corresponding resource string ***
	 */
	public int getLangStringIndex(int index)
	{
		// Ids above the threshold get one block per language: an offset of mCurrentLang * 31, plus
		// 1 for any language but English. For example, mCurrentLang 1 adds 32 and mCurrentLang 2
		// adds 63; ids at or below the threshold are returned unchanged.
		return (index > 2131099810)
			? (index + mCurrentLang * 31 + (mCurrentLang > 0 ? 1 : 0))
			: index;
	}

	/**
	 * Gets the Wi-Fi, telephony and connectivity services that the state machine uses, makes the
	 * window full screen and keeps it on, splits the data-link resource into the two server URLs,
	 * and picks the resource lists and URL for the device. A display narrower than 800 pixels
	 * marks the device as unsupported. If the game activity already has an instance, no view is
	 * created and run() only relaunches the game.
	 */
	@Override
  public void onCreate(Bundle savedInstanceState)
  {
		DBG("onCreate");
		super.onCreate(savedInstanceState);
		mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		mDeviceInfo = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// requestWindowFeature must come before setContentView, which happens at the end of this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DBG("MANUFACTURER: " + Build.MANUFACTURER);
		DBG("MODEL: " + Build.MODEL);
		DBG("PRODUCT: " + Build.PRODUCT);
		DBG("CPU_ABI: " + Build.CPU_ABI);
		DBG("TAGS: " + Build.TAGS);
		

		//Read datalink
		byte[] dataLink = GLResLoader.getRawResource(R.raw.datalink, this);
		String DATA_LINK;
		int pos;
		if (dataLink != null)
		{
			DATA_LINK = new String(dataLink);

			// Splits at the last '?': "A?B" gives the ATC URL "A" and the PVRT URL "B". If the
			// resource is absent, both URLs keep their initial values.
			pos = DATA_LINK.lastIndexOf("?");
			SERVER_URL_ATC = DATA_LINK.substring(0, pos);
			SERVER_URL_PVRT = DATA_LINK.substring(pos+1);
		}

		//PVRT is default; HTC devices and the Sony X10 use ATC
		if (Build.MANUFACTURER.toLowerCase().indexOf("htc")==-1 &&
			(Build.MANUFACTURER.toLowerCase().indexOf("sony")==-1 || Build.MODEL.toLowerCase().indexOf("x10")==-1))
		{
			// Reached unless the manufacturer contains the first substring, or contains the second
			// while the model contains the third; both strings are lower-cased first, so the
			// matching ignores case.
			DBG("Using PVRT package");
			mbUsePVRT = true;

			mResourcesFiles 		= mResourcesFiles_PVRT;
			mResourcesFilesSize		= mResourcesFilesSize_PVRT;
			SERVER_URL				= SERVER_URL_PVRT;
		}
		else
		{
			DBG("Using ATC package");
			mbUsePVRT = false;

			// Both list pairs give files in archive order; the selected pair has to match the
			// archive at SERVER_URL, because skip offsets are summed from these sizes.
			mResourcesFiles				= mResourcesFiles_ATC;
			mResourcesFilesSize			= mResourcesFilesSize_ATC;
			SERVER_URL					= SERVER_URL_ATC;

		}

		mStatus = STATUS_NO_ERROR;
		launchGame = false;

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		mbGameSupported = true;

		if( width < 800 )
			mbGameSupported = false;

		// A non-null static instance in the game activity class makes run() skip the installer
		// loop and relaunch the game with the Resume extra.
		mGameStarted = (Asphalt5.mThis != null);
		DBG("GameStarted: " + mGameStarted);
		TASK("GameStarted: " + mGameStarted);

		// Without a view, PROGRESS, TASK, DBG and ERR skip their view calls.
		if(!mGameStarted)
		{
			mView = new InstallerView(this);
			setContentView(mView);
		}
	}

	/**
	 * Chooses the localized message for mStatus: storage, network, or a generic retry message for
	 * every other status, including file-not-found.
	 */
	public void setErrorString()
	{
		int stringIndex;

		if( mStatus == STATUS_NO_EXTERNAL_STORAGE_FOUND )
			stringIndex = R.string.DOWNLOAD_NO_EXTERNAL_STORAGE;
		else if( mStatus == STATUS_NETWORK_UNAVALIABLE )
			stringIndex = R.string.DOWNLOAD_NO_NETWORK;
		else
			stringIndex = R.string.DOWNLOADING_ERROR_RETRY;

		mTitleString = GLResLoader.getString(getLangStringIndex(stringIndex), this);
	}

	/**
	 * Replaces '$' with the required megabytes, adding 1 after integer division: 3000000 bytes
	 * gives 2 + 1 = 3, and exactly 1048576 bytes gives 2. checkSDAvailable compares free space
	 * with the same figure.
	 */
	public String getRealSizeNeddedString(String title)
	{
		title = title.replace("$", "" + (mRequiredSize/1048576 + 1));
		return title;
	}

	/**
	 * Sends storage errors back to STATE_CHECK_ERRORS and anything else to a fresh download
	 * starting at the client-creation substate.
	 */
	public void setNextStateFromError()
	{
		if( mStatus == STATUS_NO_EXTERNAL_STORAGE_FOUND )
			mState = STATE_CHECK_ERRORS;
		else
		{
			mSubstate = SUBSTATE_DOWNLOAD_CREATE_CLIENT;
			mState = STATE_DOWNLOAD_FILES;
		}


	}

	/**
	 * Loads the localized string. Only DOWNLOADING gets substitutions: '%' becomes the total
	 * required size in decimal units, and '@' becomes the Wi-Fi or carrier network name chosen by
	 * currentNetUsed. For example, 2500000 bytes gives "2MB" and 999 bytes gives "999B".
	 */
	public String getMessage(int messageID)
	{
		String res = GLResLoader.getString(getLangStringIndex(messageID), this);
		switch(messageID)
		{
			case R.string.DOWNLOADING:
				String size;

				if( mRequiredSize < 1000 )
					size = "" + mRequiredSize + "B";
				else if( mRequiredSize < 1000000 )
					size = "" + (mRequiredSize/1000) +"KB";
				else
					size = "" + (mRequiredSize/1000000) +"MB";

				DBG("currentNetUsed: " + currentNetUsed);

				String conName = GLResLoader.getString(getLangStringIndex(R.string.WIFI), this);

				if( currentNetUsed == 0 )
				{
					DBG("SETTING : 0" );
					conName=GLResLoader.getString(getLangStringIndex(R.string.CARRIER_NETWORK), this);
				}

				res = res.replace("%", size).replace("@", conName);
			break;
		}

		return res;
	}

	/**
	 * Returns 0 (STATUS_NO_ERROR) when the external storage directory is named "sdcard" and is
	 * mounted, read-only mounts included; otherwise returns 1.
	 */
	public int hasSDCard()
	{
		int result = 1;

		File sdCard = Environment.getExternalStorageDirectory();

		String state = Environment.getExternalStorageState();

		if (sdCard.getName().equals("sdcard"))
		{
			if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			{
				result = STATUS_NO_ERROR;
			}
		}

		return result;
	}

	/**
	 * Returns 1 when free space in whole megabytes is below the figure used by
	 * getRealSizeNeddedString, or when storage is mounted read-only (which hasSDCard still
	 * accepts); otherwise returns 0. For example, 2.5 MiB free counts as 2, so 3000000 required
	 * bytes (needing 3) fail.
	 */
	public int checkSDAvailable()
	{
		File sdCard = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(sdCard.getPath());
		// Casting to long before multiplying keeps block size times block count from overflowing
		// an int on large cards.
		long bytesAvailable = (long)stat.getBlockSize() * stat.getAvailableBlocks();
		long megAvailable = bytesAvailable / (1024 * 1024);
		int result = STATUS_NO_ERROR;

		if(megAvailable < (mRequiredSize/1048576+1) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()))
			result = 1;

		return result;
	}

	/**
	 * Starts the installer thread only once per activity instance; mInstallerStarted is cleared
	 * only in onDestroy, so stop and start cycles do not start a second loop.
	 */
	@Override
	protected void onStart()
	{

	    DBG("onStart");
	    DBG("mInstallerStarted: " + mInstallerStarted);
		super.onStart();
		if (!mInstallerStarted)
		{
			mInstallerStarted = true;
			mAssetManager = getAssets ();
			new Thread(this).start();
		}

	}

	/**
	 * Releases the HTTP client, the view's resources, a held Wi-Fi lock and the receiver, and
	 * clears the start flags.
	 */
	@Override
	protected void onDestroy()
	{

	    DBG("onDestroy");
	    super.onDestroy();
		if (mClientHTTP !=null)
		{
			mClientHTTP.close();
			mClientHTTP=null;
		}
		
		if( mView != null )
		{
			mView.freeResources();
			mView = null;
		}

		if( mWifiLock != null && mWifiLock.isHeld() )
			mWifiLock.release();
		removeWifiListener();

		mAssetManager = null;
		mInstallerStarted = false;
		mGameStarted = false;
	}

	/**
	 * Sounds are stopped on pause and on stop so music does not keep playing while the installer
	 * is off screen.
	 */
	@Override
	protected void onPause()
	{

	    DBG("onPause");
	    GLMediaPlayer.stopAllSounds();
	    super.onPause();
	}

	@Override
	protected void onResume()
	{

	    DBG("onResume");
	    super.onResume();
	}

	@Override
	protected void onStop()
	{

	    DBG("onStop");
	    GLMediaPlayer.stopAllSounds();
	    super.onStop();
	}

	@Override
	protected void onRestart()
	{

		DBG("onRestart");
	    super.onRestart();
	}

	/**
	 * Forwards to the view when one exists; when the game was already running there is no view,
	 * and these calls do nothing.
	 */
	public final void PROGRESS(final int value, final int max)
	{
		if( mView != null )
		{
			mView.setProgress(value, max);
		}
	}

	public final void TASK(String msg)
	{
		if( mView != null )
		{
			mView.setCurrentTask(msg);
		}
	}

	/**
	 * Writes to the debug log and the on-screen log; it is called from the UI thread, the
	 * installer thread and the receiver.
	 */
	public final void DBG(String msg)
	{
		GLDebug.debugMessage(GLDebug.LOG_DEBUG, "GameInstaller",msg);
		if( mView != null )
			mView.addLog(msg);
	}

	public final void ERR(String msg)
	{
		GLDebug.debugMessage(GLDebug.LOG_ERROR, "GameInstaller", "ERROR: " + msg);
		if( mView != null )
			mView.addLog(msg);
	}

	// touch events easier to access
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		// Records the coordinates for every event but the phase only for move, down and up; other
		// actions keep the previous phase. Returning true consumes every touch.
		mTouchX = (int) event.getX();
		mTouchY = (int) event.getY();

		if( event.getAction() == MotionEvent.ACTION_MOVE )
		{
			mTouchState = ACTION_MOVE;
		}
		else if( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			mTouchState = ACTION_DOWN;
		}
		else if( event.getAction() == MotionEvent.ACTION_UP )
		{
			mTouchState = ACTION_UP;
		}

		return true;
	}

	/**
	 * Bounds are inclusive at both ends; after cleanTouch, the -1 coordinates fall outside any
	 * area starting at 0, so a cleared touch never matches.
	 */
	public static boolean isTouchOver(int x, int y, int width, int height)
	{
		return ( mTouchX >= x && mTouchX <= x + width && mTouchY >= y && mTouchY <= y + height);
	}

	/**
	 * Stays true until cleanTouch, so every frame sees a release until it is cleared.
	 */
	public static boolean isTouchReleased()
	{
		return (mTouchState == ACTION_UP);
	}

	public static void cleanTouch()
	{
		mTouchX = -1;
		mTouchY = -1;
		mTouchState = -1;
	}

	// consume all keys except volume and camera
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns true, consuming the key, for everything except volume up, volume down and
		// camera, which pass through to the system.
		return (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_CAMERA);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_CAMERA);
	}
	
	/** listen for network changes **/
	public void initWifiListener()
	{
		// Sets background mode on every call, but silences sounds, sends the task to the back and
		// registers the receiver only when none is registered; each registration also re-arms
		// m_bSkipFirstScan.
		m_bDownloadBackground= true;
		if( wifiChangeListener == null )
		{
			m_bSkipFirstScan = true;
			GLMediaPlayer.stopAllSounds();
	        moveTaskToBack(true);
	        changeWiFiListener( this );
		}
	}
	
	/**
	 * Synchronized with the receiver's state updates; the null check makes repeated calls
	 * harmless.
	 */
	public synchronized void removeWifiListener()
	{
		if( wifiChangeListener != null )
		{
			unregisterReceiver( wifiChangeListener );
			wifiChangeListener = null;
		}
	}
	
	/**
	 * Registers a receiver for network-state changes on the given context. The first broadcast
	 * after registration is only logged; later ones move STATE_WATTING_FOR_WIFI to STATE_FIND_WIFI
	 * once Wi-Fi is enabled, under the activity's lock.
	 */
	public void changeWiFiListener(final Context context)
	{
		DBG("start wifi listener" );
	
        final WifiManager systemService = ( WifiManager ) context.getSystemService(WIFI_SERVICE);
        wifiChangeListener = new BroadcastReceiver() {
            
             @Override
             public void onReceive( final Context context, final Intent intent ) {
                 final String action = intent.getAction();
                 DBG(action);

                 if( GameInstaller.this.m_bSkipFirstScan )
                 {
                 	GameInstaller.this.m_bSkipFirstScan = false;
                 	DBG("skip first wifi scan");
                 }
                 else
                 {
	                 final WifiManager wifi = (WifiManager) context.getSystemService( WIFI_SERVICE );
	                 if( WifiManager.NETWORK_STATE_CHANGED_ACTION.equals( action ) )
	                 {
	                     synchronized( GameInstaller.this )
	                     {
	                         // Only a state that is still waiting for Wi-Fi is changed, so a
	                         // broadcast arriving after the user left that state has no effect.
	                         if( wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED && mState == STATE_WATTING_FOR_WIFI )
	                         {
	                             mTitleString = GLResLoader.getString(getLangStringIndex(R.string.DOWNLOAD_WAIT_WIFI), context);
	                             mState = STATE_FIND_WIFI;
	                         }
	                         else
	                             DBG("wifi scanning in progress ");
	                     }
	                 }
                 }
             }
         };
 
         final IntentFilter filter = new IntentFilter();
         filter.addAction( WifiManager.NETWORK_STATE_CHANGED_ACTION );
 		 
         context.registerReceiver( wifiChangeListener, filter );
         
	}
	
    /**
     * Gets the state of Airplane Mode.
     * 
     * @param currentContext
     * @return true if enabled.
     */
    public static boolean isAirplaneModeOn(final Context currentContext) {

        // Reads the system setting, counting a missing value as 0 (off).
        return Settings.System.getInt(currentContext.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
	
	/**
	 * Creates the folder if needed and an empty .nomedia file inside it, adding '/' when the path
	 * lacks one. Errors are printed and ignored, so the installer continues without the marker.
	 */
	public static void createNomedia(String path )
	{
		try
		{
			File f = new File(path);

			if(!f.exists())
			{
				f.mkdirs();
			}
		
			if(!path.endsWith("/"))
				path += "/";
		
			path += ".nomedia";
		
			File f1 = new File(path);
		
			if(!f1.exists())
			{
				FileWriter fw = new FileWriter(f1, false);
				fw.flush();
				fw.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
		}
	}
	
	/**
	 * Resource names in archive order; downloadFile relies on this order when it skips files. The
	 * first entry is a zero-length marker file.
	 */
	String[] mResourcesFiles_PVRT =
	{
		".nomedia",
		"A5_Ultimate_VNFS_2.mp4",
		"A5_Ultimate_VNFS_2_854.mp4",
		"Cop_Music_C102_H264.mp4",
		"demodata",
		"FontMapping_JP.map",
		"FontMapping_KR.map",
		"font_hud_image.mp3",
		"font_hud_jp_image.mp3",
		"font_hud_jp_sprite.bsprite",
		"font_hud_kr_image.mp3",
		"font_hud_kr_sprite.bsprite",
		"font_hud_sprite.bsprite",
		"font_info_image.mp3",
		"font_info_jp_image.mp3",
		"font_info_jp_sprite.bsprite",
		"font_info_kr_image.mp3",
		"font_info_kr_sprite.bsprite",
		"font_info_sprite.bsprite",
		"font_title_image.mp3",
		"font_title_jp_image.mp3",
		"font_title_jp_sprite.bsprite",
		"font_title_kr_image.mp3",
		"font_title_kr_sprite.bsprite",
		"font_title_sprite.bsprite",
		"gamecfg.bar",
		"ia.bar",
		"IGPConfig",
		"igpdata",
		"igp_hud_image.mp3",
		"igp_hud_sprite.bsprite",
		"Mechano_Music_A101_H264.mp4",
		"oconf.bar",
		"package_general.bar_001.cnk",
		"package_general.bar_002.cnk",
		"package_general.bar_003.cnk",
		"package_general.bar_004.cnk",
		"package_general.bar_005.cnk",
		"package_general.bar_006.cnk",
		"package_general.bar_007.cnk",
		"package_general.bar_008.cnk",
		"package_general.bar_009.cnk",
		"package_general.bar_010.cnk",
		"package_general.bar_011.cnk",
		"package_general.bar_012.cnk",
		"package_general.bar_013.cnk",
		"package_general.bar_014.cnk",
		"package_general.bar_015.cnk",
		"package_general.bar_016.cnk",
		"package_general.bar_017.cnk",
		"package_general.bar_018.cnk",
		"package_general.bar_019.cnk",
		"package_general.bar_020.cnk",
		"package_general.bar_021.cnk",
		"package_general.bar_022.cnk",
		"package_general.bar_023.cnk",
		"package_general.bar_024.cnk",
		"package_general.bar_025.cnk",
		"package_general.bar_026.cnk",
		"package_general.bar_027.cnk",
		"package_general.bar_028.cnk",
		"package_general.bar_029.cnk",
		"package_general.bar_030.cnk",
		"package_general.bar_031.cnk",
		"package_general.bar_032.cnk",
		"package_general.bar_033.cnk",
		"package_general.bar_034.cnk",
		"package_general.bar_035.cnk",
		"package_general.bar_036.cnk",
		"package_general.bar_037.cnk",
		"package_general.bar_038.cnk",
		"package_general.bar_039.cnk",
		"package_general.bar_040.cnk",
		"package_general.bar_041.cnk",
		"package_general.bar_042.cnk",
		"package_general.bar_043.cnk",
		"package_general.bar_044.cnk",
		"package_general.bar_045.cnk",
		"package_general.bar_046.cnk",
		"package_general.bar_047.cnk",
		"package_general.bar_048.cnk",
		"package_general.bar_049.cnk",
		"package_general.bar_050.cnk",
		"package_general.bar_051.cnk",
		"package_general.bar_052.cnk",
		"package_general.bar_053.cnk",
		"package_general.bar_054.cnk",
		"package_general.bar_055.cnk",
		"package_general.bar_056.cnk",
		"package_general.bar_057.cnk",
		"package_general.bar_058.cnk",
		"package_general.bar_059.cnk",
		"package_general.bar_060.cnk",
		"package_general.bar_061.cnk",
		"package_general.bar_062.cnk",
		"package_general.bar_063.cnk",
		"package_general.bar_064.cnk",
		"package_general.bar_065.cnk",
		"package_general.bar_066.cnk",
		"package_general.bar_067.cnk",
		"package_general.bar_068.cnk",
		"package_general.bar_069.cnk",
		"package_general.bar_070.cnk",
		"package_general.bar_071.cnk",
		"package_general.bar_072.cnk",
		"package_general.bar_073.cnk",
		"package_general.bar_074.cnk",
		"package_general.bar_075.cnk",
		"package_general.bar_076.cnk",
		"package_general.bar_077.cnk",
		"package_general.bar_078.cnk",
		"package_general.bar_079.cnk",
		"package_general.bar_080.cnk",
		"package_general.bar_081.cnk",
		"package_general.bar_082.cnk",
		"package_general.bar_083.cnk",
		"package_general.bar_084.cnk",
		"package_general.bar_085.cnk",
		"package_general.bar_086.cnk",
		"package_general.bar_087.cnk",
		"package_general.bar_088.cnk",
		"package_general.bar_089.cnk",
		"package_general.bar_090.cnk",
		"package_general.bar_091.cnk",
		"package_general.bar_092.cnk",
		"package_general.bar_093.cnk",
		"package_general.bar_094.cnk",
		"Racer_Music_C100_H264.mp4",
		"raw_000.glsnd",
		"raw_001.glsnd",
		"raw_002.glsnd",
		"raw_003.glsnd",
		"raw_004.glsnd",
		"raw_005.glsnd",
		"raw_006.glsnd",
		"raw_007.glsnd",
		"raw_008.glsnd",
		"raw_009.glsnd",
		"raw_010.glsnd",
		"raw_011.glsnd",
		"raw_012.glsnd",
		"raw_013.glsnd",
		"raw_014.glsnd",
		"raw_015.glsnd",
		"raw_016.glsnd",
		"raw_017.glsnd",
		"raw_018.glsnd",
		"raw_019.glsnd",
		"raw_020.glsnd",
		"raw_021.glsnd",
		"raw_022.glsnd",
		"raw_023.glsnd",
		"raw_024.glsnd",
		"raw_025.glsnd",
		"raw_026.glsnd",
		"raw_027.glsnd",
		"raw_028.glsnd",
		"raw_029.glsnd",
		"raw_030.glsnd",
		"raw_031.glsnd",
		"raw_032.glsnd",
		"raw_033.glsnd",
		"raw_034.glsnd",
		"raw_035.glsnd",
		"raw_036.glsnd",
		"raw_037.glsnd",
		"raw_038.glsnd",
		"raw_039.glsnd",
		"raw_040.glsnd",
		"raw_041.glsnd",
		"raw_042.glsnd",
		"raw_043.glsnd",
		"raw_044.glsnd",
		"raw_045.glsnd",
		"raw_046.glsnd",
		"raw_047.glsnd",
		"raw_048.glsnd",
		"raw_049.glsnd",
		"raw_050.glsnd",
		"raw_051.glsnd",
		"raw_052.glsnd",
		"raw_053.glsnd",
		"raw_054.glsnd",
		"raw_055.glsnd",
		"raw_056.glsnd",
		"raw_057.glsnd",
		"raw_058.glsnd",
		"raw_059.glsnd",
		"raw_060.glsnd",
		"raw_061.glsnd",
		"raw_062.glsnd",
		"raw_063.glsnd",
		"raw_064.glsnd",
		"raw_065.glsnd",
		"raw_066.glsnd",
		"raw_067.glsnd",
		"raw_068.glsnd",
		"raw_069.glsnd",
		"raw_070.glsnd",
		"raw_071.glsnd",
		"raw_072.glsnd",
		"raw_073.glsnd",
		"raw_074.glsnd",
		"raw_075.glsnd",
		"raw_076.glsnd",
		"raw_077.glsnd",
		"raw_078.glsnd",
		"raw_079.glsnd",
		"raw_080.glsnd",
		"raw_081.glsnd",
		"raw_082.glsnd",
		"raw_083.glsnd",
		"raw_084.glsnd",
		"raw_085.glsnd",
		"raw_086.glsnd",
		"raw_087.glsnd",
		"raw_088.glsnd",
		"raw_089.glsnd",
		"raw_090.glsnd",
		"raw_091.glsnd",
		"raw_092.glsnd",
		"raw_093.glsnd",
		"raw_094.glsnd",
		"raw_095.glsnd",
		"raw_096.glsnd",
		"raw_097.glsnd",
		"raw_098.glsnd",
		"raw_099.glsnd",
		"raw_100.glsnd",
		"raw_101.glsnd",
		"raw_102.glsnd",
		"raw_103.glsnd",
		"raw_104.glsnd",
		"raw_105.glsnd",
		"raw_106.glsnd",
		"raw_107.glsnd",
		"raw_108.glsnd",
		"raw_109.glsnd",
		"raw_110.glsnd",
		"raw_111.glsnd",
		"raw_112.glsnd",
		"raw_113.glsnd",
		"raw_114.glsnd",
		"raw_115.glsnd",
		"raw_116.glsnd",
		"raw_117.glsnd",
		"raw_118.glsnd",
		"raw_119.glsnd",
		"raw_120.glsnd",
		"raw_121.glsnd",
		"raw_122.glsnd",
		"raw_123.glsnd",
		"raw_124.glsnd",
		"raw_125.glsnd",
		"raw_126.glsnd",
		"raw_127.glsnd",
		"raw_128.glsnd",
		"raw_129.glsnd",
		"raw_130.glsnd",
		"raw_131.glsnd",
		"raw_132.glsnd",
		"raw_133.glsnd",
		"raw_134.glsnd",
		"raw_135.glsnd",
		"raw_136.glsnd",
		"raw_137.glsnd",
		"raw_138.glsnd",
		"raw_139.glsnd",
		"raw_140.glsnd",
		"raw_141.glsnd",
		"raw_142.glsnd",
		"raw_143.glsnd",
		"raw_144.glsnd",
		"raw_145.glsnd",
		"raw_146.glsnd",
		"raw_147.glsnd",
		"raw_148.glsnd",
		"raw_149.glsnd",
		"raw_150.glsnd",
		"raw_151.glsnd",
		"raw_152.glsnd",
		"raw_153.glsnd",
		"raw_154.glsnd",
		"raw_155.glsnd",
		"raw_156.glsnd",
		"raw_157.glsnd",
		"raw_158.glsnd",
		"raw_159.glsnd",
		"raw_160.glsnd",
		"raw_161.glsnd",
		"raw_162.glsnd",
		"raw_163.glsnd",
		"raw_164.glsnd",
		"raw_165.glsnd",
		"raw_166.glsnd",
		"raw_167.glsnd",
		"raw_168.glsnd",
		"raw_169.glsnd",
		"raw_170.glsnd",
		"raw_171.glsnd",
		"raw_172.glsnd",
		"raw_173.glsnd",
		"raw_174.glsnd",
		"raw_175.glsnd",
		"raw_176.glsnd",
		"raw_177.glsnd",
		"raw_178.glsnd",
		"raw_179.glsnd",
		"raw_180.glsnd",
		"raw_181.glsnd",
		"raw_182.glsnd",
		"raw_183.glsnd",
		"raw_184.glsnd",
		"raw_185.glsnd",
		"raw_186.glsnd",
		"Reporter_Music_A101_H264.mp4",
		"shaderSettings.bar",
		"strings.bar",
		"sub_title_image.mp3",
		"sub_title_jp_image.mp3",
		"sub_title_jp_sprite.bsprite",
		"sub_title_kr_image.mp3",
		"sub_title_kr_sprite.bsprite",
		"sub_title_sprite.bsprite",
		"textures",
		"Ultimate_Music_A101_H264.mp4",
		"window",
	};

	/**
	 * Byte sizes matching the names above, entry by entry; validateFiles compares file lengths
	 * with them, and downloadFile sums them to skip archive bytes. Entries of 1048576 are full 1
	 * MiB chunks.
	 */
	int[] mResourcesFilesSize_PVRT =
	{
		0,
		13955430,
		14837630,
		2912208,
		4,
		2582,
		1216,
		58832,
		23109,
		21781,
		24183,
		10981,
		2777,
		10382,
		29707,
		21783,
		33507,
		10983,
		2791,
		17896,
		72695,
		21785,
		44813,
		10985,
		2753,
		4256,
		576,
		912,
		28,
		96475,
		1801,
		2767649,
		211,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		963478,
		2839753,
		536727,
		92737,
		39350,
		136610,
		472241,
		517721,
		571511,
		468982,
		623247,
		647934,
		447775,
		484692,
		547181,
		508496,
		527977,
		517403,
		395039,
		458584,
		8336,
		7267,
		12141,
		10040,
		12521,
		6950,
		7430,
		7808,
		7444,
		7240,
		7299,
		6720,
		11735,
		21062,
		18476,
		18587,
		6918,
		9365,
		5838,
		5469,
		5428,
		10850,
		7763,
		7668,
		9623,
		7574,
		12590,
		8029,
		16456,
		9869,
		31642,
		9018,
		8995,
		15861,
		9716,
		9841,
		13383,
		8578,
		6948,
		13887,
		11114,
		10115,
		14348,
		9691,
		10592,
		7630,
		9796,
		14201,
		6555,
		11635,
		5090,
		8771,
		12453,
		15266,
		11923,
		16981,
		7289,
		8812,
		6838,
		8135,
		7245,
		8266,
		5376,
		6948,
		6294,
		6949,
		6356,
		14348,
		8386,
		6684,
		6556,
		6374,
		6118,
		5433,
		6387,
		9376,
		11675,
		5233,
		19474,
		14717,
		20911,
		10577,
		9800,
		6653,
		5618,
		6979,
		6525,
		6439,
		6096,
		13407,
		19236,
		21189,
		7464,
		29674,
		34394,
		33304,
		5839,
		6476,
		5136,
		7794,
		4646,
		19933,
		12077,
		10409,
		9435,
		14952,
		6379,
		7248,
		11604,
		9754,
		9073,
		7638,
		7105,
		6124,
		7479,
		8855,
		7036,
		4501,
		4933,
		11574,
		6081,
		4964,
		5301,
		11406,
		13327,
		12367,
		12485,
		13808,
		10515,
		24522,
		4671,
		4759,
		5428,
		4386,
		3910,
		7251,
		6789,
		38200,
		37583,
		55635,
		55429,
		33073,
		33040,
		43278,
		42525,
		62434,
		60943,
		51861,
		50320,
		36041,
		35888,
		67758,
		35750,
		76949,
		37267,
		58141,
		55457,
		52401,
		73996,
		25917,
		11270,
		11297,
		9963,
		12514,
		11661,
		11368,
		10913,
		14462,
		12101,
		3362295,
		3200,
		13328,
		11063,
		36758,
		21783,
		31579,
		10983,
		2783,
		10117828,
		4000045,
		55489,
	};

	/**
	 * Same naming scheme as the PVRT list, for devices that onCreate assigns to ATC. It has two
	 * fewer chunk entries, so every index after the chunks differs from the PVRT list.
	 */
	String[] mResourcesFiles_ATC =
	{
		".nomedia",
		"A5_Ultimate_VNFS_2.mp4",
		"A5_Ultimate_VNFS_2_854.mp4",
		"Cop_Music_C102_H264.mp4",
		"demodata",
		"FontMapping_JP.map",
		"FontMapping_KR.map",
		"font_hud_image.mp3",
		"font_hud_jp_image.mp3",
		"font_hud_jp_sprite.bsprite",
		"font_hud_kr_image.mp3",
		"font_hud_kr_sprite.bsprite",
		"font_hud_sprite.bsprite",
		"font_info_image.mp3",
		"font_info_jp_image.mp3",
		"font_info_jp_sprite.bsprite",
		"font_info_kr_image.mp3",
		"font_info_kr_sprite.bsprite",
		"font_info_sprite.bsprite",
		"font_title_image.mp3",
		"font_title_jp_image.mp3",
		"font_title_jp_sprite.bsprite",
		"font_title_kr_image.mp3",
		"font_title_kr_sprite.bsprite",
		"font_title_sprite.bsprite",
		"gamecfg.bar",
		"ia.bar",
		"IGPConfig",
		"igpdata",
		"igp_hud_image.mp3",
		"igp_hud_sprite.bsprite",
		"Mechano_Music_A101_H264.mp4",
		"oconf.bar",
		"package_general.bar_001.cnk",
		"package_general.bar_002.cnk",
		"package_general.bar_003.cnk",
		"package_general.bar_004.cnk",
		"package_general.bar_005.cnk",
		"package_general.bar_006.cnk",
		"package_general.bar_007.cnk",
		"package_general.bar_008.cnk",
		"package_general.bar_009.cnk",
		"package_general.bar_010.cnk",
		"package_general.bar_011.cnk",
		"package_general.bar_012.cnk",
		"package_general.bar_013.cnk",
		"package_general.bar_014.cnk",
		"package_general.bar_015.cnk",
		"package_general.bar_016.cnk",
		"package_general.bar_017.cnk",
		"package_general.bar_018.cnk",
		"package_general.bar_019.cnk",
		"package_general.bar_020.cnk",
		"package_general.bar_021.cnk",
		"package_general.bar_022.cnk",
		"package_general.bar_023.cnk",
		"package_general.bar_024.cnk",
		"package_general.bar_025.cnk",
		"package_general.bar_026.cnk",
		"package_general.bar_027.cnk",
		"package_general.bar_028.cnk",
		"package_general.bar_029.cnk",
		"package_general.bar_030.cnk",
		"package_general.bar_031.cnk",
		"package_general.bar_032.cnk",
		"package_general.bar_033.cnk",
		"package_general.bar_034.cnk",
		"package_general.bar_035.cnk",
		"package_general.bar_036.cnk",
		"package_general.bar_037.cnk",
		"package_general.bar_038.cnk",
		"package_general.bar_039.cnk",
		"package_general.bar_040.cnk",
		"package_general.bar_041.cnk",
		"package_general.bar_042.cnk",
		"package_general.bar_043.cnk",
		"package_general.bar_044.cnk",
		"package_general.bar_045.cnk",
		"package_general.bar_046.cnk",
		"package_general.bar_047.cnk",
		"package_general.bar_048.cnk",
		"package_general.bar_049.cnk",
		"package_general.bar_050.cnk",
		"package_general.bar_051.cnk",
		"package_general.bar_052.cnk",
		"package_general.bar_053.cnk",
		"package_general.bar_054.cnk",
		"package_general.bar_055.cnk",
		"package_general.bar_056.cnk",
		"package_general.bar_057.cnk",
		"package_general.bar_058.cnk",
		"package_general.bar_059.cnk",
		"package_general.bar_060.cnk",
		"package_general.bar_061.cnk",
		"package_general.bar_062.cnk",
		"package_general.bar_063.cnk",
		"package_general.bar_064.cnk",
		"package_general.bar_065.cnk",
		"package_general.bar_066.cnk",
		"package_general.bar_067.cnk",
		"package_general.bar_068.cnk",
		"package_general.bar_069.cnk",
		"package_general.bar_070.cnk",
		"package_general.bar_071.cnk",
		"package_general.bar_072.cnk",
		"package_general.bar_073.cnk",
		"package_general.bar_074.cnk",
		"package_general.bar_075.cnk",
		"package_general.bar_076.cnk",
		"package_general.bar_077.cnk",
		"package_general.bar_078.cnk",
		"package_general.bar_079.cnk",
		"package_general.bar_080.cnk",
		"package_general.bar_081.cnk",
		"package_general.bar_082.cnk",
		"package_general.bar_083.cnk",
		"package_general.bar_084.cnk",
		"package_general.bar_085.cnk",
		"package_general.bar_086.cnk",
		"package_general.bar_087.cnk",
		"package_general.bar_088.cnk",
		"package_general.bar_089.cnk",
		"package_general.bar_090.cnk",
		"package_general.bar_091.cnk",
		"package_general.bar_092.cnk",
		"Racer_Music_C100_H264.mp4",
		"raw_000.glsnd",
		"raw_001.glsnd",
		"raw_002.glsnd",
		"raw_003.glsnd",
		"raw_004.glsnd",
		"raw_005.glsnd",
		"raw_006.glsnd",
		"raw_007.glsnd",
		"raw_008.glsnd",
		"raw_009.glsnd",
		"raw_010.glsnd",
		"raw_011.glsnd",
		"raw_012.glsnd",
		"raw_013.glsnd",
		"raw_014.glsnd",
		"raw_015.glsnd",
		"raw_016.glsnd",
		"raw_017.glsnd",
		"raw_018.glsnd",
		"raw_019.glsnd",
		"raw_020.glsnd",
		"raw_021.glsnd",
		"raw_022.glsnd",
		"raw_023.glsnd",
		"raw_024.glsnd",
		"raw_025.glsnd",
		"raw_026.glsnd",
		"raw_027.glsnd",
		"raw_028.glsnd",
		"raw_029.glsnd",
		"raw_030.glsnd",
		"raw_031.glsnd",
		"raw_032.glsnd",
		"raw_033.glsnd",
		"raw_034.glsnd",
		"raw_035.glsnd",
		"raw_036.glsnd",
		"raw_037.glsnd",
		"raw_038.glsnd",
		"raw_039.glsnd",
		"raw_040.glsnd",
		"raw_041.glsnd",
		"raw_042.glsnd",
		"raw_043.glsnd",
		"raw_044.glsnd",
		"raw_045.glsnd",
		"raw_046.glsnd",
		"raw_047.glsnd",
		"raw_048.glsnd",
		"raw_049.glsnd",
		"raw_050.glsnd",
		"raw_051.glsnd",
		"raw_052.glsnd",
		"raw_053.glsnd",
		"raw_054.glsnd",
		"raw_055.glsnd",
		"raw_056.glsnd",
		"raw_057.glsnd",
		"raw_058.glsnd",
		"raw_059.glsnd",
		"raw_060.glsnd",
		"raw_061.glsnd",
		"raw_062.glsnd",
		"raw_063.glsnd",
		"raw_064.glsnd",
		"raw_065.glsnd",
		"raw_066.glsnd",
		"raw_067.glsnd",
		"raw_068.glsnd",
		"raw_069.glsnd",
		"raw_070.glsnd",
		"raw_071.glsnd",
		"raw_072.glsnd",
		"raw_073.glsnd",
		"raw_074.glsnd",
		"raw_075.glsnd",
		"raw_076.glsnd",
		"raw_077.glsnd",
		"raw_078.glsnd",
		"raw_079.glsnd",
		"raw_080.glsnd",
		"raw_081.glsnd",
		"raw_082.glsnd",
		"raw_083.glsnd",
		"raw_084.glsnd",
		"raw_085.glsnd",
		"raw_086.glsnd",
		"raw_087.glsnd",
		"raw_088.glsnd",
		"raw_089.glsnd",
		"raw_090.glsnd",
		"raw_091.glsnd",
		"raw_092.glsnd",
		"raw_093.glsnd",
		"raw_094.glsnd",
		"raw_095.glsnd",
		"raw_096.glsnd",
		"raw_097.glsnd",
		"raw_098.glsnd",
		"raw_099.glsnd",
		"raw_100.glsnd",
		"raw_101.glsnd",
		"raw_102.glsnd",
		"raw_103.glsnd",
		"raw_104.glsnd",
		"raw_105.glsnd",
		"raw_106.glsnd",
		"raw_107.glsnd",
		"raw_108.glsnd",
		"raw_109.glsnd",
		"raw_110.glsnd",
		"raw_111.glsnd",
		"raw_112.glsnd",
		"raw_113.glsnd",
		"raw_114.glsnd",
		"raw_115.glsnd",
		"raw_116.glsnd",
		"raw_117.glsnd",
		"raw_118.glsnd",
		"raw_119.glsnd",
		"raw_120.glsnd",
		"raw_121.glsnd",
		"raw_122.glsnd",
		"raw_123.glsnd",
		"raw_124.glsnd",
		"raw_125.glsnd",
		"raw_126.glsnd",
		"raw_127.glsnd",
		"raw_128.glsnd",
		"raw_129.glsnd",
		"raw_130.glsnd",
		"raw_131.glsnd",
		"raw_132.glsnd",
		"raw_133.glsnd",
		"raw_134.glsnd",
		"raw_135.glsnd",
		"raw_136.glsnd",
		"raw_137.glsnd",
		"raw_138.glsnd",
		"raw_139.glsnd",
		"raw_140.glsnd",
		"raw_141.glsnd",
		"raw_142.glsnd",
		"raw_143.glsnd",
		"raw_144.glsnd",
		"raw_145.glsnd",
		"raw_146.glsnd",
		"raw_147.glsnd",
		"raw_148.glsnd",
		"raw_149.glsnd",
		"raw_150.glsnd",
		"raw_151.glsnd",
		"raw_152.glsnd",
		"raw_153.glsnd",
		"raw_154.glsnd",
		"raw_155.glsnd",
		"raw_156.glsnd",
		"raw_157.glsnd",
		"raw_158.glsnd",
		"raw_159.glsnd",
		"raw_160.glsnd",
		"raw_161.glsnd",
		"raw_162.glsnd",
		"raw_163.glsnd",
		"raw_164.glsnd",
		"raw_165.glsnd",
		"raw_166.glsnd",
		"raw_167.glsnd",
		"raw_168.glsnd",
		"raw_169.glsnd",
		"raw_170.glsnd",
		"raw_171.glsnd",
		"raw_172.glsnd",
		"raw_173.glsnd",
		"raw_174.glsnd",
		"raw_175.glsnd",
		"raw_176.glsnd",
		"raw_177.glsnd",
		"raw_178.glsnd",
		"raw_179.glsnd",
		"raw_180.glsnd",
		"raw_181.glsnd",
		"raw_182.glsnd",
		"raw_183.glsnd",
		"raw_184.glsnd",
		"raw_185.glsnd",
		"raw_186.glsnd",
		"Reporter_Music_A101_H264.mp4",
		"shaderSettings.bar",
		"strings.bar",
		"sub_title_image.mp3",
		"sub_title_jp_image.mp3",
		"sub_title_jp_sprite.bsprite",
		"sub_title_kr_image.mp3",
		"sub_title_kr_sprite.bsprite",
		"sub_title_sprite.bsprite",
		"textures",
		"Ultimate_Music_A101_H264.mp4",
		"window",
	};

	/**
	 * Byte sizes for the ATC names, entry by entry, used in the same way as the PVRT sizes for
	 * length checks and skip offsets.
	 */
	int[] mResourcesFilesSize_ATC =
	{
		0,
		13955430,
		14837630,
		2912208,
		4,
		2582,
		1216,
		58832,
		23109,
		21781,
		24183,
		10981,
		2777,
		10382,
		29707,
		21783,
		33507,
		10983,
		2791,
		17896,
		72695,
		21785,
		44813,
		10985,
		2753,
		4256,
		576,
		912,
		28,
		96475,
		1801,
		2767649,
		211,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		1048576,
		504634,
		2839753,
		536727,
		92737,
		39350,
		136610,
		472241,
		517721,
		571511,
		468982,
		623247,
		647934,
		447775,
		484692,
		547181,
		508496,
		527977,
		517403,
		395039,
		458584,
		8336,
		7267,
		12141,
		10040,
		12521,
		6950,
		7430,
		7808,
		7444,
		7240,
		7299,
		6720,
		11735,
		21062,
		18476,
		18587,
		6918,
		9365,
		5838,
		5469,
		5428,
		10850,
		7763,
		7668,
		9623,
		7574,
		12590,
		8029,
		16456,
		9869,
		31642,
		9018,
		8995,
		15861,
		9716,
		9841,
		13383,
		8578,
		6948,
		13887,
		11114,
		10115,
		14348,
		9691,
		10592,
		7630,
		9796,
		14201,
		6555,
		11635,
		5090,
		8771,
		12453,
		15266,
		11923,
		16981,
		7289,
		8812,
		6838,
		8135,
		7245,
		8266,
		5376,
		6948,
		6294,
		6949,
		6356,
		14348,
		8386,
		6684,
		6556,
		6374,
		6118,
		5433,
		6387,
		9376,
		11675,
		5233,
		19474,
		14717,
		20911,
		10577,
		9800,
		6653,
		5618,
		6979,
		6525,
		6439,
		6096,
		13407,
		19236,
		21189,
		7464,
		29674,
		34394,
		33304,
		5839,
		6476,
		5136,
		7794,
		4646,
		19933,
		12077,
		10409,
		9435,
		14952,
		6379,
		7248,
		11604,
		9754,
		9073,
		7638,
		7105,
		6124,
		7479,
		8855,
		7036,
		4501,
		4933,
		11574,
		6081,
		4964,
		5301,
		11406,
		13327,
		12367,
		12485,
		13808,
		10515,
		24522,
		4671,
		4759,
		5428,
		4386,
		3910,
		7251,
		6789,
		38200,
		37583,
		55635,
		55429,
		33073,
		33040,
		43278,
		42525,
		62434,
		60943,
		51861,
		50320,
		36041,
		35888,
		67758,
		35750,
		76949,
		37267,
		58141,
		55457,
		52401,
		73996,
		25917,
		11270,
		11297,
		9963,
		12514,
		11661,
		11368,
		10913,
		14462,
		12101,
		3362295,
		3200,
		13328,
		11063,
		36758,
		21783,
		31579,
		10983,
		2783,
		10117828,
		4000045,
		55489,
	};

}
