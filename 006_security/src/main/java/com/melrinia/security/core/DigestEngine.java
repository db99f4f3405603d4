/*
 * Selects a hash implementation by integer code and forwards every Digest call to it unchanged, so
 * callers can choose the algorithm at run time. Only the GOST3411 code uses the cipher parameters;
 * all other codes ignore them.
 */
package com.melrinia.security.core;

public final class DigestEngine implements Digest {
    public static final int SHA1 = 0x00;
    public static final int SHA224 = 0x01;
    public static final int SHA256 = 0x02;
    public static final int SHA384 = 0x03;
    public static final int SHA512 = 0x04;
    public static final int MD2 = 0x05;
    public static final int MD5 = 0x06;
    public static final int GOST3411 = 0x07;
    public static final int GOST3411_2012_256 = 0x08; // Hash 256bit
    public static final int GOST3411_2012_512 = 0x09; // Hash 512bit

    private final Digest delegate;

    /**
     * Codes 0 through 9 are accepted and any other value throws. A null params for GOST3411 falls
     * back to GOST28147CipherParams.DEFAULT_8.
     */
    public DigestEngine(final int type, final GOST28147CipherParams params) {
        switch (type) {
        case SHA1:
            this.delegate = new SHA1Digest();
            break;
        case SHA224:
            this.delegate = new SHA224Digest();
            break;
        case SHA256:
            this.delegate = new SHA256Digest();
            break;
        case SHA384:
            this.delegate = new SHA384Digest();
            break;
        case SHA512:
            this.delegate = new SHA512Digest();
            break;
        case MD2:
            this.delegate = new MD2Digest();
            break;
        case MD5:
            this.delegate = new MD5Digest();
            break;
        case GOST3411:
            if (params == null) {
                this.delegate = new GOST3411Digest(GOST28147CipherParams.DEFAULT_8);
            } else {
                this.delegate = new GOST3411Digest(params);
            }
            break;
        case GOST3411_2012_256:
            // The two 2012 codes take no cipher parameters and differ only in output size.
            this.delegate = new GOST3411Digest2012(GOST3411Digest2012.HashType.DIGEST256);
            break;
        case GOST3411_2012_512:
            this.delegate = new GOST3411Digest2012(GOST3411Digest2012.HashType.DIGEST512);
            break;
        default:
            throw new IllegalArgumentException("invalid type digest");
        }
    }

    /**
     * Passing null means a GOST3411 digest gets the default parameter set.
     */
    public DigestEngine(final int type) {
        this(type, null);
    }

    public final void init() {
        delegate.init();
    }

    public final void update(final byte[] input, final int offset, final int length) {
        delegate.update(input, offset, length);
    }

    public final byte[] doFinal() {
        return delegate.doFinal();
    }

    public final void doFinal(final byte[] output, final int offset) {
        delegate.doFinal(output, offset);
    }

    public final int getDigestSize() {
        return delegate.getDigestSize();
    }

    public final int getBlockSize() {
        return delegate.getBlockSize();
    }
}
