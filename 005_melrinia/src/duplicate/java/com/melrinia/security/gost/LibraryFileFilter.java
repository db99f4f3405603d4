package com.melrinia.security.gost;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Класс-фильтр для файлов библиотек.
 * 
 */
final class LibraryFileFilter implements FilenameFilter {

	/** Имя искомой библиотеки. */
	private String expectedName;

	/**
	 * @param basename
	 *            Basename библиотеки, которую ищем. Если задано "MyLibrary",
	 *            то на разных платформах будет искаться:
	 *            Windows: MyLibrary.dll
	 *            Linux и прочие: libMyLibrary.so
	 *            Предупреждение: сейчас реализована только поддержка Windows и
	 *            Linux.
	 */
	public LibraryFileFilter(String basename) {
		String osName = System.getProperty("os.name");
		// A missing os.name property falls through to the non-Windows branch, so the filter then
		// looks for "lib" + basename + ".so".
		if ((osName != null) && osName.startsWith("Windows")) {
			expectedName = basename + ".dll";
		} else {
			expectedName = "lib" + basename + ".so";
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(File dir, String name) {
		// The match is exact and case-sensitive, so a name with a version suffix such as libX.so.1
		// is not accepted.
		return name.equals(expectedName);
	}
}
