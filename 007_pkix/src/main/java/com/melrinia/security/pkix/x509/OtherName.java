/*
 * Models an OtherName as a two-part sequence: a type object identifier, then an arbitrary value
 * wrapped in an explicit [0] tag. Both fields are final, so an instance never changes after
 * construction. encode builds a fresh sequence on each call. The nested template's decode reads
 * the same two parts back in the same order and hands them to the first constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OtherName extends AbstractASN1Sequence {
	//attributes
	//1. typeId
	private final ASN1ObjectIdentifier typeId;
	//2. value
	private final ASN1Any value;

	public OtherName(ASN1ObjectIdentifier typeId,ASN1Any value){
		super(OtherName.class);
		debug("typeID = " + typeId+", value = "+value);
		this.typeId = typeId;
		this.value = value;
	}

	/**
	 * Converts the string form of the identifier into an ASN1ObjectIdentifier before storing it;
	 * the value is stored as given.
	 */
	public OtherName(String typeId,ASN1Any value){
		super(OtherName.class);
		debug("typeID = " + typeId+", value = "+value);
		this.typeId = new ASN1ObjectIdentifier(typeId); 
		this.value = value;
	}

	public ASN1ObjectIdentifier getTypeId(){
		return this.typeId;
	}

	public ASN1Any getValue(){
		return this.value;
	}
	/**
	 * TEMPLATE
	 */
	public static final ASN1Template TEMPLATE = new OtherNameTemplate();
	
	//--------------------------------------------------------------------------------	
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		// Element order must match the template's, because decode reads the parts back by
		// position: the identifier at position 0, then the value under explicit tag [0].
		ASN1Sequence seq = new ASN1Sequence();
        //1. typeId
		seq.addElement(this.typeId);
        //2. value, explicitly tagged [0]
		seq.addOptionalExplicitElement(ASN1Tag.get(0L), this.value);
   		//---------------------------------------------------------		 		
		seq.encode(tag, out);
	}

	public String toString(){
		return new StringBuilder("OtherName [")
		.append("typeId=").append(typeId)
		.append(", ")
		.append("value=").append(value)
		.append("]").toString();
	}
	//----------------------------------------------------------------------------------
	 private final static class OtherNameTemplate extends AbstractTemplateSequence { 
		/**
		 * Template order mirrors encode; decode relies on it, taking element 0 as the identifier
		 * and element 1 as the [0] wrapper.
		 */
		public OtherNameTemplate(){ 
			super();
	        //1. typeId
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
	        //2. value, explicitly tagged [0]
			seqt.addElement(
				ASN1Explicit.getTemplate(ASN1Tag.get(0L),//[0]
					ASN1Any.TEMPLATE
			));
		}
		//--------------------------------------------------------------------
		// decoding
		public final ASN1Value decode(ASN1Tag tag,InputStream in) 
			throws IOException, InvalidBERException {
			ASN1Sequence seq = getSequence(tag,in);	
			ASN1ObjectIdentifier typeId = (ASN1ObjectIdentifier)seq.elementAt(0);
			// The second element arrives as the explicit [0] wrapper, so its content is taken out
			// to recover the bare value passed to the constructor.
			ASN1Any value = (ASN1Any)((ASN1Explicit)seq.elementAt(1)).getContent();
	        //--------------------------------------------------------
			return new OtherName(typeId, value);
		}
	}
}
