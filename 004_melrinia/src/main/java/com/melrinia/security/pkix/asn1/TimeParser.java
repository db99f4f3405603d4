/*
 * Decodes an ASN.1 CHOICE between UTCTime and GeneralizedTime into a Time. The constructor
 * registers both templates in a choice template. tagMatch and decode delegate to that template,
 * and decode then turns the chosen alternative's tag into a TimeFormat.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.AbstractASN1TimeBase;
import com.melrinia.security.asn1.ASN1UTCTime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Парсер даты.
 *
 */
public final class TimeParser implements ASN1Template {

    /**
     * Парсеры элементов
     */
    private final ASN1Choice.Template parsers;

    /**
     * Конструктор
     */
    public TimeParser() {
        this.parsers = new ASN1Choice.Template();

        this.parsers.addElement(ASN1UTCTime.TEMPLATE);
        this.parsers.addElement(ASN1GeneralizedTime.TEMPLATE);
    }

    @Override
    public final boolean tagMatch(ASN1Tag tag) {
        return this.parsers.tagMatch(tag);
    }

    @Override
    public final ASN1Value decode(InputStream in)
            throws InvalidBERException, IOException {
        ASN1Choice elem = (ASN1Choice) this.parsers.decode(in);

        // The tag is compared by reference with ASN1UTCTime.TAG. Any other tag, including
        // GeneralizedTime's, yields GENERALIZED_TIME.
        if (elem.getTag() == ASN1UTCTime.TAG)
            return new Time(TimeFormat.UTC_TIME, (AbstractASN1TimeBase) elem.getValue());
        else
            return new Time(TimeFormat.GENERALIZED_TIME, (AbstractASN1TimeBase) elem.getValue());
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream in)
            throws InvalidBERException, IOException {
        // The tag argument is not used, so decoding runs exactly as in decode(in).
        return decode(in);
    }

}
