package com.solsatra.android.GAND.GloftA5HD.utils;

import com.solsatra.android.GAND.GloftA5HD.Billing.GLDebug;

import java.util.HashMap;

/**
 * Times named spans of work for the debug log.
 */
public class Utils
{
	static final HashMap<String, Long> mTimers = new HashMap<String, Long>();

	public static void initTimer(String name)
	{
		synchronized (mTimers)
		{
			mTimers.put(name, System.currentTimeMillis());
		}
	}

	public static void endTimer(String name)
	{
		Long start;
		synchronized (mTimers)
		{
			start = mTimers.remove(name);
		}
		if (start != null)
		{
			GLDebug.debugMessage(GLDebug.LOG_DEBUG, "Utils", name + ": " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
