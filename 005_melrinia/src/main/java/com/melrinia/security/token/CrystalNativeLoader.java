/*
 * Searches java.library.path with CrystalLibraryFilter and copies the first match into
 * java.io.tmpdir under a fresh name. It loads that copy with System.load and afterwards deletes
 * the alias-prefixed .tmp files. A Microsoft JVM vendor bypasses all of this through
 * System.loadLibrary. When a DEBUG system property is set, the found path and any copy failure are
 * reported on standard error.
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

public class CrystalNativeLoader
{
	private CrystalNativeLoader() {}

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
			String curPathName = st.nextToken();
			File dir = new File(curPathName);

			String[] file = dir.list(new CrystalLibraryFilter(aliasname));
			// A null listing means the entry is not a readable directory; it is skipped like an
			// entry with no match.
			if(file == null || file.length == 0)
			{
				continue;
			}

			
			if(System.getProperty("DEBUG") != null)
			{
				System.err.println(aliasname + " found at " + curPathName);
			}

			try 
			{
				// Only the first directory holding the file is tried; an IOException there becomes
				// an UnsatisfiedLinkError carrying the exception's text rather than falling
				// through to later directories.
				loadLibrary(aliasname, new File(dir, file[0]));
				return;
			}
			catch(IOException e) 
			{
				if(System.getProperty("DEBUG") != null)
				{
					System.err.println("Can not make copy of " + file[0] +" and load it.");
				}
				throw new UnsatisfiedLinkError("" + e);
			}
		}
		
		// Reached only when no directory matched; the error message is just the alias.
		throw new UnsatisfiedLinkError(aliasname);
	}

	public static boolean libraryExists(String aliasname)
	{
		StringTokenizer st = new StringTokenizer(System.getProperty("java.library.path"), File.pathSeparator);

		while(st.hasMoreTokens()) 
		{
			File dir = new File(st.nextToken());
			String[] file = dir.list(new CrystalLibraryFilter(aliasname));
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
		// a new file is actually created.
		while(!tmpDLL.createNewFile())
		{
			tmpDLL = createTmpFile(tmpdir, aliasname);
		}
			
		InputStream in = new BufferedInputStream(new FileInputStream(srcDLL));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpDLL));

		int len;
		byte[] buf = new byte[1024];
		
		// read returns -1 at end of stream, which ends the copy; every chunk read before that is
		// written in full.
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
			// Seeded once with a value in 0..65535 and then incremented; for example, a seed of 7
			// makes the first name ibank2crystal8.tmp.
			counter = new Random().nextInt() & 0xFFFF;
		}
		counter++;
		return new File(tmpdir, aliasname + Integer.toString(counter) + ".tmp");
	}

	private static void deleteTmpFiles(File dir, String aliasname)
	{
		// Matches every alias-prefixed .tmp file, so leftovers from earlier runs are deleted as
		// well.
		String[] srcTmpDLLs = dir.list(new CrystalTmpFilter(aliasname));
		for (int i = 0; i < srcTmpDLLs.length; i++)
		{
			new File(dir, srcTmpDLLs[i]).delete();
		}
	}
}
