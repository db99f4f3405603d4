/*
 * Fixed set of tokens; KeyValue writes NULL for a null value, and string concatenation renders it
 * by its name.
 */
package com.melrinia.security.core.logging;

public enum  Command {

    CERT_REQ_GEN,
    GEN_KEY_PAIR,
    LIST,
    CERT_GEN,
    SIGN_REQ,
    IMPORT,
    EXPORT,
    DELETE,
    FORMAT,
    CREATE_CRL,
    ADD_REVCERT,
    PRIV_KEY_ENTRY,
    SECR_KEY_ENTRY,
    TRUST_CERT_ENTRY,
    UNKNOWN,
    TRUE,
    FALSE,
    MERGE_CRLS,
    DELTA,
    FULL,
    SEARCH_REV,
    NULL,
    RESOURCE_LOAD,
    ERROR,
    OCSP_REQUEST, START
}
