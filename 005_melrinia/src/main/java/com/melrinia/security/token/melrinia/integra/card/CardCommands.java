/*
 * Sends smart-card APDUs over a javax.smartcardio channel, either plain or, once the session holds
 * keys, encrypted and MAC-protected inside an outer command with INS F4. Most operations build one
 * CommandAPDU and hand it to transmitSecure. transmitSecure picks plain or wrapped sending, checks
 * and decrypts wrapped replies, and turns error status words into exceptions. writeKeyMaterial
 * runs the key exchange. It derives a cipher key and a MAC key from the supplied key, a card
 * challenge and a host nonce, then stores a CTR cipher and a MAC engine in the CardSession for
 * later wrapped traffic. Each transmission is bracketed by beginExclusive2 and endExclusive2,
 * which share a static set of channels holding exclusive card access.
 */
package com.melrinia.security.token.melrinia.integra.card;

import com.melrinia.security.cipher.CtrCipher;
import com.melrinia.security.cipher.KeyedDigest256;
import com.melrinia.security.cipher.MacEngine;
import com.melrinia.security.cipher.PrngGenerator;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.Gost28147Engine;
import com.melrinia.security.token.TokenException;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * ******************************************************* CARD Commands **********************************************************
 */
public final class CardCommands {

    private static CardCommands instance = new CardCommands();
    /**
     * Holds the channels that currently hold exclusive access; beginExclusive2 uses membership to
     * tell a nested request on an already held channel from contention with another holder.
     */
    private static volatile HashSet exclusiveChannels = new HashSet();

    private CardCommands() {
    }

    protected static CardCommands getInstance() {
        return instance;
    }

    /**
     * Clears the key context, when one is loaded, before the channel is closed.
     */
    protected final synchronized void finishSession(CardSession cs) {
        System.currentTimeMillis();
        if (cs.isKeysLoaded()) {
            cs.clearKeyContext();
        }
        cs.closeChannel();
    }

    /**
     * Sends a fixed plain command (INS F5, P1 00, P2 02, Le 1) without session wrapping. Status
     * 9000 or 6200 returns the data; any other status raises CardStatusException carrying the
     * label.
     */
    private synchronized byte[] transmitCommand(CardChannel cc, int PIN, String lable) throws TokenException {
        // A false result means an enclosing call already holds exclusive access, so this method's
        // finally block leaves the release to that caller.
        boolean canBeExclusive = beginExclusive2(cc);
        try {
            ResponseAPDU rapdu = cc.transmit(new CommandAPDU(0x00, 0xF5, 0x00, 0x02, 1));
            switch (rapdu.getSW()) {
                case 0x9000:
                case 0x6200:
                    return rapdu.getData();
                default:
                    throw new CardStatusException(rapdu.getSW(), lable);
            }
        } catch (CardException e) {
            throw new CardStatusException();
        } finally {
            if (canBeExclusive) {
                endExclusive2(cc);
            }
        }
    }

    /**
     * Goes through transmitSecure, so it is wrapped when keys are loaded; transmitSecure calls it
     * to refine a 6400 status.
     */
    private synchronized byte[] readInfo(CardSession cs, int p2) throws TokenException {
        return transmitSecure(cs, new CommandAPDU(0x00, 0xF5, 0x01, 0x0, 1));
    }


    protected final synchronized String getProductName(CardChannel cc) throws TokenException {
        System.currentTimeMillis();
        byte[] productName = transmitCommand(cc, 0x02, "error product name");
        // Bytes are decoded with the platform default charset.
        return new String(productName);
    }

    protected final synchronized byte[] getDataByTag(CardSession cs, byte p2) throws TokenException {
        System.currentTimeMillis();
        return transmitSecure(cs, new CommandAPDU(0x00, 0xCA, 0x02, p2, 1));
    }

    /**
     * Returns 0 when the session record is non-zero or no key data is present. Otherwise it
     * verifies the PIN reference in keyData[0] and returns 1 if attempts remain or 2 if none do.
     * For example, a successful verify gives 0xF, so the result is 1; status 63C0 gives 0, so the
     * result is 2.
     */
    protected final synchronized int checkStatus(CardSession cs) throws TokenException {
        System.currentTimeMillis();
        int pinleft = 0;
        byte[] vDate = cs.getKeyData();
        if (cs.getRecord() == 0 && vDate != null) {
            pinleft = verifyPin(cs, vDate[0]);
        } else {
            return 0;
        }
        return pinleft > 0 ? 1 : 2;
    }

    /**
     * Sends VERIFY (INS 20) with no data, which asks for the retry state. Success returns 0xF.
     * Status 63Cx returns x, the remaining tries, so 63C2 gives 2. Any other status is rethrown
     * with the session name.
     */
    private synchronized int verifyPin(CardSession iCardSession, byte nPin) throws TokenException {
        System.currentTimeMillis();
        try {
            transmitSecure(iCardSession, new CommandAPDU(0x00, 0x20, 0x00, nPin));
            return 0xF;
        } catch (CardStatusException ex) {
            if ((ex.getCode() & 0xFFF0) == 0x63C0)
                return ex.getCode() & 0xF;
            else {
                throw new CardStatusException(ex.getCode(), iCardSession.getName());
            }
        }
    }

    protected final synchronized void updateRecord(CardSession cs, byte record, byte[] data) throws TokenException {
        System.currentTimeMillis();
        transmitSecure(cs, new CommandAPDU(0x00, 0x24, 0x01, record, data));
    }

    /**
     * GET CHALLENGE expecting 32 bytes; writeKeyMaterial uses the full 32 bytes, and the first 8
     * also become the CTR start value.
     */
    private synchronized byte[] readChallenge(CardSession cs, int p2) throws TokenException {
        System.currentTimeMillis();
        return transmitSecure(cs, new CommandAPDU(0x00, 0x84, 0x00, 0x00, 32));
    }

    private synchronized void unlockPin(CardSession cs, byte pin) throws TokenException {
        // The loop bound is this count: 0 skips the loop, and a successful verify yields 0xF,
        // giving fifteen rounds.
        int PINCounter = verifyPin(cs, pin);
        // sends empty authentication data once for every remaining attempt
        for (int i = 0; i < PINCounter; i++) {
            byte[] challenge = readChallenge(cs, 32);
            byte[] nonce = new byte[36];
            boolean canBeExclusive = beginExclusive2(cs.getChannel());
            try {
                // Sent straight on the channel, not through transmitSecure, and CardException is
                // swallowed so every round runs.
                cs.getChannel().transmit(new CommandAPDU(0x00, 0xF3, 0x00, pin, nonce));
            } catch (javax.smartcardio.CardException ignored) {
            } finally {
                if (canBeExclusive) endExclusive2(cs.getChannel());
            }
        }
    }

    /**
     * Performs the key exchange. It checks the PIN, reads a card challenge, builds a host nonce
     * and derives two keys, then sends nonce and MAC with INS F3 and P2 set to the slot. Only on
     * status 9000 or 6200 does it install the session cipher and MAC. Its calls to verifyPin and
     * readChallenge run inside the exclusive section opened here.
     */
    private synchronized void writeKeyMaterial(CardSession cs, byte slotNumber, byte[] key, boolean real) throws TokenException {
        boolean canBeExclusive = beginExclusive2(cs.getChannel());
        try {
            int pinleft = 0;
            // The PIN reference comes from cs.getIv()[0]; zero remaining tries skips the exchange
            // and takes the unlock path ending in error 209.
            pinleft = verifyPin(cs, cs.getIv()[0]);
            if (pinleft != 0) {
                byte[] challenge = readChallenge(cs, 32);
                // A 40-byte SecureRandom seed drives PrngGenerator, which yields the 32-byte host
                // nonce.
                byte[] seedBytes = new byte[40];
                new SecureRandom().nextBytes(seedBytes);
                PrngGenerator prng = new PrngGenerator(seedBytes);
                byte[] nonce = new byte[32];
                prng.nextBytes(nonce);
                byte[] ipad = new byte[32];
                // The 0x36 and 0x5C pads are the only input that differs between the two digests,
                // so the same inputs yield two distinct keys.
                Arrays.fill(ipad, (byte) 0x36);
                byte[] opad = new byte[32];
                Arrays.fill(opad, (byte) 0x5C);
                byte[] randomFunc = new byte[8];
                // session keys are derived from the key, the card challenge and the host nonce
                KeyedDigest256 me = new KeyedDigest256(SBox.sboxSetA);
                // The sync value is reset to 32 zero bytes before each digest, so both derivations
                // start from the same state.
                me.setSync(new byte[32]);
                me.update(key, 0, key.length);
                me.update(challenge, 0, 32);
                me.update(nonce, 0, 32);
                me.update(ipad, 0, 32);
                // The first digest becomes the CTR encryption key for the session.
                byte[] kcData = me.digest();
                me.setSync(new byte[32]);
                me.update(key, 0, key.length);
                me.update(challenge, 0, 32);
                me.update(nonce, 0, 32);
                me.update(opad, 0, 32);

                // The second digest keys the MAC, both for this handshake and for later wrapped
                // traffic.
                byte[] imitKey = me.digest();
                MacEngine cmac = new MacEngine(SBox.sboxSetA);
                cmac.init(new Gost28147Engine(imitKey));
                // The MAC covers challenge then nonce, in that order; the card must compute it the
                // same way to accept the exchange.
                cmac.update(challenge, 0, 32);
                cmac.update(nonce, 0, 32);
                byte[] imit = cmac.doFinal();
                // The payload is the 32-byte nonce followed by the MAC, so its length is 32 plus
                // the MAC length.
                byte[] off = new byte[32 + imit.length];
                System.arraycopy(nonce, 0, off, 0, nonce.length);
                System.arraycopy(imit, 0, off, nonce.length, imit.length);
                // Sent on the raw channel, because transmitSecure would wrap it if keys were
                // already loaded.
                ResponseAPDU rapdu = cs.getChannel().transmit(new CommandAPDU(0x00, 0xF3, 0x00, slotNumber, off));
                switch (rapdu.getSW()) {
                    case 0x9000:
                    case 0x6200:

                        // The first 8 bytes of the card challenge become the CTR start value.
                        System.arraycopy(challenge, 0, randomFunc, 0, 8);
                        CtrCipher keyContext = new CtrCipher(SBox.sboxSetA);
                        keyContext.init(new Gost28147Engine(kcData), randomFunc);
                        // A fresh MAC engine is keyed with imitKey for the session. setKeyContext
                        // stores it with the cipher, and transmitSecure uses both on every later
                        // command.
                        cmac = new MacEngine(SBox.sboxSetA);
                        cmac.init(new Gost28147Engine(imitKey));
                        cs.setKeyContext(keyContext, cmac);
                        return;
                    default:
                        // On rejection, the PIN at getIv()[0] is checked again. With tries left,
                        // status 6988 or 6982 leads to a check of the keyData[0] PIN: error 202
                        // with its remaining count, or 208 when it has none. Other statuses are
                        // rethrown. With no tries left, unlockPin runs and error 209 is thrown.
                        pinleft = verifyPin(cs, cs.getIv()[0]);
                        if (pinleft != 0) {
                            if (rapdu.getSW() == 0x6988 || rapdu.getSW() == 0x6982) {
                                int k = verifyPin(cs, cs.getKeyData()[0]);
                                if (k != 0) {
                                    throw new TokenException(202, k);
                                }
                                throw new TokenException(208);
                            }
                            throw new CardStatusException(rapdu.getSW(), cs.getName());
                        }
                        unlockPin(cs, cs.getKeyData()[0]);
                        throw new TokenException(209);
                }
            } else {
                unlockPin(cs, cs.getKeyData()[0]);
                throw new TokenException(209);
            }
        } catch (javax.smartcardio.CardException e) {
            throw new CardStatusException();
        } finally {
            if (canBeExclusive) {
                endExclusive2(cs.getChannel());
            }
        }
    }

    /**
     * Requires key data of exactly one byte, otherwise it raises CardStatusException code 1. That
     * byte is the slot for writeKeyMaterial, which also uses keyData[0] as a PIN reference.
     */
    protected final synchronized void importKey(CardSession iCardSession, byte[] pbData) throws TokenException {
        int nv = 1;
        System.currentTimeMillis();
        if (iCardSession.getKeyData() != null && iCardSession.getKeyData().length == 1) {
            nv = iCardSession.getKeyData()[0];
        } else {
            throw new CardStatusException(1, iCardSession.getName());
        }
        writeKeyMaterial(iCardSession, (byte) nv, pbData, true);
    }

    protected final synchronized void lock(CardSession cs) throws TokenException {
        System.currentTimeMillis();
        transmitSecure(cs, new CommandAPDU(0x00, 0xF2, 0x00, 0x00));
    }

    protected final synchronized void delete(CardSession cs) throws TokenException {
        System.currentTimeMillis();
        transmitSecure(cs, new CommandAPDU(0x00, 0xE4, 0x00, 0x00));
    }

    private synchronized void setConfig(CardSession cs, int tag, byte[] data) throws TokenException {
        transmitSecure(cs, new CommandAPDU(0x00, 0x22, 0xC1, 0xA6, data));
    }

    /**
     * Sends the TLV 80 01 n through setConfig (INS 22, P1 C1, P2 A6). maxPinRetry is cut to its
     * low 8 bits, so 300 becomes 0x2C.
     */
    protected final synchronized void initialize(CardSession cs, int maxPinRetry) throws TokenException {
        System.currentTimeMillis();
        setConfig(cs, 0xA6, new byte[]{(byte) 0x80, (byte) 0x01, (byte) maxPinRetry});
    }

    /**
     * INS 46 with P1 set to mode and Le 1; getDataByIndex passes 0x01 and getKeyInfo passes 0x04.
     */
    private synchronized byte[] getDataByP1(CardSession cs, int mode, byte[] data) throws TokenException {
        return transmitSecure(cs, new CommandAPDU(0x00, 0x46, (byte) mode, 0x00, data, 1));
    }

    protected final synchronized byte[] getDataByIndex(CardSession cs, byte[] data) throws TokenException {
        System.currentTimeMillis();
        return getDataByP1(cs, 0x01, data);
    }

    protected final synchronized byte[] getKeyInfo(CardSession cs, byte[] data) throws TokenException {
        System.currentTimeMillis();
        return getDataByP1(cs, 0x04, data);
    }

    /**
     * A plain SELECT by name on a bare channel, with no session. On a non-9000 status it sends a
     * further command to read the product name, used as the exception label.
     */
    protected final synchronized byte[] selectFile(CardChannel cc, byte[] file) throws TokenException {
        System.currentTimeMillis();
        boolean canBeExclusive = beginExclusive2(cc);
        try {
            ResponseAPDU rapdu = cc.transmit(new CommandAPDU(0x00, 0xA4, 0x04, 0x06, file, 1));
            switch (rapdu.getSW()) {
                case 0x9000:
                    rapdu.getData();
                    return rapdu.getData();
                default:
                    throw new CardStatusException(rapdu.getSW(), getProductName(cc));
            }
        } catch (javax.smartcardio.CardException e) {
            throw new CardStatusException();
        } finally {
            if (canBeExclusive) endExclusive2(cc);
        }
    }

    protected final synchronized byte[] selectApplication(CardSession cs, byte[] aid) throws TokenException {
        System.currentTimeMillis();
        byte[] rv =
                transmitSecure(cs, new CommandAPDU(0x00, 0xA4, 0x04, 0x06, aid, 1));
        return rv;
    }

    protected final synchronized byte[] readFile(CardSession cs, byte file) throws TokenException {
        System.currentTimeMillis();
        byte[] rv =
                transmitSecure(cs, new CommandAPDU(0x00, 0xA4, file | 0x20, 0x04, 1));
        return rv;
    }

    protected final synchronized byte[] selectRoot(CardSession cs) throws TokenException {
        System.currentTimeMillis();
        return transmitSecure(cs, new CommandAPDU(0x00, 0xA4, 0x03, 0x04, 1));
    }

    protected final synchronized byte[] selectByPath(CardSession cs, byte[] aid) throws TokenException {
        System.currentTimeMillis();
        byte[] rv =
                transmitSecure(cs, new CommandAPDU(0x00, 0xA4, 0x09, 0x04, aid, 1));
        return rv;
    }

    protected final synchronized byte[] readRecord(CardSession cs, int record) throws TokenException {
        System.currentTimeMillis();
        byte[] rv =
                transmitSecure(cs, new CommandAPDU(0x00, 0xB2, (byte) (record), 0x04, 1));
        return rv;
    }

    protected final synchronized void storeData(CardSession cs, byte[] data) throws TokenException {
        System.currentTimeMillis();
        transmitSecure(cs, new CommandAPDU(0x00, 0xE2, 0x00, 0x00, data));
    }

    protected final synchronized void putData(CardSession cs, int record, byte[] data) throws TokenException {
        System.currentTimeMillis();
        transmitSecure(cs, new CommandAPDU(0x00, 0xDC, (byte) (record), 0x04, data));
    }

    /**
     * Central send path. With keys loaded, the plain APDU is encrypted, tagged with a 4-byte MAC
     * and sent as INS F4, and the reply is decrypted and checked; without keys the APDU goes out
     * unchanged. Status 9000, 6200 or 91xx counts as success; other statuses are mapped to
     * exceptions.
     */
    private byte[] transmitSecure(CardSession cs, CommandAPDU capdu) throws TokenException {
        boolean canBeExclusive = beginExclusive2(cs.getChannel());
        ResponseAPDU rex = null;
        try {
            if (cs.isKeysLoaded()) {
                int rbl = 0;
                boolean addLA = false;
                byte[] ctdata = capdu.getBytes();
                // Puts the channel number into the CLA of the inner command before encryption.
                ctdata[0] |= cs.getChannel().getChannelNumber();
                // Short-APDU case detection. Length 4 means no data and no Le, and length 5 plus
                // Lc (other than 5) means data without Le; neither needs Le. Otherwise the last
                // byte is Le. For instance, GET CHALLENGE is 00 84 00 00 20, length 5, so Le is
                // 32.
                if (ctdata.length == 4 || (ctdata.length == 5 + (ctdata[4] & 0xFF) && ctdata.length != 5)) {
                } else {
                    // Le 0 is taken as 0xFC (252) expected bytes.
                    rbl = ((ctdata[ctdata.length - 1] == 0) ? 0xFC : (ctdata[ctdata.length - 1] & 0xFF));
                    addLA = true;
                }
                // The wrapped body plus optional Le must fit in 255 bytes: a 252-byte plain
                // command gives 256 and is rejected with 6988 before sending.
                if (ctdata.length + 4 + ((addLA) ? 1 : 0) > 255) {
                    throw new CardStatusException(0x6988, cs.getName());
                }
                byte[] encrCTDATA = new byte[ctdata.length + 4];
                cs.getKeyContext().processBytes(ctdata, 0, encrCTDATA, 0, ctdata.length);
                cs.getKeyHandle().update(ctdata, 0, ctdata.length);
                byte[] mac = cs.getKeyHandle().doFinal();
                System.arraycopy(mac, 0, encrCTDATA, ctdata.length, 4);
                // The outer Le adds 4 bytes for the reply MAC, so Le 32 becomes 36. When rbl is
                // 252 (from Le 0) the outer Le is 1.
                CommandAPDU cas = (addLA) ? new CommandAPDU(0x00, 0xF4, 0x00, 0x00, encrCTDATA, ((rbl < 252) ? (rbl + 4) : 1)) : new CommandAPDU(0x00, 0xF4, 0x00, 0x00, encrCTDATA);
                rex = cs.getChannel().transmit(cas);
            } else {
                rex = cs.getChannel().transmit(capdu);
            }
        } catch (javax.smartcardio.CardException e) {
            throw new CardStatusException();
        } finally {
            if (canBeExclusive) endExclusive2(cs.getChannel());
        }
        // A 91xx status also counts as success; its SW2 sets the returned length below.
        if (rex.getSW() == 0x9000 || rex.getSW() == 0x6200 || (rex.getSW() & 0xFF00) == 0x9100) {
            byte[] result = rex.getData();
            // A wrapped reply is ciphertext followed by a 4-byte MAC over the plaintext. A
            // mismatch closes the session and throws 6988, a reply of 1 to 4 bytes throws 6988,
            // and an empty reply passes through.
            if (cs.isKeysLoaded() && result.length > 0) {
                if (result.length > 4) {
                    int rbl = result.length - 4;
                    byte[] ctdata = new byte[rbl];
                    byte[] mac = new byte[4];
                    cs.getKeyContext().processBytes(result, 0, ctdata, 0, rbl);
                    System.arraycopy(result, rbl, mac, 0, 4);
                    cs.getKeyHandle().update(ctdata, 0, rbl);
                    byte[] cmac = cs.getKeyHandle().doFinal();
                    if (Arrays.equals(mac, cmac)) {
                        return ctdata;
                    } else {
                        finishSession(cs);
                        throw new CardStatusException(0x6988, cs.getName());
                    }
                } else {
                    throw new CardStatusException(0x6988, cs.getName());
                }
            }
            // For 91xx the data is cut to SW2 bytes: SW 9103 with 10 bytes returns the first 3,
            // and Arrays.copyOf pads with zeros if SW2 exceeds the length.
            return Arrays.copyOf(result, (rex.getSW1() == 0x91) ? rex.getSW2() : result.length);
        } else {
            int sw = rex.getSW();
            // For 6400, the last byte of readInfo is ORed into the status, so a last byte of 0x05
            // gives 6405.
            if (sw == 0x6400) {
                byte[] ib = readInfo(cs, 0x100);
                if (ib.length != 0) {
                    sw = sw | ib[ib.length - 1];
                }
            } else if (sw == 0x6982) {
                // For 6982, checkStatus returning 2 (no PIN tries left) becomes error 208;
                // otherwise the 6982 status is thrown.
                int pin = checkStatus(cs);
                if (pin == 0x02) {
                    throw new TokenException(208);
                }
                if (pin == 0x03) {
                    throw new TokenException(209);
                }
            }
            throw new CardStatusException(sw, cs.getName());
        }
    }

    // returns false when this channel already holds exclusive access
    private synchronized static boolean beginExclusive2(javax.smartcardio.CardChannel cc) throws TokenException {
        // Makes up to 50 attempts. Success records the channel and returns true. A CardException
        // for an unrecorded channel waits 20 ms and retries, roughly a second in all. Any other
        // Throwable, or running out of attempts, ends in error 210.
        for (int i = 0; i < 50; i++) {
            try {
                cc.getCard().beginExclusive();
                exclusiveChannels.add(cc);
                return true;
            } catch (javax.smartcardio.CardException e) {
                if (!exclusiveChannels.contains(cc)) {
                    try {
                        // An interrupt only shortens the wait; the loop still retries.
                        Thread.sleep(20);
                        cc.getChannelNumber();
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
                cc.getChannelNumber();
                return false;
            } catch (Throwable ignored) {
                break;
            }
        }
        throw new TokenException(210);
    }

    /**
     * Failure to end exclusive access is ignored, and the channel is removed from the set
     * regardless, so a later begin failure on it counts as contention.
     */
    private synchronized static void endExclusive2(javax.smartcardio.CardChannel cc) {
        try {
            cc.getCard().endExclusive();
        } catch (CardException ignored) {
        }
        exclusiveChannels.remove(cc);
    }
}
