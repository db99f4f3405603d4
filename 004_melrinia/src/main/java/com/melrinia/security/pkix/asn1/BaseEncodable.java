/*
 * Base for the ASN.1 value classes here: subclasses supply the tag and the tagged encoding, and
 * everything else derives from that encoding, so encode(OutputStream) writes under the class's own
 * tag and equality and hashing compare encoded bytes.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.log.LoggedComponent;
import com.melrinia.ticker.support.TickerUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class BaseEncodable extends LoggedComponent implements ASN1Value {

    protected BaseEncodable(Class clazz) {
        super(clazz);
    }

    @Override
    public abstract ASN1Tag getTag();

    public byte[] encode() {
        return TickerUtils.encodeDefault(this);
    }

    @Override
    public void encode(OutputStream output) throws IOException {
        encode(getTag(), output);
    }

    @Override
    public abstract void encode(ASN1Tag tag, OutputStream output) throws IOException;

    @Override
    public boolean equals(Object obj) {
        // Any ASN1Value can compare equal, even of another class, as long as its default encoding
        // matches byte for byte.
        if (!(obj instanceof ASN1Value)) {
            return false;
        }
        ASN1Value encodable = (ASN1Value) obj;
        byte[] data = TickerUtils.encodeDefault(this);
        byte[] edata = TickerUtils.encodeDefault(encodable);

        return Arrays.equals(data, edata);
    }

    @Override
    public int hashCode() {
        // Agrees with equals because both rest on the same encoding; an empty encoding gives
        // Arrays.hashCode 1, so 31 * 1 + 1 = 32.
        final int prime = 31;
        int result = 1;
        byte[] data = TickerUtils.encodeDefault(this);
        result = prime * result + Arrays.hashCode(data);
        return result;
    }
}
