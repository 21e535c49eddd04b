/*
 * Passes a message to the android.util.Log level that matches an integer type code, but only while
 * the compile-time DEBUG flag is on.
 */
package com.solsatra.android.GAND.GloftA5HD.Billing;

import android.util.Log;

public class GLDebug
{
	public static final int LOG_DEBUG = 0;
	public static final int LOG_INFO = 1;
	public static final int LOG_WARN = 2;
	public static final int LOG_ERROR = 3;
	public static final int LOG_VERBOSE = 4;
	
	public static final boolean DEBUG = false; 
	
	public static void debugMessage(int type, String TAG, String message)
	{
		// With DEBUG false, every call returns here; a type code outside 0 to 4 logs nothing
		// either.
		if(!DEBUG)
			return;
		
		switch(type)
		{
		case LOG_INFO:
			Log.i(TAG, message);
			break;
		case LOG_ERROR:
			Log.e(TAG, message);
			break;
		case LOG_WARN:
			Log.w(TAG, message);
			break;
		case LOG_VERBOSE:
			Log.v(TAG, message);
			break;
		case LOG_DEBUG:
			Log.d(TAG, message);
			break;
		}
	}
}
