package com.meldavex.WeBrowser.browser;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * FileSaver用于从流中获取内容保存至本地
 *
 */
public final class FileSaver
{
	HttpFetcher fetcher = null;
	private String storagePath;
	private int bufferSize = 4096;
	
	public FileSaver(HttpFetcher fetcher)
	{
		this.fetcher = fetcher;
		// The trailing "/" lets a relative path or name be appended directly.
		storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}
	
	// Determine file name for saving, appending "(n)" until the name is not taken
	private String uniqueFileName(String name)
	{
		String validFileName = name;
		// The counter goes before the last dot. If "a.txt" exists, the name becomes "a(1).txt",
		// then "a(2).txt". With no dot, "a" becomes "a(1)".
		int ix = name.lastIndexOf('.');
		if (-1 == ix) 
			ix = name.length();
		String start = name.substring(0, ix);
		String end = name.substring(ix);
		int count = 0;
		while (new File(storagePath + validFileName).exists()) {
		    count += 1;
			validFileName = start + "(" + count + ")" + end;
		}
		return validFileName;
	}
	
	// Whether the file resolves to the storage folder or a location below it
	private boolean isInsideStorage(File file) throws IOException
	{
		String base = new File(storagePath).getCanonicalPath();
		String target = file.getCanonicalPath();
		// Canonical paths resolve ".." and links. The separator is appended so that a sibling such
		// as "/sdcard0" does not match the base "/sdcard".
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	/**
	 * Returns null when a check rejects the location, setup fails or copying stops partway, in
	 * which case the partial file is deleted.
	 */
	public final File saveStream(String path, String name, InputStream input)
	{
		File outFile = null;
		FileOutputStream output = null;
		try 
		{
			File dir = new File(storagePath + path);
			if (!isInsideStorage(dir))
				throw new IOException("Invalid path: " + path);
		    dir.mkdir();
			// The path prefix is part of the tested name, so the existence check looks inside that
			// folder.
			String fileName = uniqueFileName(path + name);
			File target = new File(storagePath + fileName);
			if (!isInsideStorage(target))
				throw new IOException("Invalid file name: " + name);
			outFile = target;
			outFile.createNewFile();
			// The file is fresh and uniquely named, so append mode still writes from offset 0.
			output = new FileOutputStream(outFile, true);            
    		int datum;
            while((datum = input.read()) != -1) 
            {
            	output.write(datum);
            }
            input.close();
            output.flush();
            output.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();			
			if (outFile != null)
				outFile.delete();
			outFile = null;
		}
		finally
		{			
			try 
            {
				if (output != null)
					output.close();				
            } 
			catch (IOException ex) 
            {
                ex.printStackTrace();
            }
			
		}
		return outFile;
	}
}
