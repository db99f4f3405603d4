/*
 * Derives an elliptic-curve shared point from a local DSTU4145 private key and a partner public
 * key, then turns its x coordinate into a GOST 28147 secret key by hashing it together with an
 * encoded key-information block. init must run first to set the curve parameters, cofactor,
 * private key and cipher parameters. generateSharedSecret or its cofactor variant then fills
 * sharedSecretX and sharedSecretY. getZZx, getZZy and the instance key-derivation methods read
 * these fields and throw until they are set, and free wipes them.
 */
package com.melrinia.security.core;

import com.melrinia.security.cipher.LongArrayBits;

public final class ISO15946
{

    private int[] cofactor;
    private DSTU4145ECPrivateKey privateKey;
    private DSTU4145ECParams params;
    /**
     * Null until a shared secret is computed, and reset to null at the start of each computation,
     * so a computation that throws leaves no secret behind.
     */
    private byte[] sharedSecretX = null;
    private byte[] sharedSecretY = null;
    private GOST28147CipherParams cipherParams =
            GOST28147CipherParams.DEFAULT_8;

    /**
     * Fixed four-byte big-endian counter of 1, hashed between the shared secret and the key
     * information; only one digest is produced, so it never advances.
     */
    private static final byte[] counter =
        new byte[]{ 0x00, 0x00, 0x00, 0x01 };

    public final void init(DSTU4145ECPrivateKey key,
        GOST28147CipherParams params)
    {
        this.params = key.getParams();
        this.cofactor = this.params.getCofactor();
        this.privateKey = key;
        // Null params fall back to DEFAULT_8, so a repeated init never keeps cipher parameters
        // from an earlier call.
        if (params != null)
        	this.cipherParams = params;
        else
        	this.cipherParams = GOST28147CipherParams.DEFAULT_8;
    }

    private void computeSharedSecret(DSTU4145ECPublicKey partnerKey,
            boolean cofactor)
    {
        if (this.params == null)
        	throw new IllegalStateException("instance was not initialized");

        // Both keys must share equal curve parameters, because the multiplier is built only from
        // the local ones.
        if (!this.params.equals(partnerKey.getParams()))
        	throw new IllegalArgumentException("different cryptographic parameters used for local private key and remote public key");
        
        this.sharedSecretX = null;
        this.sharedSecretY = null;
        DstuPointMultiplier multiplier = new DstuPointMultiplier(this.params);
        LongProjectivePoint Q2 = partnerKey.getPoint();
        LongProjectivePoint  P = new LongProjectivePoint(
                multiplier.getField().getZero(), multiplier.getField().getZero());
        // Multiplies the partner point by the cofactor; an identity result means the point's order
        // divides the cofactor, so it is rejected before the private key is applied.
        multiplier.multiply(Q2, this.cofactor, P);

        if (P.equals(multiplier.getIdentity()))
        	throw new IllegalArgumentException("invalid remote public key specified");

        // With the cofactor the result is d·(h·Q), reusing P from the check above; without it the
        // result is d·Q.
        if(cofactor)
        	multiplier.multiply(P, this.privateKey.getInternalD(), P);
        else
        	multiplier.multiply(Q2, this.privateKey.getInternalD(), P);

        // Converts the field degree in bits to whole bytes, e.g. degree 163 gives (163+7)>>>3 = 21
        // bytes per coordinate.
        int size = (this.params.getFieldPoly()[0] + 7) >>> 3;
        // In an optimal normal basis the coordinates are converted through toNormalBasis before
        // serialising. The temporary words are wiped afterwards.
        if(this.params.isONB())
        {
	        long[] ZZx = new long[multiplier.getWordCount()];
	        long[] ZZy = new long[multiplier.getWordCount()];
	        // The basis conversion runs on right-aligned copies sized to the multiplier's word
	        // count.
	        LongArrayBits.copyRightAligned(P.getX(), ZZx);
	        LongArrayBits.copyRightAligned(P.getY(), ZZy);
	        this.params.toNormalBasis(multiplier.getField(), ZZx);
	        this.params.toNormalBasis(multiplier.getField(), ZZy);
	        this.sharedSecretX = LongArrayBits.toByteArray(ZZx, size);
	        this.sharedSecretY = LongArrayBits.toByteArray(ZZy, size);
	        Utils.clean(P.getX());
	        Utils.clean(P.getY());
            Utils.clean(ZZx);
            Utils.clean(ZZy);
        }
        else
        {
            this.sharedSecretX = LongArrayBits.toByteArray(P.getX(), size);
            this.sharedSecretY = LongArrayBits.toByteArray(P.getY(), size);
	        Utils.clean(P.getX());
	        Utils.clean(P.getY());
        }
    }

    public final void generateSharedSecret(DSTU4145ECPublicKey partnerKey)
    {
        computeSharedSecret(partnerKey, false);
    }

    public final void generateSharedSecretWithCofactor(DSTU4145ECPublicKey partnerKey)
    {
        computeSharedSecret(partnerKey, true);
    }

    public final byte[] getZZx()
    {
    	if(this.sharedSecretX != null)
    	{
	    	byte[] out = new byte[this.sharedSecretX.length];
	    	System.arraycopy(this.sharedSecretX, 0, out, 0, this.sharedSecretX.length);
	    	return out;
    	}
    	else
    		throw new RuntimeException("The shared secret was not generated!");
    }

    public final byte[] getZZy()
    {
    	if(this.sharedSecretY != null)
    	{
	    	byte[] out = new byte[this.sharedSecretY.length];
	    	System.arraycopy(this.sharedSecretY, 0, out, 0, this.sharedSecretY.length);
	    	return out;
    	}
    	else
    		throw new RuntimeException("The shared secret was not generated!");
    }

    public static GOST28147SecretKey generateANSI963Key(
            GOST28147CipherParams cipherParams,
            byte[] sharedSecret, byte[] SharedInfo, byte[] algNameOidScope)
    {
        // size covers the inner sequence: a 2-byte header, the OID bytes and the 2-byte trailer
        // written at offset size. size3 adds a 2-byte outer header and an 8-byte final element.
        // For example, a 10-byte algNameOidScope gives size 14 and size3 24.
        int size = 2 + algNameOidScope.length + 2;
        int size3 = size + 2 + 8;

        byte[] keyInfo;

        if (SharedInfo != null)
        {
            // The SharedInfo element is a 4-byte header plus exactly 64 bytes copied from
            // SharedInfo, so SharedInfo must hold at least 64 bytes and any extra bytes are
            // ignored. In the 10-byte example size3 becomes 92 and this element occupies bytes
            // 16..83.
            int size4 = 68;
            size3 += size4;
            keyInfo = new byte[size3];
            keyInfo[size + 2] = (byte)0xA0;
            keyInfo[size + 2 + 1] = (byte)0x42;
            keyInfo[size + 2 + 2] = (byte)0x04;
            keyInfo[size + 2 + 3] = (byte)0x40;
            System.arraycopy(SharedInfo, 0, keyInfo, size + 6, 64);
        }
        else
            keyInfo = new byte[size3];

        keyInfo[0] = (byte)0x30;
        // Each length is a single byte that excludes its own 2-byte header: 22 and 12 in the
        // 24-byte example.
        keyInfo[1] = (byte)(size3 - 2);

        keyInfo[2] = (byte)0x30;
        keyInfo[3] = (byte)(size - 2);

        System.arraycopy(algNameOidScope, 0,
                keyInfo, 4, algNameOidScope.length);

        keyInfo[size] = (byte)0x05;
        keyInfo[size + 1] = (byte)0x00;

        // The last 8 bytes are a fixed 4-byte header followed by the integer 256 written
        // big-endian, e.g. bytes 16..23 in the 24-byte example.
        keyInfo[size3 - 8] = (byte)0xA2;
        keyInfo[size3 - 8 + 1] = (byte)0x06;
        keyInfo[size3 - 8 + 2] = (byte)0x04;
        keyInfo[size3 - 8 + 3] = (byte)0x04;

        Utils.intToBigEndian(256, keyInfo, size3 - 8 + 4);

        byte[] message =  keyInfo;

        GOST3411Digest digest = new GOST3411Digest(cipherParams);
        digest.init(new byte[32]);

        // The hash input order is shared secret, then counter, then key information; a different
        // order gives a different key.
        digest.update(sharedSecret, 0, sharedSecret.length);		
        digest.update(counter, 0, counter.length);		
        digest.update(message, 0, message.length);

        // The digest output passes through Utils.swap before it becomes the key.
        return new GOST28147SecretKey(Utils.swap(digest.doFinal()));
        
    }

    public final GOST28147SecretKey generateANSI963Key(byte[] SharedInfo, byte[] algNameOidScope)
    {
    	// Uses only the x coordinate and the cipher parameters chosen at init.
    	if(this.sharedSecretX != null)
    		return generateANSI963Key(this.cipherParams, this.sharedSecretX, SharedInfo, algNameOidScope);
    	else
    		throw new RuntimeException("The shared secret was not generated!");
    }

    public static GOST28147SecretKey generateANSI942Key(
            GOST28147CipherParams cipherParams,
            byte[] sharedSecret, byte[] SharedInfo, byte[] algNameOidScope)
    {
        byte[] iv = new byte[]{ 0x04, 0x04, 0x00, 0x00, 0x00, 0x01 };
        byte[] algOID = new byte[]
                        { (byte)0xA2, 0x06, 0x04, 0x04, 0x00, 0x00, 0x01, 0x00 };

        // keyInfo holds a 2-byte header, the OID bytes and the fixed iv bytes; a 10-byte
        // algNameOidScope gives size 18.
        int size = algNameOidScope.length + iv.length + 2;
        byte[] keyInfo = new byte[size];
        keyInfo[0] = 0x30;
        keyInfo[1] = (byte)(size - 2);
        System.arraycopy(algNameOidScope, 0, keyInfo, 2, algNameOidScope.length);
        System.arraycopy(iv, 0, keyInfo, 2 + algNameOidScope.length, iv.length);

        byte[] message;

        int size2 = size + algOID.length;
        // misplace tracks where the next element goes in pubKeyInfo; it starts just after the
        // 2-byte header and keyInfo, at 20 in the example.
        int misplace = 2 + keyInfo.length;
        byte[] pubKeyInfo;

        if (SharedInfo != null)
        {
            // Unlike the ANSI963 path, all of SharedInfo is copied and its own length goes into
            // the header. With 64 bytes it occupies bytes 20..87, which moves algOID to offset 88
            // in a 96-byte buffer.
            byte[] socAttr = new byte[4 + SharedInfo.length];
            size2 += socAttr.length;
            socAttr[0] = (byte)0xA0;
            socAttr[1] = (byte)(SharedInfo.length + 2);
            socAttr[2] = 0x04;
            socAttr[3] = (byte)SharedInfo.length;
            System.arraycopy(SharedInfo, 0, socAttr, 4, SharedInfo.length);

            pubKeyInfo = new byte[size2 + 2];

            System.arraycopy(socAttr, 0, pubKeyInfo, misplace, socAttr.length);
            misplace += socAttr.length;
        }
        else
            pubKeyInfo = new byte[size2 + 2];

        pubKeyInfo[0] = (byte)0x30;
        // Without SharedInfo the example gives size2 = 26 and a 28-byte buffer, with algOID at
        // bytes 20..27.
        pubKeyInfo[1] = (byte)size2;

        System.arraycopy(keyInfo, 0, pubKeyInfo, 2, keyInfo.length);
        System.arraycopy(algOID, 0, pubKeyInfo, misplace, algOID.length);

        message = pubKeyInfo;

        GOST3411Digest digest = new GOST3411Digest(cipherParams);
        digest.init(new byte[32]);

        // No counter is hashed on this path, only the shared secret and then the encoded block.
        digest.update(sharedSecret, 0, sharedSecret.length);		
        digest.update(message, 0, message.length);

        return new GOST28147SecretKey(Utils.swap(digest.doFinal()));
    }

    public final GOST28147SecretKey generateANSI942Key(byte[] SharedInfo, byte[] algNameOidScope)
    {
    	// Uses DEFAULT_8 whatever parameters were given to init, unlike the ANSI963 overload.
    	if(this.sharedSecretX != null)
    		return generateANSI942Key(GOST28147CipherParams.DEFAULT_8, this.sharedSecretX, SharedInfo, algNameOidScope);
    	else
    		throw new RuntimeException("The shared secret was not generated!");
    }

    public final void free()
    {
        // Wipes the arrays before dropping them; arrays already returned by the getters are
        // separate copies and are left intact.
        Utils.clean(this.sharedSecretX);
        Utils.clean(this.sharedSecretY);
        this.sharedSecretX = null;
        this.sharedSecretY = null;
    }

}
