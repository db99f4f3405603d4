/*
 * Accepts names that start with the alias and end in .tmp, the pattern CrystalNativeLoader gives
 * its temporary copies.
 */
package com.melrinia.security.token;

import java.io.File;
import java.io.FilenameFilter;

final class CrystalTmpFilter implements FilenameFilter
{
	private String prefix;

	public CrystalTmpFilter(String aliasname)
	{
		prefix = aliasname;
	}

	public boolean accept(File dir, String file)
	{
		if(file.startsWith(prefix) && file.endsWith(".tmp"))
			return true;
		else
			return false;
	}
}
