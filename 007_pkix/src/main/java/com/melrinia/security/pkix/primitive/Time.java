package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1UTCTime;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.AbstractASN1TimeBase;
import com.melrinia.security.asn1.InvalidBERException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class for work with timestamps.
 * <p>
 * Helping class <code>Time</code> for work with timestamps provides automatic
 * choice for UTCTime or GeneralizedTime depending on timestamp value. Years up
 * to and including 2049 are encoded as UTCTime, later years as
 * GeneralizedTime.
 * 
 */
public class Time extends AbstractASN1Value {

	/**
	 * Last year that is encoded as UTCTime
	 */
	public static final int UTCTIME_CUTOFF_YEAR = 2049;

	/**
	 * Enumeration with time type
	 */
	public static enum Type {
		UTC_TIME, GENERALIZED_TIME
	}

	public static final TimeTemplate TEMPLATE = new TimeTemplate();

	private AbstractASN1TimeBase time;

	/**
	 * Type of the time value.
	 */
	private Type type;

	/**
	 * The constructor creates a <code>Time</code> object determining the type
	 * of time: UTCTime, if the year is not subsequent to 2049; GeneralizedTime
	 * in otherwise.
	 * 
	 * @param date
	 *            Date that defines the time.
	 */
	public Time(Date date) {
		// The encoding type is fixed here from the year alone and never changes afterwards.
		super(Time.class);

		// The year is taken in GMT, the zone the encoded time uses; a local zone could put an
		// instant on the other side of the cutoff. For example, 2050-01-01 01:00 at UTC+3 is
		// 2049-12-31 22:00 GMT, so it is encoded as UTCTime.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);

		// UTCTime holds only a two-digit year, so later years need GeneralizedTime.
		if (year <= UTCTIME_CUTOFF_YEAR) {
			type = Type.UTC_TIME;
			time = new ASN1UTCTime(date);
		} else {
			type = Type.GENERALIZED_TIME;
			time = new ASN1GeneralizedTime(date);
		}
	}

	/**
	 * Constructor creates the current date.
	 */
	public Time() {
		// Uses the current instant.
		this(new Date());
	}

	/**
	 * Internal constructor.
	 */
	Time(Type type, AbstractASN1TimeBase time) {
		super(Time.class);
		// type must agree with the class of time, since getTag and the typed getters rely on it
		// without checking.
		this.type = type;
		this.time = time;
	}

	/**
	 * Returns the object specifies the type of object: UTCTime or
	 * GeneralizedTime.
	 * 
	 * @return Object of the type Type.
	 */
	public Type getType() {
		return this.type;
	}

	/**
	 * Returns the UTCTime object.
	 * 
	 * @return Object of the type UTCTime.
	 */
	public ASN1UTCTime getUtcTime() {
		// The cast is unguarded; check getType first.
		return (ASN1UTCTime) time;
	}

	/**
	 * Returns the GeneralizedTime object.
	 * 
	 * @return Object of the type GeneralizedTime.
	 */
	public ASN1GeneralizedTime getGeneralTime() {
		return (ASN1GeneralizedTime) time;
	}

	/**
	 * Compares this timestamp to the reference timestamp.
	 * 
	 * @param when
	 *            A reference timestamp.
	 * @return <code>true</code> if this <code>Time</code> object represents an
	 *         instant of time that is later than the specified reference
	 *         <code>Time</code> otherwise <code>false</code>.
	 */
	public boolean after(Time when) {
		// Compares instants, so a UTCTime and a GeneralizedTime can be compared; equal instants
		// give false for both after and before.
		return toDate().after(when.toDate());
	}

	/**
	 * Compares this timestamp to the reference timestamp.
	 * 
	 * @param when
	 *            A reference timestamp.
	 * @return <code>true</code> if this <code>Time</code> object represents an
	 *         instant of time that is earlier than the specified reference
	 *         <code>Time</code> otherwise <code>false</code>.
	 */
	public boolean before(Time when) {
		return toDate().before(when.toDate());
	}
	
	public Date toDate() {
		return this.time.toDate();
	}
	
	@Override
	public ASN1Tag getTag() {
		if(this.type == Type.UTC_TIME) {
			return ASN1UTCTime.TAG;
		} else {
			return ASN1GeneralizedTime.TAG;
		}
	}
	
	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		// Encoding is delegated to the wrapped value, using the caller's tag.
		this.time.encode(tag, os);		
	}

	/**
	 * Returns time value in text format.
	 * 
	 * @return Time value in text format.
	 */
	@Override
	public String toString() {
		return time.toDate().toString();
	}

	public static final class TimeTemplate implements ASN1Template {

		private final ASN1Choice.Template choice;

		public TimeTemplate() {
			choice = new ASN1Choice.Template();
			// The alternatives are registered with UTCTime first and GeneralizedTime second.
			choice.addElement(ASN1UTCTime.TEMPLATE);
			choice.addElement(ASN1GeneralizedTime.TEMPLATE);
		}

		public final boolean tagMatch(ASN1Tag tag) {
			return choice.tagMatch(tag);
		}		

		@Override
		public final ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
			ASN1Choice oce = (ASN1Choice) choice.decode(is);
			if (oce.getTag() == ASN1UTCTime.TAG)
				return new Time(Type.UTC_TIME, (AbstractASN1TimeBase) oce.getValue());
			else
				return new Time(Type.GENERALIZED_TIME, (AbstractASN1TimeBase) oce.getValue());
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws InvalidBERException, IOException {			
			// The tag argument is ignored; the alternative is chosen from the tag read off the
			// stream.
			return decode(is);		
		}	
	}
}
