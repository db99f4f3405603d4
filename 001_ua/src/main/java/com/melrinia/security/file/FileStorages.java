package com.melrinia.security.file;

import com.melrinia.security.TokenProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * The FileStorages is a way to get a particular file storage.
 * 
 */

public final class FileStorages {

	private static Vector<String> parsedClassNames;
	private static ArrayList<FileStorageHelper> fileStorageHelpers;
	private static final List<File> classFiles;
	private static boolean inited = false;

	static
	{
		TokenProvider provider = new com.melrinia.security.file.melrinia.MelriniaKeyStore();
		StringBuilder builder = new StringBuilder();
		builder.append(provider.getName()).append(".")
				.append(provider.getVendor()).append(".")
				.append(provider.getModel());
		classFiles = new ArrayList<>();
		parsedClassNames = new Vector<>();
		fileStorageHelpers = new ArrayList<>();
	}

	/**
	 * Scans the class path (directories and jars) for FileStorageHelper
	 * classes and registers an instance of each one found.
	 */

	public static void init() {
		// Set before scanning, so openStorage passes its check even if the scan finds nothing or
		// fails.
		inited = true;
		String cp = System.getProperty("java.class.path");
		String cpSplit = System.getProperty("path.separator");
		// Class path entries ending in .jar or naming a plain file are scanned as jars;
		// directories are walked for helper class files.
		String[] cpList = cp.split(cpSplit);

		for (String item : cpList) {
			boolean scanAsJar = false;
			if (item.endsWith(".jar")) {
				scanAsJar = true;
			} else {
				try {
					File file = new File(item);
					if (file.isFile()) {
						scanAsJar = true;
					} else if (file.isDirectory()) {
						collectFiles(file);
						// classFiles is static and never cleared, so later directories re-examine
						// earlier files; loadStorage skips duplicates by canonical name.
						for (File f : classFiles) {
							if (!f.getAbsolutePath().matches(
									".*[a-zA-Z]+FileStorageHelper.class"))
								continue;
							String name = f.getAbsolutePath()
									.replace('\\', '.').substring(0, 
									f.getAbsolutePath().length() - 6);
							name = name.replace('/', '.');
							// Assumes the path contains com.melrinia.security; otherwise indexOf
							// returns -1 and substring throws, which the catch below prints.
							name = name
									.substring(name.indexOf("com.melrinia.security"));
							loadStorage(name, "(C)");
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if (scanAsJar) {
				File jar = new File(item);
				scanJar(jar);
			}
		}
	}

	private static void collectFiles(File file) {

		// listFiles returns null for unreadable directories, which throws here and ends this class
		// path entry.
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				collectFiles(files[i]);
			} else {
				classFiles.add(files[i]);
			}
		}
	}

	private static synchronized void loadStorage(String name, String stage) {
		try {
			new StringBuilder("parseClass(): ").append(name);
			Class<?> fileStorageHelperClass = Class.forName(name);
			// Each helper class is instantiated once even when found in several places; load or
			// cast failures are silently skipped.
			if (!parsedClassNames.contains(fileStorageHelperClass
					.getCanonicalName())) {
				FileStorageHelper fileStorageHelper = (FileStorageHelper) fileStorageHelperClass
						.newInstance();

				fileStorageHelpers.add(fileStorageHelper);
				parsedClassNames.add(fileStorageHelperClass.getCanonicalName());

				System.out
						.println("Can use storage" + stage + ": " + fileStorageHelper.getName());
			}
		} catch (Throwable e) {
			// print no error in parseClass (allow parseJar to continue).
		}
	}

	private static void scanJar(File jar) {
		// Get an input stream for reading from the jar file
		try {
			new StringBuilder("parseJar: ").append(jar.getCanonicalPath());
			FileInputStream fis = new FileInputStream(jar);
			@SuppressWarnings("resource")
			JarInputStream jis = new JarInputStream(fis);
			// Search for FileStorageHelper class entries
			JarEntry entry;
			while ((entry = jis.getNextJarEntry()) != null) {
				String entryName = entry.getName();

				// Accepts helpers one or two directory levels below a file package segment.
				if (entryName
						.matches(".*/file/[^/]*/[^/]*/[^/]*FileStorageHelper\\.class")
						|| entryName
								.matches(".*/file/[^/]*/[^/]*FileStorageHelper\\.class")) {
					String name = entryName.replace('/', '.');
					name = name.substring(0, name.length() - 6);
					loadStorage(name, "(J)");
				}
			}
			// Close inputStream
			jis.close();
		} catch (Throwable e) {
			// print no error in parseJar (allow parse of next jar to continue.)
		}
	}

	/**
	 * Opens the file storage
	 * 
	 * @param filename
	 *            name of the file with the container
	 * @param password
	 *            password to access the container
	 * @return object that allows to access to content of container, or null if
	 *         the file does not exist
	 */
	public final static FileStorage openStorage(String filename,
			char[] password) {
		if (!inited)
			throw new IllegalStateException(
					"FileStorages must be inited before using");
		File file = new File(filename);

		if (!file.exists()) {
			return null;
		}
		FileStorage result = null;
		// Checked only after the existence test, so a missing file returns null even when no
		// helpers are loaded.
		if (fileStorageHelpers.size() == 0) {
			throw new IllegalArgumentException(
					"Undefined storage full name");
		}
		FileStorageHelper fileStorageHelper = null;

		// The first helper that accepts the file and password wins, so helper order from the class
		// path scan decides ties.
		for (FileStorageHelper fileStorageHelperNext : fileStorageHelpers) {
			if (fileStorageHelperNext.checkFile(filename, password)) {
				fileStorageHelper = fileStorageHelperNext;
				break;
			}
		}
		if (fileStorageHelper == null)
			throw new StorageException(301);
		result = fileStorageHelper.getStorage();

		try {
			URL url = new File(filename).toURI().toURL();
			try {
				InputStream is = url.openConnection().getInputStream();
				try {
					// The storage from the chosen helper reads the file again; an I/O failure maps
					// to code 301, a bad URL to 302.
					result.verifyStream(is, password);
				} finally {
					if (is != null) {
						is.close();
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw new StorageException(301);
			}
			new URL(url.getProtocol(), url.getHost(), url.getPort(),
					url.getFile());
		} catch (MalformedURLException urle) {
			urle.printStackTrace();
			throw new StorageException(302);
		}
		return result;
	}
}
