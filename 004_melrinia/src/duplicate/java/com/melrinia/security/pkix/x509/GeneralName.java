/*
 * Represents one general name: a name value plus the GeneralNameType whose context tag it is
 * encoded under. Most types are encoded implicitly, with the type's tag replacing the inner
 * value's own tag. A directory name is instead wrapped in an explicit tag, which mirrors how
 * GeneralNameDecoder unwraps it. toString renders IP addresses as dotted decimal and every other
 * type as its type and value.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.TaggedEncodable;

import java.io.IOException;
import java.io.OutputStream;

public class GeneralName extends TaggedEncodable {
    
    private final GeneralNameType type;

    public static final GeneralNameDecoder decoder = new GeneralNameDecoder();

    public GeneralName(GeneralNameType type, ASN1Encodable name) {
        super(GeneralName.class, name);
        debug("type = " + type + ", name = " + name);
        this.type = type;
    }

    @Override
    public ASN1Tag getTag() {
        return type.getTag();
    }

    @Override
    public void encode(OutputStream os) throws IOException {
        if(type == GeneralNameType.DIRECTORY_NAME) {
            //Directory name использует явное тегирование
            new ASN1Explicit(getTag(), inner).encode(os);
            return;
        }
		// Implicit case: the inner value is written with the type's tag in place of its own.
		inner.encode(getTag(),os);
    }

    /**
     * The passed tag is ignored, and the name type alone decides the tag.
     */
    @Override
    public void encode(ASN1Tag implictTag,OutputStream os) throws IOException {
        encode(os);
    }
    
    @Override
    public String toString() {
        if(type==GeneralNameType.IP_ADDRESS) {
            byte bites[] = ((ASN1OctetString) inner).getOctets();
            StringBuilder builder = new StringBuilder();
            // An address with its mask (name constraints) is shown as two parts; a plain address as one.
            int parts = (bites.length == 8 || bites.length == 32) ? 2 : 1;
            for(int k = 0;k<parts;k++) {
                for(int i = 0;i<bites.length/parts;i++)
                    builder.append((bites[i + k*bites.length/parts]&0xFF) + ".");
                // Drops the trailing '.' of each part.
                if(bites.length > 0)
                    builder.deleteCharAt(builder.length() - 1);
                builder.append('/');
            }
            // Removes the '/' appended after the last part.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return "GeneralName [type=" + type + ", name=" + inner + "]";
    }
}
