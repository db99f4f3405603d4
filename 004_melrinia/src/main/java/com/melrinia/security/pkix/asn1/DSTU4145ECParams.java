/*
 * Pairs curve parameters, given as a CHOICE, with an optional DKE octet string and encodes them as
 * a SEQUENCE whose second element is written only when present; DSTU4145ECParamsParser reads that
 * layout back.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;

public class DSTU4145ECParams extends SequenceEncodable {

    private final ASN1Choice ecparams;
    private final ASN1OctetString dke;

    public static final ASN1Template PARSER = new DSTU4145ECParamsParser();

    public DSTU4145ECParams(ASN1Choice ecparams, ASN1OctetString dke) {
        super(DSTU4145ECParams.class);
        debug("ecparams = " + ecparams + ", dke = " + dke);
        // ecparams is required; dke may be null, which leaves it out of the encoding.
        PKIXUtils.verifyNotNull(ecparams);
        this.ecparams = ecparams;
        this.dke = dke;
    }

    public final ASN1Choice getEcparams() {
        return ecparams;
    }

    public final ASN1OctetString getDke() {
        return dke;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        // Order matters: the parser expects the choice at index 0 and the octet string at index 1.
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(ecparams);
        seq.addOptionalElement(dke);
        seq.encode(tag, out);
    }

    @Override
    public String toString() {
        return "DSTU4145Params [ecparams=" + ecparams + ", dke=" + dke + "]";
    }
}
