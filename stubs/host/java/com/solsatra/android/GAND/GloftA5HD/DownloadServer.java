/*
 * Stand-in for the game's download server, on 127.0.0.1 at the port that the datalink resource
 * names. At each of the datalink's two URLs (ATC, then PVRT) it serves one zlib stream of the files
 * of GameInstaller's table for that package, in the table's order, each as long as its table size,
 * made on the fly. A file's bytes are made from its name and position (content), so a file cut at
 * the wrong offset shows. Any other path, and both URLs while it serves no package, answer 404.
 */
package com.solsatra.android.GAND.GloftA5HD;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

public class DownloadServer
{
	final String mAtcPath;
	final String mPvrtPath;
	final GameInstaller mTables = new GameInstaller();
	HttpServer mServer;
	public volatile boolean servePackages = true;

	/** Starts serving at the address of the datalink in context's resources. */
	public DownloadServer(Context context) throws IOException
	{
		String[] links = new String(GLResLoader.getRawResource(R.raw.datalink, context)).split("\\?");
		URL atc = new URL(links[0]);
		mAtcPath = atc.getPath();
		mPvrtPath = new URL(links[1]).getPath();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", atc.getPort()), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", this::serve);
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	/** The bytes of the named file, as this server makes them. */
	public static byte[] content(String name, int size)
	{
		byte[] data = new byte[size];
		fill(name, 0, data, size);
		return data;
	}

	static void fill(String name, int position, byte[] buffer, int length)
	{
		for (int i = 0; i < length; i++)
		{
			int at = position + i;
			buffer[i] = (byte) (name.charAt(at % name.length()) + (at >> 12));
		}
	}

	void serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String[] files = null;
		int[] sizes = null;
		if (servePackages && path.equals(mAtcPath))
		{
			files = mTables.mResourcesFiles_ATC;
			sizes = mTables.mResourcesFilesSize_ATC;
		}
		else if (servePackages && path.equals(mPvrtPath))
		{
			files = mTables.mResourcesFiles_PVRT;
			sizes = mTables.mResourcesFilesSize_PVRT;
		}
		if (files == null)
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, 0);
		byte[] buffer = new byte[64 * 1024];
		try (OutputStream out = new DeflaterOutputStream(exchange.getResponseBody()))
		{
			for (int i = 0; i < files.length; i++)
			{
				for (int position = 0; position < sizes[i]; position += buffer.length)
				{
					int length = Math.min(buffer.length, sizes[i] - position);
					fill(files[i], position, buffer, length);
					out.write(buffer, 0, length);
				}
			}
		}
		catch (IOException e)
		{
			// The installer has read all that it needs and hung up.
		}
		exchange.close();
	}
}
