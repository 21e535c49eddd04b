package com.solsatra.android.GAND.GloftA5HD.Billing;

import android.content.Context;

/**
 * The library's shared helpers.
 */
public class SUtils
{
	/** The context that the library's caller set with LicenseManagement.setContext. */
	public static Context getContext()
	{
		return LicenseManagement.currentContext;
	}

	public static void log(String message)
	{
		GLDebug.debugMessage(GLDebug.LOG_DEBUG, "Billing", message);
	}
}
