/*
 * Holds an originator public key as a two-field sequence: an algorithm identifier followed by the
 * key bits. Instances come from the field constructor, from a java.security.PublicKey, or from
 * decoding with TEMPLATE. The PublicKey path runs the same decoder over the key's own encoding.
 * encode and the template use the same field order, so the output decodes back into the same two
 * fields.
 */
package com.melrinia.security.pkix.cms;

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
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

public class OriginatorPublicKey
  extends AbstractASN1Sequence {
  /**
   * Every constructor and setter passes these values through verifyNotNull before storing them.
   */
  private AlgorithmIdentifier algorithm;
  private ASN1BitString publicKey;


  public OriginatorPublicKey(AlgorithmIdentifier algorithm, ASN1BitString publicKey) {
    super(OriginatorPublicKey.class);
    PKIXUtils.verifyNotNull(algorithm, publicKey);
    this.algorithm = algorithm;
    this.publicKey = publicKey;
  }

  /**
   * The key's getEncoded() bytes must themselves be a sequence of an AlgorithmIdentifier and a BIT
   * STRING, as the standard subject public key info encoding is; other encodings end in
   * PKIXException.
   */
  public OriginatorPublicKey(PublicKey publicKey) throws PKIXException {
    super(OriginatorPublicKey.class);
    PKIXUtils.verifyNotNull(publicKey);

    // A temporary instance is decoded and its fields copied, because a constructor cannot return
    // the decoded object itself.
    OriginatorPublicKey instance = getInstance(publicKey.getEncoded());

    this.algorithm = instance.algorithm;
    this.publicKey = instance.publicKey;
  }

  public static OriginatorPublicKey getInstance(byte[] encoded)
    throws PKIXException {
    try {
      return (OriginatorPublicKey) ASN1Util.decode(TEMPLATE, encoded);
    }
    catch (InvalidBERException e) {
      throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
    }
  }


  public ASN1BitString getPublicKey() {
    return publicKey;
  }

  public AlgorithmIdentifier getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(AlgorithmIdentifier alg) {
    PKIXUtils.verifyNotNull(alg);
    algorithm = alg;
  }

  public void setPublicKey(ASN1BitString v) {
    PKIXUtils.verifyNotNull(v);
    publicKey = v;
  }

  /**
   * Writes the algorithm first and the key second, the order the template reads them.
   */
  @Override
  public void encode(ASN1Tag tag, OutputStream out) throws IOException {
    ASN1Sequence s = new ASN1Sequence();
    s.addElement(algorithm);
    s.addElement(publicKey);
    s.encode(tag, out);
  }

  private final static class OriginatorPublicKeyTemplate
    extends AbstractTemplateSequence {
    public OriginatorPublicKeyTemplate() {
      seqt.addElement(AlgorithmIdentifier.TEMPLATE);
      seqt.addElement(ASN1BitString.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream in)
      throws IOException, InvalidBERException {
      ASN1Sequence seq = getSequence(tag, in);

      // The decoded pair goes through the checking constructor, so every decoded value has both
      // fields set.
      return new OriginatorPublicKey(
        (AlgorithmIdentifier) seq.elementAt(0),
        (ASN1BitString) seq.elementAt(1)
      );

    }
  }

  public static final ASN1Template TEMPLATE = new OriginatorPublicKeyTemplate();
}
