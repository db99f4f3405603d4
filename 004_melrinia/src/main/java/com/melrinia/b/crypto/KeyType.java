/*
 * Enumerates three key roles: decryption, encryption and hashing.
 */
package com.melrinia.b.crypto;

/**
 * Типы ключей
 */
public enum KeyType {
    DECRYPT_KEY,
    ENCRYPT_KEY,
    HASH_KEY;
}
