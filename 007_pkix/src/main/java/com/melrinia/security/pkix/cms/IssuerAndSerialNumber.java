package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.Name;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Идентифицирующий сертификат набор данных.
 *
 * </p> <br>
 * Согласно документу [RFC 3852 - Cryptographic Message Syntax (CMS)]: <br>
 * IssuerAndSerialNumber ::= SEQUENCE { <br>
 *   issuer Name, <br>
 *   serialNumber CertificateSerialNumber } <br>
 *
 * @see com.melrinia.security.pkix.x509.Name
 */
public class IssuerAndSerialNumber extends AbstractASN1Sequence {

    /** Template для BER декодирования экземпляра данного класса. */
    public static final ASN1Template TEMPLATE = new IssuerAndSerialNumberTemplate();

    /** Имя издателя сертификата. */
    private Name issuer;

    /** Серийный номер. */
    private ASN1Integer serialNumber;

    /**
     * Создание экзепляра данного класса.
     *
     * @param issuer Имя издателя сертификата.
     * @param serialNumber Серийный номер.
     */
    public IssuerAndSerialNumber(final Name issuer, final ASN1Integer serialNumber) {
        super(IssuerAndSerialNumber.class);
        // Both arguments are logged before the null check, so debug output also shows rejected
        // nulls.
        debug("issuer = " + issuer + ", serialNumber = " + serialNumber);

        // Neither field may be null; the setters keep the same rule so encode never writes a
        // missing element.
        PKIXUtils.verifyNotNull(issuer, serialNumber);

        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    /**
     * Builds the identifier from a certificate's issuer and serial number; EnvelopedData compares
     * these with equals to match recipients and originators.
     */
    public IssuerAndSerialNumber(final Certificate cert) {
        super(IssuerAndSerialNumber.class);
        debug("cert = " + cert);

        PKIXUtils.verifyNotNull(cert);

        // The issuer and serial number objects are taken from the certificate without copying.
        this.issuer = cert.getInfo().getIssuer();
        this.serialNumber = cert.getInfo().getSerialNumber();
    }

    /**
     * Получение данных поля <code>issuer</code>.
     *
     * @return данные поля <code>issuer</code>.
     */
    public Name getIssuer() {
        return issuer;
    }

    /**
     * Установка данных поля <code>issuer</code>.
     *
     * @param issuer Данные устанавливаемого поля <code>issuer</code>.
     */
    public void setIssuer(final Name issuer) {
        PKIXUtils.verifyNotNull(issuer);
        this.issuer = issuer;
    }

    /**
     * Получение данных поля <code>serialNumber</code>.
     *
     * @return данные поля <code>serialNumber</code>.
     */
    public ASN1Integer getSerialNumber() {
        return serialNumber;
    }

    /**
     * Установка данных поля <code>serialNumber</code>.
     *
     * @param serialNumber Данные устанавливаемого поля <code>serialNumber</code>.
     */
    public void setSerialNumber(final ASN1Integer serialNumber) {
        PKIXUtils.verifyNotNull(serialNumber);
        this.serialNumber = serialNumber;
    }

    /**
     * Создание экземпляра данного класса из масива BER-кодированых даных.
     *
     * @param berEncoding BER-кодировка экземпляра данного класса.
     *
     * @return Созданный из BER-кодировки экземпляр данного класа.
     *
     * @throws PKIXException Ошибка декодирования аргумента.
     */
    public static IssuerAndSerialNumber getInstance(final byte[] berEncoding)
    throws PKIXException {
        try {
            return (IssuerAndSerialNumber) ASN1Util.decode(TEMPLATE, berEncoding);
        } catch (InvalidBERException e) {
            // Decode failures use error code 2, like EnvelopedData.getInstance.
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

 //==========================================================================
 //       Кодирование данных в экзепляре базового класа.
 //==========================================================================
    
    /**
     * Кодирование экзепляра данного класса по BER и запись в выходной поток.
     *
     * @param headTag Тэг кодирования.
     * @param out Поток для записи BER-кодировки.
     *
     * @throws IOException Ошибка записи выходных данных.
     */
    @Override
    public void encode(final ASN1Tag headTag, final OutputStream out)
    throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        // Issuer must precede the serial number to match the template order used for decoding.
        seq.addElement(issuer);
        seq.addElement(serialNumber);
        seq.encode(headTag, out);
    }
    
    
    /**
     * Template для декодирования данных из потока в экземпляр
     * IssuerAndSerialNumber.
     */
    private static final class IssuerAndSerialNumberTemplate extends AbstractTemplateSequence {
        /**
         * Создание экзепляра template декодирования данного класса.
         */
        public IssuerAndSerialNumberTemplate() {
            super();
            seqt.addElement(Name.TEMPLATE);
            seqt.addElement(ASN1Integer.TEMPLATE);
        }
        
        /**
         * BER декодирование данных из входного потока в IssuerAndSerialNumber.
         *
         * @param headTag BER идентификатор кодированной последовательности.
         * @param in Входной поток для чтения BER-кодировки.
         *
         * @throws IOException Ошибка чтения из входного потока.
         * @throws InvalidBERException Декодируемые данные не соответсвуют этой template.
         *
         * @return Декодированный экземпляр IssuerAndSerialNumber.
         *
         * @see com.melrinia.security.asn1.ASN1Value#decode(com.melrinia.security.asn1.ASN1Tag,
         * java.io.InputStream)
         */
        @Override
        public final ASN1Value decode(final ASN1Tag headTag, final InputStream in)
            throws InvalidBERException, IOException {
            ASN1Sequence iss = getSequence(headTag, in);
            // Both members are mandatory, so a decoded sequence always has exactly two elements.
            Assert.debugAssert(iss.size() == 2);
            return new IssuerAndSerialNumber((Name) iss.elementAt(0),
                    (ASN1Integer) iss.elementAt(1));
        }
    
    } // end class IssuerAndSerialNumberTemplate
}
