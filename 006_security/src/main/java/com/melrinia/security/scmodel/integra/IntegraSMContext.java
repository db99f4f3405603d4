/*
 * Sets up secure messaging for one card channel, then wraps commands and unwraps responses with
 * it. The constructor derives a cipher key and a MAC key from the secret key, the host random and
 * a freshly generated card random. It builds the cryptogram exposed by getCryptogram and
 * initialises a CTR cipher and a MAC instance. cryptAPDU and decryptResp both use those same two
 * instances, so commands and responses run through one shared sequence of cipher state.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.core.GOST28147CipherCTR;
import com.melrinia.security.core.GOST28147CipherMAC;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;
import com.melrinia.security.core.GOST3411Digest;
import com.melrinia.security.core.SecurePRNG;
import com.melrinia.security.scmodel.SmartCardException;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.smartcardio.CardChannel;
import javax.smartcardio.ResponseAPDU;

public class IntegraSMContext {
    private final CardChannel channel;
    /**
     * Card random (32 bytes) followed by the MAC computed over hostRnd and cardRnd with the MAC
     * key.
     */
    private final byte[] cryptogram;

    public static final int INIT_SM_RND_SIZE = 32;

    private GOST28147CipherCTR ctrCipher;
    private GOST28147CipherMAC macCipher;
    private byte[] lastCryptedAPDU;
    private Byte lastLe;

    /**
     * hostRnd must hold at least 32 bytes: the digests read 32 of them and its first 8 become the
     * CTR IV.
     */
    public IntegraSMContext(CardChannel channel, byte[] secretKey, byte[] hostRnd) {
        this.channel = channel;

        Random rnd = new SecureRandom();
        byte[] personalData = new byte[40];
        rnd.nextBytes(personalData);

        SecurePRNG prng = new SecurePRNG(personalData);
        byte[] cardRnd = new byte[INIT_SM_RND_SIZE];
        prng.nextBytes(cardRnd);

        // The two digests run over secretKey, hostRnd and cardRnd in that order and differ only in
        // the trailing pad: 0x36 bytes give the cipher key and 0x5C bytes give the MAC key.
        byte[] ipad = new byte[INIT_SM_RND_SIZE];
        Arrays.fill(ipad, (byte)0x36);

        byte[] opad = new byte[INIT_SM_RND_SIZE];
        Arrays.fill(opad, (byte)0x5C);

        byte[] keyDgstRaw;
        GOST3411Digest gost3411Digest = new GOST3411Digest(GOST28147CipherParams.DEFAULT_1);
        gost3411Digest.init(new byte[INIT_SM_RND_SIZE]);
        gost3411Digest.update(secretKey,  0, secretKey.length);
        gost3411Digest.update(hostRnd, 0, INIT_SM_RND_SIZE);
        gost3411Digest.update(cardRnd, 0, INIT_SM_RND_SIZE);
        gost3411Digest.update(ipad, 0, INIT_SM_RND_SIZE);
        keyDgstRaw = gost3411Digest.doFinal();

        gost3411Digest.init(new byte[INIT_SM_RND_SIZE]);
        gost3411Digest.update(secretKey,  0, secretKey.length);
        gost3411Digest.update(hostRnd, 0, INIT_SM_RND_SIZE);
        gost3411Digest.update(cardRnd, 0, INIT_SM_RND_SIZE);
        gost3411Digest.update(opad, 0, INIT_SM_RND_SIZE);

        byte[] macDgstRaw = gost3411Digest.doFinal();

        GOST28147CipherMAC gost28147CipherMAC = new GOST28147CipherMAC(GOST28147CipherParams.DEFAULT_1);
        GOST28147SecretKey macDigestKey = new GOST28147SecretKey(macDgstRaw);
        gost28147CipherMAC.init(macDigestKey);

        gost28147CipherMAC.update(hostRnd, 0, INIT_SM_RND_SIZE);
        gost28147CipherMAC.update(cardRnd, 0, INIT_SM_RND_SIZE);
        byte[] mac = gost28147CipherMAC.doFinal();

        cryptogram = new byte[INIT_SM_RND_SIZE + mac.length];
        System.arraycopy(cardRnd, 0, cryptogram, 0, INIT_SM_RND_SIZE);
        System.arraycopy(mac, 0, cryptogram, INIT_SM_RND_SIZE, mac.length);

        byte[] iv = new byte[8];
        System.arraycopy(hostRnd, 0, iv, 0, 8);

        ctrCipher = new GOST28147CipherCTR(GOST28147CipherParams.DEFAULT_1);
        GOST28147SecretKey ctrCipherKey = new GOST28147SecretKey(keyDgstRaw);
        ctrCipher.init(ctrCipherKey,iv);

        macCipher = new GOST28147CipherMAC(GOST28147CipherParams.DEFAULT_1);
        GOST28147SecretKey macCipherKey = new GOST28147SecretKey(macDgstRaw);
        macCipher.init(macCipherKey);
    }

    public byte[] getCryptogram() {
        return cryptogram;
    }

    /**
     * Encrypts the whole APDU, header included, into lastCryptedAPDU and follows it with 4 MAC
     * bytes computed over the plaintext. The CLA byte of the caller's array is changed in place.
     */
    public void cryptAPDU(byte[] apdu) throws SmartCardException {
        // Set CLA byte.
        apdu[0] |= channel.getChannelNumber();

        int len = apdu.length;

        int realLe = 0;
        boolean simpleLe = false;

        // Decides whether the last byte is Le: a 4-byte APDU has none, a 5-byte APDU is header
        // plus Le, and a longer one has Le only when its length isn't 5 + Lc. With Lc 3, 8 bytes
        // means no Le and 9 bytes means the last byte is Le; an Le of 0x00 is read as 0xFC.
        if (len != 4 && ((len != 5 + (apdu[4] & 0xFF)) || len == 5)) {
            realLe = (apdu[len - 1] == 0x00 ? 0xFC : apdu[len - 1] & 0xFF);
            simpleLe = true;
        }

        // The wrapped APDU grows by 4 MAC bytes plus one byte when Le is present, and the total
        // must fit in 255. A 251-byte APDU without Le gives 255 and passes, while with Le it gives
        // 256 and is rejected.
        if (len + 4 + (simpleLe ? 1 : 0) > 0xFF) {
            throw new SmartCardException(SmartCardException.INCORRECT_SM_DATA);
        }

        lastCryptedAPDU = new byte[len + 4];
        ctrCipher.crypt(apdu, 0, lastCryptedAPDU, 0, len);

        macCipher.update(apdu, 0, len);
        byte[] mac = macCipher.doFinal();

        System.arraycopy(mac, 0, lastCryptedAPDU, len, 4);

        if (simpleLe) {
            // The expected response length is Le plus 4 MAC bytes, so 0x10 becomes 0x14; a real Le
            // of 0xFC or more yields 1.
            lastLe = (byte)(realLe < 0xFC ? realLe + 4 : 1);
        } else {
            lastLe = null;
        }
    }

    public byte[] getLastCryptedAPDU() {
        return lastCryptedAPDU;
    }

    public Byte getLastLe() {
        return lastLe;
    }

    public byte[] decryptResp(ResponseAPDU response) throws SmartCardException {
        byte[] result = response.getData();
        // An empty response body is passed through unchanged; 1 to 4 bytes cannot hold data plus
        // the 4-byte MAC and are rejected.
        if (result.length == 0) {
            return result;
        }

        if (result.length <= 4) {
            throw new SmartCardException(SmartCardException.INCORRECT_SM_DATA);
        }

        byte[] decryptResp = new byte[result.length - 4];
        byte[] macResp = new byte[4];

        ctrCipher.crypt(result, 0, decryptResp, 0, result.length - 4);
        System.arraycopy(result, result.length - 4, macResp, 0,  4);

        // The MAC is checked over the decrypted bytes, matching cryptAPDU, which computes its MAC
        // over the plaintext.
        macCipher.update(decryptResp, 0, decryptResp.length);
        byte[] mac = macCipher.doFinal();

        if (!Arrays.equals(macResp, mac)) {
            throw new SmartCardException(SmartCardException.INCORRECT_SM_DATA);
        }

        return decryptResp;
    }
}
