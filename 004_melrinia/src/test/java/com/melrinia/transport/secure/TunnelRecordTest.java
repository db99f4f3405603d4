/*
 * Encrypts data through EncryptingOutputStream into an in-memory record and reads it back with
 * DecryptingInputStream, checking the record's layout and that a changed byte is refused. Both
 * ends use the same fixed cipher key and MAC key, and the record is written only on flush and must
 * be taken in with readRecord before read.
 */
package com.melrinia.transport.secure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * One record of the secure socket: 2-byte length, GOST 28147 OFB ciphertext and a 4-byte MAC.
 */
class TunnelRecordTest {

    private static final byte[] KEY = key(1);
    private static final byte[] MAC_KEY = key(7);

    /**
     * Builds a 32-byte key whose byte i is seed + 13 * i, cut to a byte: for seed 1 that gives 1,
     * 14, 27 and so on, and byte 19 is 248, stored as -8.
     */
    private static byte[] key(int seed) {
        byte[] k = new byte[32];
        for (int i = 0; i < k.length; i++)
            k[i] = (byte) (seed + 13 * i);
        return k;
    }

    private static byte[] encrypt(byte[] data) throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        EncryptingOutputStream out = new EncryptingOutputStream();
        out.setTarget(wire);
        out.initEncryptKey(KEY);
        out.setMacKey(MAC_KEY);
        out.write(data);
        // flush is what emits the record to the target.
        out.flush();
        return wire.toByteArray();
    }

    private static DecryptingInputStream decryptor(byte[] record) {
        DecryptingInputStream in = new DecryptingInputStream();
        in.setSource(new ByteArrayInputStream(record));
        in.initDecryptKey(KEY);
        in.setMacKey(MAC_KEY);
        return in;
    }

    @Test
    void recordIsEncryptedAndDecrypted() throws Exception {
        byte[] data = "IBTP request: ENCODING:Cp1251".getBytes("Cp1251");
        byte[] record = encrypt(data);

        // length prefix + ciphertext (not the plain text) + MAC
        assertArrayEquals(new byte[] {0, (byte) data.length}, Arrays.copyOf(record, 2));
        org.junit.jupiter.api.Assertions.assertEquals(2 + data.length + 4, record.length);
        org.junit.jupiter.api.Assertions.assertFalse(Arrays.equals(data, Arrays.copyOfRange(record, 2, 2 + data.length)));

        DecryptingInputStream in = decryptor(record);
        // readRecord must run before read; it takes in and checks one whole record.
        in.readRecord();
        byte[] plain = new byte[data.length];
        org.junit.jupiter.api.Assertions.assertEquals(data.length, in.read(plain, 0, plain.length));
        assertArrayEquals(data, plain);
    }

    @Test
    void tamperedRecordIsRefused() throws Exception {
        byte[] record = encrypt("pay 100.00 to 26001234567890".getBytes("Cp1251"));
        // Offset 5 lies inside the ciphertext, which starts at offset 2, so one bit of the fourth
        // ciphertext byte is flipped and the MAC no longer matches.
        record[5] ^= 0x01;

        DecryptingInputStream in = decryptor(record);
        assertThrows(HandshakeException.class, in::readRecord);
    }
}
