/*
 * Drives a single-slot USB token through a TokenApi back end that is chosen once when the class
 * loads, and exposes it through the TokenDriver interface as one shared instance. scanTokens fills
 * tokenNames, openToken wraps one of those names in a DeviceHandle, and openSession checks the PIN
 * before the key-pair methods are used. The token holds up to two key slots: 0 for the owner key
 * and 1 for the future key. Each slot keeps an 8-byte value in the device file at offset 0 or 64,
 * where -1 marks the slot as empty, and a 4-byte id is stored at offset 8. getObjectCount must run
 * before getObject, because it rebuilds the entries list that getObject reads.
 */
package com.melrinia.security.token.author.securetoken318;

import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.token.DeviceManager;
import com.melrinia.security.token.KeyPairInfo;
import com.melrinia.security.token.KeyPairList;
import com.melrinia.security.token.TokenDriver;
import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;

import java.util.Vector;

public final class SecureToken318Provider extends TokenDriver {
    private Vector tokenNames;
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach the provider.
     */
    private static SecureToken318Provider INSTANCE = new SecureToken318Provider();
    /**
     * Assigned once by the static block and shared by every static helper, so all handles talk to
     * the same back end.
     */
    private static TokenApi driver;
    /**
     * Replaced by each getObjectCount call, which puts the slot 0 entry first and the slot 1 entry
     * second, so getObject indexes line up with slot numbers.
     */
    private Vector entries;

    private SecureToken318Provider() {
        this.tokenNames = new Vector();
        this.entries = new Vector();
    }

    public static SecureToken318Provider getInstance() {
        return INSTANCE;
    }

    /**
     * Tries a real device enumeration, unlike isAvailable, which returns true without touching the
     * driver. Any Throwable from the driver, including an Error, makes this return false.
     */
    public static boolean isAvailable2() {
        try {
            driver.enumDevices2(1, true);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public final String getTypeName(TokenHandle token) {
        return "USB-Token";
    }

    @Override
    public final String getVendorName() {
        return "AUTHOR";
    }

    @Override
    public final String getProductName(TokenHandle token) {
        return "Secure Token 318";
    }

    @Override
    public final String getStorageName() {
        return "securetoken318";
    }

    @Override
    public final int getSlotCount() {
        return 1;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final int getMaxDevices() {
        return 191;
    }

    @Override
    public final String getLibraryVersion() {
        return "DEFAULT_2";
    }

    /**
     * Rebuilds the name list on every call. It asks for device indexes 1 to 128 and stops at the
     * first null, so a gap in the numbering ends the scan early.
     */
    protected final int scanTokens() {
        this.tokenNames = new Vector();

        String tokenName;
        for(int index = 1; index <= 128 && (tokenName = driver.enumDevices2(index, true)) != null; ++index) {
            // When PC/SC is available, a name is kept only if DeviceManager knows a terminal for
            // it; when PC/SC is unavailable, every enumerated name is kept.
            if (DeviceManager.isPcscAvailable() && DeviceManager.hasTerminal(tokenName) || !DeviceManager.isPcscAvailable()) {
                this.tokenNames.addElement(tokenName);
                // The reference count goes up for each kept name on every scan, so scanning twice
                // counts the same device twice.
                DeviceManager.incrementRefCount(tokenName);
            }
        }

        return this.tokenNames.size();
    }

    public final int getTokenCount() {
        return this.tokenNames.size();
    }

    /**
     * The argument is not used; every call asks the driver for a new context with the fixed
     * argument 3.
     */
    public static Integer readInfo(int i) throws TokenException {
        return driver.createContext2(3);
    }

    public final TokenHandle openToken(int i) throws TokenException {
        // Vector.get throws for an index outside the list before the null check runs; the check
        // only rejects a null element.
        String tokenName = (String)this.tokenNames.get(i);
        if (tokenName == null) {
            throw new IllegalArgumentException("Illegal argument i");
        } else {
            return new DeviceHandle(tokenName);
        }
    }

    // Uses up the remaining PIN attempts with a dummy PIN.
    private static void wipeToken(int contextId) throws TokenException {
        // The number of PIN attempts left sets how many times the loop calls checkPin2 with the
        // digest of a single zero byte.
        int pukAttempts = driver.getPinAttemptsLeft(contextId);
        byte[] nullDigest = new byte[]{0};
        nullDigest = Asn1Util.digest8(nullDigest);

        for(int i = 0; i < pukAttempts; ++i) {
            try {
                driver.checkPin2(contextId, nullDigest);
            } catch (Exception e) {
                // Each failed check is swallowed so that the loop uses up every counted attempt
                // instead of stopping at the first rejection.
                ;
            }
        }

    }

    @Override
    public final int getStatus(TokenHandle token) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)token;
        TokenRecord tokenRecord = TokenRecord.getInstance(deviceHandle);
        // When the cached record's flag is set, the status is 0 and the device is not queried at
        // all.
        if (tokenRecord.isFlag()) {
            return 0;
        } else {
            boolean sessionClosed = false;
            int context = deviceHandle.getContextId();

            try {
                driver.openSession2(context, deviceHandle.getDevId());
            } catch (TokenErrorException e) {
                sessionClosed = true;
            }

            // The PUK count is checked before the PIN count, so a token with both counts at zero
            // wipes and reports 3 rather than 2.
            if (driver.getPukAttemptsLeft(context) == 0) {
                wipeToken(context);
                return 3;
            } else if (driver.getPinAttemptsLeft(context) == 0) {
                return 2;
            } else {
                if (!sessionClosed) {
                    try {
                        driver.closeSession2(context);
                    } catch (TokenErrorException e) {
                        ;
                    }
                }

                return 1;
            }
        }
    }

    @Override
    public final String getLabel(TokenHandle token) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)token;
        return deviceHandle.getSerial();
    }

    @Override
    public final void logOut(TokenHandle token) {
        throw new RuntimeException("unimplemented method");
    }

    @Override
    public final void initializeToken(TokenHandle token, byte[] admPassword, byte[] password) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)token;
        // Both passwords go through the same digest8 hash that openSession applies to the PIN, so
        // later PIN checks compare like with like.
        driver.changePin2(deviceHandle.getContextId(), Asn1Util.digest8(admPassword), Asn1Util.digest8(password), 0);
    }

    @Override
    public final String getModel(TokenHandle token) throws TokenException {
        return TokenRecord.getInstance(token).getName();
    }

    @Override
    public final String getDriverName() {
        int versionValue;
        try {
            versionValue = driver.getDllVersion2();
        } catch (RuntimeException e) {
            return null;
        }

        // The high 16 bits give the major number and the low 16 bits the minor number, and a minor
        // number below 10 gets a leading zero: 0x00030005 gives "3.05" and 0x0003000C gives
        // "3.12".
        int major = versionValue >> 16;
        int minor = versionValue & '\uffff';
        return new String(major + "." + (minor < 10 ? "0" : "") + minor);
    }

    @Override
    public final String getSerialNumber(TokenHandle token) {
        return null;
    }

    @Override
    public final void logIn(TokenHandle token) throws TokenException {
        // Logging in only requires that the cached record holds a non-empty name; getModel returns
        // null for an empty one, which raises code 211.
        String name = this.getModel(token);
        if (name == null) {
            throw new TokenException(211);
        }
    }

    @Override
    public final KeyPairList openSession(TokenHandle token, byte[] pin) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)token;
        int context = deviceHandle.getContextId();

        // An open failure is ignored here, so the PIN check below still runs on whatever session
        // state the device has.
        try {
            driver.openSession2(context, deviceHandle.getDevId());
        } catch (TokenErrorException e) {
            ;
        }

        if (driver.getPukAttemptsLeft(context) == 0) {
            wipeToken(context);
        }

        // A wrong PIN throws from checkPin2 and no KeyPairList is returned; the session opened
        // above stays open in that case.
        driver.checkPin2(context, Asn1Util.digest8(pin));
        return new KeyPairList(token);
    }

    @Override
    public final void closeSession(KeyPairList keyPairs) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)keyPairs.getConnection();

        // Forgetting the PIN and closing the session each swallow their own errors, so a failure
        // to forget still lets the close run.
        try {
            driver.forgetPin2(deviceHandle.getContextId());
        } catch (TokenErrorException e) {
            ;
        }

        try {
            driver.closeSession2(deviceHandle.getContextId());
        } catch (TokenErrorException e) {
            ;
        }

    }

    /**
     * Updates the cached record, which also writes the new name back to the device.
     */
    private static void setTokenName(KeyPairList keyPairs, String name) throws TokenException {
        TokenRecord handle = TokenRecord.getInstance(keyPairs.getConnection());
        handle.setName(name);
    }

    @Override
    public final int getFreeCount(KeyPairList keyPairs) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)keyPairs.getConnection();
        int contextId = deviceHandle.getContextId();
        // A future key is always created first. With an empty slot 0, it is activated at once,
        // slot 0 is marked empty, and 0 is returned; otherwise slot 1 is marked empty and 1 is
        // returned. The result is the slot the caller should fill next.
        driver.createFutureKey2(contextId);
        if (!this.hasCurrentDescriptor(contextId)) {
            driver.activateFutureKey2(contextId);
            writeCounter(contextId, -1L, 0);
            return 0;
        } else {
            writeCounter(contextId, -1L, 1);
            return 1;
        }
    }

    @Override
    public final int getObjectCount(KeyPairList keyPairs) throws TokenException {
        // Builds a fresh list, so entries from an earlier call never linger.
        this.entries = new Vector();
        KeyPairInfo currentEntry = this.createEntry(keyPairs.getConnection(), 0);
        if (currentEntry != null) {
            int contextId = ((DeviceHandle)keyPairs.getConnection()).getContextId();

            try {
                // Reading the owner public key confirms that slot 0 really has a key. If the read
                // fails, both slots are reset to -1 and the method returns 0, because nothing has
                // been added yet.
                driver.getOwnerPublicKey2(contextId, true);
            } catch (TokenErrorException e) {
                writeCounter(contextId, -1L, 0);
                writeCounter(contextId, -1L, 1);
                return this.entries.size();
            }

            this.entries.add(currentEntry);
            KeyPairInfo futureEntry = this.createEntry(keyPairs.getConnection(), 1);
            if (futureEntry != null) {
                try {
                    // The future key is checked the same way; if the read fails, only slot 1 is
                    // reset, and the slot 0 entry added above stays, giving a count of 1.
                    driver.getFutureKey2(contextId, true);
                } catch (TokenErrorException e) {
                    writeCounter(contextId, -1L, 1);
                    return this.entries.size();
                }

                this.entries.add(futureEntry);
            }
        }

        return this.entries.size();
    }

    @Override
    public final KeyPairInfo getObject(KeyPairList keyPairs, int i) {
        // Accepts 0 up to size minus 1. With two entries, i of 2 or -1 throws.
        if (i + 1 <= this.entries.size() && i >= 0) {
            return (KeyPairInfo)this.entries.get(i);
        } else {
            throw new IllegalArgumentException("Illegal argument i");
        }
    }

    @Override
    public final void createObject(KeyPairList keyPairs, int slot, int id, long expires, String tokenName) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)keyPairs.getConnection();
        byte[] idBytes = Asn1Util.intToBytes(id);
        // The id is written to offset 8 before the key checks run, so a call that is later
        // rejected has already replaced the stored id.
        driver.writeFile2(deviceHandle.getContextId(), 8, idBytes, 0, idBytes.length);
        boolean hasOwnerKey = true;
        boolean hasFutureKey = true;

        try {
            driver.getOwnerPublicKey2(deviceHandle.getContextId(), false);
        } catch (TokenErrorException e) {
            hasOwnerKey = false;
        }

        try {
            driver.getFutureKey2(deviceHandle.getContextId(), false);
        } catch (TokenErrorException e) {
            hasFutureKey = false;
        }

        // Only two orders are accepted. Slot 0 needs an owner key and no future key yet; slot 1
        // needs both keys and an empty slot 1 value. Any other combination throws
        // IllegalStateException.
        if (hasOwnerKey && !hasFutureKey && slot == 0) {
            writeCounter(deviceHandle.getContextId(), expires, slot);
            setTokenName(keyPairs, tokenName);
        } else {
            if (!hasOwnerKey || !hasFutureKey || slot != 1) {
                throw new IllegalStateException("Illegal store key sequence.");
            }

            if (this.hasFutureDescriptor(deviceHandle.getContextId())) {
                throw new IllegalStateException("Future descriptor not empty.");
            }


            writeCounter(deviceHandle.getContextId(), expires, slot);
            setTokenName(keyPairs, tokenName);
        }

    }

    @Override
    public final void deleteObject(KeyPairList keyPairs, int i) {
        throw new RuntimeException("unimplemented method");
    }

    @Override
    public final byte[] readData(KeyPairList keyPairs, int i) throws TokenException {
        // The result does not depend on the token or on i: it is always the same encoded algorithm
        // identifier built from fixed OID, curve and S-box constants.
        return SignatureParamsCodec.buildAlgorithmId(AttributeOids.OID_1_3_1_1, ECDomain.domain191B, SBox.sboxSetA).encode();
    }

    @Override
    public final byte[] getObjectData(KeyPairList keyPairs, int i) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)keyPairs.getConnection();
        if (i == 1) {
            // Index 1 reads the future key and index 0 reads the owner public key, which matches
            // the slot order used by getObjectCount.
            return driver.getFutureKey2(deviceHandle.getContextId(), true);
        } else if (i == 0) {
            return driver.getOwnerPublicKey2(deviceHandle.getContextId(), true);
        } else {
            throw new IllegalArgumentException("Illegal key identifier");
        }
    }

    @Override
    public final byte[][] readBuffers(KeyPairList keyPairs, int i) throws TokenException {
        throw new RuntimeException("Unsupported method");
    }

    @Override
    public final int findObject(KeyPairList keyPairs, byte[] key) throws TokenException {
        // Both branches are the same, so the key is ignored and the result is always the slot that
        // getFreeCount prepares.
        return key == null ? this.getFreeCount(keyPairs) : this.getFreeCount(keyPairs);
    }

    @Override
    public final void fillBuffers(KeyPairList keyPairs, int i, byte[][] buffers) throws TokenException {
        throw new RuntimeException("Unsupported method");
    }

    protected static void removeToken(TokenHandle token) {
        DeviceHandle deviceHandle = (DeviceHandle)token;

        try {
            // Closing the session and destroying the context each swallow their own errors, so the
            // context is destroyed even if the close fails.
            driver.closeSession2(deviceHandle.getContextId());
        } catch (TokenException e) {
            ;
        }

        try {
            driver.destroyContext2(deviceHandle.getContextId());
        } catch (TokenException e) {
            ;
        }

    }

    private KeyPairInfo createEntry(TokenHandle token, int type) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)token;
        // A slot whose stored value is -1 yields no entry, and neither does a driver error while
        // reading the value or the id.
        if (type == 0 && !this.hasCurrentDescriptor(deviceHandle.getContextId())) {
            return null;
        } else if (type == 1 && !this.hasFutureDescriptor(deviceHandle.getContextId())) {
            return null;
        } else {
            try {
                long time = readCounter(deviceHandle.getContextId(), type);
                int contextId = deviceHandle.getContextId();
                byte[] idBytes = new byte[4];
                // The id is read back as 4 bytes from offset 8, where createObject wrote it with
                // intToBytes.
                driver.readFile2(contextId, 8, idBytes, 0, idBytes.length);
                int id = Asn1Util.bytesToInt(idBytes);
                KeyPairInfo entry = new KeyPairInfo(type, this.getModel(token), id, "DEFAULT_2", time);
                if (type == 0 && this.hasFutureDescriptor(deviceHandle.getContextId())) {
                    new Integer(1);
                }

                return entry;
            } catch (TokenErrorException e) {
                return null;
            }
        }
    }

    private static long readCounter(int cid, int type) throws TokenException {
        byte[] buffer = new byte[8];
        // Type 1 reads bytes 64 to 71 of the file; any other type, including values other than 0,
        // reads bytes 0 to 7.
        int offset = type == 1 ? 64 : 0;
        driver.readFile2(cid, offset, buffer, 0, buffer.length);
        return Asn1Util.bytesToLong(buffer);
    }

    private static void writeCounter(int cid, long value, int type) throws TokenException {
        byte[] data = Asn1Util.longToBytes(value);
        int offset = type == 1 ? 64 : 0;
        driver.writeFile2(cid, offset, data, 0, data.length);
    }

    private boolean hasFutureDescriptor(int cid) throws TokenException {
        long time = readCounter(cid, 1);
        // -1 is the marker written by getFreeCount and getObjectCount when a slot is cleared; any
        // other value, even 0, counts as filled.
        return time != -1L;
    }

    private boolean hasCurrentDescriptor(int cid) throws TokenException {
        long time = readCounter(cid, 0);
        return time != -1L;
    }

    static String readHexValue(int cid, String pin) throws TokenException {
        boolean sessionClosed = false;

        try {
            // Here the session is opened with the pin argument in the device-id position, and as
            // elsewhere only a session opened by this call gets closed.
            driver.openSession2(cid, pin);
        } catch (TokenErrorException e) {
            sessionClosed = true;
        }

        Long uid = null;

        try {
            uid = driver.getUID2(cid);
        } catch (TokenErrorException e) {
            ;
        }

        if (!sessionClosed) {
            try {
                driver.closeSession2(cid);
            } catch (TokenErrorException e) {
                ;
            }
        }

        // A missing UID gives null; otherwise it is formatted as lowercase hex without padding, so
        // 255 becomes "ff".
        return uid == null ? null : Long.toHexString(uid);
    }

    static {
        try {
            driver = new NkiToken();
            // The NkiToken back end counts as usable only if a version query succeeds. Any
            // Throwable from creating or probing it switches to TokenApiImpl.
            driver.getDllVersion2();
        } catch (Throwable e) {
            driver = new TokenApiImpl();
        }

    }
}
