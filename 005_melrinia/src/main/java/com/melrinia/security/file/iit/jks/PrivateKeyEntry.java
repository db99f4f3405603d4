/*
 * Reads one private key record from a keystore byte buffer: first the encoded key, whose size the
 * caller supplies, then a count-prefixed certificate chain, advancing the buffer past all of it.
 */
package com.melrinia.security.file.iit.jks;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public final class PrivateKeyEntry extends StoreEntry {

    private byte[] encodedKey;
    private Vector certificateChain;

    PrivateKeyEntry(int version, String key, long creationDate, ByteBuffer buffer, int encodedKeySize) {
        this.encodedKey = null;
        this.certificateChain = new Vector();
        this.encodedKey = readBytes(buffer, encodedKeySize);
        int certificateChainSize = buffer.getInt();
        // Each certificate needs at least a four-byte length, so a count above remaining/4 cannot
        // fit; for example, 40 bytes left allows at most 10 certificates.
        if (certificateChainSize < 0 || certificateChainSize > buffer.remaining() / 4) {
            throw new BufferUnderflowException();
        }
        for (int i = 0; i < certificateChainSize; i++) {
            // Version 2 adds a short-prefixed algorithm OID before each certificate, which is read
            // and skipped.
            if (version == 2) {
                short algorithmOidSize = buffer.getShort();
                readBytes(buffer, algorithmOidSize);
            }
            int encodedCertificateSize = buffer.getInt();
            byte[] certificate = readBytes(buffer, encodedCertificateSize);
            this.certificateChain.add(certificate);
        }
    }

    /**
     * Negative or oversized sizes throw BufferUnderflowException before any allocation.
     */
    private static byte[] readBytes(ByteBuffer buffer, int size) {
        if (size < 0 || size > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[size];
        buffer.get(bytes);
        return bytes;
    }

    public final byte[] getEncodedKey() {
        return this.encodedKey;
    }

    public final Vector getCertificateChain() {
        return this.certificateChain;
    }
}
