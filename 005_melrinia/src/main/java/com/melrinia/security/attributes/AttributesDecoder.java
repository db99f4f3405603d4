package com.melrinia.security.attributes;


import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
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
        public final ASN1Value decode(ASN1Tag nestingTag, InputStream in) throws IOException, InvalidBERException {
            // The cast relies on the base set parser returning an ASN1Set of the decoded elements.
            ASN1Set elements = (ASN1Set)super.factory.decode(nestingTag, in);
            // Wrapping the result keeps the returned object typed as Attributes rather than as a
            // generic set.
            return new Attributes(elements);
        }
    }
