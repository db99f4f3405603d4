package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1DecoderRegistry;
import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Element;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Time;
import com.melrinia.security.asn1.ASN1UTCTime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Парсер даты.
 *
 */
public final class TimeParser implements ASN1Decoder {

    /**
     * Парсеры элементов
     */
    private final ASN1DecoderRegistry parsers;

    /**
     * Конструктор
     */
    public TimeParser() {
        this.parsers = new ASN1DecoderRegistry();

        // Only these two time types are accepted; any other tag fails to match.
        this.parsers.add(ASN1UTCTime.DECODER);
        this.parsers.add(ASN1GeneralizedTime.DECODER);
    }

    @Override
    public final boolean matches(ASN1Tag tag) {
        return this.parsers.matches(tag);
    }

    @Override
    public final ASN1Encodable read(InputStream in)
            throws ASN1ParseException, IOException {
        // The registry picks the decoder by the tag read from the stream, and the returned element
        // carries both that tag and the decoded value.
        ASN1Element elem = (ASN1Element) this.parsers.decode(in);

        // The tags are compared by reference; anything that is not the UTCTime tag is treated as
        // GeneralizedTime.
        if (elem.getTag() == ASN1UTCTime.TAG)
            return new Time(TimeFormat.UTC_TIME, (ASN1Time) elem.getValue());
        else
            return new Time(TimeFormat.GENERALIZED_TIME, (ASN1Time) elem.getValue());
    }

    @Override
    public final ASN1Encodable read(ASN1Tag tag, InputStream in)
            throws ASN1ParseException, IOException {
        // The passed tag is ignored and the tag is read from the stream itself, so an implicitly
        // tagged Time cannot be parsed through this path.
        return read(in);
    }

}
