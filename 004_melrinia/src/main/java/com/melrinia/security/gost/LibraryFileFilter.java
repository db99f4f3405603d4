/*
 * Accepts only a directory entry whose name equals the platform form of a library base name,
 * chosen from os.name when the filter is built.
 */
package com.melrinia.security.gost;

import java.io.File;
import java.io.FilenameFilter;

final class LibraryFileFilter implements FilenameFilter
{
	/**
	 * Platform specific library file name.
	 */
	private String fileName;	
	
	public LibraryFileFilter(String fileName)
	{
		// normalize platform specific file name
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith("Windows"))
		{
			this.fileName = fileName + ".dll";
		}
		else if (os != null && os.startsWith("Mac"))
		{
			this.fileName = "lib" + fileName + ".dylib";	
		}
		else
		{
			// Used for any system not reported as Windows or Mac, and also when os.name is null;
			// for example, base name foo becomes libfoo.so.
			this.fileName = "lib" + fileName + ".so";
		}
	}

	@Override
	public final boolean accept(File file, String fileName)
	{
		return fileName.equals(this.fileName);
	}
}
