package com.melrinia.security.file;

import com.melrinia.security.TokenProvider;

import java.io.InputStream;

/**
 * <p>
 * The FileStorage is a token provider backed by a file.
 *
 */
abstract public class FileStorage extends TokenProvider {

    /**
     * The constructor
     */
    public FileStorage() {
    }

    @Override
    public final String getName() {
        // Fixed token provider name for every file-backed storage; subclasses cannot override it.
        return "FILE";
    }

    /**
     * Reads the storage from the given stream using the given password.
     */
    public abstract void verifyStream(InputStream is, char[] password);

}
