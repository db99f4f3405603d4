/*
 * Maps CRL reason constants to integer codes and converts between them and ASN1Enumerated values;
 * both lookups scan values() linearly and throw IllegalArgumentException when no constant carries
 * the requested code.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1Enumerated;

public enum CRLReasonKey {
    UNSPECIFIED(0),
    KEY_COMPROMISE(1),
    CA_COMPROMISE(2),
    AFFILIATION_CHANGED(3),
    SUPERSEDED(4),
    CESSATION_OF_OPERATION(5),
    CERTIFICATE_HOLD(6),
    /**
     * Code 7 has no constant, so valueOf(7), or an enumerated value of 7 passed to fromASN1Enum,
     * is rejected.
     */
    REMOVE_FROM_CRL(8),
    PRIVILEGE_WITHDRAWN(9),
    AA_COMPROMISE(10);

    private int code;

    /**
     * Set at runtime through setLocalizedName; each constant is a single shared instance, so a
     * name set here is seen by every user of that constant.
     */
    private String localizedName;

    private CRLReasonKey(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    public final String getLocalizedName() {
        return localizedName;
    }

    public final void setLocalizedName(String name) {
        this.localizedName = name;
    }

    public final ASN1Enumerated getEnum() {
        return new ASN1Enumerated(this.code);
    }

    public static CRLReasonKey fromASN1Enum(ASN1Enumerated ae) {
        for (CRLReasonKey key : values()) {
            if (key.code == ae.intValue()) {
                return key;
            }
        }
        throw new IllegalArgumentException("Not supported enum value");
    }

    public static CRLReasonKey valueOf(int code) {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].code == code) {
                return values()[i];
            }
        }
        throw new IllegalArgumentException("No reason with code " + code);
    }
}
