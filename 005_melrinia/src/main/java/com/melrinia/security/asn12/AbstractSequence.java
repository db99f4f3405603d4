package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for types backed by a ASN1Sequence of elements and encoded under AbstractSequence.TAG.
 */
public abstract class AbstractSequence extends AbstractEncodable {
	public static final ASN1Tag TAG = ASN1Sequence.TAG;
	
	protected ASN1Sequence elements;

	/**
	 * Creates a sequence for class hierarchy
	 * @param clazz - class to implicitly log info
	 */
	protected AbstractSequence(Class clazz) {
		super(clazz);
		this.elements = new ASN1Sequence();
	}
	
	/**
	 * Creates a sequence for class hierarchy
	 * @param elements - elements backing the sequence
	 * @param clazz - class to implicitly log info
	 */
	protected AbstractSequence(ASN1Sequence elements, Class clazz) {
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
	 * Sequence length
	 */
	public final int size() {
		return elements.size();
	}
	
	/**
	 * The caller's tag is passed through, so this sequence can be written under an implicit tag.
	 */
	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		elements.encode(tag, out);
	}

	/**
	 * Implicitly defines sequence tag
	 */
	@Override
	public final ASN1Tag getTag() {
		return TAG;
	}

}
