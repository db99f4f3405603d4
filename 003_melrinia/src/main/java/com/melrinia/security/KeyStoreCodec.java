/*
 * Encrypts a byte body into a password-protected container and reads it back. write draws a random
 * salt and random key material, encrypts that material under keys derived from the password and
 * salt, then encrypts the body under the random material, appending a 4-byte truncated MAC after
 * each part. parseHeader undoes the first stage to recover the material; readBody and isKeyStore
 * build on it and expect the byte order that write produces.
 */
package com.melrinia.security;

import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Digest;
import com.melrinia.security.gost.Mac;
import com.melrinia.security.gost.RndGen;
import com.melrinia.util.Utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Layout: 32-byte salt, encrypted key material (72 bytes), 4-byte header
 * checksum, encrypted body, 4-byte body checksum.
 */
final class KeyStoreCodec {
    /**
     * Length of the serialized KeyMaterial: a 32-byte key, an 8-byte IV and a 32-byte MAC key.
     */
    static final int headerSize = 72;
    /**
     * Salt (32) plus header (72) plus two 4-byte checksums, so a container of exactly this size
     * has an empty body.
     */
    static final int minSize = 112;

    private KeyStoreCodec() {
    }

    /**
     * Returns null only when the input is too short for salt, header and header checksum (under
     * 108 bytes); a wrong password or a damaged header surfaces as the checksum IOException
     * instead.
     */
    static private KeyMaterial parseHeader(byte[] header, char[] password) throws IOException {
        if (header.length < minSize - 4)
            return null;
        byte[] Salt = new byte[32];
        System.arraycopy(header, 0, Salt, 0, Salt.length);
        int pos = Salt.length;
        KeyMaterial saltMaterial = new KeyMaterial(Salt, password);
        // Decrypts bytes 32..103 with keys derived from the password and salt, giving back the 72
        // bytes that serialize produced.
        byte[] kvtImito = cryptOfb(header, pos, headerSize, 1, saltMaterial);
        KeyMaterial keyMaterial = new KeyMaterial(kvtImito);
        pos += kvtImito.length;
        byte[] header_imito = new byte[4];
        System.arraycopy(header, pos, header_imito, 0, 4);
        // The checksum covers the decrypted material, so it checks both the password and the
        // header contents.
        byte[] computed_header_imito = macChecksum(kvtImito, 0, kvtImito.length, saltMaterial);
        if (!java.security.MessageDigest.isEqual(computed_header_imito, header_imito))
            throw new IOException("Header checksum error");
        return keyMaterial;
    }

    static boolean isKeyStore(byte[] header, char[] password) {
        try {
            return parseHeader(header, password) != null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    static byte[] readBody(byte[] encodedData, char[] password) throws IOException {
        KeyMaterial keyMaterial = parseHeader(encodedData, password);
        // Requires at least one body byte past the 112 fixed bytes; input too short for a header
        // reaches this check with a null keyMaterial and is rejected here.
        if (encodedData.length <= minSize)
            throw new IOException("Not keystore");
        // The body starts at byte 108 and ends before the trailing checksum; for a 120-byte
        // container that is 8 bytes.
        int pos = 32 + headerSize + 4;
        byte decodedData[] = cryptOfb(encodedData, pos, encodedData.length - 4 - pos, 1, keyMaterial);
        pos += decodedData.length;
        byte[] body_imito = new byte[4];
        System.arraycopy(encodedData, encodedData.length - 4, body_imito, 0, 4);
        byte[] computed_body_imito = macChecksum(decodedData, 0, decodedData.length, keyMaterial);
        if (!java.security.MessageDigest.isEqual(computed_body_imito, body_imito))
            throw new IOException("Body checksum error");
        return decodedData;
    }

    /**
     * Writes salt, encrypted header, header checksum, encrypted body and body checksum in that
     * order, which readBody depends on; a new salt and new key material are drawn on each call.
     */
    static void write(OutputStream os, byte[] data, char[] password) throws IOException {
        KeyMaterial keyMaterial = null;
        CryptoFactory cf = CryptoFactory.getInstance();
        RndGen rnd = cf.getRndGenerator();
        byte[] Salt = new byte[32];
        rnd.nextBytes(Salt);
        KeyMaterial saltMaterial = new KeyMaterial(Salt, password);
        keyMaterial = new KeyMaterial(rnd);
        os.write(Salt);
        byte[] data2 = keyMaterial.serialize();
        os.write(cryptOfb(data2, 0, data2.length, 0, saltMaterial));
        os.write(macChecksum(data2, 0, data2.length, saltMaterial));
        os.write(cryptOfb(data, 0, data.length, 0, keyMaterial));
        os.write(macChecksum(data, 0, data.length, keyMaterial));
        os.flush();
    }

    /**
     * Holds a cipher key, IV and MAC key, built from a password and salt, from random bytes, or
     * from the 72-byte serialized form.
     */
    static class KeyMaterial {
        private static final int keySize = 32;
        private static final int iterations = 1024;
        private static final byte[] hashKey = {'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z',};
        private static final byte[] keyLabel = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        private static final byte[] macLabel = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        private static final byte[] ivLabel = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
        byte[] key;
        byte[] iv;
        byte[] macKey;

        /**
         * Each value uses its own label, so the three differ although salt and password are
         * shared; only the first 8 bytes of the derived IV hash are kept.
         */
        public KeyMaterial(byte[] Salt, char[] password) {
            key = derive(Salt, password, keyLabel);
            byte[] iv48 = derive(Salt, password, ivLabel);
            iv = new byte[8];
            System.arraycopy(iv48, 0, iv, 0, iv.length);
            macKey = derive(Salt, password, macLabel);
        }

        public KeyMaterial(RndGen rnd) {
            key = new byte[32];
            rnd.nextBytes(key);
            iv = new byte[8];
            rnd.nextBytes(iv);
            macKey = new byte[32];
            rnd.nextBytes(macKey);
        }

        /**
         * Expects at least 72 bytes laid out as serialize writes them: key, IV, then MAC key.
         */
        public KeyMaterial(byte[] KMAC_reserved) {
            key = new byte[32];
            System.arraycopy(KMAC_reserved, 0, key, 0, key.length);
            iv = new byte[8];
            System.arraycopy(KMAC_reserved, key.length, iv, 0, iv.length);
            macKey = new byte[32];
            System.arraycopy(KMAC_reserved, key.length + iv.length, macKey, 0, macKey.length);
        }

        public byte[] getKey() {
            return key;
        }

        public byte[] getIv() {
            return iv;
        }

        public byte[] getMacKey() {
            return macKey;
        }

        public byte[] serialize() {
            byte[] data = new byte[72];
            System.arraycopy(key, 0, data, 0, key.length);
            System.arraycopy(iv, 0, data, key.length, iv.length);
            System.arraycopy(macKey, 0, data, key.length + iv.length, macKey.length);
            return data;
        }

        // Hashes password, salt and label, then rehashes the result repeatedly
        private byte[] derive(byte[] Salt, char[] password, byte[] label) {
            CryptoFactory cf = CryptoFactory.getInstance();
            Digest gd = cf.getDigestEngine();
            gd.init(hashKey);
            byte[] passwordBytes = expand(Utils.charsToBytes(password));
            gd.update(passwordBytes, 0, passwordBytes.length);
            byte[] Salt_expanded = expand(Salt);
            gd.update(Salt_expanded, 0, Salt_expanded.length);
            gd.update(label, 0, label.length);
            byte derived[] = gd.doFinal();
            // Feeds each digest output back in, so one derivation takes 1025 digest computations.
            for (int i = 0; i < iterations; i++) {
                gd.update(derived, 0, derived.length);
                derived = gd.doFinal();
            }
            return derived;
        }

        // Repeats the data to fill a multiple of 32 bytes
        private byte[] expand(byte[] data) {
            byte resData[] = null;
            if (data.length == 0)
                return new byte[0];
            // Rounds the length up to a multiple of 32: a 32-byte input stays 32, a 33-byte input
            // becomes 64.
            resData = new byte[32 * ((data.length % 32 == 0) ? (data.length / 32) : ((data.length / 32) + 1))];
            int pos = resData.length;
            // Fills from the end, a partial copy first and then whole copies backwards; for 10
            // input bytes, 32 % 10 = 2, so the first 2 bytes go to positions 30..31 and full
            // copies land at 20, 10 and 0.
            int lastPartLength = resData.length % data.length;
            if (lastPartLength != 0) {
                pos -= lastPartLength;
                System.arraycopy(data, 0, resData, pos, lastPartLength);
            }
            while ((pos -= data.length) >= 0) {
                System.arraycopy(data, 0, resData, pos, data.length);
            }
            return resData;
        }

    }

    /**
     * dir selects the cipher direction: write passes 0 and the readers pass 1. The engine is
     * initialised with the material's key and IV on every call.
     */
    private static byte[] cryptOfb(byte[] data, int pos, int length, int dir, KeyMaterial keyMaterial) {
        CryptoFactory cf = CryptoFactory.getInstance();
        Cipher Engine = cf.getCipherOFB();
        Engine.init(dir, keyMaterial.getKey(), keyMaterial.getIv());
        return Engine.crypt(data, pos, length);
    }

    /**
     * Keeps only the first 4 bytes of the MAC output, matching the 4-byte checksum fields of the
     * layout.
     */
    private static byte[] macChecksum(byte[] data, int pos, int length, KeyMaterial keyMaterial) {
        CryptoFactory cf = CryptoFactory.getInstance();
        Mac mac = cf.getMacEngine();
        mac.init(keyMaterial.getMacKey());
        mac.update(data, pos, length);
        byte[] hash = mac.doFinal();
        byte[] hash_reserved = new byte[4];
        System.arraycopy(hash, 0, hash_reserved, 0, 4);
        return hash_reserved;
    }
}
