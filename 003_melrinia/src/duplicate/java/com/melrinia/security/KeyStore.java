/*
 * Keeps password-protected signing keys in memory, keyed by alias, and reads and writes them in
 * several on-disk formats. load sniffs the first bytes to pick a format, decrypts the body if
 * needed, and parses either XML or a fixed line layout into KeyEntry objects. Each stored key is
 * encrypted with a cipher keyed by a digest of its keyId and a password; recoverKey picks the
 * matching cipher from the store format and the entry's version. store always writes either the
 * checksummed encrypted form or the "iBKS" form, so a text or legacy store read in is written back
 * as "iBKS". The private Gost28147Cipher handles keys that come from text stores.
 */
package com.melrinia.security;

import com.melrinia.security.gost.CipherOFB;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.DigestEngine;
import com.melrinia.security.gost.GostParams;
import com.melrinia.security.gost.SBoxProvider;
import com.melrinia.util.Utils;
import com.melrinia.util.xml.XMLElement;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An internal abstract data type, generalization of key storage container.
 *
 */
class KeyStore {
    /**
     * Encrypted XML format with checksummed header and body, used by default
     */
    static final int formatEncrypted = 2019;

    /**
     * Encrypted XML format starting with the "iBKS" signature
     */
    static final int formatBinary = 206;

    /**
     * Legacy XML format, read for backward compatibility
     */
    static final int formatLegacy = 201;

    /**
     * Simple text format, read for backward compatibility
     */
    static final int formatText = 11;
    /**
     * Every OFB cipher in this class, for bodies and for single keys, is initialised with this
     * same IV.
     */
    private static final byte[] defaultIv = {'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z', 'Z',};
    /**
     * Maps alias strings to KeyEntry objects; adding an alias that already exists replaces its
     * entry.
     */
    private Hashtable entries;
    /**
     * One of the four format constants; it decides how store writes and how recoverKey decrypts
     * text-origin keys.
     */
    private int format;

    public KeyStore() {
        entries = new Hashtable();
        format = formatEncrypted;
    }

    public int getFormat() {
        return format;
    }

    /**
     * Throws ParseException when the start of the stream matches no known signature and
     * KeyStoreCodec rejects it as a header for this password.
     */
    public static KeyStore load(InputStream in, char[] password) throws IOException, ParseException {
        if (in == null)
            throw new NullPointerException("input stream");
        // The pushback buffer must hold the largest block that is unread, which is the
        // encrypted-format header of minSize - 4 bytes.
        PushbackInputStream is = new PushbackInputStream(in, KeyStoreCodec.minSize - 4);
        byte[] MAGIC = new byte[8];
        // Loops because a single read may return fewer bytes than asked; on a short stream the
        // unread tail of MAGIC stays zero.
        int count = 0;
        while (count < MAGIC.length) {
            int ccount = is.read(MAGIC, count, MAGIC.length - count);
            if (ccount < 0)
                break;
            count += ccount;
        }
        int format = -1;
        // Text stores begin with "11", a line break, then digits; the bytes are pushed back so
        // loadLegacy sees the whole first line.
        if ((MAGIC[0] == '1' && MAGIC[1] == '1' && (MAGIC[2] == '\r' || MAGIC[2] == '\n')
                && (MAGIC[3] == '\n' || Character.isDigit((char) MAGIC[3])) && Character.isDigit((char) MAGIC[4])
                && Character.isDigit((char) MAGIC[5]) && Character.isDigit((char) MAGIC[6])
                && Character.isDigit((char) MAGIC[7]))) {
            format = formatText;
            is.unread(MAGIC);
        } else if ((MAGIC[0] == 105 && MAGIC[1] == 124 && MAGIC[2] == 11 && (MAGIC[3] & 0xff) == 136
                && (MAGIC[4] & 0xff) == 211 && MAGIC[5] == 45 && MAGIC[6] == 100 && (MAGIC[7] & 0xff) == 154)) {
            format = formatLegacy;
            is.unread(MAGIC);
        } else if ((MAGIC[0] == 'i' && MAGIC[1] == 'B' && MAGIC[2] == 'K' && MAGIC[3] == 'S'
                && MAGIC[4] == 0x02 && MAGIC[5] == 0x00 && MAGIC[6] == 0x06 && MAGIC[7] == 0x00)) {
            // Unlike the other branches, the "iBKS" signature is not unread, so only the encrypted
            // body after it is kept.
            format = formatBinary;
        } else {
            // With no fixed signature, the longer header is read and checked against the password;
            // it is then pushed back whole because readBody expects it.
            byte[] header = new byte[KeyStoreCodec.minSize - 4];
            System.arraycopy(MAGIC, 0, header, 0, MAGIC.length);
            count = MAGIC.length;
            while (count < header.length) {
                int ccount = is.read(header, count, header.length - count);
                if (ccount < 0)
                    break;
                count += ccount;
            }
            if (!KeyStoreCodec.isKeyStore(header, password))
                throw new ParseException("Not keystore.", 0);
            format = formatEncrypted;
            is.unread(header);
        }
        // Collects the rest of the stream into memory in 1024-byte chunks.
        byte[] payload = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        int n;
        while ((n = is.read(payload)) >= 0) {
            baos.write(payload, 0, n);
        }
        payload = baos.toByteArray();
        // Binary and legacy bodies are decrypted in place with a key derived from the password
        // alone; legacy bodies use the OFB18 cipher variant.
        if (format == formatEncrypted)
            payload = KeyStoreCodec.readBody(payload, password);
        else if (format != formatText) {
            byte[] cryptKey = derivePassword(null, password);
            CipherOFB c = (format == formatBinary) || (format == formatEncrypted) ? createOfbCipher(cryptKey)
                    : createOfb18Cipher(cryptKey);
            c.crypt(payload, 0, payload, 0, payload.length);
        }
        BufferedReader reader = null;
        // Only the binary and encrypted formats are decoded as UTF-8; text and legacy bodies use
        // the platform default charset.
        if ((format == formatBinary) || (format == formatEncrypted))
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(payload), "UTF8"));
        else
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(payload)));
        KeyStore result;
        if (format == formatText)
            result = loadLegacy(reader);
        else
            result = loadXml(reader);
        // Set after parsing because loadXml and loadLegacy build stores whose format is the
        // default.
        result.format = format;
        return result;
    }

    public void addKey(KeyInfo info, byte[] key, SignParams algorithm, char[] kstoreKey) {
        addKeyDated(info, key, algorithm, kstoreKey, null);
    }

    /**
     * Rejected for text stores. The key is encrypted under a digest of the keyId and the password,
     * so recoverKey needs both values to match.
     */
    public void addKeyDated(KeyInfo info, byte[] key, SignParams algorithm, char[] password, Date creationTime) {
        if (format == formatText)
            throw new RuntimeException("store key not allowed");
        if (info == null)
            throw new NullPointerException("key info");
        if (info.systemName == null)
            throw new NullPointerException("system name");
        if (info.keyId == null)
            throw new NullPointerException("key id");
        if (info.alias == null)
            throw new NullPointerException("key alias");
        // Copying keeps later changes to the caller's KeyInfo from reaching the stored entry.
        info = info.copy();
        if (key == null)
            throw new NullPointerException("plain key");
        if (algorithm == null)
            throw new NullPointerException("sign param");
        byte[] cryptKey = derivePassword(info.keyId, password);
        CipherOFB c = createOfbCipher(cryptKey);
        byte[] encoded = c.crypt(key);
        KeyEntry newEntry = new KeyEntry(info, encoded, algorithm);
        if (creationTime != null)
            newEntry.setCreated(creationTime);
        // Any entry already stored under this alias is replaced.
        entries.put(info.alias, newEntry);
    }

    /**
     * Throws IllegalArgumentException for an unknown alias, and RuntimeException with the message
     * "format.version" when the entry's version matches no branch.
     */
    public byte[] recoverKey(String alias, char[] password) {
        KeyEntry entry = getEntry(alias);
        KeyInfo info = entry.getInfo();
        byte[] encoded = entry.encoded();
        int formatVersion = entry.getVersion();
        // Keys from text stores, and legacy entries with the default parameters, go through
        // Gost28147Cipher with a key from the secondary digest engine.
        if ((format == formatText)
                || ((formatVersion == formatLegacy) && (entry.getAlgorithm().equals(GostParams.DEFAULT)))) {
            byte[] cryptKey = deriveSecondaryKey(info.keyId, password);
            Gost28147Cipher c = new Gost28147Cipher();
            c.init(cryptKey);
            return c.process(encoded);
        } else if (formatVersion == formatLegacy) {
            CipherOFB c = createOfb18Cipher(derivePassword(info.keyId, password));
            return c.crypt(entry.encoded());
        } else if (formatVersion == formatBinary) {
            CipherOFB c = createOfbCipher(derivePassword(info.keyId, password));
            return c.crypt(entry.encoded());
        } else
            throw new RuntimeException(format + "." + formatVersion);
    }

    /**
     * Returns a copy, so callers cannot change the stored info.
     */
    public KeyInfo getKeyInfo(String alias) {
        KeyEntry entry = getEntry(alias);
        return entry.getInfo().copy();
    }

    public SignParams getSignParams(String alias) {
        KeyEntry entry = getEntry(alias);
        return entry.getAlgorithm();
    }

    public Enumeration aliases() {
        return entries.keys();
    }

    /**
     * Snapshots keyIds in hashtable order; two aliases with the same keyId give that keyId twice.
     */
    public Enumeration getKeyIds() {
        Vector v = new Vector();
        Hashtable keys = entries;
        Enumeration values = keys.elements();
        while (values.hasMoreElements()) {
            KeyEntry curr = (KeyEntry) values.nextElement();
            v.addElement(curr.getInfo().keyId);
        }
        return v.elements();
    }

    public int size() {
        return entries.size();
    }

    public boolean containsAlias(String alias) {
        return entries.containsKey(alias);
    }

    public void removeKey(String alias) {
        entries.remove(alias);
    }

    /**
     * Writes entries as children of a "KeyStore" root element, serialised as UTF-8 before
     * encryption.
     */
    public void store(OutputStream os, char[] password) throws IOException {
        XMLElement xml = new XMLElement(true);
        xml.setName("KeyStore");
        xml.setAttribute("Version", "2.06");
        Hashtable keys = entries;
        Enumeration values = keys.elements();
        while (values.hasMoreElements())
            xml.addChild(((KeyEntry) values.nextElement()).toXml());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(buf, "UTF8");
        xml.write(writer);
        writer.close();
        // Any store not in the encrypted format is written with the "iBKS" signature and an OFB
        // body keyed by the password alone, which load reads back as formatBinary.
        if (format != formatEncrypted) {
            byte[] MAGIC = {'i', 'B', 'K', 'S', 0x02, 0x00, 0x06, 0x00};
            os.write(MAGIC[0]);
            os.write(MAGIC[1]);
            os.write(MAGIC[2]);
            os.write(MAGIC[3]);
            os.write(MAGIC[4]);
            os.write(MAGIC[5]);
            os.write(MAGIC[6]);
            os.write(MAGIC[7]);
            byte[] cryptKey = derivePassword(null, password);
            CipherOFB c = createOfbCipher(cryptKey);
            os.write(c.crypt(buf.toByteArray()));
        } else
            KeyStoreCodec.write(os, buf.toByteArray(), password);
        os.flush();
    }

    /**
     * Clears each entry's key material before dropping the entries, so the store is empty
     * afterwards.
     */
    void wipe() {
        Enumeration keys = entries.keys();
        while (keys.hasMoreElements()) {
            KeyEntry curr = (KeyEntry) entries.get(keys.nextElement());
            curr.clearKey();
        }
        entries.clear();
    }

    /**
     * Digest of keyId plus password using the main engine; a null keyId yields the password-only
     * key used for whole-store bodies.
     */
    private static byte[] derivePassword(String keyId, char[] password) {
        CryptoFactory cf = CryptoFactory.getInstance();
        DigestEngine engine = cf.getDigestEngine();
        return digestPassword(keyId, password, engine);
    }

    /**
     * Same as derivePassword but with the getDigest18 engine, used only for keys decrypted with
     * Gost28147Cipher.
     */
    private static byte[] deriveSecondaryKey(String keyId, char[] password) {
        CryptoFactory cf = CryptoFactory.getInstance();
        DigestEngine engine = cf.getDigest18();
        return digestPassword(keyId, password, engine);
    }

    private static CipherOFB createOfbCipher(byte[] cryptKey) {
        CryptoFactory cf = CryptoFactory.getInstance();
        CipherOFB c = cf.getCipherOFB();
        c.init(0, cryptKey, defaultIv);
        return c;
    }

    private static CipherOFB createOfb18Cipher(byte[] cryptKey) {
        CryptoFactory cf = CryptoFactory.getInstance();
        CipherOFB c = cf.getCipherOFB18();
        c.init(0, cryptKey, defaultIv);
        return c;
    }

    /**
     * Hashes the keyId characters followed by the password characters, with null read as empty;
     * for example keyId "AB" and password "cd" hash the four characters "ABcd".
     */
    static byte[] digestPassword(String keyId, char[] password, DigestEngine engine) {
        char[] keyIdVal;
        if (keyId == null)
            keyIdVal = new char[0];
        else
            keyIdVal = keyId.toCharArray();
        char[] passwordVal;
        if (password == null)
            passwordVal = new char[0];
        else
            passwordVal = password;
        char[] str = new char[keyIdVal.length + passwordVal.length];
        int i;
        for (i = 0; i < keyIdVal.length; i++)
            str[i] = keyIdVal[i];
        for (i = 0; i < passwordVal.length; i++)
            str[i + keyIdVal.length] = passwordVal[i];
        byte[] hashKey = new byte[32];
        engine.init(hashKey);
        engine.update(Utils.charsToBytes(str));
        return engine.digest();
    }

    /**
     * Each child element of the root becomes one entry under its alias; a later child with the
     * same alias replaces an earlier one.
     */
    private static KeyStore loadXml(BufferedReader reader) throws IOException, ParseException {
        XMLElement xml = new XMLElement(true);
        xml.parseFromReader(reader);
        KeyStore result = new KeyStore();
        Enumeration e = xml.enumerateChildren();
        while (e.hasMoreElements()) {
            XMLElement curr = (XMLElement) e.nextElement();
            KeyEntry entry = KeyEntry.fromXml(curr);
            KeyInfo keyinfo = entry.getInfo();
            result.entries.put(keyinfo.alias, entry);
        }
        return result;
    }

    /**
     * Expects a fixed line layout: a header line, the keyId, the name, the hex key, then four
     * lines that are skipped. The name serves as both systemName and alias, and the hex key is
     * kept still encrypted.
     */
    private static KeyStore loadLegacy(BufferedReader reader) throws IOException, ParseException {
        reader.readLine();
        String keyId = reader.readLine();
        String AbonentName = reader.readLine();
        byte[] KeyDS = Utils.hexToBytes(reader.readLine());
        reader.readLine();
        reader.readLine();
        reader.readLine();
        reader.readLine();
        KeyInfo keyinfo = new KeyInfo();
        keyinfo.systemName = AbonentName;
        keyinfo.keyId = keyId;
        keyinfo.alias = AbonentName;
        KeyEntry entry = new KeyEntry(keyinfo, KeyDS, GostParams.DEFAULT);
        KeyStore ks = new KeyStore();
        ks.entries.put(keyinfo.alias, entry);
        return ks;
    }

    /**
     * Shared lookup for the per-alias getters, which therefore all throw IllegalArgumentException
     * on an unknown alias.
     */
    private KeyEntry getEntry(String alias) {
        KeyEntry res;
        res = (KeyEntry) entries.get(alias);
        if (res == null)
            throw new IllegalArgumentException("No key alias: " + alias);
        return res;
    }

    /**
     * Block cipher over 8-byte blocks held as pairs of big-endian ints; round leaves its output in
     * halves, so one instance must not be used by two threads at once.
     */
    private class Gost28147Cipher {

        private byte[][] sBoxes;
        private int[] keyWords;
        private byte[] subKeys;
        private int[] halves;

        public Gost28147Cipher() {
            sBoxes = SBoxProvider.getInstance().getSBoxes();
            // Indexes into keyWords for the 32 rounds: key words 7 down to 0, then 0 up to 7 three
            // times.
            subKeys = new byte[]{7, 6, 5, 4, 3, 2, 1, 0, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3,
                    4, 5, 6, 7};
            halves = new int[2];
        }

        public final void init(byte[] key) {
            keyWords = toWords(key, 0, key.length);
            subKeys = subKeys;
        }

        public final byte[] process(byte[] data) {
            return processBlocks(data, 0, data.length);
        }

        /**
         * Input is zero-padded to a whole number of 8-byte blocks, so the output can be longer;
         * for example 5 bytes in give 8 bytes out.
         */
        public final byte[] processBlocks(byte[] data, int off, int len) {
            int[] blocks;
            blocks = toWords(data, off, len);
            cryptBlocks(blocks);
            return toBytes(blocks, 0, blocks.length);
        }

        /**
         * The second word of each pair goes in as A and the first as B; halves is read right after
         * each call, before the next round overwrites it.
         */
        private void cryptBlocks(int[] blocks) {
            int blocksCount = blocks.length >>> 1;
            for (int i = 0; i < blocksCount; i++) {
                int pos = i << 1;
                round(blocks[pos + 1], blocks[pos]);
                blocks[pos] = halves[0];
                blocks[pos + 1] = halves[1];
            }
        }

        private void round(int A, int B) {
            int N1 = 0;
            int N2 = 0;
            int x = 0;
            int tmp = 0;
            int i = 0;
            for (int k = 0, len = subKeys.length; k < len; k++) {
                tmp = B;
                N1 = A;
                // Addition wraps modulo 2^32 through int overflow; each nibble of x then picks one
                // entry from its own S-box.
                x = keyWords[subKeys[k]] + N1;
                N2 = sBoxes[0][x & 0x0f] | sBoxes[1][(x & 0x00f0) >>> 4] << 4
                        | sBoxes[2][(x & 0x0f00) >>> 8] << 8 | sBoxes[3][(x & 0xf000) >>> 12] << 12
                        | sBoxes[4][(x & 0xf0000) >>> 16] << 16 | sBoxes[5][(x & 0xf00000) >>> 20] << 20
                        | sBoxes[6][(x & 0xf000000) >>> 24] << 24 | sBoxes[7][(x & 0xf0000000) >>> 28] << 28;
                // Rotates the substituted word left by 11, XORs it with the old B, and moves the
                // old A into B for the next round.
                A = (N2 << 11 | N2 >>> 21) ^ tmp;
                B = N1;
            }
            halves[0] = A;
            halves[1] = B;
        }

        private int[] toWords(byte[] data, int off, int len) {
            // Two ints per started 8-byte block; for example len 5 gives 2 words, with bytes 0 to
            // 3 in word 0 and byte 4 in the top byte of word 1.
            int[] blocks = new int[(((len % 8 == 0) ? (len >>> 3) : ((len >>> 3) + 1)) << 1)];
            int k = 0;
            int shift = 0;
            int car = 0;
            for (int i = 0; i < len; i++) {
                k = i >>> 2;
                shift = i % 4;
                car = (shift << 3);
                blocks[k] |= (data[off + i] & 0xff) << (24 - car);
            }
            return blocks;
        }

        /**
         * Inverse of toWords: each int becomes four bytes, most significant first.
         */
        private byte[] toBytes(int[] data, int off, int len) {
            int i = 0;
            int ind = 0;
            byte[] res = new byte[len << 2];
            for (; i < len; i++) {
                ind = i << 2;
                res[ind] = (byte) ((data[off + i] & ~0xffffff) >>> 24);
                res[ind + 1] = (byte) ((data[off + i] & 0xff0000) >>> 16);
                res[ind + 2] = (byte) ((data[off + i] & 0xff00) >>> 8);
                res[ind + 3] = (byte) (data[off + i] & 0xff);
            }
            return res;
        }

    }
}
