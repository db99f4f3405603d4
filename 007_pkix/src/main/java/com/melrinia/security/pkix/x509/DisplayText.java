/*
 * Represents a text choice among VisibleString, BMPString and UTF8String, records which one in
 * type, and exposes the string through typed getters. Instances come only from the three factory
 * methods or from TEMPLATE. TEMPLATE decodes one of the three string types and maps its tag to the
 * matching factory. getTag reports the chosen string's own tag, and encode writes the value under
 * that tag.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BMPString;
import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1UTF8String;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1VisibleString;
import com.melrinia.security.asn1.AbstractASN1CharacterString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DisplayText extends AbstractASN1Choice
{

    public static final int VISIBLE_STRING = 1;
    public static final int BMP_STRING = 2;
    public static final int UTF8_STRING = 3;

    public static final ASN1Template TEMPLATE = new DisplayTextTemplate();


    /**
     * One of VISIBLE_STRING, BMP_STRING or UTF8_STRING; getTag and the getters rely on it matching
     * the class of value.
     */
    private final int type;

    private DisplayText(int type,AbstractASN1CharacterString value)
    {
        super(DisplayText.class,value);
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Casts without checking type, so calling the getter for a different choice throws
     * ClassCastException.
     */
    public ASN1VisibleString getVisibleString()
    {
        return (ASN1VisibleString)value;
    }

    public ASN1BMPString getBMPString()
    {
        return (ASN1BMPString)value;
    }

    public ASN1UTF8String getUTF8String()
    {
        return (ASN1UTF8String)value;
    }


    public static DisplayText createVisibleString(ASN1VisibleString value)
    {
        return new DisplayText(VISIBLE_STRING, value);
    }

    public static DisplayText createBMPString(ASN1BMPString value)
    {
        return new DisplayText(BMP_STRING, value);
    }

    public static DisplayText createUTF8String(ASN1UTF8String value)
    {
        return new DisplayText(UTF8_STRING, value);

    }

    @Override
    public ASN1Tag getTag()
    {
        
        // Any type other than 1 or 2 falls through to the UTF8 tag; the assertion is only a debug
        // check.
        if (type == VISIBLE_STRING)
        {
            return ASN1VisibleString.TAG;
        }
        else if (type == BMP_STRING)
        {
            return ASN1BMPString.TAG;
        }
        else
        {
            Assert.debugAssert(type == UTF8_STRING);
            return ASN1UTF8String.TAG;
        }
    }
    
    public static DisplayText getInstance(byte[] dt) throws PKIXException
    {
       try
       {
           return (DisplayText) ASN1Util.decode(TEMPLATE, dt);
       }
       catch (InvalidBERException ex)
       {
          throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, ex);
       }
    }

    /**
     * The tag argument is ignored and the string is written with its own tag, the one getTag
     * reports.
     */
    @Override
    public void encode(ASN1Tag tag,OutputStream out) throws IOException
    {
        this.value.encode(out);
    }

    private static final class DisplayTextTemplate extends AbstractTemplateChoice
    {
        public DisplayTextTemplate()
        {
            choicet.addElement(ASN1VisibleString.TEMPLATE);
            choicet.addElement(ASN1BMPString.TEMPLATE);
            choicet.addElement(ASN1UTF8String.TEMPLATE);
        }

        public final ASN1Value decode(InputStream in) throws InvalidBERException, IOException
        {

            // The choice template picks the alternative from the incoming tag, and that tag then
            // selects the factory. Anything that is neither Visible nor BMP is treated as UTF8.
            ASN1Choice content = (ASN1Choice)choicet.decode(in);

            if (content.getTag() == ASN1VisibleString.TAG)
            {
                return DisplayText.createVisibleString((ASN1VisibleString)content.getValue());
            }
            else if (content.getTag() == ASN1BMPString.TAG)
            {
                return DisplayText.createBMPString((ASN1BMPString)content.getValue());
            }
            else
            {
                Assert.debugAssert(content.getTag().equals(ASN1UTF8String.TAG));
                return DisplayText.createUTF8String((ASN1UTF8String)content.getValue());
            }

        }
    }
}
