package com.melrinia.security.du.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrinia.security.file.FileStorageRegistry;
import com.melrinia.security.file.melrinia.MelriniaFileStorage;
import com.melrinia.security.file.melrinia.MelriniaPrivateKey;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's key-file job: a key file written by the built Melrinia storage is opened through
 * the storage registry, and its key unlocks with its password only.
 */
class KeystoreFileTest {

    @Test
    void keyOfOpenedFileUnlocksWithItsPasswordOnly(@TempDir Path dir) throws Exception {
        File file = dir.resolve("keys.dat").toFile();
        MelriniaFileStorage storage = new MelriniaFileStorage();
        storage.createKeystore(file.toURI().toURL());
        storage.generateKeypair();
        MelriniaPrivateKey key = (MelriniaPrivateKey) storage.getGeneratedPrivateKey();
        key.setName("key1");
        key.setSystemName("bank");
        key.setKeypairId(1);
        key.changePassword(null, "123456".toCharArray());
        storage.copyKeyToKeyStore(key);

        FileStorageRegistry.scanClassPath();
        KeystoreFile opened = KeystoreFile.open(file.getPath());
        assertEquals("key1", opened.getKeys()[0].getLabel());
        KeyEntry unlocked = opened.getPrivateKey("key1", "123456".toCharArray());
        assertArrayEquals(key.getPublicKeyData(), unlocked.getEncoded());
        // the curve parameters of the key, one per line
        assertTrue(unlocked.getDescription().contains("\nPx = "), unlocked.getDescription());
        // the format holds no password check: another password gives another key
        assertFalse(Arrays.equals(key.getPublicKeyData(),
                opened.getPrivateKey("key1", "654321".toCharArray()).getEncoded()));
    }
}
