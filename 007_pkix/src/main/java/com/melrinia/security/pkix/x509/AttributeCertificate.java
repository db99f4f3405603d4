package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of type for X.509 v2 Attribute Certificate.
 * 
 * <pre>
 * AttributeCertificate ::= SEQUENCE {
 *   acinfo             AttributeCertificateInfo,
 *   signatureAlgorithm AlgorithmIdentifier,
 *   signatureValue     BIT STRING
 * }
 * </pre>
 * 
 */
public class AttributeCertificate extends AbstractASN1Sequence {

  private AttributeCertificateInfo acinfo;
  private AlgorithmIdentifier signatureAlgorithm;
  private ASN1BitString signatureValue;

  /**
   * Shared decoder for this type, used by getInstance and by any enclosing structure that embeds
   * an attribute certificate.
   */
  public static final ASN1Template TEMPLATE = new AttributeCertificateTemplate();

  public AttributeCertificate(AttributeCertificateInfo acinfo,
      AlgorithmIdentifier signatureAlgorithm, ASN1BitString signatureValue) {
    super(AttributeCertificate.class);
    // All three parts are mandatory in the structure, so null is rejected up front and encode()
    // can add them without checks. The setters keep the same rule.
    PKIXUtils.verifyNotNull(acinfo, signatureAlgorithm, signatureValue);
    this.acinfo = acinfo;
    this.signatureAlgorithm = signatureAlgorithm;
    this.signatureValue = signatureValue;
  }

  /**
   * Gets acinfo part.
   * 
   * @return Attribute certificate info.
   */
  public AttributeCertificateInfo getAcinfo() {
    return acinfo;
  }

  /**
   * Sets acinfo part of certificate.
   * 
   * @param acinfo Attribute certificate info.
   */
  public void setAcinfo(AttributeCertificateInfo acinfo) {
    PKIXUtils.verifyNotNull(acinfo);
    this.acinfo = acinfo;
  }

  /**
   * Gets signature algorithm.
   * 
   * @return Signature algorithm.
   */
  public AlgorithmIdentifier getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  /**
   * Sets certificate signature algorithm.
   * 
   * @param signatureAlgorithm Signature algorithm.
   */
  public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
    PKIXUtils.verifyNotNull(signatureAlgorithm);
    this.signatureAlgorithm = signatureAlgorithm;
  }

  /**
   * Gets signature value.
   * 
   * @return Signature of AttributeCertificateInfo structure.
   */
  public ASN1BitString getSignatureValue() {
    return signatureValue;
  }

  /**
   * Sets signature value of certificate.
   * 
   * @param signatureValue Signature of AttributeCertificateInfo structure.
   */
  public void setSignatureValue(ASN1BitString signatureValue) {
    PKIXUtils.verifyNotNull(signatureValue);
    this.signatureValue = signatureValue;
  }

  /**
   * Returns instance of AttributeCertificate.
   * 
   * @param encoded Encoded structure as byte array.
   * @return Instance of AttributeCertificate.
   * @throws PKIXException If could not decode structure from specified data.
   */
  public static AttributeCertificate getInstance(byte[] encoded) throws PKIXException {
    try {
      return (AttributeCertificate) ASN1Util.decode(TEMPLATE, encoded);
    } catch (InvalidBERException e) {
      // Both factory methods wrap decoding failures in PKIXException with code 2. IOException is
      // not caught here.
      throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
    }
  }

  public void encode(ASN1Tag tag, OutputStream output) throws IOException {
    // Elements are added in the order the ASN.1 definition lists them (acinfo, signatureAlgorithm,
    // signatureValue), and TEMPLATE reads them back by position, so this order must match the
    // template exactly.
    ASN1Sequence seq = new ASN1Sequence();
    seq.addElement(acinfo);
    seq.addElement(signatureAlgorithm);
    seq.addElement(signatureValue);
    seq.encode(tag, output);
  }

  private static final class AttributeCertificateTemplate extends AbstractTemplateSequence {
    public AttributeCertificateTemplate() {
      // Reordering these lines changes which template decodes which position and breaks decode()
      // and encode() together.
      seqt.addElement(AttributeCertificateInfo.TEMPLATE);
      seqt.addElement(AlgorithmIdentifier.TEMPLATE);
      seqt.addElement(ASN1BitString.TEMPLATE);
    }

    public final ASN1Value decode(ASN1Tag tag, InputStream input) throws IOException,
        InvalidBERException {
      ASN1Sequence seq = getSequence(tag, input);
      // Indexes 0..2 follow the element order set in the constructor above. The casts rely on each
      // element template producing the matching type. The public constructor runs again here, so
      // decoded input passes the same non-null checks.
      return new AttributeCertificate((AttributeCertificateInfo) seq.elementAt(0),
          (AlgorithmIdentifier) seq.elementAt(1), (ASN1BitString) seq.elementAt(2));
    }
  }

}
