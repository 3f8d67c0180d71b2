/*
 * Fetches a URL over HttpURLConnection with the given User-Agent and Cookie headers, then hands
 * the response stream to FileSaver, which writes it under external storage. openStream stores the
 * connection in a field so that download can disconnect it in finally. Because that field is
 * shared, one fetcher should run one download at a time.
 */
package com.meldavex.WeBrowser.browser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * HttpFetcher用于从URL返回的流中获取内容
 *
 */
public final class HttpFetcher
{
	public WeBrowser browser;
	HttpURLConnection connection;

    public HttpFetcher(WeBrowser weBrowser)
	{
		browser = weBrowser;
	}

	/**
	 * Returns null on a malformed URL or on any I/O failure, including an HTTP error status, which
	 * makes getInputStream throw.
	 */
	private InputStream openStream(String dataUrl, String cookie, String agent)
	{
		InputStream stream = null;
		try 
		{
			URL url = new URL(dataUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", agent);
			connection.setRequestProperty("Cookie", cookie);
			stream = connection.getInputStream();
		} 
		catch (MalformedURLException e) 
		{		
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Returns whatever saveStream gave back, or null if no stream opened or it threw. Stream and
	 * connection are released in finally either way.
	 */
	public final File download(String url, String path, String name, String cookie, String agent)
	{		
		InputStream stream = null;
		File file = null;
		try 
		{
			FileSaver fs = new FileSaver(this);
			stream = openStream(url, cookie, agent);
			// A null stream means opening failed, so no file is written and download returns null.
			if (stream != null)
				file = fs.saveStream(path, name, stream);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try 
            {
				if (stream != null)
					stream.close();
				if (connection != null)
					connection.disconnect();
            } 
			catch (IOException ex)
            {
                ex.printStackTrace();
            }
		}
		return file;
	}
}
