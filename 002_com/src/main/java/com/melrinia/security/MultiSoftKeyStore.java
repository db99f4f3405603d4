/*
 * Keeps a keystore whose private keys live on a token reached through MultiSoftToolkit, while the
 * alias-to-record index is stored as XML in two files on that token. load fills the inherited
 * entries map from the primary file and then from an optional second file. store writes each
 * record back to one of the two files according to its params-optional flag. setKey, getKey and
 * deleteKey change the token and the map together, and a token key is erased only when no other
 * record still points at its external id. The last selected key and password are remembered so
 * they can be applied again when a token.present event arrives.
 */
package com.melrinia.security;

import com.melrinia.security.gost.GOST3410ECParamsWrapper;
import com.melrinia.security.gost.MultiSoftGOST3410ECPrivateKey;
import com.melrinia.security.gost.MultiSoftToolkit;
import com.melrinia.util.Utils;
import com.melrinia.util.xml.XMLElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Iterator;

class MultiSoftKeyStore extends KeyStore implements PropertyChangeListener {
    /**
     * External id and password of the key last bound by setKey or getKey; propertyChange replays
     * them, and before either call they hold 0 and null.
     */
    private transient int selectedPrivateKeyExternalId;
    private transient char[] selectedPrivateKeyPass;


    public void create(URL url) throws IOException {
        try {
            MultiSoftToolkit.initInstance(url, this).initToken();
        } catch (RuntimeException re) {
            // Only the message of the runtime failure survives; its type and stack trace are not
            // carried into the IOException.
            throw new IOException(re.getMessage());
        }
    }


    public void load(URL url, char[] password) throws IOException, ParseException {
        MultiSoftToolkit toolkit = MultiSoftToolkit.initInstance(url, this);
        // Read keys info
        byte[] data = toolkit.readKeysInfoFile();
        // An empty primary file is fatal, and the message distinguishes an uninitialized token
        // from an initialized one that holds no keystore.
        if (data.length > 0) {
            parseKeyStore(data, false);
        } else {
            throw new ParseException(toolkit.isInitialized() ? "Not keystore." : "Not initialized.", 0);
        }
        // Read optional keys info
        data = toolkit.readSecondKeysInfoFile();
        // The second file is optional, so an empty one is skipped; it is parsed after the primary
        // so alias clashes are checked against records already in entries.
        if (data.length > 0) {
            parseKeyStore(data, true);
        }
    }


    private void parseKeyStore(byte[] data, boolean isAltKeyStore) throws IOException, ParseException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data),
                "UTF8"));
        try {
            // Every record read from this token gets the hex-decoded token name as its device
            // serial.
            byte[] tokenSerial = Utils.hexToBytes(MultiSoftToolkit.getInstance().getTokenName());
            XMLElement xml = XMLElement.read(reader);
            for (Enumeration i = xml.enumerateChildren(); i.hasMoreElements(); ) {
                xml = (XMLElement) i.nextElement();
                MultiSoftKeyRecord record = new MultiSoftKeyRecord(isAltKeyStore);
                record.parseFrom(xml);
                record.getKeyInfo().hwDeviceSerial = tokenSerial;
                // Only clashes found while reading the second file are renamed; a repeated alias
                // within one file simply replaces the earlier record at the put below.
                if (isAltKeyStore && entries.containsKey(record.getKeyInfo().key_alias)) {
                    // Same alias in both stores: disambiguate both records by creation date
                    KeyRecord oldRecord = (MultiSoftKeyRecord) entries.remove(record.getKeyInfo().key_alias);
                    DateFormat dateFormat = new SimpleDateFormat(" (dd.MM.yyyy)");

                    // The old record is removed, given a space plus its creation date in
                    // parentheses after its alias, and put back under that new alias.
                    oldRecord.getKeyInfo().key_alias = oldRecord.getKeyInfo().key_alias + dateFormat.format(oldRecord.created);
                    entries.put(oldRecord.getKeyInfo().key_alias, oldRecord);
                    record.getKeyInfo().key_alias = record.getKeyInfo().key_alias + dateFormat.format(record.created);
                }
                entries.put(record.getKeyInfo().key_alias, record);
            }
        } finally {
            reader.close();
        }
    }


    public void store(URL url, char[] password) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        store(baos, password, false);
        MultiSoftToolkit.getInstance().writeKeysInfoFile(baos.toByteArray());
        // The buffer is reset between the two passes so the second file gets only its own records.
        baos.reset();
        store(baos, password, true);
        MultiSoftToolkit.getInstance().writeSecondKeysInfoFile(baos.toByteArray());
    }


    private void store(OutputStream out, char[] password, boolean isAltKeyStore) throws IOException {
        XMLElement keyStore = new XMLElement(true);
        keyStore.setName("KeyStore");
        keyStore.setAttribute("Version", "2.013");
        for (Enumeration i = entries.elements(); i.hasMoreElements(); ) {
            MultiSoftKeyRecord record = (MultiSoftKeyRecord) i.nextElement();
            // Records with isParamsOptional false go to the primary file and those with true go to
            // the second, matching the two files that load reads.
            if (record.isParamsOptional() == isAltKeyStore)
                keyStore.addChild(record.toXML());
        }
        // Сохранить данные
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF8");
        try {
            keyStore.write(writer);
        } finally {
            writer.close();
        }
        out.flush();
    }


    public void setKey(KeyInfo keyInfo, PrivateKey key, char[] password) {
        if (keyInfo == null)
            throw new NullPointerException("key info");
        else if (keyInfo.system_name == null)
            throw new NullPointerException("system name");
        else if (keyInfo.key_id == null)
            throw new NullPointerException("key id");
        else if (keyInfo.key_alias == null)
            throw new NullPointerException("key alias");

        keyInfo = keyInfo.copy();
        KeyRecord oldRecord = (KeyRecord) entries.get(keyInfo.key_alias);
        // The key must be a MultiSoftGOST3410ECPrivateKey; any other PrivateKey fails here with
        // ClassCastException.
        int externalId = ((MultiSoftGOST3410ECPrivateKey) key).getExternalId();
        MultiSoftToolkit toolkit = MultiSoftToolkit.getInstance();

        // Reusing an alias for a different key id may orphan the old token key, so it is erased
        // unless it is the new key itself or another record shares it; with the same key id the
        // old token key is kept.
        if (oldRecord != null && !keyInfo.key_id.equals(oldRecord.getKeyInfo().key_id)) {
            int oldExternalId = ((MultiSoftKeyRecord) oldRecord).getExternalId();
            if (oldExternalId != externalId && !hasOtherRecords((MultiSoftKeyRecord) oldRecord))
                toolkit.deleteKey(oldExternalId);
        }
        // The password is set on the token key before the key is selected with it; the new record
        // then replaces any old one under this alias.
        toolkit.changeKeyPass(externalId, password);
        toolkit.setKey(externalId, password);
        MultiSoftKeyRecord keyRecord = new MultiSoftKeyRecord(
                keyInfo, new CryptoInfo("std"), externalId, key.getAlgParams(),
                ((MultiSoftGOST3410ECPrivateKey) key).isParamsOptional());
        entries.put(keyInfo.key_alias, keyRecord);

        selectedPrivateKeyExternalId = externalId;
        selectedPrivateKeyPass = password;
    }


    public PrivateKey getKey(String alias, char[] storePass) {
        MultiSoftKeyRecord keyRecord = (MultiSoftKeyRecord) getKeyRecord(alias);
        // Selects the token key with the given password before the key object is built; the
        // record's parameters must be a GOST3410ECParamsWrapper.
        MultiSoftToolkit.getInstance().setKey(keyRecord.getExternalId(), storePass);
        MultiSoftGOST3410ECPrivateKey key = new MultiSoftGOST3410ECPrivateKey(
                ((GOST3410ECParamsWrapper) keyRecord.getKeyParam()).getParams(), keyRecord.getExternalId(),
                keyRecord.isParamsOptional());
        selectedPrivateKeyExternalId = keyRecord.getExternalId();
        selectedPrivateKeyPass = storePass;
        return key;
    }


    public void deleteKey(String alias) {
        // An unknown alias fails here with NullPointerException before the token or the map is
        // touched.
        MultiSoftKeyRecord keyRecord = (MultiSoftKeyRecord) entries.get(alias);
        int externalId = keyRecord.getExternalId();

        // The check runs while the record is still in entries; hasOtherRecords skips it by
        // identity, so only other aliases sharing the external id keep the token key.
        if (!hasOtherRecords(keyRecord))
            MultiSoftToolkit.getInstance().deleteKey(externalId);

        super.deleteKey(alias);
    }

    /**
     * Only another record with the same external id keeps the token key alive; the search stops
     * at the first match, and the given record is skipped by identity.
     */
    private boolean hasOtherRecords(MultiSoftKeyRecord keyRecord) {
        for (Iterator i = entries.values().iterator(); i.hasNext(); ) {
            MultiSoftKeyRecord temp = (MultiSoftKeyRecord) i.next();
            if (temp != keyRecord && temp.getExternalId() == keyRecord.getExternalId())
                return true;
        }
        return false;
    }


    public void propertyChange(PropertyChangeEvent evt) {
        // The property name is compared ignoring case, and any other property change is ignored.
        if ("token.present".equalsIgnoreCase(evt.getPropertyName())) {
            // Восстановление парольной фразы
            MultiSoftToolkit.getInstance().setKey(selectedPrivateKeyExternalId, selectedPrivateKeyPass);
        }
    }
}
