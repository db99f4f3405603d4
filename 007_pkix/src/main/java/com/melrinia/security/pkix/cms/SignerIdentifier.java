package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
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
import java.io.OutputStream;

/**
 * <blockquote><pre>
 * The SignerIdentifier type allows two alternatives for identifying
 * a signer's certificate, a X.509 certificate (via the IssuerAndSerialNumber
 * type) or a "water-marked" reference to a public key (via the SubjectKeyIdentifier
 * type). This provides for compatibility with systems, such as Fortezza, that
 * need the signer's certificate before verifying signed data. The
 * SubjectKeyIdentifier type value can be used to find the signer's certificate
 * and private key in a store that associates certificates with private keys by
 * subjectKeyIdentifiers.
 *
 *    SignerIdentifier ::= CHOICE {
 *        issuerAndSerialNumber IssuerAndSerialNumber,
 *        subjectKeyIdentifier [0] SubjectKeyIdentifier }
 *
 *    SubjectKeyIdentifier ::= OCTET STRING
 * </pre></blockquote>
 */
public final class SignerIdentifier extends AbstractASN1Choice {

    /**
     * The type decides how value is cast in the accessors and which tag is used when encoding. The
     * constructor is private, so type and value are only paired through the two factories below.
     */
    private final Type type;

    /**
     * Шаблон данных типа SignerIdentifier.
     */
    public static final ASN1Template TEMPLATE = new SignerIdentifierTemplate();


    private SignerIdentifier(final Type type, final ASN1Value v) {
        super(SignerIdentifier.class, v);
        this.type = type;
    }

    /**
     * Возвращает экземпляр структуры из послед. байт DER представления.
     *
     * @param berEncoding послед. байт DER представления.
     * @return экземпляр SignerIdentifier.
     * @throws PKIXException
     *          в случае ошибки.
     */
    public static SignerIdentifier getInstance(byte[] berEncoding) throws PKIXException {
        try {
            return (SignerIdentifier)ASN1Util.decode(TEMPLATE, berEncoding);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }
    public static SignerIdentifier getInstanceIssuerAndSerialNumber(IssuerAndSerialNumber iasn) {
        return new SignerIdentifier(Type.ISSUER_AND_SERIALNUMBER, iasn);
    }

    public static SignerIdentifier getInstanceSubjectKeyIdentifier(ASN1OctetString subjectKeyIdentifier) {
        return new SignerIdentifier(Type.SUBJECT_KEY_IDENTIFIER, subjectKeyIdentifier);
    }

    /**
     * Возвращает тип структуры SignerIdentifier.
     *
     * @return тип структуры
     */
    public final Type getType() {
        return type;
    }

    /**
     * Возвращает содержимое структуры, если структура относится к типу
     * {@link Type#ISSUER_AND_SERIALNUMBER}.
     *
     * @return {@link IssuerAndSerialNumber сериный номер сертификата}
     */
    public final IssuerAndSerialNumber getIssuerAndSerialNumber() {
        // For the other alternative this returns null instead of failing the cast. Check getType
        // first.
        return type == Type.ISSUER_AND_SERIALNUMBER ? (IssuerAndSerialNumber)value : null;
    }

    /**
     * Возвращает содержимое структуры, если структура относится к типу
     * {@link Type#SUBJECT_KEY_IDENTIFIER}.
     *
     * @return идентификатор ключа субъекта
     */
    public final ASN1OctetString getSubjectKeyIdentifier() {
        return type == Type.SUBJECT_KEY_IDENTIFIER ? (ASN1OctetString)value : null;
    }


    @Override
    public final ASN1Tag getTag() {
        // The subjectKeyIdentifier alternative carries the implicit [0] tag. The other alternative
        // keeps the tag of IssuerAndSerialNumber.
        if (type == Type.SUBJECT_KEY_IDENTIFIER) {
            return ASN1Tag.get(0);
        }
        Assert.debugAssert(type == Type.ISSUER_AND_SERIALNUMBER);
        return IssuerAndSerialNumber.TAG;
    }

    public final void encode(OutputStream out) throws IOException {
        // The subjectKeyIdentifier OCTET STRING is written under [0] in place of its own tag.
        // issuerAndSerialNumber is written with its own tag.
        if (type == Type.SUBJECT_KEY_IDENTIFIER)
            value.encode(ASN1Tag.get(0), out);
        else {
            Assert.debugAssert(type == Type.ISSUER_AND_SERIALNUMBER);
            value.encode(out);
        }
    }

    /**
     * The supplied tag is ignored, because a CHOICE is always encoded with the tag of its chosen
     * alternative.
     */
    public final void encode(final ASN1Tag ignore, final OutputStream out) throws IOException {
        encode(out);
    }

    // *********************************************************** Inner classes ****************************************

    public enum Type {
        ISSUER_AND_SERIALNUMBER, SUBJECT_KEY_IDENTIFIER 
    };

    private static final class SignerIdentifierTemplate extends AbstractTemplateChoice {

        /**
         * Two alternatives are registered: [0] for subjectKeyIdentifier and IssuerAndSerialNumber
         * untagged. decode below tells them apart by tag.
         */
        public SignerIdentifierTemplate() {
            
            // SubjectKeyIdentifier [0]
            choicet.addElement(ASN1Tag.get(0), ASN1OctetString.TEMPLATE);

            /** IssuerAndSerialNumber */
            choicet.addElement(IssuerAndSerialNumber.TEMPLATE);
        }


        public final ASN1Value decode(InputStream in)
                throws InvalidBERException, IOException {
            final ASN1Choice choice = (ASN1Choice)choicet.decode(in);
            final SignerIdentifier signerIdentifier;
            // A SEQUENCE tag means issuerAndSerialNumber. Any other tag is taken as the [0]
            // alternative, the only other one registered.
            if (choice.getTag() == ASN1Sequence.TAG) {
                signerIdentifier = getInstanceIssuerAndSerialNumber((IssuerAndSerialNumber)choice.getValue());
            } else {
                Assert.debugAssert(choice.getTag().equals(ASN1Tag.get(0)));
                signerIdentifier = getInstanceSubjectKeyIdentifier((ASN1OctetString)choice.getValue());
            }
            return signerIdentifier;
        }
    }
}
