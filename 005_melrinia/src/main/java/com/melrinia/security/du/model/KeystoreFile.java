/*
 * Opens a file keystore through FileStorageRegistry and records whether MelriniaFileStorageHelper
 * accepts the same file. getKeys returns label-only KeyEntry objects. getPrivateKey takes a
 * password and returns an entry built from the container, which is needed for parameters,
 * certificates and install. reload rereads the store from its original path.
 */
package com.melrinia.security.du.model;

import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.FileStorageRegistry;
import com.melrinia.security.file.KeystoreException;
import com.melrinia.security.file.melrinia.MelriniaFileStorageHelper;

import java.io.File;
import java.util.Vector;

public final class KeystoreFile {
	private File keystoreFile;
	private FileKeystore keystore;
	private boolean myStorageFormat = false;

	private KeystoreFile(FileKeystore path) {
		keystore = path;
		keystoreFile = new File(path.getKeystorePath());
	}

	public static KeystoreFile open(String filename)
			throws KeystoreException {
		FileKeystore unlockedRdal = FileStorageRegistry.openStorage(filename,
				null);
		// open returns null, not a KeystoreFile, when the registry gives no storage.
		if (unlockedRdal == null)
			return null;
		KeystoreFile rval = new KeystoreFile(unlockedRdal);
		boolean isMyStorageFormat = new MelriniaFileStorageHelper().checkFile(filename, null);
		rval.myStorageFormat = isMyStorageFormat;
		return rval;
	}

	public final String getName() {
		return keystoreFile.getName();
	}

	public final KeyEntry[] getKeys() {
		Vector v = keystore.getKeyNames();
		KeyEntry[] entries = new KeyEntry[v.size()];
		for (int i = 0; i < entries.length; ++i) {
			// These entries have no container, so only label-level KeyEntry methods apply to them.
			entries[i] = new KeyEntry((String) v.get(i));
		}
		return entries;
	}

	public final String getPath() {
		return keystoreFile.getAbsolutePath();
	}

	public final KeyEntry getPrivateKey(String label, char[] pwd) {
		return new KeyEntry(keystore.getPrivateKey(label, pwd));
	}

	public final void reload() {
		// The path is read before clear, so the reload uses the path the store was opened with.
		String filename = keystore.getKeystorePath();
		keystore.clear();
		keystore.loadKeystore(filename, null);
	}

	public final boolean isMyStorageFormat2() {
		return this.myStorageFormat;
	}
	
	/**
	 * Always the negation of isMyStorageFormat2.
	 */
	public final boolean isPlainFormat(){
		if(!isMyStorageFormat2())
			return true;
		else
			return false;
	}
	
}
