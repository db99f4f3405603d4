package com.melrinia.transport.secure;

import com.melrinia.b.crypto.KeyType;
import com.melrinia.codec.HexCodec;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.Mac;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extended {@link ByteArrayInputStream} that manages OFB mode decryption and work with MAC.
 * Records are read in encrypted form from the underlying {@link InputStream},
 * but <code>read</code> methods of this stream return decrypted data.
 */
final class DecryptingInputStream extends ByteArrayInputStream {

    /** additional data source */
    private InputStream source;
    /** cipher engine */
    private Cipher cipher;
    /** engine for MAC computation */
    private Mac macEngine;

    /**
     * Protected constructor.
     */
    protected DecryptingInputStream() {
        // 32770 bytes hold one full record: 2 length bytes, at most 32764 data bytes and a 4-byte
        // MAC.
        super(new byte[32770]);
        // Starts empty, so the first read through PollingInputStream triggers readRecord.
        count = 0;
        CryptoFactory fct = CryptoFactory.getInstance();
        cipher = fct.getCipherOFB();
        macEngine = fct.getMacEngine();
    }

    public final void setSource(InputStream source) {
        this.source = source;
    }

    public final boolean hasPending() throws IOException {
        // Only says that raw bytes are waiting. They may be less than a whole record, so
        // readRecord can still block.
        return source.available() > 0;
    }

    /**
     * Initializes cipher to a given key for decryption mode.
     * This method to be called before reading the message from server.
     * @param keyValue raw representation of a key to use
     */
    public final void initDecryptKey(byte[] keyValue) {
        KeyType decryptKey = KeyType.DECRYPT_KEY; // just a documentation
        cipher.init(1, keyValue, HandshakeBase.zeroBlock);

    }

    /**
     * Initializes MAC engine to compute the 4-byte checksums for encrypted data.
     * @param keyValue value of the hash key to use
     */
    public final void setMacKey(byte[] keyValue) {
        KeyType hashKey = KeyType.HASH_KEY; // just documentation
        macEngine.init(keyValue);
    }

    /**
     * Reads an encrypted record from the source, decrypts it into the
     * buffer and checks its MAC.
     * @throws IOException
     */
    final void readRecord() throws IOException {
        int recvd = 0;
        int remain;

        try {
            // Record layout is a 2-byte big-endian length, that many encrypted bytes, then a
            // 4-byte MAC.
            recvd = source.read(buf, 0, 2);
        } catch (IOException e) {
            throw new HandshakeException("Try to receive data length: GSL host closed connection.", e);
        }
        // At end of stream pos and count are left as they were, so reads return what remains and
        // then -1.
        if (recvd == -1) {
            // end of stream
            return;
        }

        while (recvd < 2) {
            remain = source.read(buf, recvd, 2 - recvd);
            if (remain < 0) {
                throw new HandshakeException("Can't receive data length:"+recvd);
            }
            recvd += remain;
        }
        count = buf[0] & 0xFF;
        // Example: length bytes 0x01 0x00 give count 256.
        count = (count << 8) | (buf[1] & 0xFF);

        remain = count;
        if (count < 0 || remain > 32764) {
            throw new HandshakeException("Error in message length.");
        }
        recvd = 0;
        int pos = 2; //index of first received byte in the buffer
        // The MAC is read into the same buffer right after the data, at offset count + 2.
        remain += 4; //4 is hash size 
        while ((remain != -1) && (remain > 0)) {
            recvd = source.read(buf, pos, remain);
            if (recvd < 0)
                break;
            pos += recvd;
            remain -= recvd;
        }
        if (recvd < 0) {
            source.close();
            throw new HandshakeException("GSL host closed connection.");
        }

        //decrypt message
        cipher.crypt(buf, 2, buf, 2, count);

        //check integrity
        macEngine.update(buf, 0, count + 2); // data + length
        // The MAC covers the header plus the decrypted data, so decryption must come first. The
        // sender computes it before encrypting.
        byte[] digest = macEngine.doFinal();
        if (!HexCodec.regionEquals(digest, 0, buf, count + 2, 4)) {
            throw new HandshakeException("Received data is altered.");
        }

        // Skips the header and hides the MAC. A 10-byte record leaves pos 2 and count 12, so
        // exactly 10 bytes are readable.
        this.pos = 2;
        this.count += 2;
    }

    /** {@inheritDoc} **/
    @Override
    public final void close() {
        cipher = null;
        macEngine = null;
    }

}
