/*
 * Multiplies the private scalar by the UKM in the order's field, then multiplies the peer point by
 * that product and hashes the point's coordinates. The parameter type picks the multiplier and
 * coordinate length, and the digest type picks the hash.
 */
package com.melrinia.security.core;

public abstract class GOSTR3410VKO {

    public static byte[] generateSharedSecret(CurveParams params,
                                              int[] privateKey,
                                              IntProjectivePoint publicKey,
                                              byte[] ukm,
                                              GOST28147CipherParams sboxParams,
                                              GOST3411Digest2012.HashType digestType) {
        GFp rg = new GFp(params.orderWords());

        int len = params.orderWords().length;
        // UKM bytes are swapped and read into as many words as the order has, so z, k and the
        // private key share one width.
        int[] z = Utils.fromByteArray(Utils.swap(ukm), params.orderWords().length),
                k = new int[len];

        // k = UKM * d
        rg.multiply(z, privateKey, k);

        ECPointMultiplier c;
        int n;
        if (params instanceof GOST3410ECParams) {
            c = new ECPointMultiplier((GOST3410ECParams) params);
            n = GOST3410ECParams.getNbyte();
        } else if (params instanceof GOST3410ECParams2012) {
            c = new ECPointMultiplier((GOST3410ECParams2012) params);
            n = ((GOST3410ECParams2012) params).getNbyte();
        } else {
            // Any other parameter type yields null instead of an exception.
            return null;
        }
        // Zero coordinates only seed the output point, which multiply fills.
        IntProjectivePoint q = new IntProjectivePoint(c.getField().getZero(), c.getField().getZero());

        c.multiply(publicKey, k, q);

        // Each coordinate is written to n bytes, then swapped; x is hashed before y.
        byte[] x = Utils.swap(Utils.toByteArray(q.getX(), n)),
                y = Utils.swap(Utils.toByteArray(q.getY(), n));

        Digest d;

        // A null digest type selects the older hash keyed by sboxParams.
        if (digestType == null) {
            d = new GOST3411Digest(sboxParams);
        } else {
            d = new GOST3411Digest2012(digestType);
        }

        d.init();
        d.update(x, 0, x.length);
        d.update(y, 0, y.length);

        return Utils.swap(d.doFinal());
    }
}
