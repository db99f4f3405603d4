package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for types backed by a SecureEnvelope of elements and encoded under AbstractSequence.TAG.
 */
public abstract class AbstractSequence extends AbstractEncodable {
	public static final Asn1Tag TAG = SecureEnvelope.TAG;
	
	protected SecureEnvelope elements;

	/**
	 * Creates a sequence for class hierarchy
	 * @param clazz - class to implicitly log info
	 */
	protected AbstractSequence(Class clazz) {
		super(clazz);
		this.elements = new SecureEnvelope();
	}
	
	/**
	 * Creates a sequence for class hierarchy
	 * @param elements - elements backing the sequence
	 * @param clazz - class to implicitly log info
	 */
	protected AbstractSequence(SecureEnvelope elements, Class clazz) {
		super(clazz);
		this.elements = elements;
	}
	
	/**
	 * Element for zero-based {@code index}
	 */
	public final Asn1Encodable getElement(int index) {
		return elements.getElement(index);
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
	public final void writeWithTag(Asn1Tag tag, OutputStream out) throws IOException {
		elements.writeWithTag(tag, out);
	}

	/**
	 * Implicitly defines sequence tag
	 */
	@Override
	public final Asn1Tag getTag() {
		return TAG;
	}

}
