/*
 * Holds an ECDSA public point as int words, built from raw x and y bytes or from a computed point,
 * and manages optional precomputed multiples of it. setOptData attaches loaded precomputation only
 * when it matches this point.
 */
package com.melrinia.security.core;

public class ECDSAPublicKey extends ECDSAKey {
    private IntProjectivePoint point;

    ECDSAPublicKey(ECDSAParams params, IntProjectivePoint point){
        super(params);
        this.point = point;
    }

    /**
     * Byte coordinates are read into words of the parameter set's length.
     */
    public ECDSAPublicKey(ECDSAParams params, byte[] qx, byte[] qy){
        super(params);
        int[] arrX = Utils.fromByteArray(qx, params.getWordLength());
        int[] arrY = Utils.fromByteArray(qy, params.getWordLength());
        this.point = new IntProjectivePoint(arrX, arrY);
    }

    final IntProjectivePoint getPoint() {
        return point;
    }

    /**
     * Output length is 4 bytes per word reported by Utils.wordLength for x; for example, 6 words
     * give 24 bytes.
     */
    public byte[] getQx() {
        return Utils.toByteArray(this.point.getX(), Utils.wordLength(this.point.getX()) << 2);
    }

    public byte[] getQy() {
        return Utils.toByteArray(this.point.getY(), Utils.wordLength(this.point.getY()) << 2);
    }

    /**
     * A window width of zero for the opt level clears the precomputation; otherwise precomputed
     * multiples of this point are attached.
     */
    public synchronized void setOptLevel(int optLevel) {
        if (Utils.getWidthByOptLevel(optLevel) != 0) {
            ECPointMultiplier multiplier = new ECPointMultiplier(this.getParams());
            IntProjectivePoint[] precomputation = multiplier.precompute(this.point, Utils.getWidthByOptLevel(optLevel));
            this.point.setPrecomputed(precomputation);
        } else {
            this.point.setPrecomputed(null);
        }
    }

    /* Важно! При этом вызове проверяется, что предвычисления действительно относятся
     * к этому ключу - персмотрев значение первой точки
     */
    public synchronized void setOptData(byte[] data) {
        if (data != null) {
            ECPointMultiplier multiplier = new ECPointMultiplier(this.getParams());
            IntProjectivePoint[] decode = multiplier.decodePrecomputation(data);
            // Entry 1 of the decoded table is converted out of the field's internal domain and
            // compared with this point; a mismatch rejects the data.
            IntProjectivePoint checkPoint = new IntProjectivePoint(decode[1].getX(), decode[1].getY());
            multiplier.getField().fromInternalDomain(checkPoint.getX(), checkPoint.getX());
            multiplier.getField().fromInternalDomain(checkPoint.getY(), checkPoint.getY());
            if (!this.point.equals(checkPoint))
                throw new IllegalArgumentException("precomputations are not for current public key");
            this.point.setPrecomputed(decode);
        } else {
            this.point.setPrecomputed(null);
        }
    }

    /**
     * Returns null when nothing is precomputed.
     */
    public synchronized byte[] getOptData() {
        IntProjectivePoint[] precomputed = this.point.getPrecomputed();
        if (precomputed != null) {
            ECPointMultiplier encoder = new ECPointMultiplier(this.getParams());
            return encoder.encodePrecomputation(precomputed);
        } else {
            return null;
        }
    }
}
