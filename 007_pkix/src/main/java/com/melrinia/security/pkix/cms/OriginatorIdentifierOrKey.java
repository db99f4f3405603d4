/*
 * Represents an originator as one of three alternatives, keeping the chosen Type next to the value
 * held by the superclass. Values are built by the three typed factories or decoded through
 * TEMPLATE, whose decoder reads the choice and picks the Type from the tag number. getTag maps
 * each Type back to the tag the decoder expects, so a decoded value re-encodes with the same tag
 * only while tag numbers 0 and 1 agree in both places. The typed getters and is-methods all switch
 * on the stored Type.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;

public class OriginatorIdentifierOrKey
  extends AbstractASN1Choice {

  /**
   * Says which alternative the wrapped value is. The getters cast the value according to it, so it
   * must match the value's actual class.
   */
  public enum Type {
    ISSUER_AND_SERIAL_NUMBER,
    SUBJECT_KEY_IDENTIFIER,
    ORIGINATOR_PUBLIC_KEY
  }


  private final Type type;


  /**
   * Package-private, so outside callers go through the factories, which tie each Type to a value
   * of the matching class.
   */
  OriginatorIdentifierOrKey(Type type, ASN1Value value) {
    super(OriginatorIdentifierOrKey.class, value);
    this.type = type;
  }


  public static OriginatorIdentifierOrKey getInstanceIssuerAndSerialNum(IssuerAndSerialNumber value) {
    return new OriginatorIdentifierOrKey(Type.ISSUER_AND_SERIAL_NUMBER, value);
  }

  public static OriginatorIdentifierOrKey getInstanceSubjectKeyIdentifier(ASN1OctetString value) {
    return new OriginatorIdentifierOrKey(Type.SUBJECT_KEY_IDENTIFIER, value);
  }

  public static OriginatorIdentifierOrKey getInstanceOriginatorPublicKey(OriginatorPublicKey value) {
    return new OriginatorIdentifierOrKey(Type.ORIGINATOR_PUBLIC_KEY, value);
  }


  /**
   * Decodes a complete encoding with TEMPLATE and rethrows InvalidBERException as a PKIXException
   * with INCORRECT_DECODING_ASN1.
   */
  public static OriginatorIdentifierOrKey getInstance(byte[] encoded)
    throws PKIXException {
    try {
      return (OriginatorIdentifierOrKey) ASN1Util.decode(TEMPLATE, encoded);
    }
    catch (InvalidBERException e) {
      throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
    }
  }


  /**
   * Each typed getter returns null instead of throwing when another alternative is stored, so
   * callers should check getType or an is-method first.
   */
  public IssuerAndSerialNumber getIssuerAndSerialNumber() {
    if (type == Type.ISSUER_AND_SERIAL_NUMBER) {
      return (IssuerAndSerialNumber) value;
    }
    return null;
  }

  public ASN1OctetString getSubjectKeyIdentifier() {
    if (type == Type.SUBJECT_KEY_IDENTIFIER) {
      return (ASN1OctetString) value;
    }
    return null;
  }

  public OriginatorPublicKey getOriginatorPublicKey() {
    if (type == Type.ORIGINATOR_PUBLIC_KEY) {
      return (OriginatorPublicKey) value;
    }
    return null;
  }

  public Type getType() {
    return type;
  }

  /**
   * Tag used when this choice is written: the issuer-and-serial alternative keeps its own tag, and
   * the other two get context tags [1] and [0].
   */
  @Override
  public ASN1Tag getTag() {
    switch (type) {
      case ISSUER_AND_SERIAL_NUMBER:

        return IssuerAndSerialNumber.TAG;
      case ORIGINATOR_PUBLIC_KEY:
        return ASN1Tag.get(1);
      default:
        // Only SUBJECT_KEY_IDENTIFIER reaches here, because the other two enum values return
        // above. A fourth enum value added without its own case would land here and trip this
        // debug assertion.
        Assert.debugAssert(type == Type.SUBJECT_KEY_IDENTIFIER);
        return ASN1Tag.get(0);
    }

  }


  public boolean isIssuerAndSerialNumber() {
    if (type == Type.ISSUER_AND_SERIAL_NUMBER) {
      return true;
    }
    return false;
  }

  public boolean isSubjectKeyIdentifier() {
    if (type == Type.SUBJECT_KEY_IDENTIFIER) {
      return true;
    }
    return false;
  }

  public boolean isOriginatorPublicKey() {
    if (type == Type.ORIGINATOR_PUBLIC_KEY) {
      return true;
    }
    return false;
  }

  /**
   * Decoding template. Its element list must use the same tags [0] and [1] that getTag returns, or
   * a decoded value would not re-encode as it was read.
   */
  private final static class OriginatorIdentifierOrKeyTemplate
    extends AbstractTemplateChoice {
    public OriginatorIdentifierOrKeyTemplate() {
      choicet.addElement(IssuerAndSerialNumber.TEMPLATE);
      choicet.addElement(ASN1Tag.get(0), ASN1OctetString.TEMPLATE);
      choicet.addElement(ASN1Tag.get(1), OriginatorPublicKey.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(InputStream in)
      throws InvalidBERException, IOException {
      ASN1Choice choice
        = (ASN1Choice) choicet.decode(in);

      ASN1Value value = choice.getValue();

      Type type;

      // The untagged alternative is IssuerAndSerialNumber
      switch ((int) choice.getTag().getNum()) {
        case 0:
          type = Type.SUBJECT_KEY_IDENTIFIER;
          break;
        case 1:
          type = Type.ORIGINATOR_PUBLIC_KEY;
          break;
        default:
          type = Type.ISSUER_AND_SERIAL_NUMBER;
      }

      return new OriginatorIdentifierOrKey(type, value);

    }
  }

  /**
   * Shared decoding template that getInstance uses.
   */
  public static final ASN1Template TEMPLATE = new OriginatorIdentifierOrKeyTemplate();
}
