/*
 * Abstract StorageKey subclass adding no members; all behaviour comes from StorageKey.
 */
package com.melrinia.security.file;

import com.melrinia.security.StorageKey;

public abstract class FilePrivateKey extends StorageKey{

}
