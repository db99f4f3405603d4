package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for types backed by an ASN1Set and encoded under AbstractSet.TAG.
 */
public abstract class AbstractSet extends AbstractEncodable {
	
	public static final ASN1Tag TAG = ASN1Set.TAG;

	protected ASN1Set elements;
	
	/**
	 * Creates a set for class hierarchy
	 * @param clazz - class to implicitly log info
	 */
	protected AbstractSet(Class clazz) {
		super(clazz);
		this.elements = new ASN1Set();
	}
	
	/**
	 * Creates a set for class hierarchy
	 * @param elements - elements backing the set
	 * @param clazz - class to implicitly log info
	 */
	protected AbstractSet(ASN1Set elements, Class clazz) {
		super(clazz);
		this.elements = elements;
	}
	
	/**
	 * Element for zero-based {@code index}
	 */
	public final ASN1Value getElement(int index) {
		return elements.elementAt(index);
	}
	
	/**
	 * Set length
	 */
	public final int size() {
		return elements.size();
	}
	
	/**
	 * The caller's tag is passed through, so an implicit tag replaces TAG.
	 */
	@Override
	public final void encode(ASN1Tag tag, OutputStream out)
			throws IOException 
	{
		elements.encode(tag, out);
	}

	/**
	 * Implicitly defines set tag
	 */
	@Override
	public final ASN1Tag getTag() {
		return TAG;
	}

}
