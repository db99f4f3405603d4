/*
 * Holds a CRL as three parts: the to-be-signed list, the signature algorithm and the signature
 * bits. Revocation, date and extension questions are all answered by reading the TBSCertList. A
 * list is built from ready parts, by signing tbsCertList.encode() with a SignatureAdapter, or by
 * decoding bytes through TEMPLATE, whose decoder rebuilds the object from the three sequence
 * elements. encode writes the same three elements in the same order. Signatures are checked either
 * by verify, which re-encodes the held TBSCertList, or by verifyUndecoded, which works from raw
 * bytes without building a CertificateList.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.CryptoConverter;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.primitive.Time;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.ext.DeltaCRLIndicator;
import com.melrinia.security.pkix.x509.ext.FreshestCRL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class CertificateList extends AbstractASN1Sequence
{


    /**
     * The signed content; every lookup method reads revoked entries, dates and extensions from
     * here.
     */
    private TBSCertList tbsCertList;

    private AlgorithmIdentifier sigAlg;

    private ASN1BitString signature;


    /**
     * Full decoder: yields a CertificateList whose first element is decoded into a TBSCertList.
     */
    public static final ASN1Template TEMPLATE = new CertificateTemplate();
    
    /**
     * Shallow decoder used by verifyUndecoded: keeps the first element as ASN1Any and returns a
     * plain ASN1Sequence rather than a CertificateList.
     */
    public static final ASN1Template UND_TEMPLATE = new UndecodedCertificateListTemplate();


    public CertificateList(TBSCertList tbsCertList, AlgorithmIdentifier sigAlg, ASN1BitString signature)
    {
        super(CertificateList.class);
        debug("tbsCertList = " + tbsCertList + ", sigAlg = " + sigAlg + "" + "signature = " + signature);
        PKIXUtils.verifyNotNull(tbsCertList, sigAlg, signature);

        this.tbsCertList = tbsCertList;
        this.sigAlg = sigAlg;
        this.signature = signature;
    }

    public CertificateList(TBSCertList tbsCertList, SignatureAdapter adapter) throws CryptoException
    {
        super(CertificateList.class);
        debug("tbsCertList = " + tbsCertList + ", adapter = " + adapter);

        PKIXUtils.verifyNotNull(tbsCertList, adapter);

        this.tbsCertList = tbsCertList;
        // The algorithm identifier comes from the adapter, and the signature is computed over the
        // encoded TBSCertList and then converted to a bit string for that algorithm. A later
        // setTbsCertList call does not recompute the signature.
        this.sigAlg = adapter.getSignatureAlgorithm();
        this.signature = CryptoConverter.signBytes2BitString(adapter.getSignatureAlgorithm(), adapter.sign(tbsCertList
            .encode()));

    }

    public TBSCertList getTbsCertList()
    {
        return tbsCertList;
    }

    public void setTbsCertList(TBSCertList tbsCertList)
    {
        debug("tbsCertList = " + tbsCertList);

        PKIXUtils.verifyNotNull(tbsCertList);

        this.tbsCertList = tbsCertList;
    }

    public AlgorithmIdentifier getSigAlg()
    {
        return sigAlg;
    }

    public void setSigAlg(AlgorithmIdentifier sigAlg)
    {
        debug("sigAlg = " + sigAlg);

        PKIXUtils.verifyNotNull(sigAlg);

        this.sigAlg = sigAlg;
    }

    public ASN1BitString getSignature()
    {
        return signature;
    }

    public void setSignature(ASN1BitString signature)
    {
        debug("signature = " + signature);

        PKIXUtils.verifyNotNull(signature);

        this.signature = signature;
    }

    /**
     * Scans the revoked entries one by one and matches on serial number alone; a CRL with no
     * revokedCertificates reports false for every certificate.
     */
    public boolean isContain(Certificate cert)
    {
        RevokedCertificates revokedCertificates;
        ASN1Integer certSN;
        ASN1Integer signedCertSN;

        debug("cert = " + cert);

        revokedCertificates = tbsCertList.getRevokedCertificates();
        if (revokedCertificates == null)
        {
            return false;
        }

        signedCertSN = cert.getInfo().getSerialNumber();

        for (int i = 0; i < revokedCertificates.size(); i++)
        {
            certSN = revokedCertificates.elementAt(i).getCertSN();

            if (certSN.equals(signedCertSN))
            {
                return true;
            }
        }

        return false;
    }

    public Date getThisUpdate()
    {
        return tbsCertList.getThisUpdate().toDate();
    }

    /**
     * Returns null when the optional nextUpdate is absent, so callers must handle a missing date.
     */
    public Date getNextUpdate()
    {
        Time nextUpdate = tbsCertList.getNextUpdate();

        if (nextUpdate != null)
        {
            return nextUpdate.toDate();
        }
        else
        {
            return null;
        }

    }

    public RevokedCertificate getCertificateInfo(Certificate cert)
    {
        debug("cert = " + cert);

        return getCertificateInfo(cert.getInfo().getSerialNumber());
    }

    /**
     * Returns null when the CRL has no revoked list; otherwise the lookup is handed to
     * RevokedCertificates.getRevokedCertificate.
     */
    public RevokedCertificate getCertificateInfo(ASN1Integer revokedSN)
    {

        RevokedCertificates revokedCertificates;

        revokedCertificates = tbsCertList.getRevokedCertificates();
        if (revokedCertificates == null)
        {
            return null;
        }

        return revokedCertificates.getRevokedCertificate(revokedSN);
    }

    /**
     * True only when CRL extensions exist and include the FreshestCRL extension; a CRL without an
     * extensions block counts as not full.
     */
    public boolean isFull()
    {
        Extensions tbsCrlExt;
        Extension freshestCrlExt;

        tbsCrlExt = tbsCertList.getCrlExtensions();
        if (tbsCrlExt != null)
        {
            freshestCrlExt = tbsCrlExt.getExtension(FreshestCRL.OID);

            if (freshestCrlExt != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * True only when the DeltaCRLIndicator extension is among the CRL extensions; a missing
     * extensions block gives false.
     */
    public boolean isDelta()
    {
        Extensions tbsCrlExt;
        Extension deltaCrlExt;

        tbsCrlExt = tbsCertList.getCrlExtensions();
        if (tbsCrlExt != null)
        {
            deltaCrlExt = tbsCrlExt.getExtension(DeltaCRLIndicator.OID);

            if (deltaCrlExt != null)
            {
                return true;
            }
            else
            {
                return false;
            }

        }
        else
        {
            return false;
        }
    }

    /**
     * Compares the current clock with nextUpdate. With nextUpdate at 10:00, a call at 10:01
     * returns true and one at 09:59 returns false; a CRL without nextUpdate never counts as
     * outdated.
     */
    public boolean isOutdated()
    {
        Date nextUpdate;

        nextUpdate = getNextUpdate();

        if (nextUpdate != null && (new Date()).after(nextUpdate))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Verifies over a fresh encoding of the held TBSCertList, with the signature bit string
     * converted to bytes for the adapter's algorithm. An encoding failure surfaces as
     * CryptoException.
     */
    public boolean verify(VerifyAdapter adapter) throws CryptoException
    {
        debug("adapter = " + adapter);

        try
        {
            return adapter.verify(tbsCertList.encode(), CryptoConverter.signBitString2Bytes(adapter
                .getSignatureAlgorithm(), signature));
        }
        catch (InvalidBERException e)
        {
            throw new CryptoException("Error verifying signature", e);
        }
    }

    public static boolean verifyUndecoded(byte[] crl, VerifyAdapter adapter) throws CryptoException
    {
        ASN1Sequence certList;
        ASN1Any encTbsCertList;
        ASN1BitString encSignature;

        try
        {
            // The shallow template keeps the TBS bytes as they appear in the input instead of
            // re-encoding decoded objects; element 1, the algorithm, is decoded but not read here.
            certList = (ASN1Sequence)ASN1Util.decode(UND_TEMPLATE,crl);
            encTbsCertList = (ASN1Any)certList.elementAt(0);
            encSignature = (ASN1BitString) certList.elementAt(2);
            
            return adapter.verify(encTbsCertList.getEncoded(), 
                                  CryptoConverter.signBitString2Bytes(adapter.getSignatureAlgorithm(),encSignature));
        }
        catch (InvalidBERException e)
        {
            throw new CryptoException("Error verifying signature", e);
        }
    }
    
    public void writeFile(String path) throws IOException
    {
        debug("PATH = " + path);
        PKIXUtils.writeFile(this.encode(), new File(path));
    }
    
    /**
     * The array must hold one encoded CertificateList; decoding errors become PKIXException with
     * INCORRECT_DECODING_ASN1.
     */
    public static CertificateList getInstance(byte[] cert) throws PKIXException
    {
        try
        {
           return (CertificateList)ASN1Util.decode(TEMPLATE,cert);
        }
        catch (InvalidBERException e)
        {
           throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1,e);
        }
    }
    
    /**
     * Reads the whole file and decodes it like the byte-array overload, turning a PKIXException
     * into an IOException.
     */
    public static CertificateList getInstance(File certFile) throws IOException
    {
        try
        {
            byte[] encCrl = PKIXUtils.readFile(certFile);
            return getInstance(encCrl);
        }
        catch (PKIXException e)
        {
            throw new IOException("Error reading CRL from file",e);
        }
    }
    
    @Override
    public void encode(ASN1Tag tag,OutputStream out) throws IOException
    {
       // The order tbs, algorithm, signature matches the element positions 0, 1 and 2 that
       // TEMPLATE's decoder reads back.
       ASN1Sequence crl = new ASN1Sequence();
       
       crl.addElement(tbsCertList);
       crl.addElement(sigAlg);
       crl.addElement(signature);
       
       crl.encode(tag, out);
    }

    @Override
    public String toString()
    {
        return "CertificateList [tbsCertList=" + tbsCertList + ", sigAlg=" + sigAlg + ", signature=" + signature + "]";
    }

    private static final class CertificateTemplate extends AbstractTemplateSequence
    {
        public CertificateTemplate()
        {
            seqt.addElement(TBSCertList.TEMPLATE);
            seqt.addElement(AlgorithmIdentifier.TEMPLATE);
            seqt.addElement(ASN1BitString.TEMPLATE);
        }

        /**
         * Casts by position, so the decoded sequence must follow the order set up in the
         * constructor.
         */
        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException
        {
            ASN1Sequence crl = getSequence(tag, in);

            TBSCertList tbsCertList = (TBSCertList)crl.elementAt(0);
            AlgorithmIdentifier sigAlg = (AlgorithmIdentifier)crl.elementAt(1);
            ASN1BitString signature = (ASN1BitString)crl.elementAt(2);

            return new CertificateList(tbsCertList, sigAlg, signature);
        }
    }
    
    private static final class UndecodedCertificateListTemplate extends AbstractTemplateSequence
    {
        public UndecodedCertificateListTemplate()
        {
            seqt.addElement(ASN1Any.TEMPLATE);
            seqt.addElement(AlgorithmIdentifier.TEMPLATE);
            seqt.addElement(ASN1BitString.TEMPLATE);
        }

        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException
        {
            return getSequence(tag, in);
        }
    }



}
