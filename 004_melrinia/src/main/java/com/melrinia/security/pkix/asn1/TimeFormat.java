package com.melrinia.security.pkix.asn1;

/**
 * Формат даты
 *
 */
public enum TimeFormat {
    /**
     * Используется UTCTime
     */
    UTC_TIME,
    /**
     * Используется GeneralizedTime
     */
    GENERALIZED_TIME;
}
