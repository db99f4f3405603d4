package com.melrinia.security.asn1;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Base of the ASN.1 character string types: a string and the character set its contents octets
 * are written in. A subclass names its tag, its character set and the characters it allows.
 */
public abstract class AbstractASN1CharacterString extends AbstractASN1Primitive
{
	private final String value;

	/**
	 * @throws CharConversionException if the string holds a character the type does not allow
	 */
	protected AbstractASN1CharacterString(String value) throws CharConversionException
	{
		// Null is reported as CharConversionException, so callers handle only the one checked
		// exception.
		if (value == null)
		{
			throw new CharConversionException("null string");
		}
		// This checks UTF-16 code units, so isAllowed sees each half of a surrogate pair on its
		// own. It runs inside the superclass constructor, so overrides must not read subclass
		// instance fields.
		for (int i = 0; i < value.length(); i++)
		{
			if (!isAllowed(value.charAt(i)))
			{
				throw new CharConversionException("Character U+" + Integer.toHexString(value.charAt(i))
					+ " not allowed in " + getClass().getSimpleName());
			}
		}
		this.value = value;
		// Throws for what the character set cannot hold (e.g. an unpaired surrogate).
		toContents();
	}

	protected AbstractASN1CharacterString(char[] chars) throws CharConversionException
	{
		this(new String(chars));
	}

	/**
	 * The character set of the contents octets.
	 */
	protected abstract Charset getCharset();

	/**
	 * Tells whether the type allows the character; all characters by default.
	 */
	protected boolean isAllowed(char c)
	{
		return true;
	}

	public char[] toCharArray()
	{
		return value.toCharArray();
	}

	@Override
	public String toString()
	{
		return value;
	}

	/**
	 * Encodes afresh on each call; the encoder reports characters it cannot map rather than
	 * replacing them, so the output never holds substitutes.
	 */
	private byte[] toContents() throws CharConversionException
	{
		try
		{
			ByteBuffer bb = getCharset().newEncoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT).encode(CharBuffer.wrap(value));
			byte[] b = new byte[bb.remaining()];
			bb.get(b);
			return b;
		}
		catch (CharacterCodingException e)
		{
			throw new CharConversionException("Cannot encode \"" + value + "\" as " + getCharset());
		}
	}

	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException
	{
		ASN1Util.writePrimitive(implicitTag, toContents(), os);
	}

	/**
	 * Builds a string value of one type from its text.
	 */
	protected interface Factory
	{
		AbstractASN1CharacterString create(String value) throws CharConversionException;
	}

	/**
	 * The template of one character string type; BER allows the constructed form.
	 */
	protected static class Template implements ASN1Template
	{
		private final ASN1Tag tag;

		private final Charset charset;

		private final Factory factory;

		protected Template(ASN1Tag tag, Charset charset, Factory factory)
		{
			this.tag = tag;
			this.charset = charset;
			this.factory = factory;
		}

		@Override
		public boolean tagMatch(ASN1Tag t)
		{
			return tag.equals(t);
		}

		@Override
		public ASN1Value decode(InputStream is) throws InvalidBERException, IOException
		{
			return decode(tag, is);
		}

		@Override
		public ASN1Value decode(ASN1Tag implicitTag, InputStream is) throws InvalidBERException, IOException
		{
			// Takes the primitive or the constructed form; segments carry the type's own universal
			// tag even when the value has an implicit tag.
			byte[] contents = ASN1Util.readString(implicitTag, tag, is);
			try
			{
				// Octets that are not valid in the charset fail here rather than turning into
				// replacement characters.
				String s = charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(contents)).toString();
				return factory.create(s);
			}
			catch (CharacterCodingException e)
			{
				throw new InvalidBERException("Invalid " + charset + " contents for tag " + tag);
			}
			catch (CharConversionException e)
			{
				// The decoded text still passes the type's constructor, so characters the type
				// forbids, such as a control character in a VisibleString, are rejected here.
				throw new InvalidBERException(e.getMessage());
			}
		}
	}
}
