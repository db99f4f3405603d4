/*
 * Names each failure flag and the bit it occupies in a PKIFailureInfo bit string, with getKey
 * mapping a bit number back to its constant.
 */
package com.melrinia.security.pkix.tsp;

public enum PKIFailureKey {   

    BAD_ALG(0),
    BAD_MESSAGE_CHECK(1),
    BAD_REQUEST(2),
    BAD_TIME(3),
    BAD_CERT_ID(4),
    BAD_DATA_FORMAT(5),
    WRONG_AUTHORITY(6),
    INCORRECT_DATA(7),
    MISSING_TIMESTAMP(8),
    BAD_POP(9),
    CERT_REVOKED(10),
    CERT_CONFIRMED(11),
    WRONG_INTEGRITY(12),
    BAD_RECIPIENT_NONCE(13),
    TIME_NOT_AVAILABLE(14),
    UNACCEPTED_POLICY(15),
    UNACCEPTED_EXTENSION(16),
    ADD_INFO_NOT_AVAILABLE(17),
    BAD_SENDER_NONCE(18),
    BAD_CERT_TEMPLATE(19),
    SIGNER_NOT_TRUSTED(20),
    TRANSACTION_ID_IN_USE(21),
    UNSUPPORTED_VERSION(22),
    NOT_AUTHORIZED(23),
    SYSTEM_UNAVAIL(24),
    SYSTEM_FAILURE(25),
    DUPLICATE_CERTREQ(26);
    
    private int bitNum;
    
    PKIFailureKey(final int bitNum) {
	this.bitNum = bitNum;
    }

    public final int getBitNum() {
	return bitNum;
    }
    
    /**
     * Linear scan over all constants; a number with no constant, such as 27 or -1, throws
     * IllegalArgumentException instead of returning null.
     */
    public static PKIFailureKey getKey(final int bitNum) {
	
	for (PKIFailureKey key : PKIFailureKey.values()) {
	    
	    if (key.bitNum == bitNum) {
		 
		    return key;
	    }  
	}
	
	throw new IllegalArgumentException("Unknown PKIFailure key");
    }
}
