/*
 * Wraps an ASN.1 time value that is either UTCTime or GeneralizedTime, and records which of the
 * two it is so that getTag reports the matching tag. The public constructor stamps the current
 * moment and chooses the format from its GMT year. TimeParser uses the package constructor to wrap
 * a value it has already decoded. getDate and toString both read the wrapped value through toDate.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.AbstractASN1TimeBase;
import com.melrinia.security.asn1.ASN1UTCTime;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Атрибут Time
 *
 */
public class Time extends BaseEncodable {
    /**
     * Используемый формат времени
     */
    private TimeFormat timeFormat;


    /**
     * Парсер
     */
    public static final TimeParser parser = new TimeParser();

    /**
     * Представление времени ASN1
     */
    private AbstractASN1TimeBase timeValue;

    /**
     * Конструктор
     */
    public Time() {
        this(new Date());
    }

    /**
     * Конструтор
     *
     * @param date Дата/время
     */
    private Time(Date date) {
        super(Time.class);

        // The calendar is set to GMT, so the year tested below is the GMT year, not the local one.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(date);

        // Years up to 2049 use UTCTime and later years use GeneralizedTime. For example, GMT year
        // 2049 gives UTC_TIME and 2050 gives GENERALIZED_TIME.
        if (cal.get(Calendar.YEAR) <= 2049) {
            this.timeFormat = TimeFormat.UTC_TIME;
            this.timeValue = new ASN1UTCTime(date);
        } else {
            this.timeFormat = TimeFormat.GENERALIZED_TIME;
            this.timeValue = new ASN1GeneralizedTime(date);
        }
    }

    /**
     * Конструктор
     *
     * @param type      Используемый формат данных
     * @param timeValue Представление времени в ASN1
     */
    Time(TimeFormat type, AbstractASN1TimeBase timeValue) {
        super(Time.class);
        this.timeFormat = type;
        this.timeValue = timeValue;
    }

    /**
     * Получить время.
     *
     * @return время.
     */
    public final java.util.Date getDate() {
        return this.timeValue.toDate();
    }

    @Override
    public ASN1Tag getTag() {
        // The tag comes from timeFormat and not from the wrapped value, so both constructors must
        // set the two fields consistently.
        if (this.timeFormat == TimeFormat.UTC_TIME)
            return ASN1UTCTime.TAG;
        return ASN1GeneralizedTime.TAG;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        // The tag argument is passed through to the wrapped value unchanged.
        this.timeValue.encode(tag, out);
    }

    @Override
    public String toString() {
        return this.timeValue.toDate().toString();
    }

}
