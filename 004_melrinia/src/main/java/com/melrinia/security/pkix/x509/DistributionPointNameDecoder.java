/*
 * Decodes a distribution point name by reading whichever context-tagged alternative is present:
 * [0] for a general name list or [1] for a relative distinguished name. The result is wrapped in
 * DistributionPointName. tagMatch lets a caller check whether a tag belongs to this choice before
 * decoding. The decode variant that takes a tag drops that tag, because a CHOICE has no implicit
 * tag of its own.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.pkix.log.LogEntry;
import com.melrinia.security.pkix.log.LogField;
import com.melrinia.security.pkix.log.Logger2;
import com.melrinia.security.pkix.log.LoggerFactory2;

import java.io.IOException;
import java.io.InputStream;

final class DistributionPointNameDecoder implements ASN1Template {

    /**
     * Logs under DistributionPointName's name, so decoder messages appear together with the
     * constructors' messages.
     */
    private static final Logger2 log =
            LoggerFactory2.getLogger(DistributionPointName.class);

    /**
     * Maps each context tag to the template that decodes its alternative, and is filled once in
     * the constructor.
     */
    private final ASN1Choice.Template tagMap = new ASN1Choice.Template();

    public DistributionPointNameDecoder() {
        tagMap.addElement(ASN1Tag.get(0), GeneralNames.TEMPLATE);
        tagMap.addElement(ASN1Tag.get(1), RelativeDistinguishedName.TEMPLATE);
    }

    @Override
    public final boolean tagMatch(ASN1Tag tag) {
        // Builds one log line from the entries, skipping nulls and joining them with ", ". The
        // delete then cuts the comma of the final separator.
        LogEntry[] entries = {new LogEntry(LogField.TAG, tag)};
        StringBuilder builder = new StringBuilder();
        for (LogEntry entry : entries) {
            if (entry != null) {
                builder.append(entry);
                builder.append(", ");
            }
        }
        builder.delete(builder.length() - 2, builder.length() - 1);
        log.debug(builder.toString());
        // The answer comes only from the tag map built in the constructor.
        return tagMap.tagMatch(tag);
    }

    @Override
    public final ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException {
        // The tag set reads whichever alternative is present. A value of any other type falls
        // through to the InvalidBERException below.
        ASN1Choice tagged = (ASN1Choice) tagMap.decode(is);
        if (tagged.getValue() instanceof GeneralNames)
            return new DistributionPointName((GeneralNames) tagged.getValue());
        if (tagged.getValue() instanceof RelativeDistinguishedName)
            return new DistributionPointName(
                    (RelativeDistinguishedName) tagged.getValue());
        throw new InvalidBERException("Illegal value");
    }

    @SuppressWarnings("unused")
    @Override
    public final ASN1Value decode(ASN1Tag implicitTag, InputStream is)
            throws InvalidBERException, IOException {
        // ASN1Choice never implicitly tagged
        log.warn(LogEntry.comment(
                "A ASN1Choice cannot be implicitly tagged"));
        return decode(is);
    }
}
