/*
 * Keeps the game's locked or unlocked state in a private SharedPreferences file named from
 * Config.GGC, next to the random code, unlock code and server number used for SMS unlocking. Every
 * read and write goes through currentContext, so setContext must run before any other call, and
 * release leaves later calls with no context. Building a Device draws a fresh random code and
 * stores it here, and readUnlockCode accepts only that code XORed with Device.SMS_UNLOCK_KEY.
 * ValidateGame blocks its thread on an XPlayer request and stores the unlock when the error code
 * is zero.
 */
package com.solsatra.android.GAND.GloftA5HD.Billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class LicenseManagement
{
	static Context currentContext = null;
	static Device mDevice;
	static XPlayer mXPlayer;

	/**
	 * The 1000L factor makes the product a long: 31*24*60*60 is 2,678,400, and times 1000 that is
	 * 2,678,400,000 ms, past the int range; SUBSCRIPTION_DAYS divides it back down to 31.
	 */
	public static final long SUBSCRIPTION_TIME = 1 * 31 * 24 * 60 * 60 * 1000L;
	public static final int SUBSCRIPTION_DAYS = (int) (SUBSCRIPTION_TIME / 1000 / 60 / 60 / 24);

	public static final long FIRST_DAY = 0;
	public static final long MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;
	public static final long UNLOCKED_FOREVER = -999l;  // this is the mark for an infinite unlock period.
	/** unlock states */
	public static final int LOCKED = 0;
	public static final int UNLOCKED = 1;

	public static final String PREFERENCES_NAME = Config.GGC + "BInfo"; 
	public static final String PREFERENCES_GAME_UNLOCKED = "PREFERENCES_GAME_UNLOCKED";
	public static final String PREFERENCES_GAME_SERVER_NUMBER = "PREFERENCES_GAME_SERVER_NUMBER";
	public static final String PREFERENCES_GAME_RANDOM_CODE = "PREFERENCES_GAME_RANDOM_CODE";
	public static final String PREFERENCES_GAME_UNLOCK_CODE = "PREFERENCES_GAME_UNLOCK_CODE";
	public static final String PREFERENCES_NEED_VALIDATION_ON_SERVER = "PREFERENCES_NEED_VALIDATION_ON_SERVER";

	public static final String PREFERENCES_GAME_MESSAGE_SEND = "PREFERENCES_GAME_MESSAGE_SEND";

	public static final byte DATE_OK = 0;
	public static final byte DATE_ERROR = -1;
	public static final byte DATE_INVALID = -1;

	public static void setContext(Context context)
	{
		SUtils.log("*******LicenceManagement********* Set Context");
		currentContext = context;
	}

	public static boolean hasContext()
	{
		if(currentContext == null)
			SUtils.log("NO CONTEXT ON LICENSE MANAGEMENT!!!");
		return currentContext != null;
	}

	public static void release()
	{
		SUtils.log("*******LicenceManagement********* Release context");
		currentContext = null;
	}

	/** get today in milliseconds since Jan 1, 1970 */
	public static long today()
	{
		Date date = new Date();
		return date.getTime();
	}

	public static boolean isUnlocked()
	{

		// The default of -1 matches neither LOCKED nor UNLOCKED, so a key that was never written
		// reads as locked.
		int unlocked = LicenseManagement.getPreferenceInt(PREFERENCES_GAME_UNLOCKED, -1);
		return (unlocked == UNLOCKED);
	}

	public static boolean ValidateGame()
	{
		boolean bReturn = false;

		// Building the Device stores a new random code, replacing the earlier one, so an unlock
		// code made for the old value no longer passes isValidCode.
		mDevice = new Device();
		mXPlayer = new XPlayer(mDevice);

		// The loop below ends only when handleValidationRequest returns true; it polls every 50 ms
		// on this thread and swallows interrupts during the sleep.
		mXPlayer.sendValidationRequest();

		// Wait for the result
		while(!mXPlayer.handleValidationRequest())
		{
			try
			{
				// If the validation request is not done, wait for 50 ms
				Thread.sleep(50);
			}
			catch(Exception e)
			{
			}
		}

		// Only error code 0 unlocks; any other code returns false and leaves stored state
		// unchanged.
		int errorCode = XPlayer.getLastErrorCode();

		if(errorCode == 0)
		{
			GLDebug.debugMessage(GLDebug.LOG_INFO, "ANDROID BILLING", "THIS IS A FULL VERSION PREVIOUSLY BILLED");
			bReturn = true;
			saveUnlockGame();
		}
		else
		{
			GLDebug.debugMessage(GLDebug.LOG_INFO, "ANDROID BILLING", "THIS IS NOT A FULL VERSION!!!!");
		}

		return bReturn;
	}

	public static void setServerValidation(boolean validation)
	{
		setPreference(PREFERENCES_NEED_VALIDATION_ON_SERVER, validation);
	}

	public static boolean isServerValidationRequired()
	{
		// Defaults to true, so validation counts as required until false has been stored.
		return getPreferenceBoolean(PREFERENCES_NEED_VALIDATION_ON_SERVER, true);
	}

	public static void saveUnlockGame()
	{
		persistSubscriptionResults(false, 0, false, today());
		SUtils.log("saveUnlockGame()");
	}

	public static void setServerNumber(String value)
	{
		setPreference(PREFERENCES_GAME_SERVER_NUMBER, value);
	}

	public static String getServerNumber()
	{
		String serverNum = getPreferenceString(PREFERENCES_GAME_SERVER_NUMBER);
		return serverNum;
	}

	public static void setRandomCodeNumber(int value)
	{
		setPreference(PREFERENCES_GAME_RANDOM_CODE, value);
	}

	public static int getRandomCodeNumber()
	{
		// -1 means no code is stored yet; each Device construction stores one between 1111 and
		// 9999.
		return getPreferenceInt(PREFERENCES_GAME_RANDOM_CODE, -1);
	}

	public static void setUnlockCodeNumber(int value)
	{
		setPreference(PREFERENCES_GAME_UNLOCK_CODE, value);
	}

	public static int getUnlockCodeNumber()
	{
		return getPreferenceInt(PREFERENCES_GAME_UNLOCK_CODE, -1);
	}

	public static boolean isValidCode(int unlock_code)
	{
		// Example: a stored random code of 1111 XOR 53412 gives 54515, the only value accepted;
		// with nothing stored, -1 XOR 53412 gives -53413.
		return (unlock_code == (getRandomCodeNumber() ^ Device.SMS_UNLOCK_KEY));
	}

	public static boolean readUnlockCode(String unlock_string)
	{
		int start_code;
		int end_code;
		int unlock_code;
		String unlock_strCode;
		try
		{
			// For "UNLOCK(54515)" the brackets are at 6 and 12, so substring(7, 12) gives "54515".
			// A missing '(' makes start -1, so all text before ')' is parsed; a missing ')',
			// non-numeric text or a null message throws and returns false.
			start_code = unlock_string.indexOf('(');
			end_code = unlock_string.indexOf(')');

			unlock_strCode = unlock_string.substring(start_code + 1, end_code);

			unlock_code = Integer.parseInt(unlock_strCode);

			SUtils.log("Unlock Code Found on String = " + unlock_strCode + " from Message: " + unlock_string);
		}
		catch(Exception e)
		{
			SUtils.log("Error Reading Message" + e.toString());
			return false;
		}

		if(isValidCode(unlock_code))
		{
			setUnlockCodeNumber(unlock_code);
			return true;
		}

		return false;
	}

	public static void persistSubscriptionResults(boolean needValidation, int purchaseType, boolean alreadySubscribed, long date)
	{
		// Either branch stores UNLOCKED and sets server validation to false, then logs the saved
		// values.
		if(alreadySubscribed)
		{
			setPreference(PREFERENCES_GAME_UNLOCKED, UNLOCKED);
			setPreference(PREFERENCES_NEED_VALIDATION_ON_SERVER, false);
		}
		else
		{
			setPreference(PREFERENCES_GAME_UNLOCKED, UNLOCKED);
			setPreference(PREFERENCES_NEED_VALIDATION_ON_SERVER, false);
		}

		debugSavedValues();
	}

	// lock the game
	public static void lockGame()
	{
		// Only the unlocked flag changes; the validation flag and the stored codes stay as they
		// were.
		setPreference(PREFERENCES_GAME_UNLOCKED, LOCKED);
	}

	public static boolean isDemo()
	{
		return !isUnlocked();
	}

	protected static void setPreference(String key, Object value)
	{
		// Mode 0 is Context.MODE_PRIVATE; currentContext must already be set through setContext.
		SharedPreferences settings = currentContext.getSharedPreferences(PREFERENCES_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// A value that is not a String, Integer, Boolean or Long is skipped, yet commit still
		// runs; commit writes synchronously before it returns.
		if(value instanceof String)
		{
			editor.putString(key, (String) value);
		}
		else if(value instanceof Integer)
		{
			editor.putInt(key, (Integer) value);
		}
		else if(value instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) value);
		}
		else if(value instanceof Long)
		{
			editor.putLong(key, (Long) value);
		}
		editor.commit();
	}

	protected static String getPreferenceString(String key)
	{
		String res = currentContext.getSharedPreferences(PREFERENCES_NAME, 0).getString(key, "");
		return res;
	}

	protected static int getPreferenceInt(String key, int defaultValue)
	{
		SharedPreferences settings = currentContext.getSharedPreferences(PREFERENCES_NAME, 0);
		int res = settings.getInt(key, defaultValue);
		return res;
	}

	protected static boolean getPreferenceBoolean(String key, boolean defaultValue)
	{
		SharedPreferences settings = currentContext.getSharedPreferences(PREFERENCES_NAME, 0);
		boolean res = settings.getBoolean(key, defaultValue);
		return res;
	}

	protected static long getPreferenceLong(String key, long defaultValue)
	{
		SharedPreferences settings = currentContext.getSharedPreferences(PREFERENCES_NAME, 0);
		Long res = settings.getLong(key, defaultValue);
		return res;
	}

	public static void resetPreferences()
	{
		// Unlike lockGame, this also stores false for validation, so isServerValidationRequired
		// returns false afterwards.
		setPreference(PREFERENCES_GAME_UNLOCKED, LOCKED);
		setPreference(PREFERENCES_NEED_VALIDATION_ON_SERVER, false);
	}

	public static void debugSavedValues()
	{
		SUtils.log("PREFERENCES_NAME:\t\t\t\t\t\t" + PREFERENCES_NAME);
		// The -666 default appears in the log when the unlocked flag was never written.
		SUtils.log("PREFERENCES_GAME_UNLOCKED:\t\t\t\t" + getPreferenceInt(PREFERENCES_GAME_UNLOCKED, -666));
		SUtils.log("PREFERENCES_NEED_VALIDATION_ON_SERVER: " + getPreferenceBoolean(PREFERENCES_NEED_VALIDATION_ON_SERVER, false));
	}
}
