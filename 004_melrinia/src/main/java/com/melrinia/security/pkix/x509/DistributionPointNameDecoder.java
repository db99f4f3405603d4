package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1TagSet;
import com.melrinia.security.asn1.ASN1Tagged;
import com.melrinia.security.pkix.log.LogEntry;
import com.melrinia.security.pkix.log.LogField;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the CHOICE by its tag. Tag 0 yields GeneralNames and tag 1 a RelativeDistinguishedName,
 * and both are wrapped in a DistributionPointName.
 */
final class DistributionPointNameDecoder implements ASN1Decoder {

    private final ASN1TagSet tagMap = new ASN1TagSet();

    public DistributionPointNameDecoder() {
        tagMap.add(ASN1Tag.of(0), GeneralNames.decoder);
        tagMap.add(ASN1Tag.of(1), RelativeDistinguishedName.TEMPLATE);
    }

    @Override
    public final boolean accepts(ASN1Tag tag) {
        LogEntry[] entries = {new LogEntry(LogField.TAG, tag)};
        StringBuilder builder = new StringBuilder();
        for (LogEntry entry : entries) {
            if (entry != null) {
                builder.append(entry);
                builder.append(", ");
            }
        }
        // The array holds one non-null entry, so the builder has at least two characters and this
        // delete stays in range.
        builder.delete(builder.length() - 2, builder.length() - 1);
        DistributionPointName.log.debug(builder.toString());
        return tagMap.accepts(tag);
    }

    @Override
    public final ASN1Encodable decode(InputStream is)
            throws ASN1ParseException, IOException {
        // The tag set reads whichever alternative is present. A value of any other type falls
        // through to the ASN1ParseException below.
        ASN1Tagged tagged = (ASN1Tagged) tagMap.decode(is);
        if (tagged.getValue() instanceof GeneralNames)
            return new DistributionPointName((GeneralNames) tagged.getValue());
        if (tagged.getValue() instanceof RelativeDistinguishedName)
            return new DistributionPointName(
                    (RelativeDistinguishedName) tagged.getValue());
        throw new ASN1ParseException("Illegal value");
    }

    @SuppressWarnings("unused")
    @Override
    public final ASN1Encodable decode(ASN1Tag implicitTag, InputStream is)
            throws ASN1ParseException, IOException {
        // ASN1Choice never implicitly tagged
        DistributionPointName.log.warn(LogEntry.comment(
                "A ASN1Choice cannot be implicitly tagged"));
        // The implicit tag is dropped here, and the alternative's own tag decides how the value is
        // read.
        return decode(is);
    }
}
