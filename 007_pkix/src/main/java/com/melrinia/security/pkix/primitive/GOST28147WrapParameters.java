/*
 * Models an ASN.1 CHOICE whose value is either a NULL or a GOST28147Parameters structure, and
 * records which alternative is held in a Type field. Instances come from the two factory methods
 * or from decoding DER through TEMPLATE, whose decoder reads the choice and maps its tag to a
 * Type. getTag, the typed getters and the is-checks all branch on that Type, so it must agree with
 * the class of the wrapped value for their casts to succeed.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Null;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;

import java.io.IOException;
import java.io.InputStream;

public class GOST28147WrapParameters extends AbstractASN1Choice {

	public static enum Type {
		NULL, GOST28147_PARAMETERS, UNKNOWN		
	}
	
	public static final ASN1Template TEMPLATE = new WrapParametersTemplate();	
	
	private final Type type;	
	
	/**
	 * Package-private, so callers outside the package must use the factories or getInstance. The
	 * value goes to the superclass, and the getters later cast its value field according to type.
	 */
	GOST28147WrapParameters(Type type, ASN1Value value) {
		super(GOST28147WrapParameters.class, value);
		debug("type = " + type + ", value = " + value);
						
		this.type = type;
	}
	
	public static GOST28147WrapParameters getInstanceNull() {
		return new GOST28147WrapParameters(Type.NULL, new ASN1Null());
	}

	public static GOST28147WrapParameters getInstanceGOST28147Parameters(GOST28147Parameters gost28147p) {
		return new GOST28147WrapParameters(Type.GOST28147_PARAMETERS, gost28147p);
	}
		
	/**
	 * BER errors are rethrown as PKIXException with INCORRECT_DECODING_ASN1. The cast holds
	 * because TEMPLATE's decoder always builds this class.
	 */
	public static GOST28147WrapParameters getInstance(byte[] der) throws PKIXException {
		try {
			return (GOST28147WrapParameters)ASN1Util.decode(TEMPLATE, der);
		} catch(InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	public Type getType() {
		return type;
	}	
	
	@Override
	public ASN1Tag getTag() {
		// Any type other than NULL, UNKNOWN included, reports the GOST28147Parameters tag.
		if(type == Type.NULL) {
			return ASN1Null.TAG;
		} else {
			return GOST28147Parameters.TAG;
		}			
	}
	
	public ASN1Null getNull() {
		if(type == Type.NULL) {
			return (ASN1Null)value;
		} else {
			return null;
		}
	}
	
	public GOST28147Parameters getGOST28147Parameters() {
		if(type == Type.GOST28147_PARAMETERS) {
			return (GOST28147Parameters)value;
		} else {
			return null;
		}
	}
	
	public boolean isNull() {
		if(type == Type.NULL) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isGOST28147Parameters() {
		if(type == Type.GOST28147_PARAMETERS) {
			return true;
		} else {
			return false;
		}
	}	

	private static final class WrapParametersTemplate extends AbstractTemplateChoice {

		public WrapParametersTemplate() {
			choicet.addElement(ASN1Null.TEMPLATE);			
			choicet.addElement(GOST28147Parameters.TEMPLATE);
		}
		
		@Override
		public final ASN1Value decode(InputStream is) throws InvalidBERException, IOException {			
			ASN1Choice oce = (ASN1Choice)choicet.decode(is);
			Type type;
			// Only the NULL tag is tested, and every other alternative becomes
			// GOST28147_PARAMETERS, so this decoder never produces UNKNOWN.
			if(oce.getTag().equals(ASN1Null.TAG))
				type = Type.NULL;
			else
				type = Type.GOST28147_PARAMETERS;
			ASN1Value value = oce.getValue();		
			return new GOST28147WrapParameters(type, value);
		}
	}	
}
