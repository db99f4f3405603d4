/*
 * Wraps a secret scalar x with its DomainParameters. The public constructor enforces 0 < x < q,
 * while the package constructor used by key generation does no checks.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;

public final class PrivateKeyParams {

    private int[] secret;
    private DomainParameters params;
    private static int keyLength = 32;

    public PrivateKeyParams(DomainParameters params, byte[] bytes) {
        int[] order; int[] secretWords;
        // Rejects x = 0 (bit length 0), inputs with more significant bytes than q's words hold,
        // and any x ≥ q. The converted words are wiped before the exception is thrown.
        if (BigIntCore.bitLength(secretWords = Utils.fromByteArray(bytes, (order = params.getOrderValues()).length)) == 0
                || Utils.byteLength(bytes) > 4 * Utils.wordLength(order) || BigIntCore.compare(secretWords, order) >= 0) {
            Utils.clean(secretWords);
            throw new IllegalArgumentException("condition 0 < x < q is not met");
        } else {
            this.params = params;
            this.secret = secretWords;
        }
    }

    PrivateKeyParams(DomainParameters params, int[] secret) {
        this.params = params;
        this.secret = secret;
    }

    public final byte[] toBytes() {
        if (this.secret == null) {
            throw new IllegalStateException("key was deallocated");
        } else {
            // The secret is always encoded at 32 bytes through the static keyLength.
            return Utils.toByteArray(this.secret, keyLength);
        }
    }

    public final DomainParameters getParameters() {
        return this.params;
    }

    final int[] getSecretValues() {
        if (this.secret == null) {
            throw new IllegalStateException("key was deallocated");
        } else {
            return this.secret;
        }
    }
}
