package com.solsatra.android.GAND.GloftA5HD;

import android.content.Context;
import android.content.res.Resources;

import com.solsatra.android.GAND.GloftA5HD.Billing.GLDebug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Gives the installer and the game their packaged strings and raw resources.
 */
public class GLResLoader
{
	/**
	 * The game's resources, taken from the renderer's context by init; used when no context is given.
	 */
	static Resources mResources = null;

	/**
	 * Called on every surface creation and resize: only the first call with a context takes its
	 * resources, later calls change nothing.
	 */
	public static void init()
	{
		if (mResources == null && Asphalt5Renderer.mContext != null)
		{
			mResources = Asphalt5Renderer.mContext.getResources();
		}
	}

	static Resources getResources(Context context)
	{
		return context != null ? context.getResources() : mResources;
	}

	public static String getString(int id, Context context)
	{
		return getResources(context).getString(id);
	}

	/**
	 * Returns the whole raw resource, or null when there is no such resource or it can't be read.
	 */
	public static byte[] getRawResource(int id, Context context)
	{
		try
		{
			InputStream in = getResources(context).openRawResource(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			GLDebug.debugMessage(GLDebug.LOG_ERROR, "GLResLoader", "no raw resource " + id + ": " + e);
			return null;
		}
	}
}
