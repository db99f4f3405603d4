package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the ASN.1 time types: a point in time written as text (UTC). A subclass gives the number
 * of year digits; DER writes seconds and 'Z', and fractions of seconds only where they are not
 * zero (GeneralizedTime).
 */
public abstract class AbstractASN1TimeBase extends AbstractASN1Primitive
{
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	/** Date and time, optional seconds and fraction, then 'Z', an offset or nothing (local time). */
	private static final Pattern FORMAT = Pattern.compile(
		"(\\d{2}|\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})?(?:[.,](\\d{1,9}))?(Z|[+-]\\d{4})?");

	private final Date date;

	protected AbstractASN1TimeBase(Date date)
	{
		// The Date is copied both in and out (toDate), since Date is mutable.
		this.date = new Date(date.getTime());
	}

	/**
	 * The number of year digits: 2 (UTCTime) or 4 (GeneralizedTime).
	 */
	protected abstract int getYearDigits();

	public Date toDate()
	{
		return new Date(date.getTime());
	}

	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException
	{
		ASN1Util.writePrimitive(implicitTag, format().getBytes(StandardCharsets.US_ASCII), os);
	}

	private String format()
	{
		Calendar c = new GregorianCalendar(GMT);
		c.setTime(date);
		StringBuilder sb = new StringBuilder();
		int year = c.get(Calendar.YEAR);
		// UTCTime keeps only year % 100, e.g. 2050 is written as 50, which parse reads back as
		// 1950.
		if (getYearDigits() == 2)
		{
			sb.append(String.format("%02d", year % 100));
		}
		else
		{
			sb.append(String.format("%04d", year));
		}
		sb.append(String.format("%02d%02d%02d%02d%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
			c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
		int millis = c.get(Calendar.MILLISECOND);
		// The fraction is written only for GeneralizedTime and only when it is not zero; trailing
		// zeros are cut, e.g. 120 ms becomes ".12".
		if (millis != 0 && getYearDigits() == 4)
		{
			String f = String.format("%03d", millis);
			sb.append('.').append(f.replaceAll("0+$", ""));
		}
		return sb.append('Z').toString();
	}

	/**
	 * Reads the text of a time value.
	 */
	static Date parse(String text, int yearDigits) throws InvalidBERException
	{
		Matcher m = FORMAT.matcher(text);
		// The year group matches two or four digits, so this length check is what keeps a UTCTime
		// from taking a four-digit year and the reverse.
		if (!m.matches() || m.group(1).length() != yearDigits)
		{
			throw new InvalidBERException("Invalid time \"" + text + "\"");
		}
		int year = Integer.parseInt(m.group(1));
		if (yearDigits == 2)
		{
			// UTCTime: 50..99 are 1950..1999, 00..49 are 2000..2049.
			year += year >= 50 ? 1900 : 2000;
		}
		String zone = m.group(8);
		// With no zone suffix, the fields are read in the JVM's default time zone.
		Calendar c = new GregorianCalendar(zone == null ? TimeZone.getDefault() : GMT);
		// Non-lenient, so month 13 or day 32 throws at getTimeInMillis instead of rolling over.
		c.setLenient(false);
		c.clear();
		c.set(year, Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
			Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		if (m.group(7) != null)
		{
			// Pads or cuts the fraction to three digits, e.g. "5" gives 500 ms and "123456" gives
			// 123 ms; finer digits are dropped.
			c.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
		}
		long time;
		try
		{
			time = c.getTimeInMillis();
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidBERException("Invalid time \"" + text + "\"");
		}
		if (zone != null && !zone.equals("Z"))
		{
			int off = Integer.parseInt(zone.substring(1, 3)) * 60 + Integer.parseInt(zone.substring(3, 5));
			// The offset is local time minus UTC, so it is subtracted: +0130 is 90 minutes,
			// 5,400,000 ms taken off.
			time -= (zone.charAt(0) == '+' ? 1 : -1) * off * 60000L;
		}
		return new Date(time);
	}

	@Override
	public String toString()
	{
		return format();
	}

	/**
	 * Builds a time value of one type from its date.
	 */
	protected interface Factory
	{
		AbstractASN1TimeBase create(Date date);
	}

	/**
	 * The template of one time type.
	 */
	protected static class Template implements ASN1Template
	{
		private final ASN1Tag tag;

		private final int yearDigits;

		private final Factory factory;

		protected Template(ASN1Tag tag, int yearDigits, Factory factory)
		{
			this.tag = tag;
			this.yearDigits = yearDigits;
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
			byte[] contents = ASN1Util.readString(implicitTag, tag, is);
			// ASCII decoding turns any non-ASCII octet into a replacement character, which the
			// pattern then rejects.
			return factory.create(parse(new String(contents, StandardCharsets.US_ASCII), yearDigits));
		}
	}
}
