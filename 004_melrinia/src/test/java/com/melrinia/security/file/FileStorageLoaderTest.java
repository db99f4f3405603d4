/*
 * Round-trips file key storage: a keystore saved to a file is opened through the loader, and a key
 * read from the text format is saved and loaded again. Two passwords are kept apart: one for the
 * file and one for each key.
 */
package com.melrinia.security.file;

import static org.junit.jupiter.api.Assertions.*;

import com.melrinia.security.file.melrinia.MelriniaFileStorage;
import com.melrinia.security.file.melrinia.MelriniaPrivateKey;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Date;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileStorageLoaderTest {

    @TempDir
    Path dir;

    @Test
    void keyFileOpensWithItsPasswordOnly() throws Exception {
        MelriniaFileStorage storage = new MelriniaFileStorage();
        // The keystore must exist before a key pair is generated into it; the key is named, given
        // an id and a password, and then copied in.
        storage.createKeystore();
        storage.generateKeypair();
        MelriniaPrivateKey key = (MelriniaPrivateKey) storage.getGeneratedPrivateKey();
        key.setName("main");
        key.setKeypairId(4242L);
        key.setSystemName("ticker");
        // null as the old password, since the new key has none yet.
        key.changePassword(null, "keypass".toCharArray());
        storage.copyKeyToKeyStore(key, new Date());
        File file = dir.resolve("keys.dat").toFile();
        // The file is saved under a password of its own, apart from the key's.
        storage.saveKeystore(new FileOutputStream(file), "filepass".toCharArray());

        // The storage helper class is registered by name before the loader is asked to open a
        // file.
        FileStorageLoader.initFileStorages("com.melrinia.security.file.melrinia.MelriniaFileStorageHelper");
        FileKeystore opened = FileStorageLoader.getFileStorage(file.getPath(), "filepass".toCharArray());
        assertTrue(opened instanceof MelriniaFileStorage);
        assertEquals("main", opened.getKeyNames().firstElement());
        assertEquals(4242L, opened.getKeyIds().firstElement());
        MelriniaPrivateKey loaded = (MelriniaPrivateKey) opened.getPrivateKey("main", "keypass".toCharArray());
        assertArrayEquals(key.getSubjectPublicKeyBytes(), loaded.getSubjectPublicKeyBytes());

        // A wrong file password makes the loader throw instead of returning a storage.
        assertThrows(FileStorageException.class,
                () -> FileStorageLoader.getFileStorage(file.getPath(), "wrong".toCharArray()));
    }

    @Test
    void textKeyFileKeyStaysReadableOnceWrittenBack() throws Exception {
        String text = "11\n1234567\nold\n" + "0123456789ABCDEF".repeat(4) + "\n\n\n\n\n";
        MelriniaFileStorage storage = new MelriniaFileStorage();
        // The text form is loaded under one file password and saved under another, while the key
        // keeps "keypass".
        storage.loadKeystore(new ByteArrayInputStream(text.getBytes()), "filepass".toCharArray());
        byte[] before = ((MelriniaPrivateKey) storage.getPrivateKey("old", "keypass".toCharArray())).getSubjectPublicKeyBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        storage.saveKeystore(out, "newpass".toCharArray());

        MelriniaFileStorage reopened = new MelriniaFileStorage();
        reopened.loadKeystore(new ByteArrayInputStream(out.toByteArray()), "newpass".toCharArray());
        MelriniaPrivateKey after = (MelriniaPrivateKey) reopened.getPrivateKey("old", "keypass".toCharArray());
        // The public key bytes are the same after the save and reload.
        assertArrayEquals(before, after.getSubjectPublicKeyBytes());
    }
}
