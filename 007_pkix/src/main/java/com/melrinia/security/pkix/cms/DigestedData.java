package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Integer;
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
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * CMS <code>DigestedData</code> which implements the
 * logic of ASN.1 type DigestedData defined as:
 * <pre>
 * DigestedData ::= SEQUENCE {
 *   version CMSVersion,
 *   digestAlgorithm DigestAlgorithmIdentifier,
 *   encapContentInfo EncapsulatedContentInfo,
 *   digest Digest
 * }
 * </pre>
 * 
 * 
 */
public class DigestedData extends AbstractASN1Sequence
{
    /**
     * All four fields are required and final. The constructor checks them before any assignment.
     */
    private final ASN1Integer version;
    private final AlgorithmIdentifier digestAlgorithm;
    private final EncapsulatedContentInfo contentInfo;
    private final ASN1OctetString digest;
    
    static public final ASN1Template TEMPLATE = new DigestedDataTemplate(); 
    
    /**
     * Creates new <code>DigestedData</code> with given parameters.
     * 
     * @param version - CMSVersion
     * @param digestAlgorithm - DigestAlgorithmIdentifier
     * @param contentInfo - EncapsulatedContentInfo
     * @param digest - Digest
     */
    public DigestedData(ASN1Integer version,
            AlgorithmIdentifier digestAlgorithm,
            EncapsulatedContentInfo contentInfo,
            ASN1OctetString digest)
    {
        super( DigestedData.class );
        
        // This runs for hand-built and decoded instances alike.
        PKIXUtils.verifyNotNull(version,
                digestAlgorithm,
                contentInfo,
                digest);
        
        this.version = version;
        this.digestAlgorithm = digestAlgorithm;
        this.contentInfo = contentInfo;
        this.digest = digest;        
    }
    
    /**
     * @return - {@link ASN1Integer} representing CMSVersion.
     */
    public ASN1Integer getVersion()
    { return this.version; }
    
    /**
     * @return - {@link AlgorithmIdentifier} representing
     * DigestAlgorithmIdentifier.
     */
    public AlgorithmIdentifier getDigestAlgorithm()
    { return this.digestAlgorithm; }
    
    /**
     * @return - {@link EncapsulatedContentInfo} representing
     * EncapsulatedContentInfo.
     */
    public EncapsulatedContentInfo getContentInfo()
    { return this.contentInfo; }
    
    /**
     * @return - {@link ASN1OctetString} representing Digest.
     */
    public ASN1OctetString getDigest()
    { return this.digest; }
    
    /**
     * Creates new instance of <code>DigestedData</code> from
     * given byte encoding.
     * 
     * @param encoding - byte array contained DigestedData DER
     * encoded data.
     * 
     * @return - new instance of <code>DigestedData</code> based on given
     * data.
     * 
     * @throws PKIXException if the given data cannot be parsed.
     */
    static public DigestedData getInstance(byte[] encoding)
    throws PKIXException
    {
    	// Parse errors surface as PKIXException with code 2, like the other getInstance methods.
    	try {
    		return (DigestedData) ASN1Util.decode( TEMPLATE, encoding );
    	}
        catch( InvalidBERException ibeEx ) {
            throw new PKIXException( PKIXException.INCORRECT_DECODING_ASN1, ibeEx );
        }
    }
    
    @Override
	public void encode(ASN1Tag tag, OutputStream os)
    throws IOException
    {
        // Elements are written in the ASN.1 order version, digestAlgorithm, encapContentInfo,
        // digest. The decoder reads them back at positions 0 to 3.
        final ASN1Sequence digestedDataSeq = new ASN1Sequence();
        digestedDataSeq.addElement( this.version );
        digestedDataSeq.addElement( this.digestAlgorithm );
        digestedDataSeq.addElement( this.contentInfo );
        digestedDataSeq.addElement( this.digest );
        
        digestedDataSeq.encode( tag, os );
    }
    
    static final private class DigestedDataTemplate
    extends AbstractASN1Sequence.AbstractTemplateSequence
    {
        public DigestedDataTemplate()
        {
            // The template order must match encode and the element indices used in decode.
            seqt.addElement( ASN1Integer.TEMPLATE );
            seqt.addElement( AlgorithmIdentifier.TEMPLATE );
            seqt.addElement( EncapsulatedContentInfo.TEMPLATE );
            seqt.addElement( ASN1OctetString.TEMPLATE );
        }

        final public ASN1Value decode( ASN1Tag tag, InputStream is )
        throws InvalidBERException, IOException
        {
        	// Positions 0 to 3 correspond, in order, to the four template elements added above.
        	final ASN1Sequence sequence = getSequence( tag, is );
            return new DigestedData(
            		(ASN1Integer)sequence.elementAt(0),
            		(AlgorithmIdentifier)sequence.elementAt(1),
            		(EncapsulatedContentInfo)sequence.elementAt(2),
            		(ASN1OctetString)sequence.elementAt(3) );
        }
    }   
}
