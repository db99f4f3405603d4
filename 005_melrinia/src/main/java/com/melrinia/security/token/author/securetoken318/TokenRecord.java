/*
 * Caches one record per token serial, holding a display name and a flag that are stored in a
 * 43-byte block on the device. The first getInstance call for a serial opens a session, reads the
 * block, and closes that session again, and later calls reuse the cached object until clearCache
 * replaces the table. setName changes the name in the block and writes the whole block back. The
 * flag read here is what makes getStatus in the provider return 0.
 */
package com.melrinia.security.token.author.securetoken318;

import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.token.TokenException;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

final class TokenRecord {
    /**
     * Keyed by serial string; getInstance is synchronized so that two threads cannot create
     * separate records for the same serial.
     */
    private static Hashtable cache = new Hashtable();
    private String name;
    private boolean flag;
    private final com.melrinia.security.token.TokenHandle token;
    private byte[] data;
    /**
     * Set by this class's own static block, separately from the provider's driver, using the same
     * fallback order.
     */
    private static TokenApi driver;

    public static synchronized TokenRecord getInstance(com.melrinia.security.token.TokenHandle token) throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)token;
        String serial = deviceHandle.getSerial();
        if (serial == null) {
            // A token without a serial cannot be cached and fails with code 210.
            throw new TokenException(210);
        }
        TokenRecord handle = (TokenRecord)cache.get(serial);
        if (handle == null) {
            handle = new TokenRecord(token);
            cache.put(serial, handle);
        }
        return handle;
    }

    public static void clearCache() {
        // Swaps in a new table instead of clearing the old one, so the next getInstance call reads
        // each token from the device again.
        cache = new Hashtable();
    }

    private TokenRecord(com.melrinia.security.token.TokenHandle token) throws TokenException {
        this.flag = false;
        this.token = token;
        boolean sessionClosed = false;
        DeviceHandle deviceHandle = (DeviceHandle)token;

        try {
            driver.openSession2(deviceHandle.getContextId(), deviceHandle.getDevId());
        } catch (TokenErrorException e) {
            sessionClosed = true;
        }

        try {
            this.loadData();
        } catch (TokenErrorException error) {
            // Only load errors with code 112 or 115 are absorbed; any other code propagates, after
            // the finally block has closed the session.
            if (error.getCode() != 112 && error.getCode() != 115) {
                throw error;
            }

            // Since the code is 112 or 115 at this point, the flag becomes true only for 112.
            if (error.getCode() != 115) {
                this.flag = true;
            }

            // The fallback block has the marker and the flag byte and is otherwise zero, so a
            // later setName has a valid buffer to write into, while name stays null.
            this.data = new byte[43];
            this.data[0] = -128;
            this.data[1] = (byte)(this.flag ? 1 : 0);
        } finally {
            // Closes only a session this constructor opened, also when the load error propagates.
            if (!sessionClosed) {
                try {
                    driver.closeSession2(deviceHandle.getContextId());
                } catch (TokenErrorException e) {
                    ;
                }
            }
        }

    }

    // Layout: byte 0 is the 0x80 marker, byte 1 the flag, then a zero-terminated cp1251 name.
    private synchronized void loadData() throws TokenException {
        DeviceHandle deviceHandle = (DeviceHandle)this.token;
        // Both attempt counters are read and their values thrown away before the block is fetched.
        driver.getPinAttemptsLeft(((DeviceHandle)this.token).getContextId());
        driver.getPukAttemptsLeft(((DeviceHandle)this.token).getContextId());
        this.data = driver.getCACert2(deviceHandle.getContextId(), 43);
        if (this.data[0] != -128) {
            throw new TokenErrorException(115);
        } else {
            this.flag = this.data[1] == 1;

            int i;
            // Scans at most 41 bytes starting at index 2, stopping at the first zero. If bytes 2
            // to 4 hold text and byte 5 is zero, i is 3 and the name is three bytes long.
            for(i = 0; i < 41 && this.data[i + 2] != 0; ++i) {
                ;
            }

            try {
                this.name = new String(this.data, 2, i, "cp1251");
            } catch (UnsupportedEncodingException e) {
                // An empty name is reported as null by getName.
                this.name = "";
            }

        }
    }

    protected final synchronized void setName(String name) throws TokenException {
        // The limit applies to the character count. At 40 characters, the terminator lands at
        // index 42, the last byte of the 43-byte block.
        if (name.length() > 40) {
            throw new IllegalArgumentException("name must be <= 40 byte length");
        } else {
            byte[] caName = Asn1Util.toCp1251Bytes(name);
            // Only the name bytes and the terminator are overwritten; the marker and flag bytes
            // stay as loaded, and any bytes after the terminator keep their old contents.
            System.arraycopy(caName, 0, this.data, 2, caName.length);
            this.data[2 + caName.length] = 0;
            this.name = name;
            driver.setCACert2(((DeviceHandle)this.token).getContextId(), this.data);
        }
    }

    protected final String getName() {
        // Returns null for both a missing name and an empty one, which logIn treats as failure.
        return this.name != null && this.name.length() != 0 ? this.name : null;
    }

    protected final boolean isFlag() {
        return this.flag;
    }

    static {
        try {
            // The back end is probed with a version query, and any Throwable falls back to
            // TokenApiImpl.
            driver = new NkiToken();
            driver.getDllVersion2();
        } catch (Throwable e) {
            driver = new TokenApiImpl();
        }

    }
}
