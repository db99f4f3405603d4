/*
 * Entry variant that stores no key bytes, only an integer external id written as "ext_id" on the
 * Key node, and it describes its elliptic-curve parameters by name rather than by value. The flag
 * isParamsOptional decides whether that name is the fixed "DEFAULT_1" or a name looked up by OID,
 * and parseAlgParamsXml may switch the flag on while reading.
 */
package com.melrinia.security;

import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.gost.GOST3410ECParamsWrapper;
import com.melrinia.security.gost.RFC4357;
import com.melrinia.util.xml.XMLElement;

import java.text.ParseException;

/**
 * Key record that used in Multi-Soft model
 */
class MultiSoftKeyRecord extends KeyRecord {
    private static final String PARAMS_NAME = "DEFAULT_1";

    private int externalId;
    private boolean isParamsOptional;


    /**
     * Creates an empty record.
     */
    MultiSoftKeyRecord(boolean isParamsOptional) {
        // Must be set before parseFrom, since the inherited parseFrom calls the overriding
        // parseAlgParamsXml, which reads this flag.
        this.isParamsOptional = isParamsOptional;
    }

    /**
     * Creates a new KeyRecord.
     */
    MultiSoftKeyRecord(KeyInfo keyInfo, CryptoInfo cryptoInfo, int externalId,
            AlgParamSpec params, boolean isParamsOptional)
    {
        super(keyInfo, cryptoInfo, null, params);
        this.externalId = externalId;
        this.isParamsOptional = isParamsOptional;
    }


    boolean isParamsOptional() {
        return isParamsOptional;
    }


    /**
     * Returns the external key id.
     */
    public int getExternalId() {
        return externalId;
    }

    public XMLElement toXML() {
        XMLElement ret = super.toXML();
        ret.getSingleNode("Key").setAttribute("ext_id",
                Integer.toString(externalId));
        return ret;
    }


    protected XMLElement makeAlgParamsXml() {
        XMLElement ret = new XMLElement(true);
        ret.setName("algorithm");
        ret.setAttribute("name", "GOST R 34.10-2001");
        // With the flag off the fixed name is written whatever algParams holds; with it on,
        // algParams must be a GOST3410ECParamsWrapper whose OID RFC4357 can name.
        ret.setAttribute("params_name", !isParamsOptional ? PARAMS_NAME
                : RFC4357.getName(((GOST3410ECParamsWrapper) algParams).
                        getOID()));
        return ret;
    }


    public void parseFrom(XMLElement el) throws ParseException {
        super.parseFrom(el);
        externalId = el.getSingleNode("Key").getIntAttribute("ext_id");
    }


    protected AlgParamSpec parseAlgParamsXml(XMLElement algorithmNode) {
        String parName = algorithmNode.getStringAttribute("params_name");

        if (!isParamsOptional && PARAMS_NAME.equals(parName)) {
            return new GOST3410ECParamsWrapper(GOST3410ECParams.DEFAULT_1);
        }
        
        GOST3410ECParams params = RFC4357.getByName(parName);
        // Any named set other than DEFAULT_1 turns the flag on, so a later toXML writes that set's
        // real name; the flag is also set when the lookup returns null and the node is then
        // rejected.
        if (!isParamsOptional &&  params != GOST3410ECParams.DEFAULT_1) {
            isParamsOptional = true;
        }

        if (params != null) {
            return new GOST3410ECParamsWrapper(params);
        }
        throw new IllegalArgumentException("" + algorithmNode);
    }

}
