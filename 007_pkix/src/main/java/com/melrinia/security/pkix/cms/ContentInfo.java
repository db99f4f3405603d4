package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * CMS <code>AbstractASN1Sequence</code> which implements the logic
 * of ASN.1 type ContentInfo defined as:
 * 
 * <pre>
 * ContentInfo ::= SEQUENCE {
 *     contentType ContentType,
 *     content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL
 * }
 * </pre>
 * 
 * 
 */
public class ContentInfo
extends AbstractASN1Sequence
{	
	/** OID for Data content type */
    static final public ASN1ObjectIdentifier DATA = new ASN1ObjectIdentifier(
            new long[]{1, 2, 840, 113549, 1, 7, 1});
	
    /** OID for SignedData  content type */
	static final public ASN1ObjectIdentifier SIGNED_DATA =
            new ASN1ObjectIdentifier(
            new long[]{1, 2, 840, 113549, 1, 7, 2});
	
	/** OID for EnvelopedData content type */
	static final public ASN1ObjectIdentifier ENVELOPED_DATA =
            new ASN1ObjectIdentifier(
            new long[]{1, 2, 840, 113549, 1, 7, 3});
    
    static final public ASN1ObjectIdentifier DIGESTED_DATA =
            new ASN1ObjectIdentifier(
            new long[]{1, 2, 840, 113549, 1, 7, 5});
	
    static final public ASN1ObjectIdentifier ENCRYPTED_DATA =
            new ASN1ObjectIdentifier(
            new long[]{1, 2, 840, 113549, 1, 7, 6});	
	
	/**
	 * contentType is fixed at construction. content is null when the optional [0] field is absent.
	 */
	private final ASN1ObjectIdentifier contentType;
	private ASN1Any content;
	public static final ASN1Template TEMPLATE = new ContentInfoTemplate();
	
	/**
	 * Constructs a new <code>ContentInfo</code> instance.<br>
	 * Creates a new <code>ContentInfo</code> with information from the
	 * given type of content and content itself as <code>ASN1Value</code>.<br>
	 * If content is not instance of <code>ASN1Any</code>, it is encoded as
	 * DER value and combined into <code>ASN1Any</code> object. 
	 * 
	 * @param contentType - OID specifying content type.
	 * @param content - value which will be that content itself.
	 */
	public ContentInfo( ASN1ObjectIdentifier contentType, ASN1Value content ) {
		super( ContentInfo.class );
        this.contentType = contentType;
        
        // A null content leaves the field null, so hasContent returns false and encode omits the
        // [0] element.
        if( content != null ) {
        	// An ASN1Any is kept as is. Any other value is DER-encoded here and re-wrapped, so
        	// changing that value later does not change this ContentInfo.
        	if( content instanceof ASN1Any ) 
        		this.content = (ASN1Any) content;
        	else {
        		try {
        			final byte[] contentBytes = ASN1Util.encode( content );
        			this.content = ASN1Any.getInstance(contentBytes);
        		} catch(InvalidBERException iberEx){ 
        			//"Cannot reach this!"
        			Assert.notReached("InvalidBERException while converting ASN1Value to ASN1Any");
        		}
        	}
        }
    }
	
	/**
	 * Construct a DER encoded ContentData from OCTET_STRING.
	 * @param data - byte[] value to construct from DER encoded data
	 */
	public ContentInfo( byte[] data ) {
		// The bytes become an OCTET STRING under the Data type. They are not parsed as DER.
		this( DATA, new ASN1OctetString(data) );
	}
	
	/**
	 * Construct a DER encoded SignedData instance.
	 * @param signedData - {@link SignedData}
	 * value to construct from DER encoded data
	 */
	public ContentInfo( SignedData signedData )
	{
		this( SIGNED_DATA, signedData );
	}
    
    /**
     * Construct a DER encoded EnvelopedData instance.
     * 
     * @param envelopedData - {@link EnvelopedData} value to construct
     * from DER encoded data.
     */
    public ContentInfo( EnvelopedData envelopedData )
    {
        this( ENVELOPED_DATA, envelopedData );
    }
    
    /**
     * Construct a DER encoded DigestedData instance.
     * 
     * @param digestedData - {@link DigestedData} value to construct
     * from DER encoded data.
     */
    public ContentInfo( DigestedData digestedData )
    {
    	this( DIGESTED_DATA, digestedData );
    }
    
    /**
     * Construct a DER encoded EncryptedData instance.
     * 
     * @param encryptedData - {@link EncryptedData} value to construct
     * from DER encoded data.
     */
    public ContentInfo( EncryptedData encryptedData )
    {
    	this( ENCRYPTED_DATA, encryptedData );
    }
	
    /**
     * @return - The content type object identifier.
     */
	public ASN1ObjectIdentifier getContentType()
	{ return this.contentType; }
	
	/**
	 * @return - true if content in this ContentInfo is present,
	 * <code>false</code> otherwise.
	 */
	public boolean hasContent()
	{ return this.content != null ? true : false; }
	
	/**
	 * Returns the contained information in ASN.1 value
     * undefined by contentType ASN.1 object identifier.
     * 
     * @return - <code>ASN1Value</code> represented the contained 
     * information.
     * 
     * @throws PKIXException if information, contained in ASN.1 value
     * of content specified type, cannot be parsed.
	 */
	public ASN1Value getInterpretedContent() throws PKIXException
	{
		ASN1Value value;
		
		if( content == null )
			return null;
		
		try
		{
			// The five known content types are decoded into their specific classes. Any other OID
			// returns the stored ASN1Any unchanged.
			if( contentType.equals(DATA) )
				value = content.decodeWith(ASN1OctetString.TEMPLATE);
			else
	            if( contentType.equals(SIGNED_DATA) )
	                value = content.decodeWith(SignedData.TEMPLATE);
	            else
	                if( contentType.equals(ENVELOPED_DATA) )
	                    value = content.decodeWith(EnvelopedData.TEMPLATE);
	                else
	                     if( contentType.equals(DIGESTED_DATA) )
	                         value = content.decodeWith(DigestedData.TEMPLATE);
	                     else
	                         if( contentType.equals(ENCRYPTED_DATA) )
				  	             value = content.decodeWith(EncryptedData.TEMPLATE);
             	       		else
	                			value = content;
		}
		catch(InvalidBERException e)
		{ throw new PKIXException(e); }
		
		return value;
	}
    
	/**
	 * If <code>contentType</code> is defined as <code>SIGNED_DATA</code>
     * returns the parsed content as <code>SignedData</code> object.
     * 
     * @return - <code>SignedData</code> represented the parsed
     * content.
     * 
     * @throws <code>PKIXException</code> if contentType is not 
     * <code>SIGNED_DATA</code>  or if content in ASN.1 is broken.
     */
	public SignedData getSignedData() throws PKIXException {
		// The content is decoded again on every call and the result is not cached, so callers
		// should keep the returned object.
		if( contentType.equals( SIGNED_DATA ) )
			try {
				return (SignedData) content.decodeWith( SignedData.TEMPLATE );
			}
	        catch(InvalidBERException ibe) { throw new PKIXException(ibe); }
	    else
	        throw new PKIXException( "It is not a SIGNED_DATA" );
	}
	
	
    /**
     * If <code>getContentType</code> is specified as
     * <code>ENVELOPED_DATA</code> returns the parsed content as
     * <code>EnvelopedData</code> object.
     * 
     * @return - {@link EnvelopedData} represented the parsed content.
     * 
     * @throws {@link PKIXException} if contentType is not 
     * <code>ENVELOPED_DATA</code>  or if content in ASN.1 is broken.
     */
    public EnvelopedData getEnvelopedData() throws PKIXException {
    	if( contentType.equals( ENVELOPED_DATA ) )
    		try {
    			return (EnvelopedData) content.decodeWith(EnvelopedData.TEMPLATE);
            }
            catch(InvalidBERException ibe) { throw new PKIXException(ibe); }
        else
            throw new PKIXException( "It is not a SIGNED_DATA" );
    }
	
	/**
	 * Returns encoded information specified
     * by <code>contentType</code> field as
     * <code>ASN1Any</code> object.
     * 
     * @return byte encoding of the information content.
     */
    public ASN1Any getContent()
    { return this.content; }
    
	/**
	 * Creates a new instance of <code>ContentInfo</code>
     * with information from the given DER encoded data.
     * 
     * @param data - DER encoded data to construct from
     * 
     * @return {@link ContentInfo}
     * 
     * @throws {@link PKIXException} if the given data
     * cannot be parsed.
	 */
	static public ContentInfo getInstance( byte[] data )
	throws PKIXException {
		try {
			// Parse errors surface as PKIXException with code 2.
			return (ContentInfo) ASN1Util.decode( TEMPLATE, data );
		}
		catch(InvalidBERException ibeEx) {
			throw new PKIXException( PKIXException.INCORRECT_DECODING_ASN1, ibeEx );
		}
	}
	
	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		// Order is fixed by the ASN.1 definition: the OID first, then the content under explicit
		// tag 0, written only when present.
		final ASN1Sequence contentInfoASN = new ASN1Sequence();
        contentInfoASN.addElement(contentType);
        contentInfoASN.addOptionalExplicitElement(ASN1Tag.get(0L), content);
        contentInfoASN.encode( tag, os );
	}

	static private final class ContentInfoTemplate
	extends AbstractASN1Sequence.AbstractTemplateSequence
	{
		public ContentInfoTemplate() {
			// The second element is optional, so decode finds elementAt(1) null when the [0] field
			// is absent.
			seqt.addElement( new ASN1ObjectIdentifier.Template() );
			seqt.addOptionalElement( new ASN1Explicit.Template(
					ASN1Tag.get(0L), new ASN1Any.Template() ) );
		}
		
		final public ASN1Value decode(ASN1Tag tag, InputStream is)
		throws IOException, InvalidBERException {
			ASN1Sequence sequence = getSequence( tag, is );
			final ASN1Value result;
			// The explicit [0] wrapper is removed, so the constructor receives the inner ANY and
			// keeps it as is.
			if( sequence.elementAt(1) == null ) result = null;
			else result = ((ASN1Explicit)sequence.elementAt(1)).getContent();
			return new ContentInfo((ASN1ObjectIdentifier)sequence.elementAt(0),result);
		}
	}
}
