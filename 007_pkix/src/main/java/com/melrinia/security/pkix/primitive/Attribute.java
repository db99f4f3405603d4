/*
 * Models an attribute as an object identifier with a set of values, encoded as a SEQUENCE of the
 * two. The template keeps every value undecoded as ASN1Any, and the single-value constructor
 * stores its value the same way. This lets getValue later decode the first value with whatever
 * template the caller supplies.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p> 
 * CMS <b>Attribute</b> value representation.
 * </p>
 */
public class Attribute extends AbstractASN1Sequence
{
	private final ASN1ObjectIdentifier type;

	private final ASN1Set values;

	public Attribute(ASN1ObjectIdentifier type, ASN1Set values)
	{
		super(Attribute.class);
		debug("type = " + type + ", values = " + values);
		this.type = type;
		// The set is stored by reference, and its elements are not checked to be ASN1Any.
		this.values = values;
	}

	/**
	 * Creates Attribute instance that contains only one value.
	 */
	public Attribute(ASN1ObjectIdentifier type, ASN1Value value) throws PKIXException
	{
		super(Attribute.class);
		debug("type = " + type + ", value = " + value);
		this.type = type;
		this.values = new ASN1Set();
		try
		{
			// The value is encoded and re-read as ASN1Any so it has the same form as a decoded
			// value; a failure at that step becomes a PKIXException.
			this.values.addElement(new ASN1Any(ASN1Util.encode(value)));
		}
		catch (InvalidBERException e)
		{
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	public ASN1ObjectIdentifier getType()
	{
		return type;
	}

	public ASN1Set getValues()
	{
		return values;
	}

	/**
	 * Gets only one value of current instance. This method should be used with 
	 * attributes those can contain only single value.
	 * @param template
	 * @return the first value of current instance.
	 * @throws PKIXException returned if incorrect encoding is detected.
	 */
	public ASN1Value getValue(ASN1Template template) throws PKIXException
	{
		debug("template = " + template);
		try
		{
			// Only element 0 is read. The ASN1Any cast holds for values that came from the
			// template or the single-value constructor, and a decoding failure is wrapped in
			// PKIXException.
			return ((ASN1Any)values.elementAt(0)).decodeWith(template);
		}
		catch (InvalidBERException e)
		{
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	@Override
	public void encode(ASN1Tag impltag, OutputStream os) throws IOException
	{
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(type);
		seq.addElement(values);
		seq.encode(impltag, os);
	}

	public final static ASN1Template TEMPLATE = new AttributeTemplate();

	private final static class AttributeTemplate extends AbstractTemplateSequence
	{
		public AttributeTemplate()
		{
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
			// Values are read as ASN1Any without being interpreted, whatever the OID.
			seqt.addElement(new ASN1Set.OF_Template(ASN1Any.TEMPLATE));
		}

		@Override
		public final ASN1Value decode(ASN1Tag deftag, InputStream is)
				throws IOException, InvalidBERException
		{
			ASN1Sequence inst = getSequence(deftag, is);
			// Elements 0 and 1 are the OID and the value set, in the order encode writes them.
			return new Attribute((ASN1ObjectIdentifier)inst.elementAt(0), (ASN1Set)inst.elementAt(1));
		}
	}

	@Override
	public String toString() {
		return "Attribute [oid=" + type + ", values=" + values + "]";
	}
}
