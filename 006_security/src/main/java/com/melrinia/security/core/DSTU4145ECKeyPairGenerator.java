/*
 * Generates key pairs for the DSTU 4145 elliptic-curve scheme over GF(2^m). generate draws a
 * nonzero random secret d bounded by the curve order, wraps it, and derives the public key through
 * getPublicByPrivate. getPrivate and getPublic throw until generate has run. getPublicByPrivate
 * multiplies the base point by d and stores the point with y replaced by x + y.
 */
package com.melrinia.security.core;

/*
 * Класс генерации случайных ключей
 */
public final class DSTU4145ECKeyPairGenerator {
    private SecurePRNG random;
    private DSTU4145ECPrivateKey privateKey = null;
    private DSTU4145ECPublicKey publicKey = null;
    private DSTU4145ECParams params;
    
    public DSTU4145ECKeyPairGenerator(DSTU4145ECParams params, SecurePRNG random) {
        this.random = random;
        this.params = params;
    }
    
    public final void generate() {        
        int n;
        int[] d = new int[(n = params.getNWords().length)];
        int[] zero = new int[n];
        int w = BigInt.bitLength(params.getNWords());
        do {
            random.fillWords(d);
            // Keeps at most w - 1 bits, so d < 2^(w-1) <= n; a 163-bit n gives d of at most 162
            // bits, and zero is redrawn.
            BigInt.truncate(d, w - 1); // 1 <= d <= n-1
        } while (BigInt.equals(d, zero));
        privateKey = new DSTU4145ECPrivateKey(params, d);
        publicKey = getPublicByPrivate(privateKey);
    }
    
    public final DSTU4145ECPrivateKey getPrivate() {
        if (privateKey == null) {
            throw new IllegalStateException("key pair were not generated");
        } 
        return privateKey;
    }
    
    public final DSTU4145ECPublicKey getPublic() {
        if (publicKey == null) {
            throw new IllegalStateException("key pair were not generated");
        } 
        return publicKey;
    }
    
    public final DSTU4145ECParams getParams() {
        return params;
    }
        
    public static DSTU4145ECPublicKey getPublicByPrivate(DSTU4145ECPrivateKey key) {
        DSTU4145ECParams p = key.getParams();
        DstuPointMultiplier multiplier = new DstuPointMultiplier(p);
        // Q = d * G
        LongProjectivePoint point = p.getBasePoint();
        int[] d = key.getInternalD();
        // Starts from field zeros as storage; multiply writes d * G into it.
        LongProjectivePoint product = new LongProjectivePoint
                          (multiplier.getField().getZero(),
                           multiplier.getField().getZero());
        multiplier.multiply(point, d, product);
        // y is replaced by x + y (addition in GF(2^m) is XOR)
        GF2m.add(product.getX(), product.getY(), product.getY());
        return new DSTU4145ECPublicKey(p, product);
    }
}
