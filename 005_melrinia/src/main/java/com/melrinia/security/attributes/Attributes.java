/*
 * Holds a set of Attribute values in the AbstractSet base; the shared decoder reads the set and
 * wraps it through the package-private constructor.
 */
package com.melrinia.security.attributes;


import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn12.AbstractSet;

/**
 * Соответствует типу
 * <pre>
 * attributes	SET OF Attribute
 * </pre>
*/
public class Attributes extends AbstractSet {

        public static final ASN1Template decoder  = new AttributesDecoder();

        public Attributes() {
            super(Attributes.class);
        }

        /**
         * Package-private, so only code in this package, such as the decoder, builds instances
         * from already-decoded elements.
         */
        Attributes(ASN1Set elements) {
            super(elements, Attributes.class);
        }

        @Override
        public String toString() {
            return new StringBuilder("Attributes [set=").append(elements).append("]").toString();
        }
    }
