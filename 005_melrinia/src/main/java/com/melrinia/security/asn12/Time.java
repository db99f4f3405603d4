package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1UTCTime;
import com.melrinia.security.asn1.AbstractASN1TimeBase;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Wraps an ASN.1 time value together with a TimeType that selects its tag. The public constructor
 * stamps the current moment and picks the UTC or generalized form by year. The package constructor
 * takes both pieces as given, so callers must pair them consistently, because getTag reads
 * timeType while encode delegates to time.
 */
public class Time extends AbstractEncodable {

	private TimeType timeType;
	private AbstractASN1TimeBase time;

	public Time() {
		this(new Date());
	}
	
	private Time(Date d) {
		super(Time.class);
		debug("d = " + d);
		// The year is taken in GMT, so the 2049 cutoff follows the GMT calendar and not the local
		// time zone.
		Calendar rfc3280 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        rfc3280.setTime(d);
        // Years up to 2049 use ASN1UTCTime, later years ASN1GeneralizedTime. Example: 2049 gives UTC_TIME,
        // 2050 gives GENERALIZED_TIME.
        if (rfc3280.get(Calendar.YEAR) <= 2049) {
        	this.timeType = TimeType.UTC_TIME;
        	this.time = new ASN1UTCTime(d);
        } else {
        	this.timeType = TimeType.GENERALIZED_TIME;
        	this.time = new ASN1GeneralizedTime(d);
        }
	}

	Time(TimeType type, AbstractASN1TimeBase time) {
		super(Time.class);
		debug("type = " + type + ", time = " + time);
		this.timeType = type;
		this.time = time;
	}

	public final Date getDate() {
		return time.toDate();
	}
	
	public static final TimeDecoder PARSER = new TimeDecoder();

	@Override
	public final ASN1Tag getTag() {
		return timeType == TimeType.UTC_TIME 
				? ASN1UTCTime.TAG
				: ASN1GeneralizedTime.TAG;
	}

	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		// The tag passed in is handed through unchanged, so encode(out) writes under the tag that
		// getTag picks.
		time.encode(tag, out);
	}

	@Override
	public String toString() {
		return time.toDate().toString();
	}

}
