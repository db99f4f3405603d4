/*
 * Converts cryptographic domain parameters between three forms: Properties text, HumanParams
 * objects and IntegraParams objects. For the Properties form, getType reads the "type" key, and a
 * per-algorithm parser turns hex and decimal fields into a HumanParams subclass. A HumanParams
 * becomes an IntegraParams through toIntegraParams, where a DSTU4145 key pair type selects the UA
 * variant of GOST 34.10 and ECDSA parameters instead of the RU one. Raw bytes with an EPFAlgorithm
 * go the other way, through toIntegraParams and then toHumanParams. toString renders a HumanParams
 * as readable text. Parse failures surface as IllegalArgumentException.
 */
package com.melrinia.security.scmodel.utils;

import com.melrinia.security.scmodel.integra.IntegraSpecPropsEPF.EPFAlgorithm;
import com.melrinia.security.scmodel.integra.IntegraValidateStruct.KeyPairType;
import com.melrinia.security.sctools.utils.converter.HumanParams;
import com.melrinia.security.sctools.utils.converter.HumanParamsDSA;
import com.melrinia.security.sctools.utils.converter.HumanParamsDSTU4145;
import com.melrinia.security.sctools.utils.converter.HumanParamsECDSA;
import com.melrinia.security.sctools.utils.converter.HumanParamsGOST28147;
import com.melrinia.security.sctools.utils.converter.HumanParamsGOST3410;
import com.melrinia.security.sctools.utils.converter.IntegraParams;
import com.melrinia.security.sctools.utils.converter.IntegraParamsDSA;
import com.melrinia.security.sctools.utils.converter.IntegraParamsDSTU4145;
import com.melrinia.security.sctools.utils.converter.IntegraParamsGOST28147;
import com.melrinia.security.sctools.utils.converter.IntegraRUParamsECDSA;
import com.melrinia.security.sctools.utils.converter.IntegraRUParamsGOST3410;
import com.melrinia.security.sctools.utils.converter.IntegraUAParamsECDSA;
import com.melrinia.security.sctools.utils.converter.IntegraUAParamsGOST3410;

import java.util.Properties;

public class ParamsParser {

    /**
     * A missing "type" key or a name that is not an EPFAlgorithm constant makes valueOf throw.
     * Either exception is replaced by "Wrong params file."
     */
    public static EPFAlgorithm getType(final Properties props) {
        EPFAlgorithm type;
        try {
            type = EPFAlgorithm.valueOf(props.getProperty("type"));
        } catch (Exception e) {
            throw new IllegalArgumentException("Wrong params file.");
        }

        return type;
    }

    /**
     * Expects exactly 128 comma-separated decimal integers, with spaces removed, filled row by row
     * into an 8x16 table. For example, list index 37 lands in row 2, column 5. Each value is
     * narrowed to a byte, so 300 becomes 44. A missing key, a wrong count or a non-number all end
     * in IllegalArgumentException.
     */
    public static HumanParamsGOST28147 parseGOST28147(final Properties props) {
        try {
            String sbox = props.getProperty("sbox");
            String[] sboxArray = (sbox.replaceAll(" ", "")).split(",");
            if (sboxArray.length != 128) {
                throw new Exception();
            }

            byte[][] sboxR = new byte[8][16];
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 16; j++) {
                    sboxR[i][j] = (byte) Integer.parseInt(sboxArray[i * 16 + j]);
                }
            }

            return new HumanParamsGOST28147(sboxR);

        } catch (Exception e) {
            throw new IllegalArgumentException("Wrong params file.");
        }

    }

    /**
     * Reads p, a, b, q, Px and Py as hex strings. Any missing key or bad hex is wrapped into the
     * same IllegalArgumentException.
     */
    public static HumanParamsGOST3410 parseGOST3410(final Properties props) {
        try {
            byte[] p  = TLVCodec.fromHex(props.getProperty("p"));
            byte[] a  = TLVCodec.fromHex(props.getProperty("a"));
            byte[] b  = TLVCodec.fromHex(props.getProperty("b"));
            byte[] q  = TLVCodec.fromHex(props.getProperty("q"));
            byte[] px = TLVCodec.fromHex(props.getProperty("Px"));
            byte[] py = TLVCodec.fromHex(props.getProperty("Py"));

            return new HumanParamsGOST3410(p, a, b, q, px, py);

        } catch (Exception e) {
            throw new IllegalArgumentException("Wrong params file.");
        }

    }

    /**
     * f is a comma list of polynomial exponents. An entry that does not parse as an integer leaves
     * 0 in its slot instead of failing, and dstuToString later skips such zeros. For example,
     * "163,7,6,3" becomes {163, 7, 6, 3}.
     */
    public static HumanParamsDSTU4145 parseDSTU4145(final Properties props) {
        try {
            String f = props.getProperty("f");
            String[] fArray = (f.replaceAll(" ", "")).split(",");
            int[] t = new int[fArray.length];
            for (int i = 0; i < fArray.length; i++) {
                try {
                    t[i] = Integer.parseInt(fArray[i]);
                } catch (NumberFormatException ignored) {}
            }

            // a is read as decimal and then narrowed to a byte for the constructor.
            int a = Integer.parseInt(props.getProperty("a"));
            byte[] b = TLVCodec.fromHex(props.getProperty("b"));
            byte[] n = TLVCodec.fromHex(props.getProperty("n"));
            byte[] px = TLVCodec.fromHex(props.getProperty("Px"));
            byte[] py = TLVCodec.fromHex(props.getProperty("Py"));

            return new HumanParamsDSTU4145(t, (byte) a, b, n, px, py);

        } catch (Exception e) {
            throw new IllegalArgumentException("Wrong params file.");
        }

    }

    /**
     * l and n are decimal integers, and p, q and g are hex. Any failure becomes "Wrong params
     * file."
     */
    public static HumanParamsDSA parseDSA(final Properties props) {

        try {
            int l = Integer.parseInt(props.getProperty("l"));
            int n = Integer.parseInt(props.getProperty("n"));
            byte[] p = TLVCodec.fromHex(props.getProperty("p"));
            byte[] q = TLVCodec.fromHex(props.getProperty("q"));
            byte[] g = TLVCodec.fromHex(props.getProperty("g"));

            return new HumanParamsDSA(l, n, p, q, g);

        } catch (Exception e) {
            throw new IllegalArgumentException("Wrong params file.");
        }

    }

    /**
     * Reads p, b, q, Px and Py as hex. No "a" key is read here.
     */
    public static HumanParamsECDSA parseECDSA(final Properties props) {
        try {
            byte[] p = TLVCodec.fromHex(props.getProperty("p"));
            byte[] b = TLVCodec.fromHex(props.getProperty("b"));
            byte[] q = TLVCodec.fromHex(props.getProperty("q"));
            byte[] px = TLVCodec.fromHex(props.getProperty("Px"));
            byte[] py = TLVCodec.fromHex(props.getProperty("Py"));

            return new HumanParamsECDSA(p, b, q, px, py);

        } catch (Exception e) {
            throw new IllegalArgumentException("Wrong params file.");
        }

    }


    /**
     * Dispatches on the declared type. Any EPFAlgorithm constant without a case here throws.
     */
    public static HumanParams toHumanParams(final Properties props) {
        switch (getType(props)) {
            case GOST28147_SBOX: {
                return parseGOST28147(props);
            }

            case GOST3410_PARAMS: {
                return parseGOST3410(props);
            }

            case DSTU4145_PARAMS: {
                return parseDSTU4145(props);
            }

            case DSA_PARAMS: {
                return parseDSA(props);
            }

            case ECDSA_PARAMS: {
                return parseECDSA(props);
            }

            default: {
                throw new IllegalArgumentException("Wrong params file.");
            }
        }

    }

    /**
     * Runs raw bytes through the IntegraParams form first, so the UA/RU choice by keyPairType
     * applies before the conversion back.
     */
    public static HumanParams toHumanParams(final byte[] params, EPFAlgorithm type, KeyPairType keyPairType) {
        return toHumanParams(toIntegraParams(params, type, keyPairType));
    }

    /**
     * Both the UA and RU variants map to the same HumanParams class, so that distinction is lost
     * and must be supplied again when converting back. An unrecognised class, or null, gives null.
     */
    public static HumanParams toHumanParams(final IntegraParams params) {
        if (params instanceof IntegraParamsDSA) {
            return new HumanParamsDSA((IntegraParamsDSA) params);
        } else if (params instanceof IntegraParamsDSTU4145) {
            return new HumanParamsDSTU4145((IntegraParamsDSTU4145) params);
        } else if (params instanceof IntegraRUParamsECDSA) {
            return new HumanParamsECDSA((IntegraRUParamsECDSA) params);
        } else if (params instanceof IntegraUAParamsECDSA) {
            return new HumanParamsECDSA((IntegraUAParamsECDSA) params);
        } else if (params instanceof IntegraParamsGOST28147) {
            return new HumanParamsGOST28147((IntegraParamsGOST28147) params);
        } else if (params instanceof IntegraRUParamsGOST3410) {
            return new HumanParamsGOST3410((IntegraRUParamsGOST3410) params);
        } else if (params instanceof IntegraUAParamsGOST3410) {
            return new HumanParamsGOST3410((IntegraUAParamsGOST3410) params);
        }

        return null;
    }

    /**
     * Parses the Properties into HumanParams first, so every error from the text parsers
     * propagates here.
     */
    public static IntegraParams toIntegraParams(final Properties props, KeyPairType type) {
        return toIntegraParams(toHumanParams(props), type);
    }

    /**
     * Only a DSTU4145 key pair selects the UA classes, and only for GOST3410 and ECDSA. Other
     * algorithms ignore keyPairType. type must be non-null, because switching on a null enum
     * throws NullPointerException.
     */
    public static IntegraParams toIntegraParams(final byte[] params, EPFAlgorithm type, KeyPairType keyPairType) {
        boolean uaParams = (keyPairType == KeyPairType.DSTU4145);

        switch (type) {
            case GOST28147_SBOX: {
                // Masking with 0xFF passes the ID as a non-negative int. For a byte ID of 0x90,
                // this gives 144 rather than -112.
                return new IntegraParamsGOST28147(params, type.getID() & 0xFF);
            }

            case GOST3410_PARAMS: {
                if (uaParams)
                    return new IntegraUAParamsGOST3410(params, type.getID() & 0xFF);
                else
                    return new IntegraRUParamsGOST3410(params, type.getID() & 0xFF);
            }

            case DSTU4145_PARAMS: {
                return new IntegraParamsDSTU4145(params, type.getID() & 0xFF);
            }

            case DSA_PARAMS: {
                return new IntegraParamsDSA(params, type.getID() & 0xFF);
            }

            case ECDSA_PARAMS: {
                if (uaParams)
                    return new IntegraUAParamsECDSA(params, type.getID() & 0xFF);
                else
                    return new IntegraRUParamsECDSA(params, type.getID() & 0xFF);
            }

            default: {
                throw new IllegalArgumentException("Wrong algorithm.");
            }
        }

    }

    /**
     * Chooses the class by the runtime type of params. Null, or a type with no branch here,
     * returns null instead of throwing.
     */
    public static IntegraParams toIntegraParams(final HumanParams params, KeyPairType type) {
        boolean uaParams = (type == KeyPairType.DSTU4145);

        if (params instanceof HumanParamsDSA) {
            return new IntegraParamsDSA((HumanParamsDSA) params);
        } else if (params instanceof HumanParamsDSTU4145) {
            return new IntegraParamsDSTU4145((HumanParamsDSTU4145) params);
        } else if (params instanceof HumanParamsECDSA) {
            if (uaParams)
                return new IntegraUAParamsECDSA((HumanParamsECDSA) params);
            else
                return new IntegraRUParamsECDSA((HumanParamsECDSA) params);
        } else if (params instanceof HumanParamsGOST28147) {
            return new IntegraParamsGOST28147((HumanParamsGOST28147) params);
        } else if (params instanceof HumanParamsGOST3410) {
            if (uaParams)
                return new IntegraUAParamsGOST3410((HumanParamsGOST3410) params);
            else
                return new IntegraRUParamsGOST3410((HumanParamsGOST3410) params);
        }

        return null;
    }

    /**
     * Prints the 8 rows on separate lines, each entry in hex. Values 0 to 15 print as one digit,
     * but a negative byte is sign-extended first, so (byte) 0xF0 prints as "fffffff0".
     */
    private static String sboxToString(HumanParamsGOST28147 sbox) {
        String data = "SBOX:\n";
        byte[][] sboxB = sbox.getSBOX();
        for (int i = 0; i < 8; i++) {
            data += '\n';
            for (int j = 0; j < 16; j++) {
                data += ' ' + Integer.toHexString(sboxB[i][j]);
            }
        }

        return data;
    }

    /**
     * The bit length shown in the header is f[0]. Each non-zero exponent becomes a term, and "+ 1"
     * ends the polynomial. For example, f = {163, 7, 6, 3} renders as "x^163 + x^7 + x^6 + x^3 +
     * 1".
     */
    private static String dstuToString(HumanParamsDSTU4145 params) {
        int length = params.getF()[0];
        String data = "Параметры ДСТУ 4145-2002 (" + length + " бит)\n\n";
        data += "Полином = ";
        for (int t: params.getF()) {
            if (t != 0) {
                data += "x^" + t + " + ";
            }
        }
        data += "1\nA = " + params.getA() + '\n';
        data += "B = " + TLVCodec.toHex(params.getB()) + '\n';
        data += "N = " + TLVCodec.toHex(params.getN()) + '\n';
        data += "Px = " + TLVCodec.toHex(params.getPx()) + '\n';
        data += "Py = " + TLVCodec.toHex(params.getPy()) + '\n';

        return data;
    }

    /**
     * Formats each known HumanParams subclass as labelled hex lines. Any other type, or null,
     * returns null.
     */
    public static String toString(final HumanParams params) {
        if (params instanceof HumanParamsDSA) {
            HumanParamsDSA dsa = (HumanParamsDSA) params;
            String data = "FIPS 186-3 DSA:\n\n";
            data += "Битность: L = " + dsa.getL() + ", N = " + dsa.getN() + '\n';
            data += "p = " + TLVCodec.toHex(dsa.getP()) + '\n';
            data += "q = " + TLVCodec.toHex(dsa.getQ()) + '\n';
            data += "g = " + TLVCodec.toHex(dsa.getG()) + '\n';

            return data;
        } else if (params instanceof HumanParamsDSTU4145) {
            return dstuToString((HumanParamsDSTU4145) params);
        } else if (params instanceof HumanParamsECDSA) {
            HumanParamsECDSA ecdsa = (HumanParamsECDSA) params;
            String data = "ECDSA:\n\n";
            data += "p = " + TLVCodec.toHex(ecdsa.getP()) + '\n';
            data += "a = " + TLVCodec.toHex(ecdsa.getA()) + '\n';
            data += "b = " + TLVCodec.toHex(ecdsa.getB()) + '\n';
            data += "q = " + TLVCodec.toHex(ecdsa.getQ()) + '\n';
            data += "Px = " + TLVCodec.toHex(ecdsa.getPx()) + '\n';
            data += "Py = " + TLVCodec.toHex(ecdsa.getPy()) + '\n';

            return data;
        } else if (params instanceof HumanParamsGOST28147) {
            return sboxToString((HumanParamsGOST28147) params);
        } else if (params instanceof HumanParamsGOST3410) {
            HumanParamsGOST3410 gost3410 = (HumanParamsGOST3410) params;
            String data = "ГОСТ 34.10";
            // The variant label is chosen only by p's byte length. A 64-byte p gets "-2012", while
            // any other length, such as 32, gets "-2001".
            if (gost3410.getP().length == 64) {
                data += "-2012:\n\n";
            } else {
                data += "-2001:\n\n";
            }
            data += "p = " + TLVCodec.toHex(gost3410.getP()) + '\n';
            data += "a = " + TLVCodec.toHex(gost3410.getA()) + '\n';
            data += "b = " + TLVCodec.toHex(gost3410.getB()) + '\n';
            data += "q = " + TLVCodec.toHex(gost3410.getQ()) + '\n';
            data += "Px = " + TLVCodec.toHex(gost3410.getPx()) + '\n';
            data += "Py = " + TLVCodec.toHex(gost3410.getPy()) + '\n';

            return data;
        }

        return null;
    }

}
