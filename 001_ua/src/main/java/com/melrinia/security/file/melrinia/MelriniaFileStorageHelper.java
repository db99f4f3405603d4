/*
 * Lets the generic file-storage layer recognise and open MELRINIA key store files. It detects the
 * format by trying a full KeyStoreReader.load of the stream. Any exception during that attempt
 * counts as "not this format". The stream is reset afterwards so the caller can read the same
 * bytes again.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.FileStorage;
import com.melrinia.security.file.FileStorageHelper;

import java.io.InputStream;

public class MelriniaFileStorageHelper extends FileStorageHelper {
	private static final byte[] DEFAULT_PASSWORD = "111111".getBytes();

	@Override
	public FileKeystore createStorage() {
		return new MelriniaFileStorage();
	}

	@Override
	public final FileStorage getStorage() {
		return new MelriniaKeyStore();
	}

	@Override
	public final boolean verifyStream(InputStream input, char[] password) {
		try {
			// The read limit is available()+1 so that reset() can rewind past everything load
			// reads from what is currently available. On a stream without mark support, reset
			// throws, and the outer catch turns that into false.
			input.mark(input.available() + 1);
			try {
				// A null password falls back to a copy of the default password bytes, so the
				// loader never receives the shared static array itself.
				KeyStoreReader.load(input, password != null? String.valueOf(password).getBytes().clone() : DEFAULT_PASSWORD.clone());
			} finally {
				input.reset();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final boolean isMyStorageFormat(InputStream input, char[] password) {
		return verifyStream(input, password);
	}

	@Override
	public String getVendorName() {
		return new MelriniaFileStorage().getVendorName();
	}

	@Override
	public String getProductName() {
		return new MelriniaFileStorage().getProductName();
	}

	@Override
	public String getStorageName() {
		return MelriniaKeyStore.getDescription();
	}

	@Override
	public final String getName() {
		return MelriniaKeyStore.getDescription();
	}
}
