package com.solsatra.android.GAND.GloftA5HD.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the installer's data over HTTP.
 */
public class HttpClient
{
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	HttpURLConnection mConnection;

	public HttpClient()
	{
	}

	/**
	 * The response body of a GET of url. A server without that file answers 404, which throws
	 * FileNotFoundException.
	 */
	public InputStream getInputStream(String url) throws IOException
	{
		close();
		mConnection = (HttpURLConnection) new URL(url).openConnection();
		mConnection.setConnectTimeout(CONNECT_TIMEOUT);
		mConnection.setReadTimeout(READ_TIMEOUT);
		return mConnection.getInputStream();
	}

	public void close()
	{
		if (mConnection != null)
		{
			mConnection.disconnect();
			mConnection = null;
		}
	}
}
