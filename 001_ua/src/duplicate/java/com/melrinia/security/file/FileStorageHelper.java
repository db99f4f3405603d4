package com.melrinia.security.file;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

abstract public class FileStorageHelper {
	/**
	 * Returns the file storage name.
	 * 
	 * @return The file storage name.
	 */
	public abstract String getName();

	/**
	 * Returns the current file storage.
	 * 
	 * @return Current file storage
	 * @see FileStorage
	 */
	public abstract FileStorage getStorage();

	/**
	 * checks if a password is correct for the given stream.
	 * 
	 * @param in
	 *            InputStream provides an input stream to operate with.
	 * @param password
	 *            User's password.
	 * @return true, if a password is correct for the given stream.
	 */
	public abstract boolean verifyStream(InputStream in, char[] password);

	/**
	 * checks if a password is correct for the given file.
	 * 
	 * @param file
	 *            String provides a file name to operate with.
	 * @param password
	 *            User's password.
	 * @return true, if a password is correct for the given file.
	 */
	public final boolean checkFile(String file, char[] password) {
		boolean ret = false;
		try {
			// Any failure converting the path or checking the URL yields false rather than an
			// exception.
			ret = checkUrl(new File(file).toURI().toURL(), password);
		} catch (Exception ex) {
		}
		return ret;
	}

	private boolean checkUrl(URL url, char[] password) {
		try {
			// The stream is closed in the finally block even when verifyStream throws; any
			// exception becomes false.
			InputStream is = url.openConnection().getInputStream();
			try {
				return verifyStream(is, password);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Exception e) {
			return false;
		}
	}
}
