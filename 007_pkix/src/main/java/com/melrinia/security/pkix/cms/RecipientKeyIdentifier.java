/*
 * Holds a CMS RecipientKeyIdentifier: a required subject key identifier octet string, followed by
 * an optional generalized time and an optional OtherKeyAttribute. Objects are built either through
 * the constructor plus setters, or by getInstance, which runs the nested template over DER bytes.
 * encode writes the three fields back as a SEQUENCE in the same order the template reads them, so
 * the two element lists must change together.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1OctetString;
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
 * ASN.1 {@code RecipientKeyIdentifier}.
 */
public class RecipientKeyIdentifier extends AbstractASN1Sequence {

  /**
   * Public so that templates of enclosing types can nest this one; getInstance uses it directly on
   * raw bytes.
   */
  public static final ASN1Template TEMPLATE = new RecipientKeyIdentifierTemplate();

  /* ========================= Components ================================= */
  private ASN1OctetString subjectKeyIdentifier;
  private ASN1GeneralizedTime date;
  private OtherKeyAttribute other;

  /* ========================== Constructor =============================== */
  public RecipientKeyIdentifier(final ASN1OctetString subjectKeyIdentifier) {
    super(RecipientKeyIdentifier.class);
    // The key identifier is the only mandatory component, so it is checked here, while date and
    // other may stay null until set.
    PKIXUtils.verifyNotNull(subjectKeyIdentifier);
    this.subjectKeyIdentifier = subjectKeyIdentifier;
  }

  /* ========================= Getters/Setters ============================ */
  public static RecipientKeyIdentifier getInstance(final byte[] encoded) throws PKIXException {
    try {
      return (RecipientKeyIdentifier) ASN1Util.decode(TEMPLATE, encoded);
    } catch (final InvalidBERException e) {
      // Malformed BER is reported as a PKIXException carrying the decoding error code, with the
      // original exception kept as its cause.
      throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
    }
  }

  public void setSubjectKeyIdentifier(final ASN1OctetString subjectKeyIdentifier) {
    this.subjectKeyIdentifier = subjectKeyIdentifier;
  }

  public void setDate(final ASN1GeneralizedTime date) {
    this.date = date;
  }

  public void setOther(final OtherKeyAttribute other) {
    this.other = other;
  }

  public ASN1OctetString getSubjectKeyIdentifier() {
    return subjectKeyIdentifier;
  }

  public ASN1GeneralizedTime getDate() {
    return date;
  }

  public OtherKeyAttribute getOther() {
    return other;
  }

  @Override
  public void encode(final ASN1Tag tag, final OutputStream out) throws IOException {
    final ASN1Sequence asn1Seq = new ASN1Sequence();
    asn1Seq.addElement(subjectKeyIdentifier);
    // date and other are added as optional elements, so a null value here stands for an absent
    // component.
    asn1Seq.addOptionalElement(date);
    asn1Seq.addOptionalElement(other);
    asn1Seq.encode(tag, out);
  }

  /* ======================= Template ===================================== */
  private static final class RecipientKeyIdentifierTemplate extends AbstractASN1Sequence.AbstractTemplateSequence {

    public RecipientKeyIdentifierTemplate() {
      seqt.addElement(ASN1OctetString.TEMPLATE);
      // Order matters because decode reads components by position: index 1 is the time and index 2
      // the OtherKeyAttribute.
      seqt.addOptionalElement(ASN1GeneralizedTime.TEMPLATE);
      seqt.addOptionalElement(OtherKeyAttribute.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(final ASN1Tag tag, final InputStream in) throws IOException, InvalidBERException {
      final ASN1Sequence asn1Seq = getSequence(tag, in);
      // Position 0 is listed as required in the template; whatever elementAt returns for an absent
      // optional component at positions 1 or 2 is passed straight to the setters.
      final RecipientKeyIdentifier v = new RecipientKeyIdentifier((ASN1OctetString)asn1Seq.elementAt(0));
      v.setDate((ASN1GeneralizedTime)asn1Seq.elementAt(1));
      v.setOther((OtherKeyAttribute)asn1Seq.elementAt(2));
      return v;
    }
  }

}
