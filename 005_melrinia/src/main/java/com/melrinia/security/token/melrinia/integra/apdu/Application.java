/*
 * Checks and builds a fixed file layout inside one card application, named by a 16-byte AID, and
 * sends every card command through the SecureChannel2 taken from the device context. The
 * constructor runs verifyApplication, which selects the application and two of its files and
 * compares their FCP TLV fields with fixed byte patterns. It keeps the outcome in state and, as
 * side effects, stores sessionKey and appSid. personalize deletes the application and recreates
 * the whole layout, then sets state to 0. sessionKey is the prefix for every other file path, and
 * the RecordFile made lazily by getRecords copies it once, on first use.
 */
package com.melrinia.security.token.melrinia.integra.apdu;

import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.token.TokenException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;

public final class Application {

    private static byte[] ROOT_FILE_ID = new byte[] { (byte) 0x00, (byte) 0x01 };
    private static byte[] KEY_FILE_SUFFIX = new byte[] { (byte) 0x00, (byte) 0x04 };
    private static byte[] SECOND_FILE_ID = new byte[] { (byte) 0x00, (byte) 0x05 };

    /**
     * Stays 0xFF until verifyApplication reads tag 0x82 inside the 0xA5 template of the root file,
     * or personalize probes a free value. The constructor passes it to setPinSid even when
     * verification fails, so a failed check leaves the channel with 0xFF.
     */
    private byte appSid = (byte) 0xFF;
    /**
     * Value of tag 0x83 from the application FCP. It is null before verification and an empty
     * array when the tag is absent. Two-byte suffixes are appended to it to form file paths: with
     * KEY_FILE_SUFFIX it names the holder-name file, with 00 03 the record file, and with
     * SECOND_FILE_ID the second file.
     */
    private byte[] sessionKey = null;
    private byte[] aid = null;

    private final SecureChannel2 channel;
    // 0 - initialized, 1 - uninitialized, 2 - illegal
    private int state = 1;

    private RecordFile records = null;
    private String cachedName = null;

    static final byte[] TYPE_BYTE = new byte[] { (byte) 0x05 };

    /**
     * The AID must be exactly 16 bytes, and the high nibble of its first byte must be A to F. For
     * example, a first byte of 0xA5 gives 0xA0 and is accepted, while 0x3A gives 0x30 and is
     * rejected.
     */
    public Application(DeviceContext deviceContext, byte[] appId) {
        if (appId.length != 16) {
            throw new IllegalArgumentException("Bad aplication AID length.");
        }
        switch (appId[0] & 0xF0) {
            case 0xA0:
            case 0xB0:
            case 0xC0:
            case 0xD0:
            case 0xE0:
            case 0xF0:
                this.aid = (byte[]) appId.clone();

                this.channel = deviceContext.getApduChannel();
                // verifyApplication catches every DeviceException itself, so construction does not
                // fail on card errors. A card problem only shows up later as state 2.
                this.state = this.verifyApplication();

                channel.setPinSid(appSid);
                break;
            default:
                throw new IllegalArgumentException("Bad aplication AID type.");
        }
    }

    public final int getState() {
        return state;
    }

    public final SecureChannel selectByName(final byte[] name) throws TokenException {
        return new SecureChannel(this, name);
    }

    public final SecureChannel selectById(final int id) {
        return new SecureChannel(this, id);
    }

    /**
     * Only the low byte of id is used, so id 300 becomes fid 00 2C. The key pair is deleted before
     * the record lookup. If no stored record has that fid, delete throws code 24 after the key
     * pair is already gone.
     */
    public final void markRecord(int id) throws DeviceException {
        byte[] fid = new byte[] { 0, (byte) id };
        selectById(id).deleteKeypair();
        getRecords().delete(fid);
    }

    protected final SecureChannel2 getChannel() {
        return this.channel;
    }

    private static byte[] TAG_81 = { (byte) 0x51 };

    private static byte[] TAG_120 = { (byte) 0x78 };

    static final byte[] TAG_48 = { (byte) 0x30 };

    private static byte[] ZERO_BYTE = { (byte) 0x00 };
    private static byte[] ONE_BYTE = { (byte) 0x01 };
    private static byte[] TWO_BYTE = { (byte) 0x02 };
    private static byte[] ZERO_PAIR = { (byte) 0x00, (byte) 0x00 };
    private static byte[] ZERO_BYTE_ALT = { (byte) 0x00 };
    private static byte[] ONE_BYTE_ALT = { (byte) 0x01 };

    /**
     * Every DeviceException, including the one thrown here when sessionKey is null, is caught by
     * the outer handler, which returns null. The method therefore never reports why a name could
     * not be read.
     */
    public final String readHolderName() throws DeviceException {

        try {
            String result = null;
            if (sessionKey == null) {
                throw new DeviceException(25);
            }
            // The name lives in the file sessionKey || 00 04, which personalize creates with
            // createSecretFile and fills with a single 64-byte record.
            byte[] key = Record.concat(sessionKey, KEY_FILE_SUFFIX);

            channel.selectDf(key);

            byte[] holderName = channel.readRecord(0);

            // The first byte is checked first, so the full 0xFF comparison runs only for records
            // that could be blank.
            if (holderName[0] == (byte) 0xFF) {
                byte[] startb = new byte[holderName.length];
                Arrays.fill(startb, (byte) 0xFF);
                if (Arrays.equals(holderName, startb)) {
                    // card with epmty name
                    return null;
                }
            }

            try {
                // cp1251 matches Asn1Util.toCp1251Bytes in personalize. trim() also strips the
                // zero padding: "Ivan" is stored as 4 bytes plus 60 zeros and comes back as
                // "Ivan".
                result = new String(holderName, "cp1251").trim();
            } catch (UnsupportedEncodingException uee) {
                result = new String(holderName).trim(); // use default
            }

            // The 40-character cap mirrors the 40-byte limit personalize applies when it writes
            // the name.
            if (result.length() > 40) {
                return result.substring(0, 40);
            } else {
                return result;
            }
        } catch (DeviceException d) {
            // Failed to read name! Returning null...
            return null;
        }
    }

    public final byte getAppSid() throws DeviceException {
        checkState();
        return appSid;
    }

    /**
     * Maps state to error codes: 2 gives 26, 1 gives 25, and any value other than 0, 1 or 2 gives
     * 65535. Only state 0 lets the caller continue.
     */
    private void checkState() throws DeviceException {
        switch (state) {
            case 2:
                throw new DeviceException(26);
            case 1:
                throw new DeviceException(25);
            case 0:
                return;
            default:
                throw new DeviceException(65535);
        }
    }

    private static byte[] PATTERN_A = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x00,
            (byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0xFF };
    private static byte[] PATTERN_B = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0x00, (byte) 0xA2, (byte) 0x00, (byte) 0xFF };
    private static byte[] PATTERN_C = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xA2, (byte) 0xA2, (byte) 0x00, (byte) 0xFF };
    private static byte[] PATTERN_D = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xA2, (byte) 0xA2, (byte) 0x00, (byte) 0xFF };
    private static byte[] PATTERN_E = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xA2, (byte) 0x00, (byte) 0xFF };
    static final byte[] PATTERN_F = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xA2,
            (byte) 0xFF, (byte) 0xA2, (byte) 0x00, (byte) 0xFF };
    static final byte[] PATTERN_G = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xA2,
            (byte) 0xA2, (byte) 0xA2, (byte) 0x00, (byte) 0xFF };
    static final byte[] PATTERN_H = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xA2, (byte) 0xA1, (byte) 0xA2, (byte) 0xFF };
    static final byte[] PATTERN_I = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0x00, (byte) 0xFF };
    static final byte[] PATTERN_K = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xA1, (byte) 0xFF, (byte) 0xA1, (byte) 0xFF };
    static final byte[] PATTERN_L = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xA2, (byte) 0xFF, (byte) 0x00, (byte) 0xFF };

    /**
     * Returns 1 only when the AID itself cannot be selected (a null FCP) and 0 only when every
     * check passes. A failed comparison or any DeviceException gives 2. Steps must stay in this
     * order, because later selects and getRecords rely on sessionKey from the first select.
     */
    private int verifyApplication() {

        try {
            byte[] result;
            byte[] tag, data;

            // Step2
            result = channel.selectFile(this.aid);
            if (result == null) {
                return 1;
            }

            // FCP template
            result = Record.findTlv(result, (byte) 0x62);

            // sessionKey is kept even if a later check returns 2, so readHolderName and
            // readKeyInfoTags can still build paths on a mismatched card.
            sessionKey = Record.findTlv(result, (byte) 0x83);

            byte[] fileInfo = Record.findTlv(result, (byte) 0x86);
            // Byte 3 is cleared before the comparison, so whatever the card reports at that
            // position is ignored. An array shorter than four bytes, such as the empty result for
            // a missing tag, returns 2 before byte 3 is touched.
            if (fileInfo.length < 4) {
                return 2;
            }
            fileInfo[3] = (byte) 0x00;

            // After the clearing, the array must equal PATTERN_A, whose byte 3 is 0x00. Any other
            // length or content means a different layout.
            if (fileInfo.length != 8 || !Arrays.equals(fileInfo, PATTERN_A)) {
                return 2;
            }

            // Step3
            byte[] type = Record.findTlv(result, (byte) 0x8A);
            if (!Arrays.equals(type, TYPE_BYTE)) {
                return 2;
            }
            // Each readKeyInfo reply must start with the tag it asked for. Code 27267 from either
            // call is tolerated and verification continues, while any other card error gives 2.
            try {
                byte[] tags = channel.readKeyInfo((byte) 0xA2);
                if (tags[0] != (byte) 0xA2) {
                    return 2;
                }

                tags = channel.readKeyInfo((byte) 0xA0);
                if (tags[0] != (byte) 0xA0) {
                    return 2;
                }
            } catch (DeviceException e) {
                if (e.getCode() != 27267) {
                    return 2;
                }
            }

            // Step4
            result = channel.selectApplet(ROOT_FILE_ID);
            if (result == null) {
                return 2;
            }

            result = Record.findTlv(result, (byte) 0x62);

            tag = Record.findTlv(result, (byte) 0x82);
            if (!Arrays.equals(tag, TAG_81)) {
                return 2;
            }

            tag = Record.findTlv(result, (byte) 0x8A);
            if (!Arrays.equals(tag, TYPE_BYTE)) { // need APP_TYPE: 0x05
                return 2;
            }

            tag = Record.findTlv(result, (byte) 0xA5);

            data = Record.findTlv(tag, (byte) 0x80);
            if (!Arrays.equals(data, ZERO_BYTE)) {
                return 2;
            }

            data = Record.findTlv(tag, (byte) 0x81);
            if (!Arrays.equals(data, ONE_BYTE) && !Arrays.equals(data, TWO_BYTE)) {
                return 2;
            }

            // Step5
            data = Record.findTlv(tag, (byte) 0x82);
            // A missing tag comes back from findTlv as an empty array, so the length test rejects
            // it.
            if (data == null || data.length != 1) {
                return 2;
            }
            // appSid is set before the remaining checks, so it keeps this value even if a later
            // step returns 2.
            appSid = data[0];

            final byte[] fileInfo2 = Record.findTlv(result, (byte) 0x86);
            if (!Arrays.equals(fileInfo2, PATTERN_B)) {
                return 2;
            }

            data = Record.findTlv(tag, (byte) 0x84);
            if (!Arrays.equals(data, ZERO_PAIR)) {
                return 2;
            }

            data = Record.findTlv(tag, (byte) 0x85);
            if (!Arrays.equals(data, ZERO_BYTE_ALT)) {
                return 2;
            }

            data = Record.findTlv(tag, (byte) 0x86);
            if (!Arrays.equals(data, ONE_BYTE_ALT)) {
                return 2;
            }

            // Step6
            if (!getRecords().isValid(PATTERN_C)) {
                return 2;
            }

            // Step8
            result = channel.selectApplet(SECOND_FILE_ID);
            if (result == null) {
                return 2;
            }

            result = Record.findTlv(result, (byte) 0x62);
            tag = Record.findTlv(result, (byte) 0x82);
            if (!Arrays.equals(tag, TAG_120)) {
                return 2;
            }

            data = Record.findTlv(result, (byte) 0x8A);
            if (!Arrays.equals(data, TYPE_BYTE)) { // APP_TYPE
                return 2;
            }

            data = Record.findTlv(result, (byte) 0x86);
            if (!Arrays.equals(data, PATTERN_E)) {
                return 2;
            }

            // Final step
            return 0;
        } catch (DeviceException d) {
            // Card errors are reported as state 2, the same value as a layout mismatch.
            return 2;
        }
    }

    /**
     * Exclusive access is released in finally only if it was acquired, and the logical channel is
     * always closed. Files are created in a fixed sequence: PIN file with PUK, key-info data,
     * record file, name file, second PIN file, RSA key file, then the PIN digest. On a
     * DeviceException, the files created so far stay on the card and state is not set to 0.
     */
    public final void personalize(String name, byte[] pin) throws TokenException {

        channel.ensureLogicalChannel();
        final boolean ex = SecureChannel2.acquireExclusive(this.channel.getChannel());
        byte[] sid = null;
        try {

            // Probing runs before the argument checks, so the card is queried even when pin is
            // null.
            appSid = probeAppSid();

            if (aid == null) {
                throw new DeviceException(22);
            } else if (pin == null) {
                throw new TokenException(200);
            }
            // Only the 32-byte digest of the PIN is sent to the card and written.
            pin = Record.digest(pin);

            // The existing application is deleted before its key suffix is searched for. A 'not
            // found' code from reset is ignored, so personalizing a blank card also works.
            reset();
            // probeKeySuffix increments the last byte of this array in place, starting from 00 01,
            // until it finds an unused id.
            sid = new byte[] { (byte) 0x00, (byte) 0x01 };
            sessionKey = probeKeySuffix(sid);
            if (sessionKey == null) {
                throw new DeviceException(18);
            }

            // Step2
            channel.selectMasterFile();
            channel.createPinFileWithPuk(sessionKey, aid, PATTERN_A);

            channel.selectFile(aid);

            channel.putData((byte) 0xA0, new byte[] { 0x01, appSid });

            channel.putData((byte) 0xA2, new byte[] { 0x01, appSid });

            getRecords().writeKey(PATTERN_C);
            // Step3

            channel.terminateApplication();

            channel.createSecretFile(64,
                    1, KEY_FILE_SUFFIX, PATTERN_D);

            byte[] cpName = new byte[64];
            // The name is cut to at most 40 cp1251 bytes and padded with zeros up to 64, which is
            // the record length given to createSecretFile.
            int lel = Asn1Util.toCp1251Bytes(name).length > 40 ? 40 : Asn1Util.toCp1251Bytes(name).length;
            System.arraycopy(Asn1Util.toCp1251Bytes(name), 0, cpName, 0, lel);
            channel.appendRecord(cpName);

            channel.terminateApplication();

            // Step4
            channel.createPinFile(SECOND_FILE_ID, PATTERN_E);

            // Step5
            channel.terminateApplication();
            // The RSA key file takes the root id, PATTERN_B as its access bytes and appSid as its
            // single key reference. These are the values verifyApplication later expects in the
            // root FCP.
            channel.createRsaKeyFile(ROOT_FILE_ID, PATTERN_B, new byte[] { (byte) 0x00 },
                    new byte[] { appSid }, 15, new byte[] { 0x01 });

            // Step6
            channel.terminateApplication();
            // The digested PIN is written under appSid, so writeChecked can later verify a PIN by
            // digesting it the same way.
            channel.writeRecord(appSid, pin);

            // Step7
            channel.selectFile(aid);
            channel.terminateApplication();
            channel.setPinSid(appSid);
            state = 0;
        } catch (DeviceException e) {
            // Only the code is carried over into a new exception; the original stack trace is not
            // kept.
            final DeviceException d = new DeviceException(e.getCode());
            throw d;
        } finally {
            if (ex) {
                SecureChannel2.releaseExclusive(this.channel.getChannel());
            }
            this.channel.closeLogicalChannel();
        }
    }

    final byte[] getSessionKey() {
        return this.sessionKey;
    }

    /**
     * state becomes 1 only after the deletion succeeds. Code 27266 from either the select or the
     * delete is swallowed and leaves state unchanged, while any other code propagates.
     */
    final void reset() throws DeviceException {
        try {
            this.channel.selectFile(this.aid);
            this.channel.deleteObject();
            state = 1;
        } catch (DeviceException ex) {
            if (ex.getCode() != 27266) {
                throw ex;
            }
        }
    }

    final void close() throws DeviceException {
        if (channel != null) {
            channel.terminateSession();
        }
        channel.closeLogicalChannel();
    }

    /**
     * The PIN is checked by opening the secure channel with its digest. On success the logical
     * channel stays open. On a DeviceException it is closed, and the error is then translated
     * using the remaining PIN tries.
     */
    final void writeChecked(byte[] pin) throws TokenException {
        try {
            if (pin == null) {
                throw new TokenException(200);
            }
            checkState();

            channel.ensureLogicalChannel();

            pin = Record.digest(pin);
            channel.openSecureChannel(appSid, pin);
            return;

        } catch (DeviceException d) {

            channel.closeLogicalChannel();
            // With code 27016 and, for example, 2 tries left, TokenException(202, 2) is thrown.
            // With 0 tries left, 208 is thrown. Code 27010 becomes 208 only when no tries remain;
            // otherwise the original exception is rethrown.
            if (d.getCode() == 27016) {
                int count = channel.checkPinTries(appSid);
                if (count > 0) {
                    throw new TokenException(202, count);
                } else {
                    throw new TokenException(208);
                }
            } else if (d.getCode() == 27010 && channel.checkPinTries(appSid) == 0) {
                throw new TokenException(208);
            }
            throw d;
        }
    }

    /**
     * Writes the PIN digest under appSid with no state check, unlike writeChecked.
     */
    final void writeRaw(final byte[] pin) throws DeviceException {
        byte[] bytes = Record.digest(pin);
        channel.writeRecord(this.appSid, bytes);
    }

    /**
     * Builds the path of the second file, sessionKey || 00 05. It throws code 25 while sessionKey
     * is unset.
     */
    final byte[] readKeyInfoTags() throws DeviceException {
        if (this.sessionKey != null) {
            return Record.concat(this.sessionKey, SECOND_FILE_ID);
        } else {
            throw new DeviceException(25);
        }
    }

    /**
     * The first call fixes the RecordFile's path from the current sessionKey, so later changes to
     * sessionKey do not reach it.
     */
    final RecordFile getRecords() {
        if (this.records == null) {
            this.records = new RecordFile(this);
        }
        return this.records;
    }

    /**
     * Tries SIDs 1 to 30 in order and returns the first one for which selectByTag fails with code
     * 27266. Successful selects and other errors move on to the next SID. Code 17 is thrown if
     * every SID is in use.
     */
    private byte probeAppSid() throws DeviceException {
        for (byte sid = (byte) 0x01; sid <= (byte) 0x1E; sid++) {
            try {
                channel.selectByTag(sid);
            } catch (DeviceException e) {
                if (e.getCode() == 27266) {
                    return sid;
                }
            }
        }
        throw new DeviceException(17);
    }

    /**
     * With a two-byte sessionKey, fid is six bytes and index 5 is its last byte. Suffixes 1 to
     * 0x36 are walked in order. An existing object that no stored record claims is deleted and its
     * suffix returned. A 27266 result returns that suffix, and any other error returns null.
     * Example: records use 01 and 02, and 03 does not exist, so the result is 00 03.
     */
    protected final synchronized byte[] readSerial() throws DeviceException {
        final byte[] fid = Record.concat(sessionKey, SECOND_FILE_ID, new byte[] { 0x00, 0x00 });
        final Iterator iter = getRecords().iterator2();

        byte[] values;
        if (iter != null) {
            int i = 0;
            values = new byte[getRecords().getCount()];
            while (iter.hasNext()) {
                final Record r = (Record) iter.next();
                values[i++] = r.getFid()[1];
            }
        } else {
            values = new byte[0];
        }

        for (byte suffix = (byte) 0x01; suffix <= (byte) 0x36; suffix++) {
            fid[5] = suffix;
            try {
                channel.selectDf(fid);
                int i = 0;
                for (i = 0; i < values.length; i++) {
                    if (values[i] == fid[5]) {
                        break;
                    }
                }
                if (i == values.length) {
                    channel.deleteObject();
                    break;
                }
            } catch (DeviceException e) {
                if (e.getCode() == 27266) {
                    break;
                }
                return null;
            }
        }
        if (fid[5] == 0x00) {
            return null;
        }
        return Arrays.copyOfRange(fid, fid.length - 2, fid.length);
    }

    /**
     * Starting from the id passed in, the method selects ids with an ever higher last byte,
     * changing the caller's array. It stops at the first select that fails with 27266 and returns
     * the last two bytes. Example: 00 01 and 00 02 exist, so the result is 00 03. Any other error
     * returns null.
     */
    private synchronized byte[] probeKeySuffix(final byte[] sid) {
        byte i;
        for (i = 0x01; i <= 0x36; i++) {
            try {
                channel.selectDf(sid);
            } catch (DeviceException e) {
                if (e.getCode() == 27266) {
                    break;
                }
                return null;
            }
            sid[sid.length - 1]++;
        }
        if (i == 0x36) {
            return null;
        }
        return Arrays.copyOfRange(sid, sid.length - 2, sid.length);
    }
}
