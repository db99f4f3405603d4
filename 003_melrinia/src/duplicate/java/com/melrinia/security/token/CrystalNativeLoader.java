/*
 * Finds a platform-specific shared library on java.library.path, copies it to a fresh temporary
 * file in java.io.tmpdir, loads that copy by absolute path, and then deletes temporary files that
 * carry the library's prefix. Under a JVM whose vendor string contains Microsoft, it calls
 * System.loadLibrary instead. libraryExists runs the same directory search without copying or
 * loading.
 */
package com.melrinia.security.token;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class CrystalNativeLoader {

	/**
	 * Accepts only the exact file name built from os.name; for example ibank2crystal becomes
	 * ibank2crystal.dll on Windows, libibank2crystal.dylib on Mac, and libibank2crystal.so
	 * elsewhere, including when os.name is null.
	 */
	private static class LibraryFilter implements FilenameFilter {
		private String libName;
		private String fileName;
		public LibraryFilter(String libName) {
			this.libName = libName;
			String osName = System.getProperty("os.name");
			if (osName != null && osName.startsWith("Windows")) {
				fileName = libName + ".dll";
			} else if (osName != null && osName.startsWith("Mac")) {
				fileName = "lib" + libName + ".dylib";
			} else {
				fileName = "lib" + libName + ".so";
			}
		}
		public boolean accept(File dir, String name) {
			return name.equals(fileName);
		}
	}

	/**
	 * Matches names that start with the library name and end in .tmp, the shape createTempFile
	 * gives the copies.
	 */
	private static class TempFilter implements FilenameFilter {
		private String prefix;
		public TempFilter(String prefix) {
			this.prefix = prefix;
		}
		public boolean accept(File dir, String name) {
			return name.startsWith(prefix) && name.endsWith(".tmp");
		}
	}

	private CrystalNativeLoader() {
	}

	/**
	 * Path entries are tried in order, and the first directory holding the file wins; no match or
	 * a failed copy ends in UnsatisfiedLinkError.
	 */
	public static void loadLibrary(String libName) {

		String vendor = System.getProperty("java.vendor");
		if (vendor.indexOf("Microsoft") != -1) {
			System.loadLibrary(libName);
			return;
		}

		StringTokenizer tokenizer = new StringTokenizer(System
				.getProperty("java.library.path"), File.pathSeparator);
		while (tokenizer.hasMoreTokens()) {
			String libPath = tokenizer.nextToken();
			File libDir = new File(libPath);
			String files[] = libDir.list(new LibraryFilter(libName));
			// File.list returns null when the entry is not a readable directory, so such entries
			// are skipped like empty ones.
			if (files == null || files.length == 0) {
				continue;
			}

			if (System.getProperty("DEBUG") != null) {
				System.err.println(libName + " found at " + libPath);
			}

			try {
				copyAndLoad(libName, new File(libDir, files[0]));
			} catch (IOException e) {
				if (System.getProperty("DEBUG") != null) {
					System.err.println("Can not make copy of " + files[0]
							+ " and load it.");
				}
				// The IOException is rethrown as UnsatisfiedLinkError so callers see the same
				// error type as for a missing library.
				throw new UnsatisfiedLinkError("" + e);
			}
			return;
		}
		throw new UnsatisfiedLinkError(libName);
	}

	public static boolean libraryExists(String libName) {
		StringTokenizer tokenizer = new StringTokenizer(System
				.getProperty("java.library.path"), File.pathSeparator);
		while (tokenizer.hasMoreTokens()) {
			File libDir = new File(tokenizer.nextToken());
			String files[] = libDir.list(new LibraryFilter(libName));
			if (files == null || files.length == 0) {
				continue;
			}
			return true;
		}
		return false;
	}

	private static void copyAndLoad(String libName, File lib) throws IOException {

		File tmpDir = new File(System.getProperty("java.io.tmpdir"));
		File tmpLib = nextTempFile(tmpDir, libName);

		InputStream in = new BufferedInputStream(new FileInputStream(lib));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpLib));
		byte buf[] = new byte[1024];
		// Copies in 1024-byte chunks until read returns -1 at end of file.
		for (int i; (i = in.read(buf)) >= 0; ) {
			out.write(buf, 0, i);
		}
		out.flush();
		out.close();
		in.close();

		// Cleanup runs only after System.load succeeds; a load failure throws past it and leaves
		// the copy in place.
		System.load(tmpLib.getAbsolutePath());
		deleteTempFiles(tmpDir, libName);
	}

	private static File nextTempFile(File tmpDir, String libName) throws IOException {
		// createTempFile adds a unique middle part, so repeated loads get distinct copies; it
		// throws IllegalArgumentException for a prefix under three characters.
		return File.createTempFile(libName, ".tmp", tmpDir);
	}

	private static void deleteTempFiles(File tmpDir, String libName) {
		// Deletes every matching file, including copies from earlier runs and the one just loaded;
		// each delete result is ignored.
		String names[] = tmpDir.list(new TempFilter(libName));
		for (int i = 0; i < names.length; ++i) {
			File f = new File(tmpDir, names[i]);
			f.delete();
		}
	}

}
