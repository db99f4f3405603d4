/*
 * Models one CRL distribution point with three optional parts: a distribution point name, reason
 * flags and a CRL issuer name set. The general constructor refuses a point carrying only reasons,
 * and the template's decoder goes through that same constructor, so encoded reasons-only points
 * fail to decode too. A second constructor builds a single URI as the full name, and getPoint
 * reads such a URI back. encode and the template agree on an explicit [0] and implicit [1] and
 * [2].
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1IA5String;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.SyntaxException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DistributionPoint extends AbstractASN1Sequence
{

    /**
     * Final, so each constructor sets it exactly once; the String constructor builds it from a URI
     * and leaves reasons and names null.
     */
    private final DistributionPointName distributionPoint; 

    private ReasonFlags reasons;    

    private GeneralNames names;     


    public static final ASN1Template TEMPLATE = new DistributionPointTemplate();

    public DistributionPoint(DistributionPointName distrPoint, ReasonFlags reasons, GeneralNames cRLIssuer) throws SyntaxException
    {
        super(DistributionPoint.class);
        debug("distrPoint = " + distrPoint + ", reasons = " + reasons + ", names = " + cRLIssuer);
        
        // Only the reasons-only combination is rejected: all three null is accepted, as is any
        // combination that includes a name or an issuer.
        if (reasons != null && distrPoint == null && cRLIssuer == null) 
        {
            throw new SyntaxException("DistributionPoint MUST NOT consist of only the reasons field");
        }
        
        this.distributionPoint = distrPoint;
        this.reasons = reasons;
        this.names = cRLIssuer;
    }

    public DistributionPoint(String pointUri) throws CharConversionException
    {
        super(DistributionPoint.class);
        debug("pointUri = " + pointUri);

        // Nests the URI as an IA5String in a URI-type GeneralName inside a one-entry GeneralNames,
        // the full-name form of DistributionPointName.
        ASN1IA5String uri = new ASN1IA5String(pointUri);
        GeneralName generalName  = new GeneralName(GeneralNameType.UNIFORM_RES_ID, uri);
        GeneralNames generalNames = new GeneralNames(generalName);
        this.distributionPoint = new DistributionPointName(generalNames);
    }

    public DistributionPointName getDistributionPoint()
    {
        return distributionPoint;
    }


    public ReasonFlags getReasons()
    {
        return reasons;
    }
    
    public GeneralNames getNames()
    {
        return names;
    }

    
    /**
     * Returns a URI only when the point has a full name whose first GeneralName is a URI. A
     * relative name, no name, or a first entry of another type gives null, and later entries are
     * never inspected.
     */
    public ASN1IA5String getPoint()
    {
        if (this.distributionPoint != null && this.distributionPoint.isFullName())
        {
            GeneralNames names = (GeneralNames)distributionPoint.getValue().getValue();
            
            GeneralName name = names.elementAt(0);
            if (name.getType() == GeneralNameType.UNIFORM_RES_ID)
            {
               return (ASN1IA5String)name.getValue();
            }
        }
        
        return null;
    }

    public void encode(ASN1Tag tag, OutputStream out) throws IOException
    {
        ASN1Sequence distrPoint = new ASN1Sequence();
        // The name is wrapped in an explicit [0], while reasons and issuer use implicit [1] and
        // [2], as the template expects; absent parts are omitted.
        distrPoint.addOptionalExplicitElement(ASN1Tag.get(0), distributionPoint);
        distrPoint.addOptionalElement(ASN1Tag.get(1), reasons);
        distrPoint.addOptionalElement(ASN1Tag.get(2), names);

        distrPoint.encode(tag, out);
    }

    @Override
    public String toString()
    {
        return "DistributionPoint [distrPoint=" + distributionPoint + ", reasons=" + reasons + ", names=" + names + "]";
    }

    private static final class DistributionPointTemplate extends AbstractTemplateSequence 
    {
        public DistributionPointTemplate()
        {
            seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), DistributionPointName.TEMPLATE));
            seqt.addOptionalElement(ASN1Tag.get(1), ReasonFlags.TEMPLATE);
            seqt.addOptionalElement(ASN1Tag.get(2), GeneralNames.TEMPLATE);
        }

        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException
        {

            ASN1Sequence points = getSequence(tag, in);

            // A point with no distribution point name makes element 0 null, so the name is
            // left null for such input.
            DistributionPointName distributionPoint = points.elementAt(0) == null ? null : (DistributionPointName)((ASN1Explicit)points.elementAt(0)).getContent(); 
            ReasonFlags reasons = (ReasonFlags)points.elementAt(1); 
            GeneralNames cRLIssuer = (GeneralNames)points.elementAt(2); 
            
            try
            {    
                return new DistributionPoint(distributionPoint, reasons, cRLIssuer);
            }
            catch (Exception e)
            {
                // A SyntaxException from the constructor is rethrown as InvalidBERException
                // carrying only its message.
                throw new InvalidBERException(e.getMessage());
            }
            

        }
    }
}
