package com.melrinia.security.attributes;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1DecodingException;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Sequence;
import com.melrinia.security.asn12.Attribute;
import com.melrinia.security.asn12.AbstractSetParser;

import java.io.IOException;
import java.io.InputStream;

/**
     * Класс декодера атрибутов.
     */

    final class AttributesDecoder extends AbstractSetParser{

        /**
         * Each element of the set is parsed with the Attribute parser.
         */
        public AttributesDecoder() {
            super(Attribute.PARSER);
        }

        @Override
        public final Asn1Encodable decode(Asn1Tag nestingTag, InputStream in) throws IOException, Asn1DecodingException {
            // The cast relies on the base set parser returning a Sequence of the decoded elements.
            Sequence elements = (Sequence)super.factory.decode(nestingTag, in);
            // Wrapping the result keeps the returned object typed as Attributes rather than as a
            // generic set.
            return new Attributes(elements);
        }
    }
