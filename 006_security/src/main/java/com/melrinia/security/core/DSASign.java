/*
 * Signs and verifies DSA with a selectable digest. initSign or initVerify resets the digest and
 * allocates scratch arrays sized to the parameters, so message data belongs after the init call.
 * sign computes r = (g^k mod p) mod q and s = k^-1 (e + x r) mod q and emits s followed by r.
 * verify parses that layout, requires 0 < r, s < q, and accepts only when (g^u1 y^u2 mod p) mod q
 * equals r. All intermediate values live in reused instance arrays.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

public class DSASign implements Sign {
    public static final int SHA1 = 0;
    public static final int SHA224 = 1;
    public static final int SHA256 = 2;
    public static final int SHA384 = 3;
    public static final int SHA512 = 4;
    
    private Digest digest;
    private DSAPrivateKey privateKey = null;
    private DSAPublicKey publicKey = null;
    private SecureRandom random;
    private DSAParams params;
    private GFp primeField;
    private GFp orderField;
    private int[] k;
    private int[] r;
    private int[] s;  
    private int[] u1;  
    private int[] u2;  
    private byte[] rBytes;  
    private byte[] sBytes;  
    private int[] v;  
    private int[] w;
    
    public DSASign() {
        this(SHA1);
    }
    
    public DSASign(int digest) {
        if (digest < SHA1 && digest > SHA512) {
            throw new IllegalArgumentException("invalid type digest");
        }
        this.digest = new DigestEngine(digest);
    }

    public void update(byte[] arr, int offset, int length) {
        digest.update(arr, offset, length);
    }
    
    private void initState(DSAParams params, SecureRandom random) {
        this.params = params;
        // A null random keeps the previous one; verification passes null because it draws nothing.
        if (random != null) {
            this.random = random;
        }
        digest.init();
        primeField = new GFp(params.getPrime());
        orderField = new GFp(params.getSubprime());
        int wordCount = params.getWordCount();
        // Byte length of one of r or s, for example 20 for a 160-bit q.
        int size = params.getSignatureLength() / 2;
        k = new int[wordCount];
        r = new int[wordCount];
        s = new int[wordCount];
        u1 = new int[wordCount]; 
        u2 = new int[wordCount];
        v = new int[wordCount];
        w = new int[wordCount];
        rBytes = new byte[size];
        sBytes = new byte[size];
    } 
    
    public void initSign(DSAPrivateKey key, SecureRandom random) {
        privateKey = key;
        initState(key.getParams(), random);
    }

    public byte[] sign() {
        if (privateKey == null) {
            throw new IllegalStateException("instance was not initialized");
        } else {
            byte[] H = digest.doFinal();

            BigInt bigInt = primeField.getBigInt();
            // e is the hash truncated to the bit length of q.
            int[] e = truncateHash(params.getSubprime(), H);
            // The nonce k is drawn with q as the bound.
            bigInt.getRandomNumber(random, orderField.getOrder(), k);
            // Uses the parameters' precomputed table for g when one is set.
            primeField.modPow(params.getGenerator(), k, params.getPrecomp(), null, null, null, r);
            bigInt.divide(r, orderField.getOrder(), null, r);
            primeField.multiply(r, privateKey.getInternalX(), s);
            primeField.add(e, s, s);
            orderField.invert(k, k);
            primeField.secureMultiply(k, s, s);
            // Reduces s modulo q after e + x r has been multiplied by k^-1.
            bigInt.divide(s, orderField.getOrder(), null, s);
            // The nonce is cleared once s no longer needs it.
            Utils.clean(k);
            int length;
            byte[] signature = new byte[length = params.getSignatureLength()];
            Utils.toByteArray(r, rBytes);
            Utils.toByteArray(s, sBytes);
            // s occupies the first half and r the second; with 40 bytes, s is bytes 0 to 19 and r
            // bytes 20 to 39.
            int offset = length >>> 1;
            System.arraycopy(sBytes, 0, signature, 0, offset);
            System.arraycopy(rBytes, 0, signature, offset, offset);
            return signature;
        }
    }
    
    public byte[] sign(byte[] message) {
        update(message, 0, message.length);
        return sign();
    }
    
    public void initVerify(DSAPublicKey key) {
        publicKey = key;
        initState(publicKey.getParams(), null);
    }
    
    public boolean verify(byte[] signature) {
        if (publicKey == null) {
            throw new IllegalStateException("instance was not initialized");
        } else {
            int length = signature.length;
            int signatureLength = params.getSignatureLength();
            // Longer even-length input is accepted if the extra leading bytes of each half are
            // zero. For 44 bytes against 40 expected, size is 22 and offset 20, so bytes 0 to 1
            // and 22 to 23 must be zero.
            if ((length & 1) != 1 && length >= signatureLength) {
                int size = length >>> 1;
                int offset = signatureLength >>> 1;
                for (int i = 0; i < size - offset; i++) {
                    if (signature[i] != (byte) 0) {
                        return false;
                    }
                }
                for (int i = size; i < 2 * size - offset; i++) {
                    if (signature[i] != (byte) 0) {
                        return false;
                    }
                }
                System.arraycopy(signature, size - offset, sBytes, 0, offset);
                System.arraycopy(signature, 2 * size - offset, rBytes, 0, offset);
                Utils.fromByteArray(sBytes, s);
                Utils.fromByteArray(rBytes, r);

                byte[] h = digest.doFinal();
                params = publicKey.getParams();
                int[] e = truncateHash(params.getSubprime(), h);
                BigInt bigInt;

                // Rejects unless 0 < r < q and 0 < s < q.
                if ((BigInt.compare((bigInt = primeField.getBigInt()).getZero(), r) < 0)
                        && (BigInt.compare(params.getSubprime(), r) > 0)) {
                    if ((BigInt.compare(bigInt.getZero(), s) < 0)
                            && (BigInt.compare(params.getSubprime(), s) > 0)) {
                        // w = s^-1 mod q, u1 = e w, u2 = r w.
                        orderField.invert(s, w);
                        orderField.secureMultiply(e, w, u1);
                        orderField.secureMultiply(r, w, u2);
                        // u1 and u2 are overwritten with g^u1 and y^u2, each using its own
                        // precomputed table when set.
                        primeField.modPow(params.getGenerator(), u1, params.getPrecomp(), null, null, null, u1);
                        primeField.modPow(publicKey.getPublicValue(), u2, publicKey.getPrecomp(), null, null, null, u2);
                        primeField.secureMultiply(u1, u2, v);
                        bigInt.divide(v, orderField.getOrder(), null, v);
                        if (BigInt.equals(v, r)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
    
    public boolean verify(byte[] message, byte[] signature) {
        update(message, 0, message.length);
        return verify(signature);
    }
    
    /**
     * Returns the whole hash when q has at least as many bits, otherwise its first n / 8 bytes;
     * SHA-256 with a 160-bit q keeps 20 bytes. The word width comes from the params field, so
     * initState must have run first.
     */
    private int[] truncateHash(int[] sub, byte[] H) {
        int n;
        if ((n = BigInt.bitLength(sub)) >= H.length << 3) {
            return Utils.fromByteArray(H, params.getWordCount());
        } else {
            byte[] arr = new byte[n / 8];
            System.arraycopy(H, 0, arr, 0, arr.length);
            return Utils.fromByteArray(arr, params.getWordCount());
        }
    }
}
