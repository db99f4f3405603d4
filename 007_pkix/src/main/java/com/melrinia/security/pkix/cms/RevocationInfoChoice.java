/*
 * Wraps the CMS RevocationInfoChoice CHOICE, whose value is either a CertificateList carried under
 * its own tag or an OtherRevocationInfoFormat carried under context tag number 1. The Type enum
 * records which alternative the stored value holds. getTag, the typed getters and the is-checks
 * all branch on it, and the getter for the alternative not held returns null. Instances come from
 * the two factories or from the template, which derives Type from the decoded tag number.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;
import com.melrinia.security.pkix.x509.CertificateList;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1 {@code RevocationInfoChoice} type.
 */
public class RevocationInfoChoice extends AbstractASN1Choice {

  /**
   * OTHER_TAG is a compile-time constant, so this template can use it during class initialisation
   * even though the field is declared later in the class.
   */
  public static final ASN1Template TEMPLATE = new RevocationInfoChoiceTemplate();

  private final Type type;

  /**
   * Package-private, so callers outside the package go through the factories, which pair each
   * value with its matching Type.
   */
  RevocationInfoChoice(final Type type, final ASN1Value value) {
    super(RevocationInfoChoice.class, value);
    this.type = type;
  }

  public static RevocationInfoChoice getInstanceCertificateList(final CertificateList crl) {
    return new RevocationInfoChoice(Type.CRL, crl);
  }

  public static RevocationInfoChoice getInstanceOther(final OtherRevocationInfoFormat other) {
    return new RevocationInfoChoice(Type.OTHER, other);
  }

  public static RevocationInfoChoice getInstance(final byte[] der) throws PKIXException {
    try {
      return (RevocationInfoChoice) ASN1Util.decode(TEMPLATE, der);
    } catch (final InvalidBERException e) {
      throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
    }
  }

  public Type getType() {
    return type;
  }

  @Override
  public ASN1Tag getTag() {
    // The tag follows the alternative held, so a CRL keeps CertificateList.TAG and the other
    // format gets tag number 1, which keeps the two distinguishable when read back.
    if (type == Type.CRL)
      return CertificateList.TAG;
    else {
      Assert.debugAssert(type == Type.OTHER);
      return ASN1Tag.get(OTHER_TAG);
    }
  }

  public CertificateList getCertificateList() {
    if (type == Type.CRL)
      return (CertificateList)value;
    else
      return null;
  }

  public OtherRevocationInfoFormat getOther() {
    if (type == Type.OTHER)
      return (OtherRevocationInfoFormat)value;
    else
      return null;
  }

  public boolean isCertificateList() {
    return (type == Type.CRL ? true : false);
  }

  public boolean isOther() {
    return (type == Type.OTHER ? true : false);
  }

  /**
   * RevocationInfoChoice type values.
   */
  public enum Type {
    CRL,
    OTHER;
  }

  /* ================== Template =============================== */
  private static final class RevocationInfoChoiceTemplate extends AbstractASN1Choice.AbstractTemplateChoice {

    public RevocationInfoChoiceTemplate() {
      choicet.addElement(CertificateList.TEMPLATE);
      choicet.addElement(ASN1Tag.get(OTHER_TAG), OtherRevocationInfoFormat.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(final InputStream in) throws InvalidBERException, IOException {
      final ASN1Choice choice = (ASN1Choice) choicet.decode(in);
      final ASN1Tag tag = choice.getTag();
      final Type type;
      // Only the tag number is compared: number 1 selects OTHER, and any other tag the choice
      // template accepted is taken as a CertificateList.
      if (tag.getNum() == OTHER_TAG)
        type = Type.OTHER;
      else
        type = Type.CRL;
      final ASN1Value value = choice.getValue();
      return new RevocationInfoChoice(type, value);
    }
  }

  /* ========================== Tag numbers ========================== */
  private static final int OTHER_TAG = 1;

}
