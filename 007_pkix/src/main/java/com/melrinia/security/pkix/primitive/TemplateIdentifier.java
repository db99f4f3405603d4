/*
 * Identifies a template by its UTF-8 name, the algorithm used to digest it and the resulting
 * digest, encoded as a three-element SEQUENCE in that order. Callers either supply the digest
 * directly or pass raw template bytes and a DigestAdapter, which yields both the algorithm
 * identifier and the digest. toAttribute wraps the instance under the fixed OID so it can be
 * carried as an Attribute, and the nested template decodes the sequence back through the main
 * constructor. All fields can be changed through setters that reject null.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1UTF8String;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TemplateIdentifier extends AbstractASN1Sequence {

	private ASN1UTF8String templateName;
	private AlgorithmIdentifier digestAlgorithm;
	private ASN1OctetString templateDigest;
	
	/**
	 * Attribute type under which toAttribute places this structure.
	 */
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.41892.1.2.1.1");
	public static final ASN1Template TEMPLATE = new TemplateIdentifierTemplate();
	
	public TemplateIdentifier(ASN1UTF8String templateName, AlgorithmIdentifier digestAlgorithm, ASN1OctetString digest) {
		super(TemplateIdentifier.class);
		
		debug("templateName = " + templateName +
				", digestAlgorithm = " + digestAlgorithm +
				", templateDigest = " + digest);
		// The constructor checks only templateName and digest, while each setter below rejects a
		// null for its own field.
		PKIXUtils.verifyNotNull(templateName, digest);
		
		this.templateName = templateName;		
		this.digestAlgorithm = digestAlgorithm;
		this.templateDigest = digest;
	}
	
	public TemplateIdentifier(ASN1UTF8String templateName, byte[] tmplBytes, DigestAdapter adapter) throws CryptoException {
		// The algorithm identifier and the digest come from the same adapter, so they describe the
		// same computation. A digest failure surfaces as CryptoException while the arguments are
		// being evaluated, before any field is assigned.
		this(templateName, adapter.getDigestAlgorithm(), new ASN1OctetString(adapter.digest(tmplBytes)));
	}
	
	public ASN1UTF8String getTemplateName() {
		return templateName;
	}
	
	public void setTemplateName(ASN1UTF8String templateName) {
		debug("templateName = " + templateName);
		PKIXUtils.verifyNotNull(templateName);
		this.templateName = templateName;
	}
	
	public AlgorithmIdentifier getDigestAlgorithm() {
		return digestAlgorithm;
	}
	
	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
		debug("digestAlgorithm = " + digestAlgorithm);
		PKIXUtils.verifyNotNull(digestAlgorithm);
		this.digestAlgorithm = digestAlgorithm;
	}
	
	public ASN1OctetString getTemplateDigest() {
		return templateDigest;
	}
	
	public Attribute toAttribute() throws PKIXException {
		// This object itself becomes the attribute value under OID, and any PKIXException from the
		// Attribute constructor propagates.
		return new Attribute(OID, this);
	}
	
	public void setTemplateDigest(ASN1OctetString templateDigest) {
		debug("templateDigest = " + templateDigest);
		PKIXUtils.verifyNotNull(templateDigest);
		this.templateDigest = templateDigest;
	}
	
	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		// The order name, algorithm, digest must match the element order registered in
		// TemplateIdentifierTemplate.
		seq.addElement(templateName);
		seq.addElement(digestAlgorithm);
		seq.addElement(templateDigest);
		seq.encode(tag, os);
	}
	
	private static final class TemplateIdentifierTemplate extends AbstractTemplateSequence {

		public TemplateIdentifierTemplate() {
			seqt.addElement(ASN1UTF8String.TEMPLATE);
			seqt.addElement(AlgorithmIdentifier.TEMPLATE);	
			seqt.addElement(ASN1OctetString.TEMPLATE);
		}
		
		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws IOException, InvalidBERException {
			// Elements are read by position 0 to 2 and cast to the types the template registered
			// at those positions, then passed through the null-checking constructor.
			ASN1Sequence oseq = getSequence(tag, is);
			ASN1UTF8String templateName = (ASN1UTF8String)oseq.elementAt(0);
			AlgorithmIdentifier af = (AlgorithmIdentifier)oseq.elementAt(1);
			ASN1OctetString digest = (ASN1OctetString)oseq.elementAt(2);			
			
			return new TemplateIdentifier(templateName, af, digest);		
		}		
	}

	@Override
	public String toString() {
		return "TemplateIdentifier [templateName=" + templateName
				+ ", digestAlgorithm=" + digestAlgorithm + ", templateDigest="
				+ templateDigest + "]";
	}
}
