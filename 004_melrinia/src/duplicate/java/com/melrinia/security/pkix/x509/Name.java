/*
 * Holds a distinguished name as a sequence of relative distinguished names and converts it to the
 * platform's X500Principal. toString uses that principal's string form.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.pkix.asn1.SequenceOfEncodable;
import com.melrinia.ticker.support.TickerUtils;

import javax.security.auth.x500.X500Principal;

public class Name extends SequenceOfEncodable {
    
    public static final ASN1Decoder decoder = new NameDecoder();

    public Name() {
		super(Name.class);
	}
    
    /**
     * Takes the decoded RDN sequence itself as the element list rather than copying its entries.
     */
    Name(ASN1Sequence rdns) {
        super(Name.class);
        debug("rdns = " + rdns);
        this.elements = rdns;
    }
    
    public final X500Principal toX500Principal() {
        return new X500Principal(TickerUtils.encodeDefault(this));
    }

    @Override
    public String toString() {

        try {
            return new X500Principal(this.encode()).toString();
        }
        catch(ASN1ParseException e) {
            // Falls back to the raw element list when encoding fails.
            return "Name [rdns=" + elements + "]";
        }
    }
}
