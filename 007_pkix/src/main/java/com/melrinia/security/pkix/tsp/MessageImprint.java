/*
 * Pairs a hash algorithm identifier with the hash bytes it produced and converts the pair to and
 * from a two-element ASN.1 sequence. An instance is built either from ready parts, which are
 * logged and null-checked, or by running source bytes through a DigestAdapter, which supplies both
 * the algorithm and the digest. Encode writes the algorithm and then the octet string, and the
 * template decodes them in that order and rebuilds the object through the checking constructor.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.log.LogKey;
import com.melrinia.security.pkix.log.LogParam;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageImprint extends AbstractASN1Sequence {

    private AlgorithmIdentifier hashAlgorithm;

    private ASN1OctetString hashedMessage;

    public MessageImprint(AlgorithmIdentifier hashAgl, ASN1OctetString hashMsg) {

        super(MessageImprint.class);
        
        debug(LogParam.print(new LogParam(LogKey.HASH_ALG, hashAgl.getAlgorithm()),
                new LogParam(LogKey.HASH, PKIXUtils.arrayToString(hashMsg.toByteArray()))));
        
        // Both parts are mandatory: encode adds them with addElement rather than as optional
        // elements.
        PKIXUtils.verifyNotNull(hashAgl, hashMsg);
        
        this.hashAlgorithm = hashAgl;
        this.hashedMessage = hashMsg;
    }

    /**
     * The algorithm identifier and the hash both come from the given adapter; this path does no
     * logging or null check, and a CryptoException from the adapter goes to the caller.
     */
    public MessageImprint(byte[] source, DigestAdapter dgAdpt) throws CryptoException {   
        super(MessageImprint.class);
        this.hashAlgorithm = dgAdpt.getDigestAlgorithm();
        this.hashedMessage = new ASN1OctetString(dgAdpt.digest(source));
    }

    public AlgorithmIdentifier getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {

        debug("HASH_ALG = " + hashAlgorithm.getAlgorithm());

        PKIXUtils.verifyNotNull(hashAlgorithm);

        this.hashAlgorithm = hashAlgorithm;
    }

    public ASN1OctetString getHashedMessage() {
        return hashedMessage;
    }

    public void setHashedMessage(ASN1OctetString hashedMessage) {

        debug("HASH = " + PKIXUtils.arrayToString(hashedMessage.toByteArray()));

        PKIXUtils.verifyNotNull(hashedMessage);

        this.hashedMessage = hashedMessage;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream outputStream) throws IOException {

        ASN1Sequence seq = new ASN1Sequence();

        // Order must match the template: index 0 is the algorithm and index 1 the hash.
        seq.addElement(hashAlgorithm);
        seq.addElement(hashedMessage);

        seq.encode(tag, outputStream);
    }

    private static final class Template extends AbstractTemplateSequence {

        public Template() {

            seqt.addElement(AlgorithmIdentifier.TEMPLATE);
            seqt.addElement(ASN1OctetString.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag aTag, InputStream aStrm)
                throws IOException, InvalidBERException {

            ASN1Sequence seq = (ASN1Sequence) seqt.decode(aTag, aStrm);

            AlgorithmIdentifier algId = (AlgorithmIdentifier) seq.elementAt(0);
            ASN1OctetString hash = (ASN1OctetString) seq.elementAt(1);

            // Decoded parts pass through the same constructor as locally built ones, so they are
            // logged and checked the same way.
            return new MessageImprint(algId, hash);
        }
    }

    @Override
    public String toString() {
        return "MessageImprint [hashAlgorithm=" + hashAlgorithm + ", hashedMessage=" + hashedMessage + "]";
    }

    /**
     * TSTInfo's template uses this to decode its messageImprint field.
     */
    public static final ASN1Template TEMPLATE = new Template();
}
