package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Sequence;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for types backed by a Sequence and encoded under AbstractSet.TAG.
 */
public abstract class AbstractSet extends AbstractEncodable {
	
	public static final Asn1Tag TAG = Sequence.TAG;

	protected Sequence elements;
	
	/**
	 * Creates a set for class hierarchy
	 * @param clazz - class to implicitly log info
	 */
	protected AbstractSet(Class clazz) {
		super(clazz);
		this.elements = new Sequence();
	}
	
	/**
	 * Creates a set for class hierarchy
	 * @param elements - elements backing the set
	 * @param clazz - class to implicitly log info
	 */
	protected AbstractSet(Sequence elements, Class clazz) {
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
	 * Set length
	 */
	public final int size() {
		return elements.size();
	}
	
	/**
	 * The caller's tag is passed through, so an implicit tag replaces TAG.
	 */
	@Override
	public final void writeWithTag(Asn1Tag tag, OutputStream out)
			throws IOException 
	{
		elements.writeWithTag(tag, out);
	}

	/**
	 * Implicitly defines set tag
	 */
	@Override
	public final Asn1Tag getTag() {
		return TAG;
	}

}
