/*
 * Produces and checks signatures over a 32-byte hash using a prime p, a prime subgroup order q and
 * a generator a taken from DomainParameters. Call initSign or initVerify first: each builds
 * MontgomeryField helpers for p and q (rebuilt only when the parameters change) and leaves the
 * instance in one mode, so sign throws after initVerify and verify throws after initSign. Signing
 * draws a nonce k and forms r = (a^k mod p) mod q and s = (r·x + k·h) mod q. Verification
 * recomputes r from s, h and the public value y. All scratch arrays are instance fields, so one
 * instance must not run two calls at once.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;

public final class DigitalSigner {

    private PrngGenerator random;
    private PrivateKeyParams privateKey = null;
    private int[] publicValues = null;
    private int[][] publicPrecomputed = null;
    private DomainParameters params;
    private MontgomeryField fieldOps;
    private MontgomeryField orderOps;
    private final byte[] rBytes;
    private final byte[] sBytes;
    /**
     * Thirty-two-word work buffers reused by every sign and verify call: sigR and sigS hold r and
     * s, and hashInt holds the hash reduced mod q.
     */
    private final int[] sigR = new int[32];
    private final int[] sigS = new int[32];
    private final int[] hashInt = new int[32];
    private final int[] nonce = new int[32];
    private final int[] tmpN = new int[32];
    private final int[] tmpO = new int[32];
    /**
     * hashWords has 64 words so it can serve as the double-width dividend for modReduce and
     * divideWide.
     */
    private final int[] hashWords;
    private final int[] tmpQ = new int[32];
    private final int[] tmpR = new int[32];

    public DigitalSigner() {
        hashWords = new int[64];
        rBytes = new byte[32];
        sBytes = new byte[32];
    }

    /**
     * Parameters are compared by value. On the first call params is null, equals returns false,
     * and both helpers are built; later keys with equal parameters reuse them.
     */
    public final void initSign(PrivateKeyParams key, PrngGenerator random) {
        if (!key.getParameters().equals(params)) {
            params = key.getParameters();
            fieldOps = new MontgomeryField(params.getModulusValues());
            orderOps = new MontgomeryField(params.getOrderValues());
        }
        this.random = random;
        privateKey = key;
        // Dropping the public key makes verify report that the instance is set up for signing.
        publicValues = null;
        publicPrecomputed = null;
    }

    public final byte[] sign(byte[] hash) {
        if (privateKey == null) {
            if (publicValues == null)
                throw new IllegalStateException("instance was not initialized");
            else
                throw new IllegalStateException("instance is initialized for verification of digital signature");
        } else if (hash.length != 32) {
            throw new IllegalArgumentException("wrong hash length");
        } else {
            int[] generator = params.getGeneratorValues();
            BigIntCore core = fieldOps.getReducer();

            // The hash is loaded into the wide buffer and reduced modulo q into hashInt.
            Utils.fromByteArray(hash, hashWords);
            orderOps.modReduce(hashWords, hashInt);
            // a hash that reduces to zero is replaced by one
            if (BigIntCore.wordsEqual(hashInt, core.getModulus()))
                Utils.copy(core.getOne(), hashInt);

            // retry with a fresh nonce until both r and s are non-zero
            do {
                do {
                    // k is drawn below q from the supplied generator; the inner loop draws again
                    // whenever r comes out zero.
                    core.randomBelowPrng(random, orderOps.getModulus(), nonce);
                    // r = a^k mod p. The parameter set's table for a is passed in; it stays null
                    // until precompute or loadPrecomputed sets it, and the null arguments leave
                    // out a second base.
                    fieldOps.multiExp(generator, nonce, params.getPrecomputed(), null, null, null, sigR);
                    Utils.copy(sigR, hashWords);
                    // Copying into the wide buffer lets divideWide leave (a^k mod p) mod q in
                    // sigR.
                    core.divideWide(hashWords, orderOps.getModulus(), null, sigR);
                } while (BigIntCore.wordsEqual(sigR, core.getModulus()));

                // s = r·x + k·h mod q: r·x goes into sigS, then k·h overwrites nonce, then the two
                // are added.
                orderOps.montMultiply(sigR, privateKey.getSecretValues(), sigS);
                orderOps.montMultiply(nonce, hashInt, nonce);
                orderOps.addMod(sigS, nonce, sigS);
                // The nonce is wiped before any retry or return, so k does not stay in the
                // instance.
                Utils.clean(nonce);
            } while (BigIntCore.wordsEqual(sigS, core.getModulus()));

            // Output layout: bytes 0–31 carry r and bytes 32–63 carry s, each passed through its
            // 32-byte buffer.
            byte[] signature = new byte[64];
            Utils.toByteArray(sigR, rBytes);
            Utils.toByteArray(sigS, sBytes);
            System.arraycopy(rBytes, 0, signature, 0, 32);
            System.arraycopy(sBytes, 0, signature, 32, 32);
            return signature;
        }
    }

    /**
     * Mirrors initSign for a public key. It keeps the key's value and table reference as they are
     * now, so a later precompute on the key is not seen until initVerify runs again.
     */
    public final void initVerify(PublicKeyParams key) {
        if (!key.getParameters().equals(params)) {
            params = key.getParameters();
            fieldOps = new MontgomeryField(params.getModulusValues());
            orderOps = new MontgomeryField(params.getOrderValues());
        }
        publicValues = key.getValueValues();
        publicPrecomputed = key.getPrecomputedValues();
        privateKey = null;
    }

    public final boolean verify(byte[] hash, byte[] signature) {
        if (publicValues == null) {
            if (privateKey == null)
                throw new IllegalStateException("instance was not initialized");
            else
                throw new IllegalStateException("instance is initialized for generation of digital signature");
        } else if (hash.length != 32) {
            throw new IllegalArgumentException("wrong hash length");
        } else if (signature.length != 64) {
            throw new IllegalArgumentException("wrong sign length");
        } else {
            int[] generator = params.getGeneratorValues();
            BigIntCore core = fieldOps.getReducer();
            System.arraycopy(signature, 0, rBytes, 0, 32);
            Utils.fromByteArray(rBytes, sigR);
            System.arraycopy(signature, 32, sBytes, 0, 32);
            Utils.fromByteArray(sBytes, sigS);
            // both r and s must lie in (0, q)
            if (BigIntCore.compare(sigR, orderOps.getModulus()) < 0 && BigIntCore.compare(sigS, orderOps.getModulus()) < 0
                    && BigIntCore.compare(sigR, core.getModulus()) > 0 && BigIntCore.compare(sigS, core.getModulus()) > 0) {
                Utils.fromByteArray(hash, hashWords);
                orderOps.modReduce(hashWords, hashInt);
                if (BigIntCore.wordsEqual(hashInt, core.getModulus()))
                    Utils.copy(core.getOne(), hashInt);

                // With v = h^-1 mod q, z2 = (q − r)·v and z1 = s·v, the check computes (a^z1·y^z2
                // mod p) mod q. Example with q = 11, h = 3, r = 5, s = 7: v = 4 since 3·4 = 12 ≡
                // 1, z2 = 6·4 = 24 ≡ 2, and z1 = 7·4 = 28 ≡ 6.
                orderOps.invert(hashInt, tmpQ);
                orderOps.subMod(orderOps.getModulus(), sigR, tmpO);
                orderOps.multiply(tmpQ, tmpO, tmpO);
                orderOps.multiply(tmpQ, sigS, tmpN);
                // One multiExp call combines both powers, passing the generator table and the
                // public key table.
                fieldOps.multiExp(generator, tmpN, params.getPrecomputed(), publicValues, tmpO, publicPrecomputed, tmpR);
                Utils.copy(tmpR, hashWords);
                // The product is reduced mod q, and the signature is accepted only on an exact
                // match with r.
                core.divideWide(hashWords, orderOps.getModulus(), null, tmpR);
                if (BigIntCore.wordsEqual(tmpR, sigR))
                    return true;
                else
                    return false;
            } else {
                // An r or s out of range counts as a failed check, not an exception.
                return false;
            }
        }
    }
}
