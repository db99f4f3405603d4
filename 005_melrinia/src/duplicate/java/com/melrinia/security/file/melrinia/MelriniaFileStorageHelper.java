/*
 * Detects MELRINIA stores and creates MelriniaFileStorage objects for them. Detection tries a full
 * GostKeyStore load with the given password, or the default one when it is null, and treats any
 * exception as "not this format". The names are taken from a new MelriniaFileStorage, so the
 * helper and the storage always report the same values.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.FileStorageHelper;

import java.io.InputStream;

public class MelriniaFileStorageHelper extends FileStorageHelper {
    /**
     * Must match the default in MelriniaFileStorage so detection succeeds on stores using it.
     */
    private static final byte[] DEFAULT_PASSWORD = "111111".getBytes();

    @Override
    public FileKeystore createStorage() {
        return new MelriniaFileStorage();
    }

    @Override
    public boolean isMyStorageFormat(final InputStream in, char[] password) {
        try {
            // Loading reads the stream, and the loaded store is discarded because only success
            // matters here.
            GostKeyStore.load(in, password != null ? new String(password).getBytes().clone() :
                    DEFAULT_PASSWORD.clone());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getVendorName() {
        // Each call builds a new storage object only to read its constant name.
        return new MelriniaFileStorage().getVendorName();
    }

    @Override
    public String getProductName() {
        return new MelriniaFileStorage().getProductName();
    }

    @Override
    public String getStorageName() {
        return new MelriniaFileStorage().getStorageName();
    }
}
