package com.melrinia.security.file.iit.asn;

/**
 * Byte order of the key value as recorded in the container.
 */
enum ByteOrder {

    /**
     * Big endian.
     */
    BIG_ENDIAN,
    /**
     * Little endian.
     */
    LITTLE_ENDIAN
}
