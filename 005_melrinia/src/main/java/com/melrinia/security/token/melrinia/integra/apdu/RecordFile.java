/*
 * Mirrors the application's record file, at path sessionKey || 00 03, in memory. Occupied records
 * are kept in a map keyed by their 1-based record number, and numbers of blank records (fid FF FF)
 * are kept in a free list. The file is read in full the first time getCount, iterator2, delete or
 * store runs. Each call that writes reselects the file first, so the record commands act on it.
 * isValid checks the file's FCP and writeKey creates the file.
 */
package com.melrinia.security.token.melrinia.integra.apdu;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

final class RecordFile {

    private final SecureChannel2 channel;
    private final byte[] fileKey;
    /**
     * Keys are Integer record numbers and values are Record objects, in the order they were read
     * or added.
     */
    private final Map records = new LinkedHashMap();
    /**
     * Blank record numbers in ascending order after a reload. Deleted numbers are added at the
     * end, and store reuses the first one.
     */
    private final Vector freeSlots = new Vector();
    private static final byte[] BASE_SUFFIX = { (byte) 0x00, (byte) 0x03 };

    /**
     * The path is fixed here from the application's current sessionKey and is not rebuilt later.
     */
    RecordFile(final Application application) {
        this.channel = application.getChannel();
        this.fileKey = Record.concat(application.getSessionKey(), BASE_SUFFIX);
        loaded = false;
    }

    private boolean loaded = false;

    //
    // RecordFile API
    //

    public final void reload() throws DeviceException {
        records.clear();
        freeSlots.clear();
        readKey();
        int index = 0x01;
        while (true) {
            final byte[] bytes;
            try {
                bytes = channel.readRecord(index);
            } catch (final DeviceException e) {
                if (e.getCode() == 25218)
                    break;
                throw new DeviceException(15);
            }
            final Record record = new Record(bytes);

            if (!Arrays.equals(record.getFid(), BLANK_MARK)) {
                records.put(Integer.valueOf(index), record);
            } else {
                freeSlots.add(Integer.valueOf(index));
            }
            index++;
        }
        loaded = true;
    }

    private boolean ensureLoaded() throws DeviceException {
        if (!loaded) {
            reload();
        }
        return loaded;
    }

    public final int getCount() throws DeviceException {
        ensureLoaded();
        return records.size();
    }

    /**
     * Returns an iterator over the live map rather than a copy.
     */
    public final Iterator iterator2() throws DeviceException {
        ensureLoaded();
        return records.values().iterator();
    }

    /**
     * Only the first record with a matching fid is removed, and its number moves to the free list.
     * If the card refuses the delete, code 15 is thrown and the cache is left unchanged. If no
     * record matches, code 24 is thrown.
     */
    public final void delete(byte[] fid) throws DeviceException {
        ensureLoaded();
        readKey();
        final Set set = records.entrySet();
        final Iterator iter2 = set.iterator();
        while (iter2.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter2.next();
            final Record record = (Record) entry.getValue();
            if (Arrays.equals(record.getFid(), fid)) {
                final int index = ((Integer) entry.getKey()).intValue();
                try {

                    channel.deleteRecord(index);
                    records.remove(Integer.valueOf(index));
                    freeSlots.add(Integer.valueOf(index));
                } catch (DeviceException e) {
                    throw new DeviceException(15);
                }
                return;
            }
        }
        throw new DeviceException(24);
    }

    /**
     * A record with the same fid is overwritten in place. Otherwise the first free slot is used,
     * and only when none is free is the record appended. In that case records fill numbers 1 to
     * size, so records at 1 and 2 give the new one number 3.
     */
    public final void store(final Record record) throws DeviceException {
        int index;
        ensureLoaded();
        readKey();
        for (final Iterator iter2 = records.keySet().iterator(); iter2.hasNext();) {
            final Integer id = (Integer) iter2.next();
            final Record r = (Record) records.get(id);
            if (Arrays.equals(r.getFid(), record.getFid())) {
                channel.updateRecord(id.intValue(), record.getRaw());
                records.put(id, record);
                return;
            }
        }
        if (!freeSlots.isEmpty()) {
            index = ((Integer) freeSlots.firstElement()).intValue();
            try {
                channel.updateRecord(index, record.getRaw());
            } catch (DeviceException e) {
                throw new DeviceException(15);
            }
            freeSlots.remove(0);
        } else {
            index = records.size() + 1;
            try {
                channel.appendRecord(record.getRaw());
            } catch (DeviceException e) {
                throw new DeviceException(15);
            }
        }
        records.put(Integer.valueOf(index), record);
    }

    //
    // Helper methods
    //
    private static byte[] EXPECTED_HEADER = { (byte) 0x42, (byte) 0xE1, (byte) 0x00, (byte) 0x40,
            (byte) 0x00, (byte) 0x36 };

    /**
     * Selecting the file is needed so that the record commands that follow address it. Any failure
     * is reported as code 15.
     */
    private byte[] readKey() throws DeviceException {
        try {
            byte[] key = channel.selectDf(fileKey);
            key = Record.findTlv(key, (byte) 0x62);
            return key;
        } catch (DeviceException e) {
            throw new DeviceException(15);
        }
    }

    private static byte[] BLANK_MARK = { (byte) 0xFF, (byte) 0xFF };

    /**
     * Returns false on any select failure or mismatch. The FCP needs 0x82 equal to
     * EXPECTED_HEADER, 0x8A equal to 0x05 and 0x86 equal to the pattern passed in.
     */
    public final boolean isValid(final byte[] size) {
        byte[] key;
        try {
            key = readKey();
        } catch (DeviceException e) {
            return false;
        }
        if (!Arrays.equals(key == null ? null : Record.findTlv(key, (byte) 0x82), EXPECTED_HEADER)) {
            return false;
        }
        if (!Arrays.equals(key == null ? null : Record.findTlv(key, (byte) 0x8A), Application.TYPE_BYTE)) {
            return false;
        }
        if (!Arrays.equals(key == null ? null : Record.findTlv(key, (byte) 0x86), size)) {
            return false;
        }
        return true;
    }

    /**
     * The values 64 and 54 also appear as bytes 0x40 and 0x36 in the EXPECTED_HEADER that isValid
     * checks for.
     */
    public final void writeKey(final byte[] size) throws DeviceException {
        channel.createPublicFile(64,
                54, BASE_SUFFIX, size);
    }
}
