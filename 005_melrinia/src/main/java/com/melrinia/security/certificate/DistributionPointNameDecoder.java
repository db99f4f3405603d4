/*
 * Decodes a DistributionPointName as a CHOICE between GeneralNames under tag [0] and an RDN under
 * tag [1]. tagMatch logs the tag and defers to the choice. The tagged decode method ignores its
 * tag, because a choice is identified by its own alternative tags. Both decode paths build the
 * name through the matching constructor.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Choice;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.core.logging.KeyValue;
import com.melrinia.security.core.logging.ParamKey;
import com.melrinia.security.core.logging.LogSink;

import java.io.IOException;
import java.io.InputStream;

final class DistributionPointNameDecoder implements ASN1Template {
	
	private final Asn1Choice choice;

    public DistributionPointNameDecoder() {
        choice = new Asn1Choice();
        // The tag numbers must match the DistributionPointName constructors, which re-tag the
        // value with [0] or [1].
        choice.addTaggedAlternative(ASN1Tag.get(0L), GeneralNames.TEMPLATE);
        choice.addTaggedAlternative(ASN1Tag.get(1L), RDN.decoder);
    }

    @Override
    public final boolean tagMatch(ASN1Tag tag) {
        LogSink log = DistributionPointName.LOG;
        KeyValue[] params = { new KeyValue(ParamKey.TAG, tag) };
        StringBuilder builder = new StringBuilder();
        for (KeyValue param : params) {
            if (param != null) {
                builder.append(param);
                builder.append(", ");
            }
        }
        // Removes only the comma of the last separator, leaving the trailing space; for example,
        // "tag=X, " becomes "tag=X ". The array always holds one non-null entry, so the builder is
        // never empty here.
        builder.delete(builder.length() - 2, builder.length() - 1);
        log.debug(builder.toString());
        return choice.tagMatch(tag);
    }

    @Override
    public final ASN1Value decode(InputStream in) throws InvalidBERException,
            IOException {
        Asn1Tagged tagged = (Asn1Tagged) choice.decode(in);

        // The alternative is identified by the type of the decoded value; a value that is neither
        // GeneralNames nor RDN is rejected.
        if (tagged.getValue() instanceof GeneralNames)
            return new DistributionPointName((GeneralNames) tagged.getValue());

        else if (tagged.getValue() instanceof RDN)
            return new DistributionPointName((RDN) tagged.getValue());

        else
            throw new InvalidBERException("Illegal value");
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream in)
            throws InvalidBERException, IOException {
        // The given tag is not applied; decoding continues from the choice's own alternative tags.
        DistributionPointName.LOG.warn(KeyValue.comment("A ASN1Choice cannot be implicitly tagged"));
        return decode(in);
    }
}
