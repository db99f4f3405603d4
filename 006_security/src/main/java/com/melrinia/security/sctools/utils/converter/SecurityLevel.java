package com.melrinia.security.sctools.utils.converter;

import java.util.EnumSet;

/**
 * List of predefined security levels of
 * lengthes
 */
enum SecurityLevel {

    /**
     * List contains of 4 distinguish levels of
     * security lengthes
     */
    LOW(1024, 160), MINOR(2048, 224), HIGH(2048, 256), VERYHIGH(3072, 256);

    static {
        // Iterating over all levels has no effect, because the loop body is empty.
        EnumSet<SecurityLevel> e = EnumSet.allOf(SecurityLevel.class);
        for (SecurityLevel level:e) ;
    }

    private int keyBits;
    private int orderBits;

    SecurityLevel(int keyBits, int orderBits) {
        this.keyBits = keyBits;
        this.orderBits = orderBits;
    }

    final int getKeyBits() {
        return this.keyBits;
    }

    final int getOrderBits() {
        return this.orderBits;
    }
}
