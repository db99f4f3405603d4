/*
 * Carries a PKIFailureKey instead of a message: the single constructor gives the parent no text,
 * so callers read the key through getFailureKey.
 */
package com.melrinia.security.pkix.exception;

import com.melrinia.security.pkix.tsp.PKIFailureKey;

public class TSPRejectionException extends PKIXException {

    private final PKIFailureKey failureKey;
    
    public TSPRejectionException(PKIFailureKey failureKey) {
        super();
        this.failureKey = failureKey;
    }
    
    public PKIFailureKey getFailureKey() {
        return failureKey;
    }
}
