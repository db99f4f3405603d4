/*
 * Base for CHOICE-like values that wrap one chosen ASN.1 value. It also provides a template base
 * whose tag matching defers to an ASN1Choice template.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Базовый класс CHOICE-подобных классов.
 */
public abstract class AbstractASN1Choice extends AbstractASN1Value implements ASN1Value
{
	protected ASN1Value value;

	protected AbstractASN1Choice(Class<?> myClass, ASN1Value value)
	{
		super(myClass);
		this.value = value;
	}

	public ASN1Value getValue()
	{
		return value;
	}

	@Override
	public void encode(ASN1Tag impltag, OutputStream os) throws IOException
	{
		// The wrapped value is written under this object's getTag(), and the impltag argument is
		// not used.
		value.encode(getTag(), os);
	}

	/**
	 * Базовый класс для template'ов CHOICE-подобных классов.
	 */
	public static abstract class AbstractTemplateChoice implements ASN1Template
	{
		/**
		 * tagMatch answers from this template, so the alternatives added to it decide which tags
		 * the choice accepts.
		 */
		protected final ASN1Choice.Template choicet = new ASN1Choice.Template();

		protected AbstractTemplateChoice()
		{}

		@Override
		public boolean tagMatch(ASN1Tag tag)
		{
			return choicet.tagMatch(tag);
		}

		@Override
		public ASN1Value decode(ASN1Tag deftag, InputStream is) throws InvalidBERException, IOException
		{
			// The default tag is dropped, and decoding goes through the single-argument decode.
			return decode(is);
		}
	}
}
