/*
 * Holds three optional CRL identification values for the extension with OID 1.3.6.1.5.5.7.48.1.3:
 * a URL string, a number and a generalized time. Each value travels in its own explicit context
 * tag, [0] for the URL, [1] for the number and [2] for the time. This holds both when decoding
 * through the static template and when encoding in getExtension. Any of the three fields may be
 * null, and the value constructor and the setters accept null.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1IA5String;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.x509.Extension;

public class CrlID
    extends BaseExtension {

    private ASN1IA5String crlURL;

    private ASN1Integer crlNum;

    private ASN1GeneralizedTime crlTime;

    public static final ASN1ObjectIdentifier OID =
        new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.3");

    /**
     * Three optional explicit elements in a fixed order; the positions 0, 1 and 2 read by the
     * parsing constructor depend on this order.
     */
    private static final ASN1Sequence.Template template;
    static {
        template = new ASN1Sequence.Template();
        template.addOptionalElement(
            ASN1Explicit.getTemplate(ASN1Tag.get(0L), ASN1IA5String.TEMPLATE));
        template.addOptionalElement(
            ASN1Explicit.getTemplate(ASN1Tag.get(1L), ASN1Integer.TEMPLATE));
        template.addOptionalElement(
            ASN1Explicit.getTemplate(ASN1Tag.get(2L), ASN1GeneralizedTime.TEMPLATE));
    }

    public CrlID(Extension ext)
        throws InvalidBERException {
        super(ext, CrlID.class, OID);
        ASN1Sequence seq = ASN1Sequence.getInstance(template, ext.getContent());
        // Each slot is read as ASN1Explicit and unwrapped with getContent; a null slot leaves the
        // matching field null.
        ASN1Explicit url = (ASN1Explicit) seq.elementAt(0);
        ASN1Explicit num = (ASN1Explicit) seq.elementAt(1);
        ASN1Explicit time = (ASN1Explicit) seq.elementAt(2);
        if (url != null) {
            // The casts follow the inner templates: tag [0] wraps an IA5String, [1] an integer and
            // [2] a generalized time.
            this.crlURL = (ASN1IA5String) url.getContent();
        }
        if (num != null) {
            this.crlNum = (ASN1Integer) num.getContent();
        }
        if (time != null) {
            this.crlTime = (ASN1GeneralizedTime) time.getContent();
        }
    }

    /**
     * Any argument may be null; the debug line is logged before the fields are stored.
     */
    public CrlID(ASN1IA5String crlURL, ASN1Integer crlNum,
                 ASN1GeneralizedTime crlTime) {
        super(CrlID.class);
        debug("crlURL = " + crlURL + ", crlNum = " + crlNum + ", crlTime = "
              + crlTime);
        this.crlURL = crlURL;
        this.crlNum = crlNum;
        this.crlTime = crlTime;
    }

    public ASN1IA5String getCrlURL() {
        return this.crlURL;
    }

    public void setCrlURL(ASN1IA5String crlURL) {
        this.crlURL = crlURL;
    }

    public ASN1Integer getCrlNum() {
        return this.crlNum;
    }

    public void setCrlNum(ASN1Integer crlNum) {
        this.crlNum = crlNum;
    }

    public ASN1GeneralizedTime getCrlTime() {
        return this.crlTime;
    }

    public void setCrlTime(ASN1GeneralizedTime crlTime) {
        this.crlTime = crlTime;
    }

    public Extension getExtension(boolean critical) {
        ASN1Sequence seq = new ASN1Sequence();
        // Tags are added in the same [0], [1], [2] order the template expects, so a value placed
        // here is read back into the same field by the parsing constructor.
        seq.addOptionalExplicitElement(ASN1Tag.get(0L), this.crlURL);
        seq.addOptionalExplicitElement(ASN1Tag.get(1L), this.crlNum);
        seq.addOptionalExplicitElement(ASN1Tag.get(2L), this.crlTime);
        return buildExtension(OID, critical, seq.encode());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Fields are folded in the order crlNum, crlTime, crlURL. With all three null the result
        // is 31 * 31 * 31 = 29791.
        result = prime * result
                 + ((this.crlNum == null) ? 0 : this.crlNum.hashCode());
        result = prime * result
                 + ((this.crlTime == null) ? 0 : this.crlTime.hashCode());
        result = prime * result
                 + ((this.crlURL == null) ? 0 : this.crlURL.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CrlID other = (CrlID) obj;
        // Each field is compared null-safely: two nulls match, but a null against a value does
        // not.
        if (this.crlNum == null) {
            if (other.crlNum != null) {
                return false;
            }
        } else if (!this.crlNum.equals(other.crlNum)) {
            return false;
        }
        if (this.crlTime == null) {
            if (other.crlTime != null) {
                return false;
            }
        } else if (!this.crlTime.equals(other.crlTime)) {
            return false;
        }
        if (this.crlURL == null) {
            if (other.crlURL != null) {
                return false;
            }
        } else if (!this.crlURL.equals(other.crlURL)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CrlID [crlURL=" + this.crlURL + ", crlNum=" + this.crlNum + ", crlTime="
               + this.crlTime + "]";
    }
}
