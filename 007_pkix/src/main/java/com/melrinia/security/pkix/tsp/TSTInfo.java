/*
 * Holds the fields of a time-stamp token's info and converts them to and from an ASN.1 sequence.
 * The constructor takes the four required fields, and setters add the optional accuracy, nonce,
 * authority name and extensions, where null means absent. Encode writes a fixed version of 1 and
 * the fields in schema order, leaving out ordering, which then decodes as its default of false.
 * The template checks the version, reads ten positions, drops ordering and unwraps the explicit
 * authority name, and toContentInfo wraps the instance under the class OID.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1Boolean;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.cms.EncapsulatedContentInfo;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extensions;
import com.melrinia.security.pkix.x509.GeneralName;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*-
 * TSTInfo ::= SEQUENCE
 * 	{
 * 		version                      INTEGER  { v1(1) },
 *		policy                       TSAPolicyId,
 *		messageImprint               MessageImprint,
 *       	-- MUST have the same value as the similar field in
 *       	-- TimeStampReq
 *		serialNumber                 INTEGER,
 *        	-- Time-stamping users MUST be ready to accommodate integers
 *        	-- up to 160 bits.
 *		genTime                      GeneralizedTime,
 *		accuracy                     Accuracy                 OPTIONAL,
 *		ordering                     BOOLEAN             DEFAULT FALSE,
 *		nonce                        INTEGER                  OPTIONAL,
 *        	-- MUST be present if it is present in the TimeStampReq.  In
 *        	-- that case it MUST have the same value.
 *		tsa                          [0] GeneralName          OPTIONAL,
 *		extensions                   [1] IMPLICIT Extensions   OPTIONAL }
 */

public class TSTInfo extends AbstractASN1Sequence {

    /**
     * Final and without a setter: encode always writes 1, and the template compares the decoded
     * version against 1.
     */
    private final ASN1Integer version = new ASN1Integer(1L);

    private ASN1ObjectIdentifier policy;

    private MessageImprint messageImprint;

    private ASN1Integer serialNumber;

    private ASN1GeneralizedTime genTime;

    private Accuracy accuracy;

    private ASN1Integer nonce;

    private GeneralName tsAuthority;

    private Extensions exts;

    /**
     * Only the four fields the schema requires are taken here; each is null-checked, and the
     * optional fields start as null.
     */
    public TSTInfo(ASN1ObjectIdentifier theTSPolicyId, MessageImprint theMessageImprint,
            ASN1Integer theSerialNumber, ASN1GeneralizedTime theGenTime) {

        super(TSTInfo.class);
        
        debug("policy = " + theTSPolicyId + ", messageImprint = " + theMessageImprint + ", serialNumber = " + theSerialNumber + ", genTime = " + theGenTime);

        PKIXUtils.verifyNotNull(theTSPolicyId, theMessageImprint, theSerialNumber, theGenTime);

        policy = theTSPolicyId;
        messageImprint = theMessageImprint;
        serialNumber = theSerialNumber;
        genTime = theGenTime;
    }

    public ASN1ObjectIdentifier getPolicy() {
        return policy;
    }

    public void setPolicy(ASN1ObjectIdentifier policy) {

        debug("policy = " + policy);

        PKIXUtils.verifyNotNull(policy);

        this.policy = policy;
    }

    public MessageImprint getMessageImprint() {
        return messageImprint;
    }

    public void setMessageImprint(MessageImprint messageImprint) {

        debug("messageImprint = " + messageImprint);

        PKIXUtils.verifyNotNull(messageImprint);

        this.messageImprint = messageImprint;
    }

    public ASN1Integer getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(ASN1Integer serialNumber) {

        debug("serialNumber = " + serialNumber);

        PKIXUtils.verifyNotNull(serialNumber);

        this.serialNumber = serialNumber;
    }

    public ASN1GeneralizedTime getGenTime() {
        return genTime;
    }

    public void setGenTime(ASN1GeneralizedTime genTime) {

        debug("genTime = " + genTime);

        PKIXUtils.verifyNotNull(genTime);

        this.genTime = genTime;
    }

    public Accuracy getAccuracy() {
        return accuracy;
    }

    /**
     * No null check: null removes the accuracy from the encoding.
     */
    public void setAccuracy(Accuracy accuracy) {

        debug("accuracy = " + accuracy);

        this.accuracy = accuracy;
    }

    public ASN1Integer getNonce() {
        return nonce;
    }

    public void setNonce(ASN1Integer nonce) {

        debug("nonce = " + nonce);

        this.nonce = nonce;
    }

    public GeneralName getTSAuthority() {
        return tsAuthority;
    }

    public void setTSAuthority(GeneralName aName) {

        debug("tsa = " + aName);

        tsAuthority = aName;
    }

    public Extensions getExts() {
        return exts;
    }

    public void setExts(Extensions extensions) {

        debug("exts = " + extensions);

        exts = extensions;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public EncapsulatedContentInfo toContentInfo() {

        // The content type is this class's OID constant, and the content is this instance.
        EncapsulatedContentInfo eContentInfo = new EncapsulatedContentInfo(OID);

        eContentInfo.setContent(this);

        return eContentInfo;
    }

    @Override
    public void encode(final ASN1Tag expectedTag, final OutputStream strm) throws IOException {

        ASN1Sequence seq = new ASN1Sequence();

        // These five mandatory fields go first, in the same order the template reads them at
        // indices 0 to 4.
        seq.addElement(version);
        seq.addElement(policy);
        seq.addElement(messageImprint);
        seq.addElement(serialNumber);
        seq.addElement(genTime);

        // No ordering BOOLEAN is written between accuracy and nonce; with DEFAULT FALSE the
        // omission reads back as false.
        seq.addOptionalElement(accuracy);

        seq.addOptionalElement(nonce);

        // The explicit [0] wrapper keeps the GeneralName's own tag inside, matching the
        // ASN1Explicit template at index 8 that decode unwraps.
        seq.addOptionalExplicitElement(ASN1Tag.get(0), tsAuthority);

        // Extensions use an implicit [1] tag, which replaces the sequence tag, to match the
        // template at index 9.
        seq.addOptionalElement(ASN1Tag.get(1), exts);

        seq.encode(expectedTag, strm);
    }

    private static final class Template extends AbstractTemplateSequence {

        public Template() {
            
            seqt.addElement(ASN1Integer.TEMPLATE);

            seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);

            seqt.addElement(MessageImprint.TEMPLATE);

            seqt.addElement(ASN1Integer.TEMPLATE);

            seqt.addElement(ASN1GeneralizedTime.TEMPLATE);

            seqt.addOptionalElement(Accuracy.TEMPLATE);

            // Ordering is registered with a default of false so every later element keeps a fixed
            // index.
            seqt.addElement(ASN1Boolean.TEMPLATE, new ASN1Boolean(false));

            seqt.addOptionalElement(ASN1Integer.TEMPLATE);

            seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), GeneralName.TEMPLATE));

            seqt.addOptionalElement(ASN1Tag.get(1), Extensions.TEMPLATE); 
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream aStrm)
                throws IOException, 
                InvalidBERException {
            
            // Positions are fixed: 0 version, 1 policy, 2 imprint, 3 serial, 4 time, 5 accuracy, 6
            // ordering, 7 nonce, 8 authority, 9 extensions; absent optional ones are treated as
            // null, as the tsa check below expects.
            ASN1Sequence seq = getSequence(tag, aStrm); 

            // The version is checked against 1 before any other field is read.
            PKIXUtils.compareVersion(1, ((ASN1Integer) seq.elementAt(0)).intValue());

            ASN1ObjectIdentifier policy = (ASN1ObjectIdentifier) seq.elementAt(1);
            MessageImprint messageImprint = (MessageImprint) seq.elementAt(2);
            ASN1Integer serialNumber = (ASN1Integer) seq.elementAt(3);
            ASN1GeneralizedTime genTime = (ASN1GeneralizedTime) seq.elementAt(4);
            Accuracy accuracy = (Accuracy) seq.elementAt(5);
            // The ordering value is read but not kept; this class has no field for it.
            seq.elementAt(6);        // ASN1Boolean
            ASN1Integer nonce = (ASN1Integer) seq.elementAt(7);
            ASN1Explicit tsa = (ASN1Explicit) seq.elementAt(8);
            Extensions exts = (Extensions) seq.elementAt(9);

            // Required fields go through the checking constructor, and optional ones through
            // setters that accept null.
            TSTInfo tstInfo = new TSTInfo(policy, messageImprint, serialNumber, genTime);
            
            tstInfo.setAccuracy(accuracy);
            
            tstInfo.setNonce(nonce);
            
            // Unwraps the explicit [0] wrapper; an absent authority stays null.
            tstInfo.setTSAuthority((GeneralName) (tsa == null ? null : tsa.getContent()));
            
            tstInfo.setExts(exts);

            return tstInfo;
        }
    }

    /**
     * Content type identifier that toContentInfo attaches to the wrapped instance.
     */
    public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1.4");
    public static final ASN1Template TEMPLATE = new Template();

}
