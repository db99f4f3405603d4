/*
 * Maps each status code to an ASN1Integer key, with fromInteger doing the reverse lookup.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1Integer;

public enum PKIStatus {

    GRANTED(0),
    GRANTED_WITH_MODS(1),
    REJECTION(2),
    WAITING(3),
    REVOCATION_WARNING(4),
    REVOCATION_NOTIFICATION(5),
    KEY_UPDATE_WARNING(6);

    private ASN1Integer key;

    PKIStatus(final int aInt) {
        key = new ASN1Integer(aInt);
    }

    public final ASN1Integer getKey() {
        return key;
    }

    /**
     * Matches by ASN1Integer.equals; an unlisted code such as 7 throws IllegalArgumentException,
     * and PKIStatusInfo's decoder calls this.
     */
    public static PKIStatus fromInteger(final ASN1Integer aKey) {
        for (PKIStatus status : PKIStatus.values()) {
            if (status.key.equals(aKey)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown PKIStatus key");
    }
}
