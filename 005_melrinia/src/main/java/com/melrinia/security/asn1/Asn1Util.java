/*
 * Combines an ASN.1 ANY decoder with static helpers: byte-array encode and decode wrappers,
 * exact-length stream reads, hex and big-endian number conversions, bit and byte reversal,
 * truncated digests, readable descriptions of parameter objects and a Swing PIN prompt. As a
 * template it accepts every tag and returns each element as raw encoded bytes in an ASN1Any,
 * reading definite lengths in one go and indefinite ones by decoding nested elements until
 * end-of-contents. encodeWithTag and decodeBytes pass IOExceptions to fail, which turns them into
 * an unchecked SecurityRuntimeException. The class has no fields, so the helpers share no state.
 */
package com.melrinia.security.asn1;

import com.melrinia.security.cipher.params.CipherParams;
import com.melrinia.security.cipher.params.Gost28147Params;
import com.melrinia.security.cipher.params.KeyParams;
import com.melrinia.security.cipher.params.MacParams;
import com.melrinia.security.cipher.params.SboxParams;
import com.melrinia.security.du.MainFrame;
import com.melrinia.security.exception.SecurityRuntimeException;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.GostDigest2;
import com.melrinia.security.gost.GostParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * General routines for working with ASN.1.
 *
 */
public class Asn1Util
        implements ASN1Template {
    //matches any tag
    @Override
    public final boolean tagMatch(ASN1Tag tag) {
        // Because every tag matches, an Asn1Util added as an untagged Asn1Choice alternative takes
        // any element, and alternatives added after it are never tried.
        return true;
    }

    @Override
    public final ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        try {
            //what is it?
            ASN1Header header = ASN1Header.readHeader(in);
            //fast path
            if (header.getLength() != ASN1Header.INDEFINITE) {
                long length = header.getEncodedLength();
                // The whole element's encoded size from getEncodedLength must fit in int range so
                // it can be read into one array.
                if (length < 0 || length > Integer.MAX_VALUE)
                    throw new InvalidBERException("Invalid length for ASN1Any");
                // A declared 20000 bytes is read in pieces of at most 8192, 8192 and 3616; a
                // stream ending early raises EOFException, which is not an InvalidBERException and
                // so passes the catch below unwrapped.
                byte[] bytes = readBytes(in, (int) length);
                return new ASN1Any(bytes);
            }
            //constructed, indefinite length
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // This header is read with the ASN1Header constructor and its encoding is written
            // first, so the collected bytes begin with an outer header.
            ASN1Header header2 = new ASN1Header(in);
            out.write(header2.getEncoded());
            ASN1Any next;
            Asn1Util self = new Asn1Util();
            // Each nested element goes through this same method, so a nested indefinite-length
            // element is collected recursively; the end-of-contents element is also written before
            // the loop stops.
            do {
                next = (ASN1Any) self.decode(in);
                out.write(next.getEncoded());
            } while (!next.getTag().equals(ASN1Header.END_OF_CONTENTS));
            return new ASN1Any(out.toByteArray());
        } catch (InvalidBERException ex) {
            // An InvalidBERException from nested decoding is rewrapped with the ASN1Any context
            // once per recursion level.
            throw new InvalidBERException(ex, "ASN1Any");
        }
    }

    //implicit tagging is not supported for ANY
    @Override
    public final ASN1Value decode(ASN1Tag aTag,
                                              InputStream in)
            throws IOException, InvalidBERException {
        // Asn1Choice calls decode(tag, in) for tagged alternatives, so an Asn1Util added with
        // addTaggedAlternative fails each time its tag is seen.
        throw new InvalidBERException("Implicit tag on ASN1Any");
    }

    public static byte[] encode(ASN1Value item) {
        return encodeWithTag(item.getTag(), item);
    }

    public static byte[] encodeWithTag(ASN1Tag tag, ASN1Value item) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            item.encode(tag, out);
            return out.toByteArray();
        } catch (IOException ex) {
            // fail always throws, so the return null below is never reached and an IOException
            // surfaces as SecurityRuntimeException.
            fail("Encoding to byte array gave IOException");
        }
        return null;
    }

    public static ASN1Value decodeBytes(ASN1Template codec, byte[] data)
            throws InvalidBERException {
        try {
            // Decodes only the first element; any bytes after it in data are left unread.
            return codec.decode(new ByteArrayInputStream(data));
        } catch (IOException ex) {
            fail("Decoding from byte array gave IOException");
        }
        return null;
    }

    //reads exactly length bytes, growing the buffer only as data arrives
    private static byte[] readBytes(InputStream in, int length) throws IOException {
        // For length 0 the chunk is empty, the loop is skipped and an empty array is returned.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n == -1) throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public static void readFully(byte[] data, InputStream in) throws IOException {
        int len;
        // Each pass fills from pos onward and a short read advances pos by what arrived; an empty
        // array reads nothing, and a stream ending early throws EOFException with data partly
        // filled.
        for (int pos = 0; pos < data.length; pos += len) {
            len = in.read(data, pos, data.length - pos);
            if (len == -1) throw new EOFException();
        }
    }

    public static byte[] copyOf(byte item[]) {
        byte copy[] = new byte[item.length];
        System.arraycopy(item, 0, copy, 0, item.length);
        return copy;
    }

    /**
     * Prompts for a PIN, blocking the current thread.
     */
    public static char[] promptPin() {
        // Shows a label and a 25-column password field in a modal option dialog over the main
        // frame, with texts taken from MainFrame.properties.
        JPanel panel = new JPanel();
        JLabel jl = new JLabel(MainFrame.properties.getProperty("EnterPin"));
        JPasswordField pin = new JPasswordField(25);
        panel.add(jl);
        panel.add(pin);
        String[] options = {MainFrame.properties.getProperty("Ok"), MainFrame.properties.getProperty("Cancel")};
        int result = JOptionPane.showOptionDialog(MainFrame.getInstance(), panel, MainFrame.properties.getProperty("EnterPinTitle"),
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                null,
                options, options[0]);
        //user selected OK?
        char[] pinChars = null;
        // showOptionDialog returns the chosen option's index and OK_OPTION is 0, the first button;
        // Cancel gives 1 and closing the window gives CLOSED_OPTION, both leaving the result null.
        if (result == JOptionPane.OK_OPTION) {
            pinChars = pin.getPassword();
        }
        return pinChars;
    }

    private static String describeSbox(SboxParams params) {
        String description = "SBOX:\n";
        byte[][] sets = params.getSbox();
        // Expects at least 8 rows of 16 entries; each entry gets a leading space and no zero
        // padding, so a value 5 prints as " 5".
        for (int row = 0; row < 8; row++) {
            description += "\n";
            for (int col = 0; col < 16; col++) {
                description += ' ' + Integer.toHexString(sets[row][col]);
            }
        }
        return description;
    }

    private static String describeParams(Gost28147Params params) {
        String description;
        // The first entry of getSbox() is printed as the bit size, and the same entries then build
        // the polynomial.
        int dstuSize = params.getSbox()[0];
        description = "Параметры ДСТУ 4145-2002 (" +
                dstuSize + " бит)\n\n";

        description += "Полином = ";
        // Each nonzero entry becomes a term in array order and the text ends with 1, so entries
        // {9, 4, 0} give x^9 + x^4 + 1.
        for (int tpn : params.getSbox()) {
            if (tpn != 0) description += "x^" + tpn + " + ";
        }
        description += "1\n";

        description += "A = " + params.getMode() + "\n";
        description += "B = " + toHex(params.getIv()) + "\n";
        description += "N = " + toHex(params.getKey()) + "\n";
        description += "Px = " + toHex(params.getSalt()) + "\n";
        description += "Py = " + toHex(params.getMac()) + "\n";

        return description;
    }


    /**
     * Converts key params to string.
     */
    public static String describeKey(GostParameterSpec arg) {
        // Types are tested in this order and the first match's text is returned; an argument of
        // none of these types, or null, gives null.
        if (arg instanceof CipherParams) {
            CipherParams param = (CipherParams) arg;
            String description =
                    "FIPS 186-3 DSA:\n\n" +
                            "Битность: L = " + param.getBlockSize() +
                            ", N = " + param.getRounds() + "\n";
            description += "p = " + toHex(param.getIv()) + '\n';
            description += "q = " + toHex(param.getKey()) + '\n';
            description += "g = " + toHex(param.getSalt()) + '\n';

            return description;
        } else if (arg instanceof Gost28147Params) {
            return describeParams((Gost28147Params) arg);
        } else if (arg instanceof KeyParams) {
            KeyParams param = (KeyParams) arg;
            String description =
                    "ECDSA:\n\n"
                            + "p = " + toHex(param.getMac()) + '\n';
            description += "a = " + toHex(param.getKey()) + '\n';
            description += "b = " + toHex(param.getSalt()) + '\n';
            description += "q = " + toHex(param.getIv()) + '\n';
            description += "Px = " + toHex(param.getSbox()) + '\n';
            description += "Py = " + toHex(param.getPadding()) + '\n';

            return description;
        } else if (arg instanceof SboxParams)
            return describeSbox((SboxParams) arg);
        else if (arg instanceof MacParams) {
            MacParams param = (MacParams) arg;
            String description = "ГОСТ 34.10";
            // A 64-byte getMac value selects the 2012 suffix; any other length, such as 32,
            // selects 2001.
            if (param.getMac().length == 64) description += "-2012:\n\n";
            else description += "-2001:\n\n";
            description += "p = " + toHex(param.getMac()) + '\n';
            description += "a = " + toHex(param.getKey()) + '\n';
            description += "b = " + toHex(param.getSalt()) + '\n';
            description += "q = " + toHex(param.getIv()) + '\n';
            description += "Px = " + toHex(param.getSbox()) + '\n';
            description += "Py = " + toHex(param.getPadding()) + '\n';

            return description;
        } else return null;
    }

    /**
     * Converts an array of bytes to a hex string.
     */
    public static String toHex(byte[] bytes) {
        // Each byte is masked to 0..255 and padded to two digits, so {0x0A, 0xFF} becomes 0AFF;
        // null returns null and an empty array an empty string.
        if (bytes == null) return null;
        StringBuffer hex = new StringBuffer(bytes.length << 1);
        for (byte oneByte : bytes) {
            String s = Integer.toHexString(oneByte & 0xFF);
            if (s.length() == 1) hex.append('0');
            hex.append(s);
        }
        return hex.toString().toUpperCase();
    }

    /**
     * Converts an array of bytes to a hex string with spaces.
     */
    public static String toHexSpaced(byte[] bytes) {
        if (bytes == null) return null;
        StringBuffer hex = new StringBuffer(bytes.length << 1);
        for (byte oneByte : bytes) {
            String s = Integer.toHexString(oneByte & 0xFF);
            if (s.length() == 1) hex.append('0');
            // Every byte, the last included, is followed by a space: {0x01, 0xAB} gives "01 AB ".
            hex.append(s + " ");
        }
        return hex.toString().toUpperCase();
    }

    /**
     * Replaces ", " with a new line.
     */
    public static String commaToNewline(String s) {
        // replaceAll takes a regular expression, but ", " has no special characters, so it matches
        // literally.
        return s.replaceAll(", ", "\n");
    }

    /**
     * Tries to get a property, dealing smoothly with missing ones.
     */
    public static String getPropertySafe(Properties props,
                                         String name) {
        // Starts as the name so that it is returned if getProperty throws, for example on null
        // props; a missing key still yields null from getProperty.
        String value = name;
        try {
            value = props.getProperty(name);
        } catch (Exception ex) { //NPE or similar
        }
        return value;
    }

    public static void reverse(byte[] s) {
        // Swaps from both ends toward the middle in place; empty and one-byte arrays are left as
        // they are.
        int len = s.length - 1;
        for (int i = 0; i < len; i++, len--) {
            byte c = s[i];
            s[i] = s[len];
            s[len] = c;
        }
    }

    public static byte[] reverseBits(byte[] s) {
        byte[] res = new byte[s.length];
        byte c = 0, b = 0;
        for (int i = 0; i < s.length; i++) {
            c = 0;
            b = s[i];
            // Mirrors the bit order inside each byte but keeps the byte order: shifting left by 7
            // and then 24 leaves only bit j of b at bit 31, dropping any sign-extension bits, and
            // the unsigned shift by j + 24 moves it to bit 7 - j; 0x01 becomes 0x80 and 0x03
            // becomes 0xC0.
            for (byte j = 0; j < 8; j++)
                c |= ((b >>> j) << 7) << 24 >>> (j + 24);
            res[i] = c;
        }
        return res;
    }

    private static byte[] compress(byte s[], int len) {
        // Lengths above 32 are rejected; the result is the leading len bytes of the digest output,
        // so the digest must return at least len bytes.
        if (len > 32)
            throw new IllegalArgumentException("Error: wrong compressor argument length.");
        CryptoFactory cf = CryptoFactory.getInstance();
        GostDigest2 kdf = cf.getDefaultDigest();
        kdf.setKey(new byte[32]);
        kdf.update(s);
        byte[] r = kdf.doFinal();
        byte[] res = new byte[len];
        System.arraycopy(r, 0, res, 0, len);
        return res;
    }

    public static byte[] digest8(byte s[]) {
        return compress(s, 8);
    }

    public static byte[] digest32(byte s[]) {
        return compress(s, 32);
    }

    //reverses the first len bytes; start is not used
    public static void reverseRange(byte[] s, int start, int len) {
        // Swaps pairs (0, len-1), (1, len-2) and so on; for len 5 the middle byte at index 2 stays
        // put.
        int len2 = len / 2;
        byte c = 0;
        for (int i = 0; i < len2; i++) {
            c = s[i];
            s[i] = s[len - (i + 1)];
            s[len - (i + 1)] = c;
        }
    }

    public static int bytesToInt(byte[] buffer) {
        // Big-endian: buffer[0] is the high byte, so {0x01, 0x02, 0x03, 0x04} gives 0x01020304;
        // masking with 0xFF keeps a negative byte from sign-extending over the higher bytes.
        if (buffer.length != 4) throw new IllegalStateException("Wrong bytes length");
        int val = 0;
        for (int i = 0; i < 4; i++)
            val |= (buffer[i] & 0xFF) << (8 * (3 - i));
        return val;
    }

    public static byte[] intToBytes(int val) {
        byte buffer[] = new byte[4];
        // Inverse of bytesToInt: the shift by 8 * (3 - i) puts the high byte first, and the cast
        // keeps the low eight bits of each shifted value.
        for (int i = 0; i < 4; i++) buffer[i] = (byte) (val >> (8 * (3 - i)));
        return buffer;
    }

    public static long bytesToLong(byte[] buffer) {
        if (buffer.length != 8) throw new IllegalStateException("Wrong bytes length");
        long val = 0;
        for (int i = 0; i < 8; i++) {
            // The cast to long comes before the shift because an int shift distance is taken
            // modulo 32, which would misplace bytes shifted by 32 or more.
            val |= ((long) (buffer[i] & 0xFF)) << (8 * (7 - i));
        }
        return val;
    }

    public static byte[] longToBytes(long val) {
        byte buffer[] = new byte[8];
        for (int i = 0; i < 8; i++) buffer[i] = (byte) (val >> (8 * (7 - i)));
        return buffer;
    }

    public static byte[] toCp1251Bytes(String str) {
        byte[] res;
        try {
            // If cp1251 is not supported, the platform default charset is used instead.
            res = str.getBytes("cp1251");
        } catch (UnsupportedEncodingException e) {
            res = str.getBytes();
        }
        return res;
    }

    /**
     * Gives the same output as toHex and toHexUpper.
     */
    public static String toHexPadded(byte[] bytes) {
        if (bytes == null) return null;
        StringBuffer hex = new StringBuffer(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1) hex.append('0');
            hex.append(s);
        }
        return hex.toString().toUpperCase();
    }

    /**
     * Throws if the condition is false.
     */
    public static void assertTrue(boolean cond) {
        // SecurityRuntimeException is unchecked, so callers need no throws clause.
        if (!cond) {
            //throw exception, it can be caught somewhere at upper level
            throw new SecurityRuntimeException("assertion failure!");
        }
    }

    /**
     * Always throws and never returns normally; encodeWithTag and decodeBytes rely on this.
     */
    public static void fail(String msg) {
        //throw exception, it can be caught somewhere at upper level
        throw new SecurityRuntimeException("should not be reached: " + msg);
    }

    //compares len bytes starting at aOff in a and bOff in b
    public static boolean regionEquals(
            byte[] a,
            int aOff,
            byte[] b,
            int bOff,
            int len) {
        // Any exception, such as an index past either array or a null array, makes the result
        // false instead of propagating; a len of 0 or less returns true.
        try {
            for (int i = 0; i < len; i++) if (a[aOff + i] != b[bOff + i]) return false;
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    public static boolean arrayEquals(byte[] a, byte[] b) {
        // Only a.length bytes are compared: a shorter b gives false through the caught index
        // error, and a null a throws before regionEquals runs.
        return regionEquals(a, 0, b, 0, a.length);
    }

    public static String matrixToHex(byte[][] data) {
        // Needs at least one row, since the capacity is sized from data[0]; rows are joined
        // without separators.
        StringBuffer hex = new StringBuffer(data[0].length * (data.length << 1));
        for (int i = 0; i < data.length; i++)
            hex.append(toHexUpper(data[i]));
        return hex.toString().toUpperCase();
    }

    public static String toHexUpper(byte[] bytes) {
        if (bytes == null) return null;
        StringBuffer hex = new StringBuffer(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1) hex.append('0');
            hex.append(s);
        }
        return hex.toString().toUpperCase();
    }

    /**
     * Parses a string of hex numbers
     * to an 8 x 16 matrix of bytes.
     */
    public static byte[][] parseSbox(String s) {
        // The hex string must hold at least 128 bytes (256 digits); entry [i][j] takes linear[i *
        // 16 + j], so [1][2] is linear[18].
        byte[] linear = hexToBytes(s);
        byte[][] sbox = new byte[8][16];
        for (int i = 0; i < sbox.length; i++) {
            for (int j = 0; j < sbox[i].length; j++)
                sbox[i][j] = linear[(i << 4) + j];
        }
        return sbox;
    }

    /**
     * Parses a string of hex numbers
     * to an array of bytes.
     */
    public static byte[] hexToBytes(String s) {
        if (s == null || s.length() == 0) return null;

        // An odd-length string gets one leading zero, so ABC becomes {0x0A, 0xBC}.
        if (s.length() % 2 != 0) // pad with zeroes to complete bytes
            s = "0" + s;

        // Upper-casing first lets lowercase digits pass hexDigitValue; any other character throws
        // IllegalArgumentException.
        byte[] item = s.toUpperCase().getBytes();
        //translation
        for (int i = 0; i < item.length; i++) item[i] = hexDigitValue(item[i]);
        //building result array
        byte[] res = new byte[item.length / 2];
        // Each output byte joins two digit values, high digit first.
        for (int i = 0; i < item.length / 2; i++)
            res[i] = (byte) ((item[i << 1] << 4) | item[(i << 1) + 1]);
        return res;
    }

    public static String intsToHex(int[] ints) {
        if (ints == null) return null;
        StringBuffer hex = new StringBuffer(ints.length << 3);
        for (int i = 0; i < ints.length; i++) {
            String s = Integer.toHexString(ints[i]);
            // Each int is left-padded to eight digits, so {255} gives 000000FF; a negative int
            // prints as its eight-digit two's-complement form.
            for (int j = 8 - s.length(); j > 0; j--) hex.append('0');
            hex.append(s);
        }
        return hex.toString().toUpperCase();
    }

    public static int[] hexToInts(String s) {
        if (s == null || s.length() == 0) return null;

        // "1" == "00000001": must be exactly integers in hex
        while ((s.length() & (8 - 1)) != 0) s = '0' + s;

        // After the padding above, 1FF has become 000001FF and parses to {0x1FF}.
        byte[] item = s.toUpperCase().getBytes();
        //translation
        for (int i = 0; i < item.length; i++) item[i] = hexDigitValue(item[i]);
        //building result array
        int[] res = new int[item.length >>> 3];
        for (int i = 0, rpos = 0; i < res.length; i++) {
            for (int j = 0; j < 8; j++) {
                // Each of the eight digits shifts the partial value left four bits before being
                // added, so the first digit ends up in the top nibble.
                res[i] <<= 4;
                res[i] |= item[rpos++] & 0xF;
            }
        }
        return res;
    }

    private static byte hexDigitValue(byte hexChar) {
        // Only uppercase digits are mapped, which is why both callers upper-case first; A to F
        // become 10 to 15.
        if (hexChar >= '0' && hexChar <= '9')
            return (byte) (hexChar - '0');
        else if (hexChar >= 'A' && hexChar <= 'F')
            return (byte) (hexChar - ('A' - 10));
        else
            throw new IllegalArgumentException("Invalid character " + (char) hexChar);
    }

    /**
     * Converts chars into bytes.
     */
    public static byte[] charsToBytes(char[] chars) {
        // Two bytes per char, high byte first, so 'A' (0x0041) becomes {0x00, 0x41} and the output
        // is twice as long as the input.
        byte[] res = new byte[chars.length << 1]; // *2
        for (int i = 0; i < chars.length; i++) {
            res[i << 1] = (byte) ((chars[i] >>> 8) & 0xFF);
            res[(i << 1) + 1] = (byte) chars[i];
        }

        return res;
    }
}
/*
 * Local Variables:
 * java-integer-literal-suffix-l: nil
 * End:
 */
