/*
 * Wraps a certificate of another format as a sequence of a format identifier and the certificate
 * value. The value is kept as an opaque ASN1Value: decoding reads it through ASN1Any, so its
 * content is not interpreted here, and callers must use otherCertFormat to decide how to read it.
 * encode writes the two fields in the same order the template reads them.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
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

public class OtherCertificateFormat
  extends AbstractASN1Sequence {
  private ASN1ObjectIdentifier otherCertFormat;
  /**
   * Holds whatever value was supplied; after decoding it is an ASN1Any.
   */
  private ASN1Value otherCert;


  /**
   * Rejects null for both fields when the object is built.
   */
  public OtherCertificateFormat(ASN1ObjectIdentifier otherCertFormat, ASN1Value otherCert) {
    super(OtherCertificateFormat.class);
    PKIXUtils.verifyNotNull(otherCertFormat, otherCert);
    this.otherCertFormat = otherCertFormat;
    this.otherCert = otherCert;

  }


  /**
   * Decodes a complete encoding and turns InvalidBERException into a PKIXException with
   * INCORRECT_DECODING_ASN1.
   */
  public static OtherCertificateFormat getInstance(byte[] encoded)
    throws PKIXException {
    try {
      return (OtherCertificateFormat) ASN1Util.decode(TEMPLATE, encoded);
    }
    catch (InvalidBERException e) {
      throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
    }
  }


  /**
   * Unlike the constructor, the setters store their argument without a null check, and encode adds
   * whatever is stored.
   */
  public void setOtherCertFormat(ASN1ObjectIdentifier otherCertFormat) {
    this.otherCertFormat = otherCertFormat;
  }

  public ASN1ObjectIdentifier getOtherCertFormat() {
    return otherCertFormat;
  }

  public void setOtherCert(ASN1Value otherCert) {
    this.otherCert = otherCert;
  }

  public ASN1Value getOtherCert() {
    return otherCert;
  }


  @Override
  public void encode(ASN1Tag tag, OutputStream outputStream) throws IOException {
    ASN1Sequence sequence = new ASN1Sequence();
    sequence.addElement(otherCertFormat);
    sequence.addElement(otherCert);
    sequence.encode(tag, outputStream);
  }

  private final static class OtherCertificateFormatTemplate
    extends AbstractTemplateSequence {
    public OtherCertificateFormatTemplate() {
      seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
      // The second element is read with the ASN1Any template, which is why decode casts it to
      // ASN1Any.
      seqt.addElement(ASN1Any.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream in)
      throws IOException, InvalidBERException {
      ASN1Sequence nSeq = getSequence(tag, in);
      // Built through the checking constructor, so a decoded instance starts with both fields set.
      return new OtherCertificateFormat((ASN1ObjectIdentifier) nSeq.elementAt(0), (ASN1Any) nSeq.elementAt(1));

    }
  }

  /**
   * Shared decoding template that getInstance uses.
   */
  public static final ASN1Template TEMPLATE = new OtherCertificateFormatTemplate();
}
