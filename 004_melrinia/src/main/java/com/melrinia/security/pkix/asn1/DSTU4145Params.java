/*
 * Holds three integers, named prime, order and curveA, plus an optional DKE octet string, and
 * encodes them as an outer SEQUENCE that nests the three integers in an inner SEQUENCE ahead of
 * the optional DKE. The integers are fixed at construction, while dke is attached afterwards
 * through setDke, which DSTU4145ParamsParser calls after building the object.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;

public class DSTU4145Params extends SequenceEncodable {

    private ASN1Integer prime;
    private ASN1Integer order;
    private ASN1Integer curveA;
    private ASN1OctetString dke;

    public static final ASN1Template PARSER = new DSTU4145ParamsParser();

    public DSTU4145Params(ASN1Integer p, ASN1Integer q, ASN1Integer a) {
        super(DSTU4145Params.class);
        debug("p = " + p + ", q = " + q + ", a = " + a);
        // All three integers are required; dke stays null until setDke is called.
        PKIXUtils.verifyNotNull(p, q, a);
        prime = p;
        order = q;
        curveA = a;
    }

    public final ASN1Integer getPrime() {
        return prime;
    }

    public final ASN1Integer getOrder() {
        return order;
    }

    public final ASN1Integer getCurveA() {
        return curveA;
    }

    public final void setDke(ASN1OctetString dke) {
        debug("dke = " + dke);
        this.dke = dke;
    }

    public final ASN1OctetString getDke() {
        return dke;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream output) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();

        // The integers go into their own nested SEQUENCE, matching the inner template in
        // DSTU4145ParamsParser.
        ASN1Sequence params = new ASN1Sequence();
        params.addElement(prime);
        params.addElement(order);
        params.addElement(curveA);
        seq.addElement(params);

        seq.addOptionalElement(dke);
        seq.encode(tag, output);
    }

    @Override
    public String toString() {
        return "DSTU4145Params [p=" + prime + ", q=" + order + ", a=" + curveA + ", dke=" + dke + "]";
    }
}
