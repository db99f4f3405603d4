/*
 * Accepts only the exact platform file name for an alias: alias.dll on Windows, libalias.dylib on
 * Mac, and libalias.so elsewhere, including when os.name is unset.
 */
package com.melrinia.security.token;

import java.io.File;
import java.io.FilenameFilter;

final class AuthorLibraryFilter implements FilenameFilter
{
	private String fileName;

	public AuthorLibraryFilter(String aliasname)
	{
		String osName = System.getProperty("os.name");

		if (osName != null && osName.startsWith("Windows"))
		{
			fileName = aliasname + ".dll";
		}
		else if (osName != null && osName.startsWith("Mac"))
		{
			fileName = "lib" + aliasname + ".dylib";
		}
		else
		{
			fileName = "lib" + aliasname + ".so";
		}
	}

	public boolean accept(File dir, String file)
	{
		return file.equals(fileName);
	}
}
