/*
 * Holds one key-store entry and converts it to and from an XML "Entry" element. The entry has a
 * key identity, a crypto method, optional raw key bytes, algorithm parameters and a creation time.
 * toXML writes System, Crypto and Key children, and the Key child gets an algorithm element built
 * by makeAlgParamsXml. parseFrom reads the same layout back and rebuilds the parameters through
 * parseAlgParamsXml. Both hooks go through AlgParamsFormat, whose two subclasses handle the GOST R
 * 34.10-94 and 34.10-2001 layouts, and subclasses may override the hooks.
 */
package com.melrinia.security;

import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.gost.GOST3410ECParamsWrapper;
import com.melrinia.security.gost.GOST3410ParamsWrapper;
import com.melrinia.util.Utils;
import com.melrinia.util.xml.XMLElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * A class representing a generic entry (record) in the key store. It is used to
 * store various information and, optionally, a key in encrypted form.
 */
class KeyRecord {
    private KeyInfo keyInfo;
    private CryptoInfo cryptoInfo;
    /**
     * Key bytes as stored, written as hex in the "encoded" attribute; null when the entry carries
     * no key.
     */
    private byte[] opaquePrivateKey;
    protected AlgParamSpec algParams;
    protected Date created;
    /**
     * A new record starts at 2013, the same value as KeyStore.VER_2_0_13; parseFrom replaces it
     * with the stored value.
     */
    private int version = 2013;


    /**
     * Leaves every field unset, so parseFrom must run before the record is used.
     */
    KeyRecord() {}


    /**
     * Creates a new KeyRecord.
     */
    public KeyRecord(KeyInfo keyInfo, CryptoInfo cryptoInfo,
                     byte[] opaquePrivateKey, AlgParamSpec algParams)
    {
        this.keyInfo = keyInfo;
        this.cryptoInfo = cryptoInfo;
        // Mutates the caller's KeyInfo so its crypto_type agrees with cryptoInfo; parseFrom keeps
        // the same link after reading Crypto.
        this.keyInfo.crypto_type = cryptoInfo.getType();
        this.opaquePrivateKey = opaquePrivateKey;
        this.algParams = algParams;
        this.created = new Date();
    }


    /**
     * Returns <code>KeyInfo</code> structure.
     */
    public KeyInfo getKeyInfo() {
        return keyInfo;
    }


    /**
     * Returns <code>CryptoInfo</code> structure.
     */
    public CryptoInfo getCryptoInfo() {
        return cryptoInfo;
    }


    /**
     * Returns the private key if this record contains one.
     */
    public byte[] getKey() {
        return opaquePrivateKey;
    }


    /**
     * Returns the algorithm parameters of the key if this record
     * contains one.
     */
    public AlgParamSpec getKeyParam() {
        return algParams;
    }


    /**
     * Returns the version of the entry
     */
    public int getVersion() {
        return version;
    }


    /**
     * Creates a XML representation of this record.
     */
    public XMLElement toXML() {
        XMLElement ret = new XMLElement(true);
        ret.setName("Entry");
        ret.setIntAttribute("version", version);
        ret.setAttribute("alias", keyInfo.key_alias);
        // The pattern keeps only minutes, so seconds and milliseconds of created are lost in a
        // toXML then parseFrom round trip; parseFrom reads it back with the identical pattern.
        ret.setAttribute("created", new SimpleDateFormat("dd.MM.yyyy HH:mm").
        format(created));

        XMLElement el = new XMLElement(true);
        el.setName("System");
        el.setIntAttribute("id", keyInfo.system_id);
        el.setAttribute("name", keyInfo.system_name);
        ret.addChild(el);

        ret.addChild(cryptoInfo.toXML());

        el = new XMLElement(true);
        el.setName("Key");
        el.setAttribute("id", keyInfo.key_id);
        if (opaquePrivateKey != null) {
            el.setAttribute("encoded", Utils.bytesToHex(opaquePrivateKey));
        }
        // Called virtually, so a subclass override decides the algorithm child; with the base
        // version a null or unrecognised algParams makes AlgParamsFormat.getInstance throw, and
        // toXML fails for such a record.
        el.addChild(makeAlgParamsXml());
        ret.addChild(el);

        return ret;
    }


    protected XMLElement makeAlgParamsXml() {
        AlgParamsFormat format = AlgParamsFormat.getInstance(algParams);
        return format.format();
    }


    public void parseFrom(XMLElement el)
    throws ParseException
    {
        // An entry without a version attribute is read as 201 (VER_2_0_1), not the 2013 a new
        // record starts with.
        version = el.getIntAttribute("version", KeyStore.VER_2_0_1);
        created = new SimpleDateFormat("dd.MM.yyyy HH:mm").
        parse(el.getStringAttribute("created"));

        keyInfo = new KeyInfo();
        keyInfo.key_alias = el.getStringAttribute("alias");

        XMLElement system = el.getSingleNode("System");
        // A missing id yields "-1" and a non-numeric id is caught below, so system_id ends up -1
        // in both cases instead of failing the parse.
        String system_id = system.getStringAttribute("id", "-1");
        try {
            keyInfo.system_id = Integer.parseInt(system_id);
        } catch (NumberFormatException e) {
            keyInfo.system_id = -1;
        }
        keyInfo.system_name = system.getStringAttribute("name", "");

        // Crypto is the one child handled as optional here; when it is absent the entry is treated
        // as using "crc".
        XMLElement cinfo = el.getSingleNode("Crypto");
        if (cinfo != null) {
            cryptoInfo = CryptoInfo.parseFrom(cinfo);
        } else {
            cryptoInfo = new CryptoInfo("crc");
        }
        keyInfo.crypto_type = cryptoInfo.getType();

        XMLElement key = el.getSingleNode("Key");
        keyInfo.key_id = key.getStringAttribute("id");

        // The encoded attribute is optional; when absent opaquePrivateKey keeps its previous
        // value, which is null on a fresh record.
        String hexEncoded = key.getStringAttribute("encoded");
        if (hexEncoded != null) opaquePrivateKey = Utils.hexToBytes(hexEncoded);

        // Runs last and through the overridable hook, so an override sees the other record fields
        // already filled in.
        algParams = parseAlgParamsXml(key.getSingleNode("algorithm"));
    }


    protected AlgParamSpec parseAlgParamsXml(XMLElement algorithmNode) {
        AlgParamsFormat format = AlgParamsFormat.getInstance(algorithmNode);
        return format.parse();
    }


    /**
     * Erases the private key if this record has one.
     */
    void clear() {
        // Overwrites the array in place; the reference stays, so getKey later returns zeros of the
        // same length rather than null.
        if (opaquePrivateKey != null) {
            for (int i = 0; i < opaquePrivateKey.length; i++) {
                opaquePrivateKey[i] = 0;
            }
        }
    }


    /**
     * XML parser/formatter.
     */
    private static abstract class AlgParamsFormat {
        /**
         * Each constructor supplies one of xml and params; parse fills params from xml and format
         * fills xml from params, and each returns the cached field on later calls.
         */
        protected XMLElement xml;
        protected AlgParamSpec params;
        
        protected AlgParamsFormat(AlgParamSpec params) {
            this.params = params;
        }

        protected AlgParamsFormat(XMLElement xml) {
            // Rejects nodes not named algorithm, ignoring case; getInstance relies on this
            // exception to move on to the next subclass.
            if (!"algorithm".equalsIgnoreCase(xml.getName())) {
                throw new IllegalArgumentException("" + xml);
            }
            this.xml = xml;
        }

        public abstract AlgParamSpec parse();

        public abstract XMLElement format();

        /**
         * The 2001 elliptic-curve wrapper is tested first; anything else, null included, ends in a
         * RuntimeException.
         */
        public static AlgParamsFormat getInstance(AlgParamSpec params) {
            if (params instanceof GOST3410ECParamsWrapper) {
                return new GOST3410ECParamsFormat(
                        (GOST3410ECParamsWrapper) params);

            } else if (params instanceof GOST3410ParamsWrapper) {
                return new GOST3410ParamsFormat(
                        (GOST3410ParamsWrapper) params);

            } else {
                throw new RuntimeException("unknown alg spec");
            }
        }

        /**
         * Tries the 94 layout first, then 2001, each constructor throwing IllegalArgumentException
         * when the name attribute does not match; a node neither accepts is rejected with the node
         * in the message.
         */
        public static AlgParamsFormat getInstance(XMLElement algorithmNode) {
            try {
                return new GOST3410ParamsFormat(algorithmNode);
            } catch (IllegalArgumentException e) {}
            try {
                return new GOST3410ECParamsFormat(algorithmNode);
            } catch (IllegalArgumentException e) {}
            throw new IllegalArgumentException("" + algorithmNode);
        }

    } // end of AlgParamsFormat


    private static class GOST3410ParamsFormat extends AlgParamsFormat {
        public GOST3410ParamsFormat(GOST3410ParamsWrapper params) {
            super(params);
        }
        
        public GOST3410ParamsFormat(XMLElement xml) {
            super(xml);
            String name = xml.getStringAttribute("name");
            // Both "GOST" and "GOST R 34.10-94" are accepted on input, but format always writes
            // the longer name, so an entry read with "GOST" is written back as "GOST R 34.10-94".
            if (!("GOST".equals(name) || "GOST R 34.10-94".equals(name))) {
                throw new IllegalArgumentException("" + xml);
            }
        }


        public AlgParamSpec parse() {
            if (params != null) return params;
            
            // collectParams gathers the child parameters by name; P, Q and A are hex strings
            // decoded and passed to the wrapper in that order.
            Properties p = Utils.collectParams(xml);

            byte[] P = Utils.hexToBytes(p.getProperty("P"));
            byte[] Q = Utils.hexToBytes(p.getProperty("Q"));
            byte[] A = Utils.hexToBytes(p.getProperty("A"));
            params =  new GOST3410ParamsWrapper(P, Q, A);
            return params;
        }


        public XMLElement format() {
            // An instance built from XML returns that node unchanged; otherwise a new element is
            // built with P, Q and A children in hex.
            if (xml != null) return xml;

            xml = new XMLElement(true);
            xml.setName("algorithm");
            xml.setAttribute("name", "GOST R 34.10-94");

            GOST3410Params params = ((GOST3410ParamsWrapper) this.params).
            getParams();

            xml.addChild(Utils.createParam("P",
                                           Utils.bytesToHex(params.getP())));

            xml.addChild(Utils.createParam("Q",
                                           Utils.bytesToHex(params.getQ())));

            xml.addChild(Utils.createParam("A",
                                           Utils.bytesToHex(params.getA())));

            return xml;
        }

    } // end of GOST3410ParamsFormat



    private static class GOST3410ECParamsFormat extends AlgParamsFormat {
        public GOST3410ECParamsFormat(GOST3410ECParamsWrapper params) {
            super(params);
        }
        
        public GOST3410ECParamsFormat(XMLElement xml) {
            super(xml);
            // Only the exact name "GOST R 34.10-2001" is accepted, with no short alias.
            if (!"GOST R 34.10-2001".equals(xml.getStringAttribute("name"))) {
                throw new IllegalArgumentException("" + xml);
            }
        }


        public AlgParamSpec parse() {
            // Reads the six curve values P, A, B, Q, Px and Py from hex, in the same order format
            // writes them.
            if (params != null) return params;

            Properties p = Utils.collectParams(xml);

            byte[] P = Utils.hexToBytes(p.getProperty("P"));
            byte[] A = Utils.hexToBytes(p.getProperty("A"));
            byte[] B = Utils.hexToBytes(p.getProperty("B"));
            byte[] Q = Utils.hexToBytes(p.getProperty("Q"));
            byte[] Px= Utils.hexToBytes(p.getProperty("Px"));
            byte[] Py= Utils.hexToBytes(p.getProperty("Py"));

            params =  new GOST3410ECParamsWrapper(P, A, B, Q, Px, Py);
            return params;
        }


        public XMLElement format() {
            // Same caching as the 94 format: an XML-built instance returns its own node, while a
            // params-built one emits six hex-encoded parameter children.
            if (xml != null) return xml;

            xml = new XMLElement(true);
            xml.setName("algorithm");
            xml.setAttribute("name", "GOST R 34.10-2001");

            GOST3410ECParams params = ((GOST3410ECParamsWrapper) this.params).
            getParams();

            xml.addChild(Utils.createParam("P",
                                           Utils.bytesToHex(params.getP())));

            xml.addChild(Utils.createParam("A",
                                           Utils.bytesToHex(params.getA())));

            xml.addChild(Utils.createParam("B",
                                           Utils.bytesToHex(params.getB())));

            xml.addChild(Utils.createParam("Q",
                                           Utils.bytesToHex(params.getQ())));

            xml.addChild(Utils.createParam("Px",
                                           Utils.bytesToHex(params.getPx())));

            xml.addChild(Utils.createParam("Py",
                                           Utils.bytesToHex(params.getPy())));

            return xml;
        }

    } // end of GOST3410ECParamsFormat


} // end of KeyRecord
