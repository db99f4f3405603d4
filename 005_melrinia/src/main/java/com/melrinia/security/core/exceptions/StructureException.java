/*
 * Final Asn1Exception subtype built from a message or a cause; the cause reaches only Throwable,
 * not the stored field.
 */
package com.melrinia.security.core.exceptions;

public final class StructureException extends Asn1Exception {	
	public StructureException(){

    }

    public StructureException(String message) {
        super(message);
    }

    public StructureException(Throwable cause) {
    	super(cause);
    }
}
