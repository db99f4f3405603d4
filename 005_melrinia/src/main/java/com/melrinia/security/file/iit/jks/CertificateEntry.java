/*
 * Reads one certificate record from a keystore byte buffer and advances the buffer past it.
 */
package com.melrinia.security.file.iit.jks;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class CertificateEntry extends StoreEntry {

    private byte[] encodedCertificate;

    CertificateEntry(int version, ByteBuffer buffer) {
        this.encodedCertificate = null;
        // In version 2 records, the certificate is preceded by a length-prefixed algorithm OID,
        // which is read and skipped.
        if (version == 2) {
            short algorithmOidSize = buffer.getShort();
            readBytes(buffer, algorithmOidSize);
        }
        int encodedCertificateSize = buffer.getInt();
        this.encodedCertificate = readBytes(buffer, encodedCertificateSize);
    }

    private static byte[] readBytes(ByteBuffer buffer, int size) {
        // Negative or oversized lengths are rejected before any allocation, so a corrupt size ends
        // in BufferUnderflowException.
        if (size < 0 || size > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[size];
        buffer.get(bytes);
        return bytes;
    }
}
