/*
 * Supplies JKSFileStorage instances to FileStorageHelper callers, detects the format by trial
 * parsing, and takes its name strings from a freshly created storage.
 */
package com.melrinia.security.file.iit.jks;

import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.FileStorageHelper;

import java.io.InputStream;

public class JKSFileStorageHelper extends FileStorageHelper {

    @Override
    public FileKeystore createStorage() {
        return new JKSFileStorage();
    }

    @Override
    public boolean isMyStorageFormat(InputStream keyFile, char[] password) {
        try {
            // Detection is a full parse, and any exception from it, checked or runtime, means the
            // stream is not in this format.
            new JksKeyStore(keyFile);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public String getVendorName() {
        return new JKSFileStorage().getVendorName();
    }

    @Override
    public String getProductName() {
        return new JKSFileStorage().getProductName();
    }

    @Override
    public String getStorageName() {
        return new JKSFileStorage().getStorageName();
    }
}
