/*
 * Round-trips a small XML body through the KeyInfo container. writeEncrypted seals it under one
 * password into an in-memory stream, and verifyPassword and decryptBody then read those same bytes
 * back, first with that password and then with another.
 */
package com.melrinia.security.file.melrinia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The encrypted container of the 2019 key file: saved with a password, opened again with it, and
 * refused with another.
 */
class KeyInfoTest {

    @Test
    void containerOpensWithItsPasswordOnly() throws IOException {
        byte[] body = "<keystore version=\"2019\"/>".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Passwords go in as UTF-8 bytes, not chars, so the same string has to be encoded the same
        // way for writing and for reading.
        KeyInfo.writeEncrypted(out, body, "111111".getBytes(StandardCharsets.UTF_8));
        byte[] file = out.toByteArray();

        assertTrue(KeyInfo.verifyPassword(file, "111111".getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals(body, KeyInfo.decryptBody(file, "111111".getBytes(StandardCharsets.UTF_8)));

        // With another password the two readers fail differently: verifyPassword answers false,
        // while decryptBody throws IOException.
        assertFalse(KeyInfo.verifyPassword(file, "222222".getBytes(StandardCharsets.UTF_8)));
        assertThrows(IOException.class, () -> KeyInfo.decryptBody(file, "222222".getBytes(StandardCharsets.UTF_8)));
    }
}
