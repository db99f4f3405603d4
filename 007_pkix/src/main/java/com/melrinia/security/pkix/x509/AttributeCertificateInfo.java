package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.primitive.Attributes;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of type for X.509 v2 Attribute Certificate info.
 * 
 * <pre>
 * AttributeCertificateInfo ::= SEQUENCE {
 *   version          AttCertVersion -- version is v2,
 *   holder           Holder,
 *   issuer           AttCertIssuer,
 *   signature        AlgorithmIdentifier,
 *   serialNumber     CertificateSerialNumber,
 *   attrCertValidityPeriod   AttCertValidityPeriod,
 *   attributes       SEQUENCE OF Attribute,
 *   issuerUniqueID   UniqueIdentifier OPTIONAL,
 *   extensions       Extensions OPTIONAL
 * }
 * </pre>
 * 
 */
public class AttributeCertificateInfo extends AbstractASN1Sequence {

  private ASN1Integer version;
  private Holder holder;
  private AttCertIssuer issuer;
  private AlgorithmIdentifier signature;
  private ASN1Integer serialNumber;
  private AttCertValidityPeriod attrCertValidityPeriod;
  private Attributes attributes;
  private ASN1BitString issuerUniqueID;
  private Extensions extensions;

  /**
   * Decoder for this structure. AttributeCertificate's template embeds it as its first element.
   */
  public static final ASN1Template TEMPLATE = new AttributeCertificateInfoTemplate();

  public AttributeCertificateInfo(Holder holder, AttCertIssuer issuer,
      AlgorithmIdentifier signature, ASN1Integer serialNumber,
      AttCertValidityPeriod attrCertValidityPeriod, Attributes attributes) {
    // Convenience form that fills in Version.v2, the version the ASN.1 definition requires. Use
    // the other constructor to carry a different encoded value.
    this(Version.v2.getASNValue(), holder, issuer, signature, serialNumber, attrCertValidityPeriod,
        attributes);
  }

  public AttributeCertificateInfo(ASN1Integer version, Holder holder, AttCertIssuer issuer,
      AlgorithmIdentifier signature, ASN1Integer serialNumber,
      AttCertValidityPeriod attrCertValidityPeriod, Attributes attributes) {
    super(AttributeCertificateInfo.class);
    // All seven non-optional fields are required. issuerUniqueID and extensions start as null and
    // can only be set through their setters.
    PKIXUtils.verifyNotNull(version, holder, issuer, signature, serialNumber, attrCertValidityPeriod,
        attributes);
    this.version = version;
    this.holder = holder;
    this.issuer = issuer;
    this.signature = signature;
    this.serialNumber = serialNumber;
    this.attrCertValidityPeriod = attrCertValidityPeriod;
    this.attributes = attributes;
  }

  /**
   * Gets attribute certificate version.
   * 
   * @return Version.
   */
  public ASN1Integer getVersion() {
    return version;
  }

  /**
   * Sets attribute certificate version.
   * 
   * @param version Version.
   */
  public void setVersion(ASN1Integer version) {
    PKIXUtils.verifyNotNull(version);
    this.version = version;
  }

  /**
   * Gets attribute certificate holder.
   * 
   * @return Holder.
   */
  public Holder getHolder() {
    return holder;
  }

  /**
   * Sets attribute certificate holder.
   * 
   * @param holder Holder.
   */
  public void setHolder(Holder holder) {
    PKIXUtils.verifyNotNull(holder);
    this.holder = holder;
  }

  /**
   * Gets attribute certificate issuer.
   * 
   * @return Issuer.
   */
  public AttCertIssuer getIssuer() {
    return issuer;
  }

  /**
   * Sets attribute certificate issuer.
   * 
   * @param issuer Issuer.
   */
  public void setIssuer(AttCertIssuer issuer) {
    PKIXUtils.verifyNotNull(issuer);
    this.issuer = issuer;
  }

  /**
   * Gets attribute certificate signature.
   * 
   * @return Signature.
   */
  public AlgorithmIdentifier getSignature() {
    return signature;
  }

  /**
   * Sets attribute certificate signature.
   * 
   * @param signature Signature.
   */
  public void setSignature(AlgorithmIdentifier signature) {
    PKIXUtils.verifyNotNull(signature);
    this.signature = signature;
  }

  /**
   * Gets certificate serial number.
   * 
   * @return Serial number.
   */
  public ASN1Integer getSerialNumber() {
    return serialNumber;
  }

  /**
   * Sets certificate serial number.
   * 
   * @param serialNumber Serial number.
   */
  public void setSerialNumber(ASN1Integer serialNumber) {
    PKIXUtils.verifyNotNull(serialNumber);
    this.serialNumber = serialNumber;
  }

  /**
   * Gets certificate validity period.
   * 
   * @return Validity period.
   */
  public AttCertValidityPeriod getAttrCertValidityPeriod() {
    return attrCertValidityPeriod;
  }

  /**
   * Sets attribute certificate validity.
   * 
   * @param attrCertValidityPeriod Validity period.
   */
  public void setAttrCertValidityPeriod(AttCertValidityPeriod attrCertValidityPeriod) {
    PKIXUtils.verifyNotNull(attrCertValidityPeriod);
    this.attrCertValidityPeriod = attrCertValidityPeriod;
  }

  /**
   * Gets certificate attributes.
   * 
   * @return Attributes.
   */
  public Attributes getAttributes() {
    return attributes;
  }

  /**
   * Sets certificate attributes.
   * 
   * @param attributes Attributes.
   */
  public void setAttributes(Attributes attributes) {
    PKIXUtils.verifyNotNull(attributes);
    this.attributes = attributes;
  }

  /**
   * Gets issuer unique identifier.
   * 
   * @return Issuer unique identifier.
   */
  public ASN1BitString getIssuerUniqueID() {
    return issuerUniqueID;
  }

  /**
   * Sets issuer unique identifier.
   * 
   * @param issuerUniqueID Issuer unique identifier.
   */
  public void setIssuerUniqueID(ASN1BitString issuerUniqueID) {
    // No null check here, unlike the mandatory fields. Passing null removes the field from later
    // encodings.
    this.issuerUniqueID = issuerUniqueID;
  }

  /**
   * Gets attribute certificate extensions.
   * 
   * @return Attribute certificate extensions.
   */
  public Extensions getExtensions() {
    return extensions;
  }

  /**
   * Sets attribute certificate extensions.
   * 
   * @param extensions Attribute certificate extensions.
   */
  public void setExtensions(Extensions extensions) {
    // Null is allowed. It leaves the extensions out of the encoded sequence.
    this.extensions = extensions;
  }

  /**
   * Creates new instance of AttributeCertificateInfo.
   * 
   * @param encoded Encoded instance as byte array.
   * @return Instance of AttributeCertificateInfo.
   * @throws PKIXException If some error occurs during decoding.
   */
  public static AttributeCertificateInfo getInstance(byte[] encoded) throws PKIXException {
    try {
      return (AttributeCertificateInfo) ASN1Util.decode(TEMPLATE, encoded);
    } catch (InvalidBERException e) {
      // Failures are reported with the same code 2 used by AttributeCertificate.getInstance.
      throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
    }
  }

  public void encode(ASN1Tag tag, OutputStream output) throws IOException {
    ASN1Sequence seq = new ASN1Sequence();
    // Field order follows the ASN.1 definition and matches the template positions 0..8. Changing
    // one side without the other misassigns fields on decode.
    seq.addElement(version);
    seq.addElement(holder);
    seq.addElement(issuer);
    seq.addElement(signature);
    seq.addElement(serialNumber);
    seq.addElement(attrCertValidityPeriod);
    seq.addElement(attributes);
    // The two trailing optional fields may be null. addOptionalElement is used so that a null
    // field is left out of the encoding instead of being added as an element.
    seq.addOptionalElement(issuerUniqueID);
    seq.addOptionalElement(extensions);
    seq.encode(tag, output);
  }

  private static final class AttributeCertificateInfoTemplate extends AbstractTemplateSequence {
    public AttributeCertificateInfoTemplate() {
      seqt.addElement(ASN1Integer.TEMPLATE);
      seqt.addElement(Holder.TEMPLATE);
      seqt.addElement(AttCertIssuer.TEMPLATE);
      seqt.addElement(AlgorithmIdentifier.TEMPLATE);
      seqt.addElement(ASN1Integer.TEMPLATE);
      seqt.addElement(AttCertValidityPeriod.TEMPLATE);
      seqt.addElement(Attributes.TEMPLATE);
      // The trailing fields are registered as optional so input without them still decodes. Their
      // order must match the encode() order.
      seqt.addOptionalElement(ASN1BitString.TEMPLATE);
      seqt.addOptionalElement(Extensions.TEMPLATE);
    }

    public final ASN1Value decode(ASN1Tag tag, InputStream input) throws InvalidBERException,
        IOException {
      ASN1Sequence seq = getSequence(tag, input);
      // The seven mandatory elements go through the constructor that takes an explicit version, so
      // a decoded version number is kept as it is and not replaced with v2. Null checks still
      // apply to every mandatory element.
      AttributeCertificateInfo result = new AttributeCertificateInfo((ASN1Integer) seq.elementAt(0),
          (Holder) seq.elementAt(1), (AttCertIssuer) seq.elementAt(2),
          (AlgorithmIdentifier) seq.elementAt(3), (ASN1Integer) seq.elementAt(4),
          (AttCertValidityPeriod) seq.elementAt(5), (Attributes) seq.elementAt(6));
      // Positions 7 and 8 hold the optional fields. Their values are passed straight to setters
      // that accept null, so an absent field stays null on the result.
      result.setIssuerUniqueID((ASN1BitString) seq.elementAt(7));
      result.setExtensions((Extensions) seq.elementAt(8));
      return result;
    }
  }
}
