package com.melrinia.security.gost;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.StringTokenizer;

/**
 * Загрузчик динамических библиотек.
 * 
 */
public final class NativeLoader {

	/** счётчик для имён временных файлов */
	private static int tcounter;

	static {
		// The counter starts at a random value in 0..65535 to lower the chance of temp-name
		// clashes between runs.
		tcounter = new SecureRandom().nextInt() & 0xffff;
	}

	/**
	 * Загружает нативную библиотеку. На JVM Microsoft и Android используется
	 * System.loadLibrary(), иначе библиотека ищется в java.library.path,
	 * копируется во временный файл и загружается оттуда.
	 * 
	 * @param basename
	 *            Имя библиотеки.
	 */
	public static void loadNative(String basename) {
		String vendor = System.getProperty("java.vendor");
		if (vendor.contains("Microsoft") || vendor.contains("Android")) {
			// на этих платформах используем стандартную загрузку
			System.loadLibrary(basename);
		} else {
			StringTokenizer st = new StringTokenizer(
					System.getProperty("java.library.path"),
					File.pathSeparator);

			while (st.hasMoreTokens()) {
				File dir = new File(st.nextToken());

				// dir.list returns null for a missing or unreadable path entry, and such entries
				// are skipped. The first match in the first matching directory is used.
				String[] fileName = dir.list(new LibraryFileFilter(basename));
				if (fileName != null && fileName.length != 0) {
					try {
						extractAndLoad(basename, new File(dir, fileName[0]));
						return;
					} catch (IOException e) {
						throw new UnsatisfiedLinkError(e.toString());
					}
				}
			}

			// Thrown only when no entry in java.library.path holds the library file.
			throw new UnsatisfiedLinkError(basename);
		}
	}

	/**
	 * Производит загрузку динамической библиотеки.
	 * 
	 * @param basename
	 *            имя подключаемой DLL
	 * @param lres
	 *            наименование файла
	 * @throws java.io.IOException
	 *             ошибка ввода-вывода при загрузке DLL
	 */
	private static void extractAndLoad(String basename, File lres)
			throws IOException {
		File tmpdir = new File(System.getProperty("java.io.tmpdir"));
		File tmpfile;
		do {
			// createNewFile is atomic, so the loop ends only on a name created by this call; names
			// already taken are skipped.
			tmpfile = new File(tmpdir, basename + Integer.toString(++tcounter)
					+ ".tmp");
		} while (!tmpfile.createNewFile());

		InputStream in = new BufferedInputStream(new FileInputStream(lres));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(
				tmpfile));

		byte[] buffer = new byte[1024];
		int nread;
		while ((nread = in.read(buffer)) >= 0)
			out.write(buffer, 0, nread);
		out.flush();
		// The copy is closed before System.load so the whole file is on disk.
		out.close();
		in.close();

		System.load(tmpfile.getAbsolutePath());
		// удаляем временные копии библиотеки
		deleteTempFiles(tmpdir, basename);
	}

	/**
	 * Удаляет временные файлы.
	 * 
	 * @param dir
	 *            рабочая папка
	 * @param prefix
	 *            префикс временного файла
	 */
	private static void deleteTempFiles(File dir, final String prefix) {
		String[] oldFiles = dir.list(new TempFileFilter(prefix));
		for (int i = 0; i < oldFiles.length; ++i) {
			File f = new File(dir, oldFiles[i]);
			f.delete();
		}
	}
}
