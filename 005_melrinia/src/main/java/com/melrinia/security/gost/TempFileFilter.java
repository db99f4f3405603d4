package com.melrinia.security.gost;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Класс-фильтр для временных файлов.
 * 
 */
final class TempFileFilter implements FilenameFilter {

	/** префикс наименования файла */
	private String prefix;

	/**
	 * Стандартный конструктор.
	 * 
	 * @param basename
	 *            префикс наименования файла
	 */
	public TempFileFilter(String basename) {
		this.prefix = basename;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(File dir, String name) {
		// Any name that starts with the prefix matches, so prefix "gost" also matches
		// "gostx12.tmp". The comparison is case-sensitive.
		return (name.startsWith(prefix) && name.endsWith(".tmp"));
	}
}
