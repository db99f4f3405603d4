/*
 * Searches each java.library.path directory in order with AuthorLibraryFilter and copies the first
 * match to a new file in java.io.tmpdir. It loads that copy with System.load and then deletes the
 * alias's temporary files. On a Microsoft JVM vendor it skips the search and uses
 * System.loadLibrary instead. The static counter is state shared by every call and keeps temporary
 * names distinct within a run.
 */
package com.melrinia.security.token;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.StringTokenizer;

public class AuthorNativeLoader
{
	private AuthorNativeLoader() {}

	public static void loadLibrary(String aliasname)
	{
		String curJavaVendorName = System.getProperty("java.vendor");
		if(curJavaVendorName.indexOf("Microsoft") != -1) {
			System.loadLibrary(aliasname);
			return;
		}

		StringTokenizer st = new StringTokenizer(System.getProperty("java.library.path"), File.pathSeparator);

		while(st.hasMoreTokens()) 
		{
			File dir = new File(st.nextToken());
			// dir.list returns null for a path entry that is not a readable directory, so such
			// entries are skipped like ones with no match.
			String[] file = dir.list(new AuthorLibraryFilter(aliasname));
			
			if(file == null || file.length == 0)
			{
				continue;
			}

			try 
			{
				// Only the first directory holding the file is tried; an IOException there becomes
				// an UnsatisfiedLinkError instead of moving on to later directories.
				loadLibrary(aliasname, new File(dir, file[0]));
				return;
			}
			catch(IOException e) 
			{
				throw new UnsatisfiedLinkError(e.getMessage());
			}
		}
		
		throw new UnsatisfiedLinkError(aliasname + " not found in java.library.path");
	}

	/**
	 * Runs the same search without loading anything and returns true at the first directory that
	 * holds the platform file name.
	 */
	public static boolean libraryExists(String aliasname)
	{
		StringTokenizer st = new StringTokenizer(System.getProperty("java.library.path"), File.pathSeparator);

		while(st.hasMoreTokens()) 
		{
			File dir = new File(st.nextToken());
			String[] file = dir.list(new AuthorLibraryFilter(aliasname));
			if(file == null || file.length == 0)
			{
				continue;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	// Loads a temporary copy of the library, then removes the temporary copies.
	private static void loadLibrary(String aliasname, File srcDLL) throws IOException
	{
		File tmpdir = new File(System.getProperty("java.io.tmpdir"));

		File tmpDLL = createTmpFile(tmpdir, aliasname);
		// createNewFile returns false when the name already exists, so the counter advances until
		// an unused name is actually created.
		while(!tmpDLL.createNewFile())
		{
			tmpDLL = createTmpFile(tmpdir, aliasname);
		}
			
		InputStream in = new BufferedInputStream(new FileInputStream(srcDLL));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpDLL));

		int len;
		byte[] buf = new byte[1024];
		
		while((len = in.read(buf)) >= 0)
        {
			out.write(buf, 0, len);
		}
		out.flush();
		out.close();
		in.close();

		System.load(tmpDLL.getAbsolutePath());
		
		deleteTmpFiles(tmpdir, aliasname);
	}

	private static int counter = -1;

	private static File createTmpFile(File tmpdir, String aliasname)
	{
		if(counter == -1)
		{
			// Seeded once with a value in 0..65535; for example, a seed of 41 makes the first name
			// authorjni42.tmp and the next authorjni43.tmp.
			counter = new Random().nextInt() & 0xFFFF;
		}
		counter++;
		return new File(tmpdir, aliasname + Integer.toString(counter) + ".tmp");
	}

	private static void deleteTmpFiles(File dir, String aliasname)
	{
		// Matches every alias-prefixed .tmp file in the directory, so leftovers from earlier runs
		// are removed along with this copy.
		String[] srcTmpDLLs = dir.list(new AuthorTmpFilter(aliasname));
		for (int i = 0; i < srcTmpDLLs.length; i++)
		{
			new File(dir, srcTmpDLLs[i]).delete();
		}
	}
}
