/*
 * Holds log-level constants; debugMessage has an empty body, so every call to it discards its
 * message.
 */
package com.solsatra.android.GAND.GloftA5HD;

public class GLDebug 
{
	public static final int LOG_DEBUG		= 0;
	public static final int LOG_INFO		= 1;
	public static final int LOG_WARN		= 2;
	public static final int LOG_ERROR		= 3;
	public static final int LOG_VERBOSE		= 4;

	public static final boolean DEBUG = false;

	public static void debugMessage(int type, String tag, String message)
	{
	}
}
