package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * An ASN.1 INTEGER that is also a BigInteger, so it can be used directly in arithmetic; the
 * content octets are the two's-complement bytes from toByteArray.
 */
public class ASN1Integer
    extends BigInteger
    implements ASN1Value
{
    public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 2);

    public static final ASN1Form FORM = ASN1Form.PRIMITIVE;

    public static final ASN1Template DECODER = new ASN1IntegerDecoder();

    public static final ASN1Template TEMPLATE = DECODER;

    private byte[] cachedEncoding;

    /**
     * Computed once and reused by encode, equals and hashCode; BigInteger is immutable, so the
     * cached bytes never go stale.
     */
    private byte[] getContentBytes()
    {
        if (cachedEncoding == null)
        {
            cachedEncoding = toByteArray();
        }
        return cachedEncoding;
    }

    /**
     * The default constructor.
     * @param val the byte array that represents the contents of the large
     * integer.
     */
    public ASN1Integer(byte[] val)
    {
        super (val);
    }

    /**
     * A constructor that creates the large integer from the supplied number.
     * @param n the supplied value.
     */
    public ASN1Integer(long n)
    {
        // Going through toByteArray gives the minimal two's-complement form, e.g. 128 becomes 00
        // 80 so it is not read back as -128.
        super (BigInteger.valueOf(n)
                         .toByteArray());
    }

    /**
     * A constructor that creates the large integer from its decimal text.
     * @param decimal the decimal digits, with an optional sign.
     */
    public ASN1Integer(String decimal)
    {
        super (new BigInteger(decimal).toByteArray());
    }

    /**
     * A constructor that creates the large integer from the supplied number.
     * @param num the supplied value.
     */
    public ASN1Integer(BigInteger num)
    {
        super (num.toByteArray());
    }

    public ASN1Tag getTag()
    {
        return TAG;
    }

    public void encode(OutputStream stream)
        throws IOException
    {
        encode(getTag(), stream);
    }

    public void encode(
        ASN1Tag tag,
        OutputStream stream)
        throws IOException
    {
        // The header length must match the content bytes written next, so both come from the same
        // cached array.
        new ASN1Header(
                       tag,
                       FORM,
                       getContentBytes().length).write(stream);
        stream.write(getContentBytes());
    }

    /**
     * Reads an instance of a large integer from a byte array.
     * @param data the byte array which contains a stream.
     * @return the parsed large integer.
     * @throws InvalidBERException if an input stream operations failed, or if
     * the byte array stream has wrong contents.
     */
    public static ASN1Integer decode(byte[] data)
        throws InvalidBERException
    {
        return (ASN1Integer) ASN1Util.decode(
                                             DECODER,
                                             data);
    }

    /**
     * Reads an instance of a large integer from a byte array.
     * @param data the byte array which contains a stream.
     * @return the parsed large integer.
     * @throws InvalidBERException if the byte array has wrong contents.
     */
    public static ASN1Integer getInstance(byte[] data)
        throws InvalidBERException
    {
        return decode(data);
    }

    public byte[] getEncoded()
    {
        return ASN1Util.encode(
                               getTag(),
                               this);
    }

    /**
     * Compare object with another object to equality.
     * @param obj the object to be compared with.
     * @return true if an object equals to other; false otherwise.
     */
    public boolean equals(Object obj)
    {
        // Only another ASN1Integer can be equal; a plain BigInteger of the same value compares
        // false here, unlike BigInteger.equals.
        if (!(obj instanceof ASN1Integer))
        {
            return false;
        }

        ASN1Integer integer = (ASN1Integer) obj;

        if (!getTag().equals(integer.getTag()))
        {
            return false;
        }

        // Minimal two's-complement bytes are unique per value, so byte equality is value equality.
        if (Arrays.equals(
                          getContentBytes(),
                          integer.getContentBytes()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the hash code for this large integer.
     * @return the integer hash code.
     */
    public int hashCode()
    {
        // The hash is taken over the default encoding, so equal values give equal hashes.
        return 31 + Arrays.hashCode(ASN1Util.encode(this));
    }
}
