/*
 * Holds a distribution point name as an ASN1Choice tagged [0] for a GeneralNames full name or [1]
 * for a name relative to the CRL issuer. The constructor used fixes the tag, and isFullName,
 * isRelativeToCRLIss and getTag all read it back from the choice. TEMPLATE decodes either
 * alternative and rebuilds the object through the matching constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.AbstractASN1Primitive;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.log.LogKey;
import com.melrinia.security.pkix.log.LogParam;
import com.melrinia.security.pkix.log.PKIXLogger;
import com.melrinia.security.pkix.log.PKIXLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DistributionPointName extends AbstractASN1Primitive
{
    private final ASN1Choice choice;
    
    public static final ASN1Template TEMPLATE = new DistributionPointNameTemplate();

    private static final PKIXLogger logger = PKIXLoggerFactory.getLogger(DistributionPointName.class);
    

    public DistributionPointName(GeneralNames fullName)
    {
        logger.debug("fullName = " + fullName);
        
        // Tag [0] marks the full-name alternative; isFullName and DistributionPoint.getPoint
        // depend on it.
        choice = new ASN1Choice(ASN1Tag.get(0),fullName);
    }
    
    public DistributionPointName(RelativeDistinguishedName nameRelativeToCRLIssuer)
    {
        logger.debug("nameRelativeToCRLIssuer = " + nameRelativeToCRLIssuer);
        
        choice = new ASN1Choice(ASN1Tag.get(1),nameRelativeToCRLIssuer);
    }   

    
    public ASN1Choice getValue()
    {
        return choice;
    }
    
    public boolean isFullName()
    {
        return choice.getTag().equals(ASN1Tag.get(0));
    }
    
    public boolean isRelativeToCRLIss()
    {
        return choice.getTag().equals(ASN1Tag.get(1));
    }
    
    /**
     * The given tag is passed straight to the choice's encoder.
     */
    public void encode(ASN1Tag tag,OutputStream out) throws IOException
    {
         choice.encode(tag, out);
    }
    
    @Override
    public ASN1Tag getTag()
    {
        return choice.getTag();
    }

    @Override
    public String toString()
    {
        return "DistributionPointName [value=" + choice + "]";
    }

    private static final class DistributionPointNameTemplate implements ASN1Template
    {
        private final ASN1Choice.Template choiceTemplate = new ASN1Choice.Template();
        
        
        
        public DistributionPointNameTemplate()
        {
            choiceTemplate.addElement(ASN1Tag.get(0),GeneralNames.TEMPLATE);
            choiceTemplate.addElement(ASN1Tag.get(1),RelativeDistinguishedName.TEMPLATE);
        }

        /**
         * Delegates to the choice template, so a tag matches when it is [0] or [1].
         */
        public final boolean tagMatch(ASN1Tag tag)
        {
            logger.debug(LogParam.print(new LogParam(LogKey.TAG, tag)));
            return choiceTemplate.tagMatch(tag);
        }

        public final ASN1Value decode(InputStream in) throws InvalidBERException, IOException
        {
            ASN1Choice distPointName = (ASN1Choice)choiceTemplate.decode(in);
            
            // The alternative is recognised by the class of the decoded value rather than its tag;
            // a value of neither class raises InvalidBERException.
            if (distPointName.getValue() instanceof GeneralNames)
            {
                return new DistributionPointName((GeneralNames)distPointName.getValue());
            }
            else if (distPointName.getValue() instanceof RelativeDistinguishedName)
            {
                return new DistributionPointName((RelativeDistinguishedName)distPointName.getValue());
            }
            
            throw new InvalidBERException("Illegal value");
        }

        /**
         * The outer tag is only logged as a warning and otherwise ignored; decoding proceeds from
         * the stream as for untagged input.
         */
        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws InvalidBERException, IOException
        {
            
            logger.warn(LogParam.form("A ASN1Choice cannot be implicitly tagged"));
            return decode(in);
        }
    }
    
}
