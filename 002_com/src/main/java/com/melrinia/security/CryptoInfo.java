/*
 * Records which crypto implementation a key uses and, for "ccom", its key container, and converts
 * that to and from a "Crypto" XML element. The constructors accept only types that CryptoFactory
 * reports as supported and throw IllegalArgumentException for any other. toXML writes the TYPE
 * attribute and, when a container is present, four hex parameters: MK, MASKS, KEK and RAND.
 * parseFrom reads these back only for type "ccom".
 */
package com.melrinia.security;

import com.melrinia.security.gost.CComKeyContainer;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.util.Utils;
import com.melrinia.util.xml.XMLElement;

import java.util.Properties;

class CryptoInfo {
    private String cryptoType;
    private CComKeyContainer keyContainer;

    public CryptoInfo(String cryptoType) {
        if (!CryptoFactory.isSupportedCrypto(cryptoType))
            throw new IllegalArgumentException(cryptoType);
        this.cryptoType = cryptoType;
    }

    public CryptoInfo(CComKeyContainer keyContainer) {
        this("ccom");
        this.keyContainer = keyContainer;
    }

    public String getType() {
        return cryptoType;
    }

    public CComKeyContainer getKeyContainer() {
        return keyContainer;
    }

    public XMLElement toXML() {
        XMLElement xe = new XMLElement(true);
        xe.setName("Crypto");
        xe.setAttribute("TYPE",cryptoType);
        if(keyContainer != null) {
            xe.addChild(Utils.createParam("MK",Utils.bytesToHex(keyContainer.getMasterKey())));
            xe.addChild(Utils.createParam("MASKS",Utils.bytesToHex(keyContainer.getMasks())));
            xe.addChild(Utils.createParam("KEK",Utils.bytesToHex(keyContainer.getKEK())));
            xe.addChild(Utils.createParam("RAND",Utils.bytesToHex(keyContainer.getRand())));
        }
        return xe;
    }

    public static CryptoInfo parseFrom(XMLElement xe) {
        // The exception message is the element's own string form.
        if(!"Crypto".equals(xe.getName()))
            throw new IllegalArgumentException("" + xe);
        CryptoInfo result;
        // A missing attribute gives null here, and the equals call below then throws
        // NullPointerException.
        String cryptoType = xe.getStringAttribute("type");
        if(cryptoType.equals("ccom")) {
            Properties params = Utils.collectParams(xe);
            // Each hex parameter is decoded back into the byte array that toXML wrote for the
            // matching container field.
            byte[] mk = Utils.hexToBytes(params.getProperty("MK"));
            byte[] masks = Utils.hexToBytes(params.getProperty("MASKS"));
            byte[] kek = Utils.hexToBytes(params.getProperty("KEK"));
            byte[] rand = Utils.hexToBytes(params.getProperty("RAND"));
            CryptoFactory.canBeUsed("ccom");
            result = new CryptoInfo(new CComKeyContainer(mk,masks,kek,rand));
        } else {
            result = new CryptoInfo(cryptoType);
        }

        return result;

    }
}
