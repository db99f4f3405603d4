/*
 * Holds one curve's prime, coefficients A and B, and order as int word arrays of a fixed word
 * count. The constructor builds them from byte arrays, and the get methods turn them back into
 * bytes. A copy shares the source's arrays rather than duplicating them. Equality checks all four
 * values, while the hash uses only the order.
 */
package com.melrinia.security.core;

class CurveParams {
    private final int[] prime;
    private final int[] coefA;
    private final int[] coefB;
    private final int[] order;
    private final int wordCount;

    CurveParams(byte[] P, byte[] A, byte[] B, byte[] Q,
                int wordCount) {
        this.wordCount = wordCount;
        prime = Utils.fromByteArray(P, wordCount);
        order = Utils.fromByteArray(Q, wordCount);
        coefA = Utils.fromByteArray(A, wordCount);
        coefB = Utils.fromByteArray(B, wordCount);
    }


    /**
     * Only array references are assigned, so both objects see any later write to those arrays.
     */
    CurveParams(CurveParams params) {
        wordCount = params.wordCount;
        prime = params.prime;
        order = params.order;
        coefA = params.coefA;
        coefB = params.coefB;
    }

    @Override
    public int hashCode() {
        // Hashing the order alone stays consistent with equals, since equal params must have equal
        // orders.
        return BigInt.hashCode(order);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CurveParams)) {
            return false;
        }
        CurveParams o1 = (CurveParams) o;
        if (!BigInt.equals(coefA, o1.coefA)) return false;
        if (!BigInt.equals(coefB, o1.coefB)) return false;
        if (!BigInt.equals(prime, o1.prime)) return false;
        if (!BigInt.equals(order, o1.order)) return false;
        return true;
    }

    /**
     * Returns the internal array itself, so writes through it change this object.
     */
    final int[] primeWords() {
        return prime;
    }

    final int[] coefAWords() {
        return coefA;
    }

    final int[] coefBWords() {
        return coefB;
    }

    final int[] orderWords() {
        return order;
    }

    final int getWordCount() {
        return wordCount;
    }

    /**
     * Computes the quotient of p + 2*sqrt(p) + 1 by the order. tmp1 becomes sqrt(p), is doubled,
     * gets one added and then p added. The ints returned by those adds are summed into height and
     * placed at tmp2[wordCount-1], beside the sum in tmp2's upper half, before dividing by the
     * order.
     */
    public int[] getCofactor() {
        BigInt bi = new BigInt(wordCount);
        int[] tmp1 = new int[wordCount];
        int[] tmp2 = new int[wordCount<<1];
        bi.squareRoot(prime, tmp1);
        int height = bi.add(tmp1, tmp1, tmp1);
        height += bi.add(tmp1, bi.getOne(), tmp1);
        height += bi.add(tmp1, prime, tmp1);
        System.arraycopy(tmp1, 0, tmp2, wordCount, wordCount);
        tmp2[wordCount-1] = height;
        bi.divide(tmp2, order, tmp2, null);
        System.arraycopy(tmp2, wordCount, tmp1, 0, wordCount);
        return tmp1;
    }

    public byte[] getP() {
        // Four bytes per int word, so a wordCount of 6 yields 24 bytes.
        return Utils.toByteArray(prime, wordCount << 2);
    }

    public byte[] getA() {
        return Utils.toByteArray(coefA, wordCount << 2);
    }

    public byte[] getB() {
        return Utils.toByteArray(coefB, wordCount << 2);
    }

    public byte[] getQ() {
        return Utils.toByteArray(order, wordCount << 2);
    }
}
