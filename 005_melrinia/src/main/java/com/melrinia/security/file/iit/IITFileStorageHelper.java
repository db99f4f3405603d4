/*
 * Plugs the read-only IIT keystore into the file-storage framework. It builds IITFileStorage
 * instances, recognises the format by attempting a full parse, and reports the same vendor,
 * product and storage names as that class.
 */
package com.melrinia.security.file.iit;

import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.FileStorageHelper;

import java.io.InputStream;

public class IITFileStorageHelper extends FileStorageHelper {

	@Override
	public FileKeystore createStorage() {
		return new IITFileStorage();
	}
	
	@Override
	public boolean isMyStorageFormat(InputStream is, char[] password) {
		try {
			// The stream is read to its end here, so a later load needs a fresh stream. Any
			// exception, including an unexpected OID, gives false, and the password is ignored.
			KeystoreReader keystore = KeystoreReader.open(is);
			if(keystore != null) return true;
			else return false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getVendorName() {
		return (new IITFileStorage()).getVendorName();
	}
	
	@Override
	public String getProductName() {
		return (new IITFileStorage()).getProductName();
	}
	
	@Override
	public String getStorageName() {
		return (new IITFileStorage()).getStorageName();
	}
}
