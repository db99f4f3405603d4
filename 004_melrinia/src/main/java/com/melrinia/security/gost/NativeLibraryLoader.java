/*
 * Loads a native library by finding its platform-named file on java.library.path, copying it to a
 * uniquely named temporary file and loading that copy with System.load. When java.vendor contains
 * one of two vendor strings, it defers to System.loadLibrary instead. A missing file, or an I/O
 * failure while copying, is reported as UnsatisfiedLinkError.
 */
package com.melrinia.security.gost;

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

public final class NativeLibraryLoader
{
	/**
	 * -1 means no extraction has happened yet; the first extraction picks a random start in
	 * 0..65535, and later calls keep counting from there.
	 */
	private static int tempFileCounter = -1;
	
	/**
	 * Loads native library from "java.library.path".
	 * 
	 * @param libName - library name without prefix and suffix (i.e. "xxx" for library file "libxxx.so" for Linux).
	 */
	public static void loadNativeLibrary(String libName)
	{
		// standard loading on Microsoft VM
		String vendor=System.getProperty("java.vendor");
		if(vendor.indexOf("Microsoft")!=-1){System.loadLibrary(libName);return;}
		
        // and also on Android
        if(vendor.indexOf("Android")!=-1){System.loadLibrary(libName);return;}
        
        // find library file in "java.library.path"
		File filePath = null;
		String libFile = null;
		StringTokenizer tokens = new StringTokenizer(System.getProperty("java.library.path"),
			File.pathSeparator);
		while(tokens.hasMoreTokens())
		{
			filePath = new File(tokens.nextToken());
			// Directories are tried in path order and the first one that holds a matching file
			// wins; filePath keeps that directory after the break.
			String[] candidates = filePath.list(new LibraryFileFilter(libName));
			if (candidates != null && candidates.length != 0)
			{
				libFile = candidates[0];
				break;
			}
		}
		if (libFile == null)
		{
			throw new UnsatisfiedLinkError(libName);
		}
		
		// copy library file to a temp file and load it
		try
		{
			extractAndLoad(libName, new File(filePath, libFile));
		}
		catch (IOException exception)
		{
			throw new UnsatisfiedLinkError(exception.toString());
		}
	}
	
	private static void extractAndLoad(String libName, File libFile) throws IOException
	{
		File tmpDir = new File(System.getProperty("java.io.tmpdir"));
		String libBaseName = libName;
		if (tempFileCounter == -1)
		{
			tempFileCounter = new Random().nextInt() & 0xffff;
		}
		File tempFile;
		// createNewFile returns false when the name already exists, so the counter advances until
		// a free name is found. With a start of 1234, the first name tried is the library name
		// followed by 1235.tmp.
		do
		{
			tempFileCounter++;
			tempFile = new File(tmpDir, libBaseName + Integer.toString(tempFileCounter) + ".tmp");
		} while (!tempFile.createNewFile());
		InputStream source = new BufferedInputStream(new FileInputStream(libFile));
		OutputStream target = new BufferedOutputStream(new FileOutputStream(tempFile));
		byte[] buffer = new byte[1024];
		int length = 0;
		while (true)
		{
			if ((length = source.read(buffer)) < 0)
			{
				break;
			}
			target.write(buffer, 0, length);
		}
		target.flush();
		target.close();
		source.close();

		// The copy is loaded before the cleanup runs, and the cleanup then deletes each name in
		// the temp directory that TempFileFilter accepts for this library.
		System.load(tempFile.getAbsolutePath());
		
		// clean up temp copies
		deleteTempCopies(tmpDir, libName);
	}
	
	private static void deleteTempCopies(File tmpDir, String libName)
	{
		String[] names = tmpDir.list(new TempFileFilter(libName));
		for (int i = 0; i < names.length; i++)
		{
			File file = new File(tmpDir, names[i]);
			file.delete();
		}
	}
}
