/*
 * Holds the three parts of a time accuracy value as optional integers and converts them to and
 * from an ASN.1 sequence. Each setter turns null or zero into a null field, and encode adds each
 * field with addOptionalElement so null fields drop out. The template decodes by position and
 * passes the results back through the same setters.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 SEQUENCE of three optional INTEGERs: seconds, millis [0] IMPLICIT, micros [1] IMPLICIT.
 * A field that is zero or absent is held as null, so it is left out of the encoding.
 */
public class Accuracy extends AbstractASN1Sequence {

    private ASN1Integer seconds;
    private ASN1Integer millis;
    private ASN1Integer micros;

    public Accuracy() {
        super(Accuracy.class);
    }

    public ASN1Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(ASN1Integer seconds) {

        debug("seconds = " + seconds);

        // Callers reading a zero seconds value get null back, so code using the getter must treat
        // null as zero; intValue() is read only after the null test.
        if (seconds == null || seconds.intValue() == 0) {

            this.seconds = null;

        } else {

            this.seconds = seconds;
        }
    }

    public ASN1Integer getMillis() {
        return millis;
    }

    public void setMillis(ASN1Integer millis) {

        debug("millis = " + millis);

        if (millis == null || millis.intValue() == 0) {

            this.millis = null;

        } else {

            this.millis = millis;
        }
    }

    public ASN1Integer getMicros() {
        return micros;
    }

    public void setMicros(ASN1Integer micros) {

        debug("micros = " + micros);

        if (micros == null || micros.intValue() == 0) {

            this.micros = null;

        } else {

            this.micros = micros;
        }
    }

    @Override
    public void encode(ASN1Tag expectedTag, OutputStream strm) throws IOException {

        ASN1Sequence seq = new ASN1Sequence();

        seq.addOptionalElement(seconds);
        // Seconds stays untagged, while millis and micros carry context tags [0] and [1], so a
        // decoder can tell which integer is present; for example, an accuracy with only micros
        // encodes as one element tagged [1].
        seq.addOptionalElement(ASN1Tag.get(0), millis);
        seq.addOptionalElement(ASN1Tag.get(1), micros);

        seq.encode(expectedTag, strm);
    }

    private static final class Template extends AbstractTemplateSequence {

        public Template() {

            // Element order here must match encode, since decode reads seconds, millis and micros
            // from indices 0, 1 and 2.
            seqt.addOptionalElement(ASN1Integer.TEMPLATE);
            seqt.addOptionalElement(ASN1Tag.get(0), ASN1Integer.TEMPLATE);
            seqt.addOptionalElement(ASN1Tag.get(1), ASN1Integer.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag aTag, InputStream aStrm)
                throws IOException, InvalidBERException {

            ASN1Sequence seq = getSequence(aTag, aStrm);

            Accuracy acc = new Accuracy();

            // Going through the setters turns a decoded zero into null exactly as for a value set
            // locally.
            acc.setSeconds((ASN1Integer) seq.elementAt(0));
            acc.setMillis((ASN1Integer) seq.elementAt(1));
            acc.setMicros((ASN1Integer) seq.elementAt(2));

            return acc;
        }
    }

    public static final ASN1Template TEMPLATE = new Template();
}
