/*
 * Wraps a key pair held on a hardware token as a StorageKey, forwarding reads, renames, storage,
 * signing and deletion to the device API through the session of its LoginContext. Local state
 * lives in a KeypairInfo, plus a certificate list and a public key that are loaded lazily; store()
 * pushes the name, ids and certificates back to the device. A key built with a temporary id starts
 * unstored, and the future-key operations throw until it has been stored. delete() and
 * activateFutureKey() null the info and clear isValid, after which checkValidity() rejects
 * signing, deletion and future-key calls. copyTo moves the key between two tokens over a
 * secure-copy channel that another key's signatures authenticate.
 */
package com.melrinia.security.token;

import com.melrinia.security.CryptoException;
import com.melrinia.security.GostCryptoFactory;
import com.melrinia.security.KeyStorage;
import com.melrinia.security.SigningException;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.oid.OidConstants;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;
import com.melrinia.ticker.support.TickerUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class DevicePrivateKey extends com.melrinia.security.StorageKey {

    /**
     * Stays true for keys loaded by id. The temporary-id constructor sets it from its argument,
     * and store() sets it back to true. The future-key methods refuse to run while it is false.
     */
    private boolean isKeyStored = true;

    private final LoginContext loginContext;
    private KeypairInfo keypairInfo;
    private Vector certificates = null;
    private DevicePublicKey publicKey;
    /**
     * Cleared by delete() and activateFutureKey(); once it is false, checkValidity() throws.
     */
    private boolean isValid;
    /**
     * Set only by the keyId constructor: true for the key with id 1 on a device that can hold just
     * one key, false on multi-key devices. activateFutureKey clears it on the promoted key.
     */
    private boolean isFutureKey = false;

    /**
     * Builds a key for a device key that has only a temporary id, with a new KeypairInfo tied to
     * the device's params id. copyTo passes false here, so the copy counts as unstored until
     * store() succeeds.
     */
    DevicePrivateKey(LoginContext loginContext, boolean isKeyStored, int tempKeyID) {
        this.loginContext = loginContext;
        this.isKeyStored = isKeyStored;
        keypairInfo = new KeypairInfo(tempKeyID, loginContext.getDevice().getiBankParamsId());
        isValid = true;
    }

    /**
     * Loads the existing key pair info from the device for this id.
     */
    protected DevicePrivateKey(LoginContext loginContext, int keyId) {
        this.loginContext = loginContext;
        keypairInfo = loginContext.getDevice().getAPI().getKeypairInfo(loginContext.getSessionContext(), keyId);
        isFutureKey = loginContext.getDevice().canContainManyKeys() ? false : keyId == 1;
        isValid = true;
    }

    @Override
    public long getKeypairId() {
        return keypairInfo.getExtId();
    }

    @Override
    public void setKeypairId(long id) {
        if (keypairInfo == null) {
            throw new RuntimeException("keypairInfo null");
        }
        keypairInfo.setExtId(id);
    }

    @Override
    public int getSystemId() {
        return keypairInfo.getSystemId();
    }

    @Override
    public void setSystemId(int id) {
        if (keypairInfo == null) {
            throw new RuntimeException("keypairInfo null");
        }
        keypairInfo.setSystemId(id);
    }

    @Override
    public String getName() {
        return keypairInfo.getName();
    }

    @Override
    public void setName(String name) {
        if (keypairInfo == null) {
            throw new RuntimeException("keypairInfo null");
        }
        // Renaming to the current name returns early, so the duplicate check below never matches
        // the key against itself.
        if (keypairInfo.getName() != null && keypairInfo.getName().equals(name)) {
            return;
        }
        // Only multi-key devices check for name clashes. A clash throws DeviceException 102, the
        // same code copyTo uses.
        if (loginContext.getDevice().canContainManyKeys()) {
            if (loginContext.getDevice().containsKey(name)) {
                throw new DeviceException(102);
            }
        }
        keypairInfo.rename(name);
    }

    @Override
    public String getSystemName() {
        return null;
    }

    @Override
    public void setSystemName(String name) {
        // nothing to do
    }

    @Override
    public byte[] getParams() {
        return loginContext.getDevice().getAPI().getKeypairParams(loginContext.getSessionContext(), keypairInfo.getKeyId());
    }

    @Override
    public Vector getCertificates() {
        // Loads the list lazily from the device. An empty list leaves the field null, so the next
        // call queries the device again. Any exception returns null and caches nothing.
        if (certificates == null) {
            try {
                byte[][] certList = loginContext.getDevice().getAPI().getCertList(loginContext.getSessionContext(), keypairInfo.getKeyId());
                if (certList.length != 0) {
                    certificates = new Vector(Arrays.asList(certList));
                }
            } catch (Exception ex) {
                return null;
            }
        }
        return certificates;
    }

    @Override
    public void setCertificates(Vector certs) {
        certificates = certs;
    }

    @Override
    public KeyStorage getKeyStorage() {
        return loginContext.getDevice();
    }

    @Override
    public void setDate(Date date) {
    }

    @Override
    public Date getDate() {
        return null;
    }

    /**
     * Builds the encoded SubjectPublicKeyInfo for the token's public key. Two params ids use fixed
     * DSTU curve params with the same OID and cipher params. Any other id parses the key's stored
     * params as an AlgorithmIdentifier, and a parse failure becomes DeviceException 213. In every
     * branch the point Qc goes through PKIXUtils.swap first.
     */
    @Override
    public byte[] getSubjectPublicKeyBytes() {
        SubjectPublicKeyInfo info;
        if (loginContext.getDevice().getAPI().getiBankParamsId().equals("DEFAULT_1")) {
            ASN1ObjectIdentifier oid = OidConstants.GOST_OID_C;
            byte[] keyValue = PKIXUtils.swap(getPublicKey().getQc());
            info = GostCryptoFactory.buildDstuKeyInfo(oid, DSTU4145ECParams.DEFAULT_7,
                    GOST28147CipherParams.DEFAULT_1, keyValue);
        } else if (loginContext.getDevice().getAPI().getiBankParamsId().equals("DEFAULT_2")) {
            ASN1ObjectIdentifier oid = OidConstants.GOST_OID_C;
            byte[] keyValue = PKIXUtils.swap(getPublicKey().getQc());
            info = GostCryptoFactory.buildDstuKeyInfo(oid, DSTU4145ECParams.DEFAULT_5,
                    GOST28147CipherParams.DEFAULT_1, keyValue);
        } else {
            byte[] params = loginContext.getDevice().
                    getAPI().getKeypairParams(loginContext.getSessionContext(), keypairInfo.getKeyId());
            try {
                AlgorithmIdentifier algId = AlgorithmIdentifier.getInstance(params);
                byte[] keyValue = PKIXUtils.swap(getPublicKey().getQc());
                ASN1BitString epk = GostCryptoFactory.encodePublicKey(algId.getAlgorithm(), keyValue);
                info = new SubjectPublicKeyInfo(algId, epk);
            } catch (com.melrinia.security.pkix.exception.PKIXException e) {
                throw new DeviceException(213);
            }
        }
        return info.encode();
    }

    @Override
    public boolean isAvailable() {
        return isValid;
    }

    @Override
    public boolean hasPassword() {
        return false;
    }

    @Override
    public void changePassword(char[] cur, char[] ne) {
    }

    /**
     * Writes the local key pair info to the device. It needs an open session and non-null info.
     * The name is trimmed and checked (1 to 40 characters), then stored with the key id, system id
     * and external id. The trimmed name is kept locally, so "  key  " is saved as "key".
     */
    @Override
    public void store() {
        if (!loginContext.isSessionOpened()) {
            throw new RuntimeException("Session is not opened");
        }
        if (keypairInfo == null) {
            throw new RuntimeException("keypairInfo null");
        }

        // Trim name
        String trimName = keypairInfo.getName().trim();
        checkPrivateKeyName(trimName);

        loginContext.getDevice().getAPI().storePrivateKey(loginContext.getSessionContext(),
                keypairInfo.getKeyId(), keypairInfo.getSystemId(), keypairInfo.getExtId(), trimName);

        // Set trimmed name to store on token
        keypairInfo.rename(trimName);

        // A null list leaves the certificates on the device untouched by this call; it is null
        // when nothing was loaded or set.
        if (certificates != null) {
            loginContext.getDevice().getAPI().setCertList(loginContext.getSessionContext(), keypairInfo.getKeyId(),
                    (byte[][]) certificates.toArray(new byte[certificates.size()][]));
        }

        isKeyStored = true;
    }

    /**
     * Copies this key pair to the device of newLoginContext over a secure-copy channel. Both
     * devices must support secure copy, and the destination must not already hold a key with this
     * name (DeviceException 102). Each side prepares init data from copiedKey's params and public
     * key, and copiedKey signs both init blobs.
     */
    public void copyTo(LoginContext newLoginContext, com.melrinia.security.StorageKey copiedKey) {
        Device srcDevice = loginContext.getDevice();
        Device dstDevice = newLoginContext.getDevice();
        DeviceAPI srcDeviceAPI = srcDevice.getAPI();
        DeviceAPI dstDeviceAPI = dstDevice.getAPI();

        if (dstDevice.containsKey(keypairInfo.getName())) {
            throw new DeviceException(102);
        }

        if (!srcDeviceAPI.scpIsSupport(srcDevice.getDeviceContext())) {
            throw new RuntimeException("Secure copying is not support on the source device.");
        }
        if (!dstDeviceAPI.scpIsSupport(dstDevice.getDeviceContext())) {
            throw new RuntimeException("Secure copying is not support on the destination device.");
        }

        byte[] srcInitData = srcDeviceAPI.scpPrepare(loginContext.getSessionContext(), copiedKey.getParams(), copiedKey.getSubjectPublicKeyBytes());
        byte[] dstInitData = dstDeviceAPI.scpPrepare(newLoginContext.getSessionContext(), copiedKey.getParams(), copiedKey.getSubjectPublicKeyBytes());

        byte[][] dstScpInitAuth = null;
        byte[][] srcScpInitAuth = null;
        try {
            srcScpInitAuth = srcDeviceAPI.scpInit(loginContext.getSessionContext(), copiedKey.getSignEngine().sign(srcInitData));
            dstScpInitAuth = dstDeviceAPI.scpInit(newLoginContext.getSessionContext(), copiedKey.getSignEngine().sign(dstInitData));
        } catch (IllegalStateException e) {
            throw e;
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        } catch (SigningException e) {
            throw new RuntimeException(e);
        }

        // The connection is crosswise: the source connects with the destination's init result, and
        // the destination with the source's.
        srcDeviceAPI.scpConnect(loginContext.getSessionContext(), dstScpInitAuth);
        dstDeviceAPI.scpConnect(newLoginContext.getSessionContext(), srcScpInitAuth);

        // The exported blob is this key's, not copiedKey's. The destination pastes it with this
        // key's params and returns the new key id.
        byte[] scpData = srcDeviceAPI.scpCopy(loginContext.getSessionContext(), getKeypairInfo().getKeyId());
        int scpKeyId = dstDeviceAPI.scpPaste(newLoginContext.getSessionContext(), scpData, getParams());

        // The copy starts unstored and takes this key's certificates, name, system id and external
        // id. store() then writes them to the destination, validating the name there.
        DevicePrivateKey newprivateKey = new DevicePrivateKey(newLoginContext, false, scpKeyId);
        newprivateKey.setCertificates(getCertificates());
        newprivateKey.getKeypairInfo().updateKeypairInfo(getName(), getSystemId(), getKeypairInfo().getExtId());
        newprivateKey.store();

        // Both channels are closed only after the copy has been stored.
        srcDeviceAPI.scpDisconnect(loginContext.getSessionContext());
        dstDeviceAPI.scpDisconnect(newLoginContext.getSessionContext());
    }

    /**
     * Removes the key pair from the device, then nulls the info and marks this object invalid, so
     * later checkValidity calls throw.
     */
    @Override
    public void delete() {
        checkValidity();
        loginContext.getDevice().getAPI().removePrivateKey(loginContext.getSessionContext(), keypairInfo.getKeyId());
        keypairInfo = null;
        isValid = false;
    }

    /**
     * Drops only the local info; the key on the device and isValid stay as they are.
     */
    @Override
    public void clear() {
        keypairInfo = null;
    }

    /**
     * Each call wraps this key in a new DeviceSignatureAdapter, which hashes locally and signs on
     * the token.
     */
    @Override
    public TickerUtils getSignEngine() {
        return new TickerUtils(
                new DeviceSignatureAdapter(this));
    }

    public boolean isKeyStored() {
        return isKeyStored;
    }

    /**
     * Created on first use. The DevicePublicKey constructor reads the key from the device once,
     * and later calls reuse that object.
     */
    public DevicePublicKey getPublicKey() {
        if (publicKey == null) {
            publicKey = new DevicePublicKey(this);
        }
        return publicKey;
    }

    public KeypairInfo getKeypairInfo() {
        return keypairInfo;
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }

    public boolean isFutureKey() {
        return isFutureKey;
    }

    /**
     * Requires a stored, valid key. It registers pKey's id as this key's future key on the device,
     * then records the id locally so hasFutureKey and getFutureKey see it.
     */
    public void addFutureKey(DevicePrivateKey pKey) {
        if (!isKeyStored) {
            throw new IllegalStateException("key is not stored on device");
        }
        checkValidity();
        loginContext.getDevice().getAPI().addFutureKey(loginContext.getSessionContext(), keypairInfo.getKeyId(), pKey.getKeypairInfo().getKeyId());
        keypairInfo.addFutureKeyId(pKey.getKeypairInfo().getKeyId());
    }

    public boolean hasFutureKey() {
        if (!isKeyStored) {
            throw new IllegalStateException("key is not stored on device");
        }
        checkValidity();
        if (keypairInfo.getFutureKeyId() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Resolves the recorded future key id through the login context and returns null when none is
     * recorded. Unlike hasFutureKey, it does not call checkValidity.
     */
    public DevicePrivateKey getFutureKey() {
        if (!isKeyStored) {
            throw new IllegalStateException("key is not stored on device");
        }
        DevicePrivateKey tmpKey = null;
        Integer keyId = keypairInfo.getFutureKeyId();
        if (keyId != null) {
            tmpKey = loginContext.getPrivateKey(keyId);
        }
        return tmpKey;
    }

    /**
     * A future key resolves to the key at index 0 of the login context; any other key is its own
     * base.
     */
    public DevicePrivateKey getBaseKey() {
        if (isFutureKey) {
            return loginContext.getPrivateKeyByInd(0);
        }
        return this;
    }

    /**
     * Promotes the future key: it loses its future flag and its local key id becomes 0, then the
     * device is asked to activate it with this key's id. That call reads keypairInfo, so it must
     * run before keypairInfo is nulled; afterwards this object is invalid.
     */
    public void activateFutureKey() {
        if (!isKeyStored) {
            throw new IllegalStateException("key is not stored on device");
        }
        if (!hasFutureKey()) {
            throw new IllegalStateException("future key doesn't exist");
        }
        checkValidity();
        getFutureKey().isFutureKey = false;
        getFutureKey().getKeypairInfo().setKeyId(0);
        loginContext.getDevice().getAPI().activateFutureKey(loginContext.getSessionContext(), keypairInfo.getKeyId(), keypairInfo.getFutureKeyId());
        keypairInfo = null;
        isValid = false;
    }

    void checkValidity() {
        if (!isValid) {
            throw new IllegalStateException("key owerwritten");
        }
    }

    /**
     * Trims again. Lengths over 40 throw DeviceException 206, and empty or all-blank names such as
     * "  " throw 207.
     */
    private static void checkPrivateKeyName(String name) {
        if (name.trim().length() > 40) {
            throw new DeviceException(206);
        }
        if (name.trim().length() <= 0) {
            throw new DeviceException(207);
        }
    }

    /**
     * Asks the device API using only this key's id, without the session context.
     */
    @Override
    public boolean isCertificatesSupported() {
        return loginContext.getDevice().getAPI().isCertificatesSupported(
                getKeypairInfo().getKeyId());
    }
}
