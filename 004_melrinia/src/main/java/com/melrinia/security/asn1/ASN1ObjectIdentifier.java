package com.melrinia.security.asn1;

import com.melrinia.security.util.Assert;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * An OBJECT IDENTIFIER held as an array of arcs; the array is never changed after construction.
 */
public final class ASN1ObjectIdentifier
    extends AbstractASN1Primitive
{
    public final ASN1Tag getTag()
    {
        return TAG;
    }

    private final long[] components;

    private static ASN1ObjectIdentifier ROOT_ISO = new ASN1ObjectIdentifier(new long[]
    { 1, 2, 840, 113549 });

    private static ASN1ObjectIdentifier ROOT_ISO_MEMBER;

    private static ASN1ObjectIdentifier ROOT_ITU;

    private static ASN1ObjectIdentifier ROOT_PKIX;

    private static ASN1ObjectIdentifier ROOT_PKIX_ACCESS;
    /**
     * The derived identifiers are built and then dropped; only the four root fields keep a value.
     */
    static
    {
        ROOT_ISO_MEMBER = ROOT_ISO.appendArc(1);
        ROOT_ISO_MEMBER.appendArc(1);
        ROOT_ISO_MEMBER.appendArc(2);
        ROOT_ISO.appendArc(2);
        ROOT_ISO_MEMBER.appendArc(5);
        ROOT_ISO_MEMBER.appendArc(9);
        ROOT_ISO_MEMBER.appendArc(12);
        ROOT_ISO.appendArc(3);

        new ASN1ObjectIdentifier(new long[]
        { 1, 3, 14, 3, 2 });

        new ASN1ObjectIdentifier(new long[]
        { 2, 16, 840, 1, 101, 3, 4, 2 });

        ROOT_ITU = new ASN1ObjectIdentifier(new long[]
        { 1, 3, 6, 1, 5, 5, 7 });

        ROOT_PKIX = ROOT_ITU.appendArc(7);
        ROOT_PKIX.appendArc(1);
        ROOT_PKIX.appendArc(2);
        ROOT_PKIX.appendArc(3);
        ROOT_PKIX.appendArc(4);
        ROOT_PKIX.appendArc(5);
        ROOT_PKIX.appendArc(6);
        ROOT_PKIX.appendArc(7);
        ROOT_PKIX.appendArc(8);

        ROOT_PKIX.appendArc(10);
        ROOT_PKIX.appendArc(9);
        ROOT_PKIX.appendArc(11);
        ROOT_PKIX.appendArc(15);
        ROOT_PKIX.appendArc(16);
        ROOT_PKIX.appendArc(17);
        ROOT_PKIX.appendArc(18);
        ROOT_PKIX.appendArc(19);
        ROOT_PKIX.appendArc(21);
        ROOT_PKIX.appendArc(22);
        ROOT_PKIX.appendArc(23);
        ROOT_PKIX.appendArc(24);

        ROOT_PKIX_ACCESS = ROOT_ITU.appendArc(12);
        ROOT_PKIX_ACCESS.appendArc(2);
        ROOT_PKIX_ACCESS.appendArc(3);
    }

    /**
     * Return the ASN.1 tag that will be used when encoding objects with this
     * object identifier instance.
     */
    public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 6);

    public static final ASN1Form FORM = ASN1Form.PRIMITIVE;

    public static final ASN1Template DECODER = new ASN1ObjectIdentifierDecoder();

    public static final ASN1Template TEMPLATE = DECODER;

    public ASN1ObjectIdentifier(long[] comps)
    {
        validateComponents(comps);

        // Copied so later changes to the caller's array cannot alter this identifier.
        long[] dest = new long[comps.length];
        System.arraycopy(
                         comps,
                         0,
                         dest,
                         0,
                         dest.length);

        components = dest;
    }

    /**
     * At least two arcs are required, and the first arc must be 0, 1 or 2.
     */
    private static void validateComponents(long[] comps)
    {
        Assert.debugAssert(comps != null);

        Assert.debugAssert(comps.length >= 2);

        Assert.debugAssert(comps[0] == 0 || comps[0] == 1
                         || comps[0] == 2);
    }

    /**
     * Parses a dotted form such as "1.2.840"; an empty token or non-numeric part throws
     * NumberFormatException from Long.parseLong.
     */
    public ASN1ObjectIdentifier(String oidString)
    {
        if (oidString == null || oidString.length() == 0)
        {
            throw new NumberFormatException(
                                            "OID string is zero-length");
        }

        StringTokenizer st = new StringTokenizer(
                                                 oidString,
                                                 ".");
        components = new long[st.countTokens()];
        int i = 0;
        while (st.hasMoreElements())
        {
            components[i++] = Long.parseLong(st.nextToken());
        }

        Assert.debugAssert(i == components.length);

        validateComponents(components);
    }

    /**
     * Returns the hash code for this object identifier.
     * @return an integer hash code.
     */
    public final int hashCode()
    {
        // Casting to int drops the high bits of large arcs; this is still consistent with equals,
        // which compares whole arrays.
        int ret = 1;
        long[] comps = components;
        int length = comps.length;
        for (int index = 0; index < length; index++)
        {
            int i = (int) comps[index];
            ret += i;

            ret *= 10;
        }
        return ret;
    }

    /**
     * Tells whether this object identifier starts with the provided object
     * identifier prefix.
     * @param prefix
     *            a non-null prefix value
     * @return true if the value of this object identifier starts with the
     *         supplied object identifier, false otherwise.
     */
    public final boolean startsWith(ASN1ObjectIdentifier prefix)
    {
        if (this.components.length < prefix.components.length)
        {
            return false;
        }

        for (int i = 0; i < prefix.components.length; i++)
        {
            if (this.components[i] != prefix.components[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Tells whether this object identifier lies in the branch of the supplied
     * parent identifier (starts with it).
     * @param parent a non-null parent value
     * @return true if this identifier starts with the parent, false otherwise.
     */
    public final boolean checkParentBranch(ASN1ObjectIdentifier parent)
    {
        return startsWith(parent);
    }

    /**
     * Returns a new identifier one arc longer; this one is left unchanged.
     */
    private ASN1ObjectIdentifier appendArc(long arc)
    {

        long[] comps = new long[this.components.length + 1];

        System.arraycopy(
                         this.components,
                         0,
                         comps,
                         0,
                         this.components.length);
        comps[this.components.length] = arc;

        return new ASN1ObjectIdentifier(comps);
    }

    /**
     * A conventional dot-delimited string representation of the object
     * identifier.
     */
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(components[0]);

        for (int i = 1; i < components.length; i++)
        {
            sb.append('.');
            sb.append(components[i]);
        }

        return sb.toString();
    }

    private byte[] encodedContents;

    private byte[] encodedWithTag;

    private ASN1Tag lastTag;

    private byte[] encodeContents()
    {
        if (encodedContents == null)
        {
            ASN1ObjectIdentifier oid = this;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Assert.debugAssert(oid.components.length >= 2);
            Assert.debugAssert(oid.components[0] == 0 || oid.components[0] == 1
                             || oid.components[0] == 2);
            // The first two arcs share one byte, e.g. 1.2 gives 1*40+2 = 42.
            long firstByte = oid.components[0] * 40 + oid.components[1];
            // Only first bytes that fit a signed byte are accepted, so 2.x with large x fails
            // here.
            Assert.debugAssert((byte) firstByte == firstByte);
            bos.write((byte) firstByte);
            // Ten 7-bit groups cover any non-negative long.
            byte[] encodingBuffer = new byte[10];
            // Every further arc is base-128, most significant group first, with bit 0x80 set on
            // all bytes but the last; e.g. 840 becomes 86 48.
            for (int i = 2; i < oid.components.length; ++i)
            {

                long component = oid.components[i];
                Assert.debugAssert(component >= 0);
                int curEncodedByte = 0;
                do
                {
                    encodingBuffer[curEncodedByte++] = (byte) (component % 128);
                    component /= 128;
                }
                while (component > 0);
                --curEncodedByte;
                while (curEncodedByte > 0)
                {
                    bos.write(encodingBuffer[curEncodedByte--] | 0x80);
                }
                Assert.debugAssert(curEncodedByte == 0);
                bos.write(encodingBuffer[0]);
            }
            encodedContents = bos.toByteArray();
        }
        return encodedContents;
    }

    private byte[] encodeWithTag(ASN1Tag tag)
    {
        // The encoding is cached for the last tag used; a different tag rebuilds it.
        if (!tag.equals(lastTag))
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            {
                ASN1Header hdr = new ASN1Header(
                                                tag,
                                                FORM,
                                                this.encodeContents().length);
                try
                {
                    hdr.write(bos);
                }
                catch (IOException e)
                {
                    Assert.notReached("exception while encoding ASN.1 header");
                }
            }
            bos.write(
                      this.encodeContents(),
                      0,
                      this.encodeContents().length);

            lastTag = tag;
            encodedWithTag = bos.toByteArray();

        }

        return encodedWithTag;
    }

    /**
     * Read an instance of an object identifier from a byte array.
     * @param data
     *            a non-null byte array that contains ASN.1 encoded data.
     * @return the parsed object identifier
     * @throws InvalidBERException
     *             if an error occurred while parsing the stream
     */
    public static ASN1ObjectIdentifier decode(byte[] data)
        throws InvalidBERException
    {
        return (ASN1ObjectIdentifier) ASN1Util.decode(
                                                      DECODER,
                                                      data);
    }

    /**
     * Read an instance of an object identifier from a byte array.
     * @param data
     *            a non-null byte array that contains ASN.1 encoded data.
     * @return the parsed object identifier
     * @throws InvalidBERException
     *             if an error occurred while parsing the stream
     */
    public static ASN1ObjectIdentifier getInstance(byte[] data)
        throws InvalidBERException
    {
        return decode(data);
    }

    /**
     * The template of an object identifier.
     */
    public static final class Template
        extends ASN1ObjectIdentifierDecoder
    {
    }

    public final void encode(
        ASN1Tag tag,
        OutputStream stream)
        throws IOException
    {
        stream.write(this.encodeWithTag(tag));
    }

    /**
     * Compare object with another object to equality.
     * @param obj the object to be compared with.
     * @return true if an object equals to other; false otherwise.
     */
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof ASN1ObjectIdentifier))
        {
            return false;
        }

        long[] objComps = ((ASN1ObjectIdentifier) obj).components;

        if (objComps.length != this.components.length)
        {
            return false;
        }

        for (int i = 0; i < objComps.length; i++)
        {
            if (objComps[i] != this.components[i])
            {
                return false;
            }
        }

        return true;
    }
}
