package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.BigInt;

/**
 * Intermediate representation of elliptic
 * curve parameters 
 */
public class IntermediateParamsECDSA {

    private int[] prime;
    private int[] aCoefficient;
    private int[] bCoefficient;
    private int[] order;
    private int[] baseX;
    private int[] baseY;
    private int wordCount;

    /**
     * Constructor
     * @param wordCount - length of int-words
     * @param prime - prime
     * @param bCoefficient - elliptic curve b-coefficient
     * @param order - order of the elliptic curve group
     * @param baseX - base x-coordinate
     * @param baseY - base y-coordinate
     * @exception java.lang.IllegalArgumentException
     */
    IntermediateParamsECDSA(int wordCount, int[] prime, int[] bCoefficient, int[] order, int[] baseX, int[] baseY) {
        // All of prime, order and the base point must have exactly wordCount words; b is not
        // checked.
        if ((prime.length != wordCount) || (order.length != wordCount)) throw new IllegalArgumentException(" Wrong elliptic curve params ");
        if ((baseX.length != wordCount) || (baseY.length != wordCount)) throw new IllegalArgumentException(" Wrong base point ");
        this.wordCount = wordCount;
        aCoefficient = new int[wordCount];
        this.bCoefficient = bCoefficient.clone();
        this.prime = prime.clone();
        this.order = order.clone();
        this.baseX = baseX.clone();
        this.baseY = baseY.clone();
        // aCoefficient = prime - 3
        int[] T = new int[wordCount]; T[wordCount - 1] = 3;
        (new BigInt(wordCount)).subtract(prime, T, aCoefficient);
    }

    final int[] getACoefficient() {
        return this.aCoefficient.clone();
    }

    final int[] getBCoefficient() {
        return this.bCoefficient.clone();
    }

    final int[] getPrime() {
        return this.prime.clone();
    }

    final int[] getOrder() {
        return this.order.clone();
    }

    final int[] getBaseX() {
        return this.baseX.clone();
    }

    final int[] getBaseY() {
        return this.baseY.clone();
    }

    final int getWordCount() {
        return this.wordCount;
    }
}
