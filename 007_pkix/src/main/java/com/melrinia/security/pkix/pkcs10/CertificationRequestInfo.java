/*
 * Holds the to-be-signed part of a PKCS#10 request: version, subject name, subject public key info
 * and a set of attributes encoded under the context tag [0]. The public constructors fix the
 * version to 0 and start with an empty attribute set, while the package constructor keeps whatever
 * the template decoded. The attribute methods change the set in place, so changes made after
 * signing alter the encoding that a signature covers.
 */
package com.melrinia.security.pkix.pkcs10;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.primitive.Attribute;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Name;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

public class CertificationRequestInfo extends AbstractASN1Sequence
{
	private final ASN1Integer version;

	private final Name subject;

	private final SubjectPublicKeyInfo publicKeyInfo;

	private final ASN1Set attributes;

	public CertificationRequestInfo(Name subject, SubjectPublicKeyInfo publicKeyInfo)
	{
		super(CertificationRequestInfo.class);
		debug("subject = " + subject + ", subPubKeyInfo = " + publicKeyInfo);
		PKIXUtils.verifyNotNull(subject, publicKeyInfo);
		// Version 0 is the only value the public constructors produce.
		this.version = new ASN1Integer(0L);
		this.subject = subject;
		this.publicKeyInfo = publicKeyInfo;
		// An empty set still encodes as an empty [0] element, so the attributes field is always
		// present in output from these constructors.
		this.attributes = new ASN1Set();
	}

	public CertificationRequestInfo(Name subject, PublicKey publicKey) throws InvalidBERException
	{
		// The key is wrapped into SubjectPublicKeyInfo first, and a failure in that conversion
		// surfaces as InvalidBERException.
		this(subject, new SubjectPublicKeyInfo(publicKey));
	}

	/**
	 * Trivial constructor for internal usage.
	 * Version is not checked to be zero.
	 * @param version
	 * @param subject
	 * @param publicKeyInfo
	 * @param attributes
	 */
	CertificationRequestInfo(ASN1Integer version, Name subject, SubjectPublicKeyInfo publicKeyInfo,
			ASN1Set attributes)
	{
		super(CertificationRequestInfo.class);
		debug("version=" + version + ", subject=" + subject + ", subPubKeyInfo=" + publicKeyInfo
				+ ", attributes=" + attributes);
		// Attributes are stored as passed; the decoder hands over the set it decoded as element 3.
		PKIXUtils.verifyNotNull(version, subject, publicKeyInfo);
		this.version = version;
		this.subject = subject;
		this.publicKeyInfo = publicKeyInfo;
		this.attributes = attributes;
	}

	public ASN1Integer getVersion()
	{
		return version;
	}

	public Name getName()
	{
		return subject;
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo()
	{
		return publicKeyInfo;
	}

	/**
	 * Adds the attribute <b>to the end</b>.
	 *
	 * @param attr attribute to add
	 */
	public void addAttribute(Attribute attr)
	{
		debug("attr = " + attr);
		// The set object is the one encode writes, so the change shows in every later encoding.
		attributes.addElement(attr);
	}

	public Attribute attributeAt(int index)
	{
		debug("INDEX = " + index);
		// Elements decoded through the template are Attribute instances, so the cast holds for
		// them.
		return (Attribute)attributes.elementAt(index);
	}

	public void insertAttributeAt(Attribute attr, int index)
	{
		debug("attr = " + attr + ", index = " + index);
		attributes.insertElementAt(attr, index);
	}

	public void removeAllAttributes()
	{
		attributes.removeAllElements();
	}

	public int attributesSize()
	{
		return attributes.size();
	}

	@Override
	public void encode(ASN1Tag impltag, OutputStream os) throws IOException
	{
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(version);
		seq.addElement(subject);
		seq.addElement(publicKeyInfo);
		// The [0] tag replaces the SET tag, and the template reads it back with the same tag, so
		// both must change together.
		seq.addElement(ASN1Tag.get(0), attributes);
		seq.encode(impltag, os);
	}

	public static CertificationRequestInfo getInstance(byte[] input) throws PKIXException
	{
		try
		{
			return (CertificationRequestInfo)ASN1Util.decode(TEMPLATE, input);
		}
		catch (InvalidBERException e)
		{
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	};

	public static final ASN1Template TEMPLATE = new CertificationRequestInfoTemplate();

	private static final class CertificationRequestInfoTemplate extends AbstractTemplateSequence
	{
		public CertificationRequestInfoTemplate()
		{
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addElement(Name.TEMPLATE);
			seqt.addElement(SubjectPublicKeyInfo.TEMPLATE);
			seqt.addElement(ASN1Tag.get(0), new ASN1Set.OF_Template(Attribute.TEMPLATE));
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws InvalidBERException, IOException
		{
			ASN1Sequence seq = (ASN1Sequence)seqt.decode(tag, is);

			// The version is taken as decoded with no check that it is 0, so other values
			// round-trip unchanged.
			CertificationRequestInfo certreqinf = new CertificationRequestInfo(
					(ASN1Integer)seq.elementAt(0), 
					(Name)seq.elementAt(1),
					(SubjectPublicKeyInfo)seq.elementAt(2),
					(ASN1Set)seq.elementAt(3));
			return certreqinf;
		}
	}

	@Override
	public String toString() {
		return "CertificationRequestInfo [version=" + version + ", subject="
				+ subject + ", subjectPKInfo=" + publicKeyInfo + ", attributes="
				+ attributes + "]";
	}
}
