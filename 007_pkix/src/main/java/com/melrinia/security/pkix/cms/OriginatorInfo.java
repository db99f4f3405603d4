/*
 * Models originator information as a sequence of two optional sets, one of certificate choices and
 * one of revocation information choices. The fields are filled through setters, by callers or by
 * the template's decoder, and encode writes them as optional elements with context tags [0] and
 * [1]. The indexed getters read single entries and return null rather than throwing when a set is
 * absent or the index is out of range.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OriginatorInfo
  extends AbstractASN1Sequence {


  /**
   * Either set may be null; the no-argument constructor leaves both unset.
   */
  private ASN1Set certs;
  private ASN1Set crls;


  public OriginatorInfo() {
    super(OriginatorInfo.class);
  }

  public static OriginatorInfo getInstance(byte[] encoded)
    throws PKIXException {
    try {
      return (OriginatorInfo) ASN1Util.decode(TEMPLATE, encoded);
    }
    catch (InvalidBERException e) {
      throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
    }
  }


  public void setCerts(ASN1Set certs) {
    this.certs = certs;
  }

  public void setCrls(ASN1Set crls) {
    this.crls = crls;
  }

  public ASN1Set getCerts() {
    return certs;
  }

  /**
   * The cast holds for decoded values because the set template uses CertificateChoices.TEMPLATE. A
   * set given to setCerts with other element types makes this cast fail.
   */
  public CertificateChoices getCert(int num) {
    if (certs != null) {
      try {
        return (CertificateChoices) certs.elementAt(num);
      }
      catch (ArrayIndexOutOfBoundsException e) {
      }
    }
    return null;
  }

  public ASN1Set getCrls() {
    return crls;
  }

  /**
   * Same contract as getCert: null for an absent set or a bad index, for example index 3 on a
   * two-element set.
   */
  public RevocationInfoChoice getCrl(int num) {
    if (crls == null) {
      return null;
    }
    try {
      return (RevocationInfoChoice) crls.elementAt(num);
    }
    catch (ArrayIndexOutOfBoundsException e) {
    }
    return null;
  }


  /**
   * Certs go under [0] and crls under [1], matching the template below, so decoding this output
   * restores both fields.
   */
  @Override
  public void encode(ASN1Tag tag, OutputStream outputStream) throws IOException {
    ASN1Sequence s = new ASN1Sequence();
    s.addOptionalElement(ASN1Tag.get(0), certs);
    s.addOptionalElement(ASN1Tag.get(1), crls);
    s.encode(tag, outputStream);

  }

  private final static class OriginatorInfoTemplate
    extends AbstractTemplateSequence {
    public OriginatorInfoTemplate() {
      seqt.addOptionalElement(ASN1Tag.get(0), ASN1Set.getSetTemplate(CertificateChoices.TEMPLATE));
      seqt.addOptionalElement(ASN1Tag.get(1), ASN1Set.getSetTemplate(RevocationInfoChoice.TEMPLATE));
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream in)
      throws IOException, InvalidBERException {
      // Elements are read by position in template order, 0 for certs and 1 for crls; reordering
      // the template means changing these indices too.
      ASN1Sequence seq = getSequence(tag, in);
      OriginatorInfo info = new OriginatorInfo();
      info.setCerts((ASN1Set) seq.elementAt(0));
      info.setCrls((ASN1Set) seq.elementAt(1));
      return info;
    }


  }

  public static final ASN1Template TEMPLATE = new OriginatorInfoTemplate();
}
