package com.melrinia.security.file.iit.jks;

/**
 * Entries are told apart with instanceof checks.
 */
public abstract class StoreEntry {
    // Common supertype of the keystore entries
}
