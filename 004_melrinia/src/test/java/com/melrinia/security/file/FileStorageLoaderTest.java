package com.melrinia.security.file;

import static org.junit.jupiter.api.Assertions.*;

import com.melrinia.security.file.melrinia.MelriniaFileStorage;
import com.melrinia.security.file.melrinia.MelriniaPrivateKey;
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
        storage.createKeystore();
        storage.generateKeypair();
        MelriniaPrivateKey key = (MelriniaPrivateKey) storage.getGeneratedPrivateKey();
        key.setName("main");
        key.setKeypairId(4242L);
        key.setSystemName("ticker");
        // The key gets its own password, apart from the file password used when saving.
        key.changePassword(null, "keypass".toCharArray());
        storage.copyKeyToKeyStore(key, new Date());
        File file = dir.resolve("keys.dat").toFile();
        storage.saveKeystore(new FileOutputStream(file), "filepass".toCharArray());

        // The storage helper is registered by class name before any file is opened.
        FileStorageLoader.initFileStorages("com.melrinia.security.file.melrinia.MelriniaFileStorageHelper");
        // The file password alone opens the file and lists key names and ids; the key password
        // unlocks only the key.
        FileKeystore opened = FileStorageLoader.getFileStorage(file.getPath(), "filepass".toCharArray());
        assertTrue(opened instanceof MelriniaFileStorage);
        assertEquals("main", opened.getKeyNames().firstElement());
        assertEquals(4242L, opened.getKeyIds().firstElement());
        MelriniaPrivateKey loaded = (MelriniaPrivateKey) opened.getPrivateKey("main", "keypass".toCharArray());
        // The loaded key matches the saved one by its public key bytes.
        assertArrayEquals(key.getSubjectPublicKeyBytes(), loaded.getSubjectPublicKeyBytes());

        // A wrong file password must fail with FileStorageException.
        assertThrows(FileStorageException.class,
                () -> FileStorageLoader.getFileStorage(file.getPath(), "wrong".toCharArray()));
    }
}
