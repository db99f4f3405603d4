package com.melrinia.security.token.melrinia.integra.apdu;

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

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Transport layer over a card channel.<p>
 *
 * Exchanges APDUs with the device either in plain form or, once a session has been
 * opened with {@link #openSecureChannel(byte, byte[])}, in secure-messaging form
 * (encrypted command data with a 4-byte MAC).<p>
 *
 * Also offers the file, record, PIN and security environment commands of the
 * device's crypto applet.
 */
final class SecureChannel2 {

  private CardChannel channel = null;
  private String productName = "unknown product name";

  private CtrCipher sessionCipher = null;
  private MacEngine sessionMac = null;
  private boolean secureMode = false;
  private byte pinSid = -1;

  private static volatile HashSet openChannels = new HashSet();

  private void resetSecureState() {
    sessionCipher = null;
    sessionMac = null;
    secureMode = false;
  }

  protected final CardChannel getChannel() {
    return channel;
  }

  final void ensureLogicalChannel() throws TokenException {
    if (channel.getChannelNumber() == 0) {
      try {
        // Work on the basic channel 0 is moved to a new logical channel; a failure to open one is
        // reported as error 210.
        channel = channel.getCard().openLogicalChannel();
      } catch (CardException ce) {
        throw new TokenException(210);
      }
    }
  }

  final void closeLogicalChannel() {
    if (0 != channel.getChannelNumber()) {
      Card card = channel.getCard();
      try {
        channel.close();
      } catch (CardException ce) {
        // ignored, falls back to the basic channel anyway
      }
      // The channel object falls back to the basic channel even when closing fails, so later
      // commands still have a channel.
      channel = card.getBasicChannel();
    }
  }

  /**
   * Constructs the instance bound to a specified transport.<br>
   * Reads the name of the product represented by the connected device.
   * The name is attached to exceptions built from error status words.
   * @param theCard defines a channel for transport protocol
   * @throws DeviceException on I/O operations over theCard
   */
  protected SecureChannel2(CardChannel theCard) throws DeviceException {
    channel = theCard;
    productName = readProductName();
  }

  final void setPinSid(byte sid) {
    pinSid = sid;
  }

  /**
   * Sends the given data with the 0xF1 command and returns the response data.
   *
   * @param code supplied data.
   * @return response data.
   * @throws DeviceException on transmission errors.
   */
  protected final synchronized byte[] transceiveData(byte[] code) throws DeviceException {
    long t0 = System.currentTimeMillis();
    return transmit(new CommandAPDU(0, 0xF1, 0, 0, code, 1));
  }

  /**
   * Drops the secure session state and returns to the basic channel.
   */
  protected final synchronized void resetSession() {
    long t0 = System.currentTimeMillis();
    // The secure state is cleared before the channel is closed, so later commands go out in plain
    // form.
    resetSecureState();
    closeLogicalChannel();
  }

  /**
   * Drops the secure session state and sends the terminate command to the card.
   * @throws DeviceException on processing errors
   */
  protected final synchronized void terminateSession() throws DeviceException {
    long t0 = System.currentTimeMillis();
    resetSecureState();
    transmit(new CommandAPDU(0, 0xF2, 0, 0));
  }


  /**
   * Issues the command for retrieving a card attribute selected by its index
   * (2 - product name, 3 - major/minor version, 4 - build version, 6 - serial number,
   * 256 - last error detail).
   * @param index of an attribute to retrieve
   * @return retrieved attribute value
   * @throws DeviceException on processing errors.
   */
  private synchronized byte[] readInfo(int index) throws DeviceException {
    // The attribute index is split into P1 (high byte) and P2 (low byte), so index 256 is sent as
    // P1 = 1, P2 = 0.
    return transmit(new CommandAPDU(0, 0xF5, (byte) (index >> 8), (byte) index, 1));
  }

  /**
   * Obtains the product name of a connected card instance.
   * @return the product name
   * @throws DeviceException on processing errors
   */
  protected final synchronized String readProductName() throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] res = readInfo(2);
    String theName = new String(res);
    return theName;
  }

  /**
   * Obtains the serial number of a connected card instance
   * as a string of hexadecimal digits.
   * @return the serial number.
   * @throws DeviceException on processing errors.
   */
  protected final synchronized String readSerialNumber() throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] sn = readInfo(6);
    String serCfg = Record.toHex(sn);
    return serCfg;
  }

  /**
   * Obtains the version of the card in the form major.minor.BUILD,
   * where the build part is hexadecimal.
   *
   * @return the version string
   * @throws DeviceException on processing errors
   */
  protected final synchronized String readVersion() throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] major_minor = readInfo(3);
    // The major and minor bytes are signed, so values above 127 print as negative numbers.
    String major = Byte.toString(major_minor[0]);
    String minor = Byte.toString(major_minor[1]);
    String build = Record.toHex(readInfo(4)).toUpperCase();

    String version = new String(major + "." + minor + "." + build);

    return version;
  }

  /**
   * Retrieves information about a key object by its object number.
   * @param num is a number of a key object.
   * @return extracted information record.
   * @throws DeviceException on processing errors
   */
  protected final synchronized byte[] readKeyInfo(byte num) throws DeviceException {
    long t0 = System.currentTimeMillis();
    return transmit(new CommandAPDU(0, 0xCA, 2, num, 1));
  }

  /**
   * Sends the given data with the 0x24 command for the given reference.
   * @param num is the reference number.
   * @param record is a data to write.
   * @throws DeviceException if commands fail
   */
  protected final synchronized void writeRecord(byte num, byte[] record) throws DeviceException {
    long t0 = System.currentTimeMillis();
    transmit(new CommandAPDU(0, 0x24, 0x01, num, record));
  }

  /**
   * Sends the given data as the body of a raw 0x20 command with P1 and P2 set to zero.
   * @param num is not used.
   * @param record is a data to write.
   * @throws DeviceException if commands fail
   */
  protected final synchronized void writeWrapped(byte num, byte[] record) throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] apdu = Record.concat(
            new byte[][]{new byte[]{0, 0x20, 0, 0, (byte) record.length},
                    record});
    transmit(new CommandAPDU(apdu));
  }

  /**
   * Retrieves a 32-byte random challenge generated by the card.
   *
   * @return 32 bytes of a random sequence
   */
  private synchronized byte[] fetchRandom(int size) throws DeviceException {
    long t0 = System.currentTimeMillis();
    return transmit(new CommandAPDU(0, 0x84, 0, 0, 32));
  }

  /**
   * Establishes the secure messaging session.<p>
   * <pre>
   * t    - 32-byte challenge obtained from the card
   * t1   - 32-byte host challenge
   * key1 = digest(key3, t, t1, 32 x 0x36)
   * key2 = digest(key3, t, t1, 32 x 0x5C)
   * PA   = MAC[key2](t, t1)
   * </pre>
   * t1 || PA is sent to the card; on success the session cipher is keyed with key1
   * and the first 8 bytes of t, the session MAC with key2.
   *
   * @param keyNum is the card key reference common to both parties
   * @param key3 is the shared key.
   * @throws DeviceException if commands fail
   */
  protected final synchronized void openSecureChannel(byte keyNum, byte[] key3) throws DeviceException {
    // The whole handshake, from fetching the card challenge to sending the host proof, runs under
    // one exclusive hold so no other command gets in between.
    boolean weStarted = acquireExclusive(channel);
    try {
      byte[] t = fetchRandom(32);
      long t0 = System.currentTimeMillis();

      // The host challenge comes from a generator seeded with 40 fresh random bytes, so each
      // session uses a new t1.
      byte[] prfSeed = new byte[40];
      new SecureRandom().nextBytes(prfSeed);
      PrngGenerator prfRandom = new PrngGenerator(prfSeed);

      byte[] t1 = new byte[32];
      prfRandom.nextBytes(t1);

      byte[] ipad = new byte[32];
      Arrays.fill(ipad, (byte) 0x36);
      byte[] opad = new byte[32];
      Arrays.fill(opad, (byte) 0x5C);

      KeyedDigest256 sha256 = new KeyedDigest256(SBox.sboxSetA);

      // The digest is reset to an all-zero sync value before each key derivation, so key1 and key2
      // differ only in the pad byte, 0x36 or 0x5C.
      sha256.setSync(new byte[32]);
      sha256.update(key3, 0, key3.length);
      sha256.update(t, 0, 32);
      sha256.update(t1, 0, 32);
      sha256.update(ipad, 0, 32);
      byte[] key1 = sha256.digest();

      sha256.setSync(new byte[32]);
      sha256.update(key3, 0, key3.length);
      sha256.update(t, 0, 32);
      sha256.update(t1, 0, 32);
      sha256.update(opad, 0, 32);
      byte[] key2 = sha256.digest();

      MacEngine hmac = new MacEngine(SBox.sboxSetA);
      hmac.init(new Gost28147Engine(key2));
      hmac.update(t, 0, 32);
      hmac.update(t1, 0, 32);

      byte[] PA = hmac.doFinal();

      byte[] ext = new byte[32 + PA.length];
      System.arraycopy(t1, 0, ext, 0, 32);
      System.arraycopy(PA, 0, ext, 32, PA.length);
      int res = -1;

      // This command is sent directly on the channel, not through transmit, because secure mode
      // must stay off until the card accepts the proof.
      ResponseAPDU response = channel.transmit(new CommandAPDU(0, 0xF3, 0, keyNum, ext));
      res = response.getSW();
      if (res != 0x9000 && res != 0x6200) {
        throw new DeviceException(res);
      }

      // The first 8 bytes of the card challenge become the counter start of the session cipher, so
      // both sides begin from the same counter.
      byte[] sessionSyncRecord = new byte[8];
      System.arraycopy(t, 0, sessionSyncRecord, 0, 8);

      CtrCipher nSk = new CtrCipher(SBox.sboxSetA);
      nSk.init(new Gost28147Engine(key1), sessionSyncRecord);
      MacEngine nSmac = new MacEngine(SBox.sboxSetA);
      nSmac.init(new Gost28147Engine(key2));
      sessionCipher = nSk;
      sessionMac = nSmac;
      // The session objects are stored before secure mode is turned on, so transmit never sees
      // secure mode without a cipher and a MAC.
      secureMode = true;

    } catch (CardException e) {
      throw new DeviceException();
    } finally {
      if (weStarted) {
        releaseExclusive(channel);
      }
    }
  }

  /**
   * Queries the retry counter of a pin with an empty VERIFY command.<br>
   * Returns 15 when the command succeeds, otherwise the number of remaining
   * tries taken from a 63Cx status word.
   *
   * @param pinNum is a number of a pin to be checked.
   * @return the number of remaining tries.
   * @throws DeviceException if commands fail with any other status word.
   */
  protected final synchronized int checkPinTries(byte pinNum) throws DeviceException {
    long t0 = System.currentTimeMillis();
    int status;
    try {
      transmit(new CommandAPDU(0, 0x20, 0, pinNum));
      // A successful empty VERIFY is reported as 15, the largest count a 63Cx status word can
      // express.
      status = 0x0F; //set max
    } catch (DeviceException e) {
      status = e.getStatusWord();

      // A 63Cx status word carries the remaining tries in its low 4 bits, for example 63C3 gives
      // 3; any other error is rethrown.
      if ((status & 0xFFF0) == 0x63C0) {
        status = status & 0x000F;
      } else {
        throw e;
      }
    }
    return status;
  }

  /**
   * Erases the current object using the DELETE FILE command.<br>
   * @throws DeviceException on processing errors
   */
  protected final synchronized void deleteObject() throws DeviceException {
    long t0 = System.currentTimeMillis();
    transmit(new CommandAPDU(0, 0xE4, 0, 0));
  }

  /**
   * Creates a new object by using the CREATE FILE command.
   */
  private synchronized void createObject(byte[] payload) throws DeviceException {
    transmit(new CommandAPDU(0, 0xE0, 0, 0, payload));
  }

  /**
   * Creates a new file with a full file descriptor.
   *
   * @param popEt12 is a mask representing the file's access properties
   * @param sort is a two-byte value written after the descriptor byte 0xE1.
   * @param len is a two-byte value written last in the descriptor.
   * @param fid is a public first attribute of file
   * @param other is a secret second attribute of file
   */
  private synchronized void createFile(byte popEt12, int sort, int len, byte[] fid, byte[] other) throws DeviceException {
    // The descriptor tag 0x82 holds 6 bytes: the descriptor byte, 0xE1, then two big-endian 16-bit
    // values; only the low 16 bits of sort and len are used.
    byte[] objectPermissions = new byte[]{
            (byte) 0x82, 0x06,
            (byte) popEt12,
            (byte) 0xE1,
            (byte) ((sort & 0xFF00) >> 8), (byte) (sort & 0x00FF),
            (byte) ((len & 0xFF00) >> 8), (byte) (len & 0x00FF)};

    byte[] objectFids = Record.concat(
            new byte[][]{new byte[]{(byte) 0x83, (byte) fid.length}, fid});

    byte[] objectAuxTemplate = Record.concat(new byte[][]{new byte[]{(byte) 0x86, (byte) other.length}, other});

    // Every length in these templates is a single byte, so the whole template and each part must
    // stay under 256 bytes.
    byte[] objectTemplate = Record.concat(
            new byte[]{(byte) 0x62, (byte) (objectPermissions.length + objectFids.length + objectAuxTemplate.length)},
            objectPermissions, objectFids, objectAuxTemplate);

    createObject(objectTemplate);
  }

  /**
   * Creates a new key file (descriptor 0x41).
   *
   * @param fid is a public first attribute of file
   * @param other is a secret second attribute of file
   */
  protected final synchronized void createKeyFile(byte[] fid, byte[] other) throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] objectPermissions = new byte[]{
            (byte) 0x82, 0x01,
            (byte) 0x41
    };

    byte[] objectFids = Record.concat(
            new byte[][]{new byte[]{(byte) 0x83, (byte) fid.length}, fid});

    byte[] objectAuxTemplate = Record.concat(new byte[][]{new byte[]{(byte) 0x86, (byte) other.length}, other});

    byte[] objectTemplate = Record.concat(
            new byte[]{(byte) 0x62, (byte) (objectPermissions.length + objectFids.length + objectAuxTemplate.length)},
            objectPermissions, objectFids, objectAuxTemplate);

    createObject(objectTemplate);
  }


  /**
   * Creates a new PIN file (descriptor 0x78) with the specified parameters.
   * @param fid is an object identifier.
   * @param pin is a pin/puk value.
   * @throws DeviceException on processing errors
   */
  protected final synchronized void createPinFile(byte[] fid, byte[] pin) throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] objectPermissions = new byte[]{
            (byte) 0x82, 0x01,
            (byte) 0x78
    };
    byte[] objectFids = Record.concat(
            new byte[][]{new byte[]{(byte) 0x83, (byte) fid.length}, fid});
    byte[] objectSecret_C2 = Record.concat(new byte[][]{new byte[]{(byte) 0x86, (byte) pin.length}, pin});
    byte[] objectTemplate = Record.concat(
            new byte[]{(byte) 0x62, (byte) (objectPermissions.length + objectFids.length + objectSecret_C2.length)},
            objectPermissions, objectFids, objectSecret_C2);
    createObject(objectTemplate);
  }

  /**
   * Creates a new PIN file (descriptor 0x78) with a pin and a puk.
   * @param fid is an object identifier.
   * @param pin is a pin value.
   * @param puk is a puk value.
   * @throws DeviceException on processing errors
   */
  protected final synchronized void createPinFileWithPuk(byte[] fid, byte[] pin, byte[] puk) throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] objectPermissions = new byte[]{
            (byte) 0x82, 0x01,
            (byte) 0x78
    };
    byte[] objectFids = Record.concat(
            new byte[][]{new byte[]{(byte) 0x83, (byte) fid.length}, fid});
    byte[] objectSecret_C2 = Record.concat(new byte[][]{new byte[]{(byte) 0x84, (byte) pin.length}, pin});
    byte[] objectSecret_C2_ = Record.concat(new byte[][]{new byte[]{(byte) 0x86, (byte) puk.length}, puk});
    byte[] objectTemplate = Record.concat(
            new byte[]{(byte) 0x62, (byte) (objectPermissions.length + objectFids.length + objectSecret_C2.length + objectSecret_C2_.length)},
            objectPermissions, objectFids, objectSecret_C2, objectSecret_C2_);
    createObject(objectTemplate);
  }

  /**
   * Creates a new secret file (descriptor 0x46, values 0x40 and 1).
   *
   * @param len is not used
   * @param fid is not used
   * @param fid_ is a public first attribute of file
   * @param other is a secret second attribute of file
   * @throws DeviceException on processing errors
   */
  protected final synchronized void createSecretFile(int len, int fid, byte[] fid_, byte[] other) throws DeviceException {
    long t0 = System.currentTimeMillis();
    createFile((byte) 0x46, 0x40, 1, fid_, other);
  }


  /**
   * Creates a new public file (descriptor 0x42, values 0x40 and 54).
   *
   * @param len is not used
   * @param fid is not used
   * @param fid_ is a public first attribute of file
   * @param other is a secret second attribute of file
   * @throws DeviceException on processing errors
   */
  protected final synchronized void createPublicFile(int len, int fid, byte[] fid_, byte[] other) throws DeviceException {
    long t0 = System.currentTimeMillis();
    createFile((byte) 0x42, 0x40, 54, fid_, other);
  }

  /**
   * Creates a new data file (descriptor 0x45) with the specified parameters.
   *
   * @param fid is an object identifier.
   * @param ane is the data stored under tag 0x86.
   * @throws DeviceException on processing errors
   */
  protected final synchronized void createDataFile(byte[] fid, byte[] ane) throws DeviceException {
    long t0 = System.currentTimeMillis();

    byte[] objectPermissions = new byte[]{
            (byte) 0x82, 0x01,
            (byte) 0x45
    };
    byte[] objectFids = Record.concat(
            new byte[][]{new byte[]{(byte) 0x83, (byte) fid.length}, fid});
    byte[] objectAux = Record.concat(
            new byte[][]{new byte[]{(byte) 0x86, (byte) ane.length}, ane});

    byte[] objectTemplate = Record.concat(
            new byte[]{(byte) 0x62, (byte) (objectPermissions.length + objectFids.length + objectAux.length)},
            objectPermissions, objectFids, objectAux);
    createObject(objectTemplate);
  }

  /**
   * Creates a new RSA key file (descriptor 0x51) with the specified parameters.
   *
   * @param keyFid is an object identifier.
   * @param modulus is RSA modulus value.
   * @param privEx1 is stored under tag 0x80 of the key data.
   * @param privEx2 is stored under tag 0x82 of the key data.
   * @param keyLen is not used, the size byte is always 0x0F.
   * @param privEx3 is stored under tag 0x86 of the key data.
   * @throws DeviceException on processing errors
   */
  protected final synchronized void createRsaKeyFile(byte[] keyFid,
                                                     byte[] modulus,
                                                     byte[] privEx1,
                                                     byte[] privEx2,
                                                     int keyLen,
                                                     byte[] privEx3) throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] objectPermissions = new byte[]{
            (byte) 0x82, 0x01,
            (byte) 0x51
    };
    byte[] objectFids = Record.concat(
            new byte[][]{new byte[]{(byte) 0x83, (byte) keyFid.length}, keyFid});
    byte[] objectPubMod = Record.concat(
            new byte[][]{new byte[]{(byte) 0x86, (byte) modulus.length}, modulus});

    byte[] objPrivEx1 = Record.concat(
            new byte[][]{new byte[]{(byte) 0x80, (byte) privEx1.length}, privEx1});

    byte[] objPrivEx2 = Record.concat(
            new byte[][]{new byte[]{(byte) 0x82, (byte) privEx2.length}, privEx2});

    byte[] objModSize = new byte[]{(byte) 0x83, 0x01, 0x0F};

    byte[] objPrivEx3 = Record.concat(
            new byte[][]{new byte[]{(byte) 0x86, (byte) privEx3.length}, privEx3});

    // The 0xA5 template nests the private parts, and its length byte is the sum of their encoded
    // lengths including tags.
    byte[] objectAuxKeyData = Record.concat(
            new byte[]{(byte) 0xA5, (byte) (objPrivEx1.length + objPrivEx2.length + objModSize.length + objPrivEx3.length)},
            objPrivEx1, objPrivEx2, objModSize, objPrivEx3);

    byte[] objectTemplate = Record.concat(
            new byte[]{(byte) 0x62, (byte) (objectPermissions.length + objectFids.length + objectPubMod.length + objectAuxKeyData.length)},
            objectPermissions, objectFids, objectPubMod, objectAuxKeyData);

    createObject(objectTemplate);
  }

  /**
   * Creates a new key pair file (descriptor 0x51) with the specified parameters.
   *
   * @param keyFid is an object identifier.
   * @param modulus is RSA modulus value.
   * @param keyLen is not used, the size byte is always 0x40.
   * @param rEx0 is stored under tag 0x84 of the key data.
   * @param rEx1 is stored under tag 0x85 of the key data.
   * @throws DeviceException on processing errors
   */
  protected final synchronized void createKeyPairFile(byte[] keyFid,
                                                      byte[] modulus,
                                                      int keyLen,
                                                      byte[] rEx0,
                                                      byte[] rEx1) throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] objectPermissions = new byte[]{
            (byte) 0x82, 0x01,
            (byte) 0x51
    };
    byte[] objectFids = Record.concat(
            new byte[][]{new byte[]{(byte) 0x83, (byte) keyFid.length}, keyFid});
    byte[] objectPubMod = Record.concat(
            new byte[][]{new byte[]{(byte) 0x86, (byte) modulus.length}, modulus});


    byte[] objModSize = new byte[]{(byte) 0x80, 0x01, 0x40};

    byte[] objPrivEx0 = Record.concat(
            new byte[][]{new byte[]{(byte) 0x84, (byte) rEx0.length}, rEx0});

    byte[] objPrivEx1 = Record.concat(
            new byte[][]{new byte[]{(byte) 0x85, (byte) rEx1.length}, rEx1});

    byte[] objectAuxKeyData = Record.concat(
            new byte[]{(byte) 0xA5, (byte) (objModSize.length + objPrivEx0.length + objPrivEx1.length)},
            objModSize, objPrivEx0, objPrivEx1);

    byte[] objectTemplate = Record.concat(
            new byte[]{(byte) 0x62, (byte) (objectPermissions.length + objectFids.length + objectPubMod.length + objectAuxKeyData.length)},
            objectPermissions, objectFids, objectPubMod, objectAuxKeyData);

    createObject(objectTemplate);
  }

  /**
   * Creates a new counter file (descriptor 0x59) with the specified parameters.
   *
   * @param counterFid is an object identifier.
   * @param P1 is stored under tag 0x86.
   * @param P2 is stored under tag 0x80 of the 0xA5 template.
   * @throws DeviceException on processing errors
   */
  protected final synchronized void createCounterFile(byte[] counterFid,
                                                      byte[] P1,
                                                      int P2) throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] objectPermissions = new byte[]{
            (byte) 0x82, 0x01,
            (byte) 0x59
    };
    byte[] objectFids = Record.concat(
            new byte[][]{new byte[]{(byte) 0x83, (byte) counterFid.length}, counterFid});
    byte[] objectPubMod = Record.concat(
            new byte[][]{new byte[]{(byte) 0x86, (byte) P1.length}, P1});


    byte[] objModSize = new byte[]{(byte) 0x80, 0x01, (byte) P2};

    byte[] objectAux = Record.concat(
            new byte[][]{new byte[]{(byte) 0xA5, (byte) objModSize.length}, objModSize});


    byte[] objectTemplate = Record.concat(
            new byte[]{(byte) 0x62, (byte) (objectPermissions.length + objectFids.length + objectPubMod.length + objectAux.length)},
            objectPermissions, objectFids, objectPubMod, objectAux);

    createObject(objectTemplate);
  }


  /**
   * Reads the current file using the READ BINARY command (0xB0) in 240-byte chunks.
   * The file size is taken from tag 0x80 of the file control template.
   *
   * @return a byte array comprising complete file's content
   */
  protected final synchronized byte[] readFile() throws DeviceException {
    long t0 = System.currentTimeMillis();

    byte[] Z = transmit(new CommandAPDU(0, 0xA4, 0x09, 0x04,
            new byte[]{0x00, 0x00}, 1));

    byte[] Z1 = Record.findTlv(Z, (byte) 0x62);

    byte[] nLen = Record.findTlv(Z1, (byte) 0x80);

    // The file size under tag 0x80 must be exactly 4 bytes long; any other length is reported as
    // 6400.
    if (nLen.length != 4) {
      throw new DeviceException(0x6400);
    }

    int n = Record.bytesToInt(nLen);

    if (n == 0) {

      new DeviceException(0x6282);
    }
    byte[] e = new byte[n];

    // Files are moved in chunks of at most 240 bytes, so a 500-byte file takes reads of 240, 240
    // and 20 bytes at offsets 0, 240 and 480.
    int p = 0, l = 0x00F0;

    while (p < e.length) {
      int w = (l < (e.length - p)) ? l : (e.length - p);
      byte[] apdu = new byte[]{0,
              (byte) 0xB0,
              (byte) (p >> 8),
              (byte) p,
              (byte) w};

      byte[] resp = transmit(new CommandAPDU(apdu));
      // The response is copied at the current offset and the offset advances by the requested
      // size, so a shorter reply leaves zeros in the buffer.
      System.arraycopy(resp, 0, e, p, resp.length);
      p += w;
    }
    return e;
  }

  /**
   * Writes the given bytes to the current file with the 0xD8 command in 240-byte chunks.
   *
   * @param bytes is the content to write.
   */
  protected final synchronized void writeFile(byte[] bytes) throws DeviceException {
    long t0 = System.currentTimeMillis();
    int p = 0, l = 0x00F0;
    while (p < bytes.length) {
      // Each write sends the next chunk of at most 240 bytes; an empty array sends nothing.
      int w = (l < (bytes.length - p)) ? l : (bytes.length - p);

      byte[] packet = Arrays.copyOfRange(bytes, p, p + w);

      byte[] apdu = Record.concat(
              new byte[][]{new byte[]{0, (byte) 0xD8, (byte) 0x00, (byte) 0x00, (byte) packet.length}, packet});

      byte[] resp = transmit(new CommandAPDU(apdu));

      p += w;
    }
  }

  /**
   * Sends the 0x44 command for the current file.
   */
  protected final synchronized void terminateApplication() throws DeviceException {
    long t0 = System.currentTimeMillis();
    transmit(new CommandAPDU(0, 0x44, 0, 0));
  }

  /**
   * Performs the elementary PUT DATA command.
   *
   * @param tag is a tag specifying data item to store.
   * @param data is the data payload.
   */
  protected final synchronized void putData(byte tag, byte[] data) throws DeviceException {
    long t0 = System.currentTimeMillis();
    transmit(new CommandAPDU(0, 0xDA, 0x02, tag, data));
  }


  /**
   * Issues the MANAGE SECURITY ENVIRONMENT command with P1 = 0xC1.
   *
   * @param ref is the template tag used as P2.
   * @param data is the template data.
   */
  private synchronized void manageSecurityEnv(int ref, byte[] data) throws DeviceException {
    transmit(new CommandAPDU(0, 0x22, 193, (byte) ref, data));
  }



  protected final synchronized void setAccessMode(int mode) throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] accessConditions = new byte[]{
            (byte) 0x80, 0x01,
            (byte) 0x40};
    manageSecurityEnv(166, accessConditions);
  }

  /**
   * Sets the 0xB6 security environment template built from the algorithm
   * reference 0x40 and the given key reference.
   *
   * @param pinNum is not used.
   * @param oldPin is stored under tag 0x84.
   * @param newPin is not used.
   * @throws DeviceException if command fails.
   */
  protected final synchronized void changePin(int pinNum, byte[] oldPin, byte[] newPin) throws DeviceException {
    long t0 = System.currentTimeMillis();
    byte[] digitalSignatureTemplate = new byte[]{
            (byte) 0x80, 0x01,
            (byte) 0x40};
    byte[] objectFids = Record.concat(
            new byte[][]{new byte[]{(byte) 0x84, (byte) oldPin.length}, oldPin});

    byte[] auxData = new byte[]{};

    byte[] objectTemplate = Record.concat(
            digitalSignatureTemplate, objectFids, auxData);

    manageSecurityEnv(0xB6, objectTemplate);
  }

  /**
   * Transmits the given payload with the 0x46 command.
   *
   * @param content is an input data payload, represented as a byte block.
   * @param returnData is used as P1.
   * @return output data payload, represented as a byte block.
   * @throws DeviceException on transmission errors.
   */
  private synchronized byte[] transceiveRaw(int returnData, byte[] content) throws DeviceException {
    return transmit(new CommandAPDU(0, 0x46, (byte) returnData, 0, content, 1));
  }

  /**
   * Transmits the given payload with P1 = 0, ignoring the response.
   *
   * @param content is an input data payload, represented as a byte block.
   * @throws DeviceException on transmission errors.
   */
  protected final synchronized void sendRaw(byte[] content) throws DeviceException {
    long t0 = System.currentTimeMillis();

    transceiveRaw(0, content);
  }

  /**
   * Transmits the given payload with P1 = 1 and returns the response.
   *
   * @param content is an input data payload, represented as a byte block.
   * @return output data payload, represented as a byte block.
   * @throws DeviceException on transmission errors.
   */
  protected final synchronized byte[] readRaw(byte[] content) throws DeviceException {
    long t0 = System.currentTimeMillis();

    return transceiveRaw(1, content);
  }

  /**
   * Selects a file using the SELECT command (P1 = 0x04, P2 = 0x06).
   *
   * @param fid file identifier.
   * @return file properties block.
   * @throws DeviceException on processing errors
   */
  protected final synchronized byte[] selectFile(byte[] fid) throws DeviceException {
    long t0 = System.currentTimeMillis();

    return transmit(new CommandAPDU(0, 0xA4, 0x0004, 0x0006, fid, 1));
  }

  /**
   * Selects an object by type, sent as P1 combined with 0x20.
   *
   * @param type is an object reference.
   * @return file properties block.
   * @throws DeviceException on processing errors
   */
  protected final synchronized byte[] selectByTag(byte type) throws DeviceException {
    long t0 = System.currentTimeMillis();

    return transmit(new CommandAPDU(0, 0xA4, 0x20 | type, 0x0004, 1));
  }

  /**
   * Selects an applet using the SELECT command (P1 = 0x09).
   *
   * @param aid AID of applet.
   * @return applet properties block.
   * @throws DeviceException on processing errors
   */
  protected final synchronized byte[] selectApplet(byte[] aid) throws DeviceException {
    long t0 = System.currentTimeMillis();

    return transmit(new CommandAPDU(0, 0xA4, 0x09, 0x04, aid, 1));
  }

  /**
   * Selects a DF specified by name using the SELECT command (P1 = 0x08).
   *
   * @param name name of the DF
   * @return DF properties block.
   * @throws DeviceException on processing errors
   */
  protected final synchronized byte[] selectDf(byte[] name) throws DeviceException {
    long t0 = System.currentTimeMillis();

    return transmit(new CommandAPDU(0, 0xA4, 0x08, 0x04, name, 1));
  }

  /**
   * Selects the master file no matter what is the current file.
   *
   * @throws DeviceException on processing errors
   */
  protected final synchronized void selectMasterFile() throws DeviceException {
    selectDf(new byte[]{0x00, (byte) 0x00});
  }

  /**
   * Reads an EF record using the READ RECORD command.
   *
   * @param num is a number of a record to return.
   * @return record content.
   * @throws DeviceException if commands fail
   */
  protected final synchronized byte[] readRecord(int num) throws DeviceException {
    long t0 = System.currentTimeMillis();

    return transmit(new CommandAPDU(0, 0xB2, (byte) num, 0x04, 1));
  }

  /**
   * Appends a record to the current file using the APPEND RECORD command.
   *
   * @param bytes is the record to append.
   */
  protected final synchronized void appendRecord(byte[] bytes) throws DeviceException {
    long t0 = System.currentTimeMillis();
    transmit(new CommandAPDU(0, 0xE2, 0, 0, bytes));
  }

  /**
   * Updates an existing record using the UPDATE RECORD command.
   *
   * @param num is a number of a record to update.
   * @param data is a data to write.
   */
  protected final synchronized void updateRecord(int num, byte[] data) throws DeviceException {
    long t0 = System.currentTimeMillis();
    transmit(new CommandAPDU(0, 0xDC, (byte) num, 4, data));
  }

  /**
   * Deletes an EF record with the 0x0C command.
   *
   * @param num is a number of a record to delete.
   */
  protected final synchronized void deleteRecord(int num) throws DeviceException {
    long t0 = System.currentTimeMillis();

    transmit(new CommandAPDU(0, 0x0C, (byte) num, 0x04));
  }


  /**
   * Issues the PERFORM SECURITY OPERATION command (P1 = 0x9E, P2 = 0x90).
   *
   * @return the response data
   */
  protected final synchronized byte[] performSecurityOp(byte[] data) throws DeviceException {
    long t0 = System.currentTimeMillis();

    return transmit(new CommandAPDU(0, 0x2A, 0x009e, 0x0090, data, 1));
  }

  /**
   * Returns the state of the pin selected by {@link #setPinSid(byte)}:<br>
   * <ul>
   * <li>0 - no pin reference is set.</li>
   * <li>1 - the pin still has tries left.</li>
   * <li>2 - the pin has no tries left.</li>
   * </ul>
   *
   * @return the pin state.
   * @throws TokenException if commands fail.
   */
  synchronized final int getPinState() throws TokenException {
    long t0 = System.currentTimeMillis();
    new StringBuilder("pinSid = ").append(pinSid).toString();
    int pinState = 0;

    // A negative reference means no pin was selected, and no command is sent to the card.
    if (pinSid >= 0) {
      int tries = checkPinTries(pinSid);
      if (tries > 0) {
        pinState = 1;
      } else {
        pinState = 2;
      }
    } else {
      pinState = 0;
    }

    return pinState;
  }

  /**
   * Transmits a command, wrapping it into the secure messaging form while a session is open,
   * and checks the status word of the response.<br>
   *
   * @param clientCommand incoming client's command.
   * @return the card's response data, unwrapped and verified in secure mode.
   * @throws DeviceException on processing errors
   */
  private final byte[] transmit(final CommandAPDU clientCommand) throws DeviceException {
    ResponseAPDU cardResponse = null;

    // Exclusive access is released at the end only if this call took it, so nested calls made
    // while the channel is already held do not end the outer hold.
    boolean select = acquireExclusive(channel);

    try {
      try {
        if (secureMode) {

          // secure mode: encrypt the command and append the first 4 bytes of its MAC
          byte[] clientCommandBytes = clientCommand.getBytes();
          // The logical channel number goes into the CLA byte before encryption, so the card sees
          // the channel inside the protected command as well.
          clientCommandBytes[0] |= channel.getChannelNumber();

          if (sessionCipher == null || sessionMac == null) {
            throw new DeviceException(0x6988);
          }

          int p1p2;
          boolean needLe = false;
          // A command with no data and no Le (4 bytes), or one whose body length equals Lc,
          // carries no expected length, so no Le is added to the wrapped command.
          if ((clientCommandBytes.length == 4) ||
                  ((clientCommandBytes.length == 5 + (clientCommandBytes[4] & 0xFF)) &&
                          (clientCommandBytes.length != 5))) {
            p1p2 = 0;
          } else {
            // A trailing Le of 0 stands for the largest length; it is capped at 252 so that adding
            // the 4 MAC bytes still fits in one short Le byte.
            p1p2 = (clientCommandBytes[clientCommandBytes.length - 1] == 0) ? 252 : (clientCommandBytes[clientCommandBytes.length - 1] & 0xFF);
            needLe = true;
          }

          // The wrapped command is the plain command plus 4 MAC bytes plus an optional Le byte,
          // and it must fit in a single short APDU of 255 bytes.
          if (clientCommandBytes.length + 4 + (needLe ? 1 : 0) > 255) {
            throw new DeviceException(0x6988);
          }

          byte[] wrappedCommand = new byte[clientCommandBytes.length + 4];
          // Encryption and MAC run over the same plain bytes; the ciphertext takes the first part
          // of the buffer and the MAC prefix the last 4 bytes.
          sessionCipher.processBytes(clientCommandBytes, 0, wrappedCommand, 0, clientCommandBytes.length);
          sessionMac.update(clientCommandBytes, 0, clientCommandBytes.length);
          byte[] mac = sessionMac.doFinal();
          System.arraycopy(mac, 0, wrappedCommand, clientCommandBytes.length, 4);

          CommandAPDU wrappedClientCommand;
          if (needLe) {
            // The expected reply grows by the 4 MAC bytes, for example Le 16 becomes 20; the
            // capped value 252 is sent as 1.
            p1p2 = (p1p2 < 252) ? p1p2 + 4 : 1;
            wrappedClientCommand = new CommandAPDU(0, 0xF4, 0, 0, wrappedCommand, p1p2);
          } else {
            wrappedClientCommand = new CommandAPDU(0, 0xF4, 0, 0, wrappedCommand);
          }
          cardResponse = channel.transmit(wrappedClientCommand);

        } else {
          // plain mode
          cardResponse = channel.transmit(clientCommand);
        }

      } catch (CardException ce) {
        ce.getMessage();
        throw new DeviceException();
      }

      int status = cardResponse.getSW();

      // 9000, 6200 and any 91xx count as success; every other status word becomes an exception.
      if (status != 0x9000 &&
              status != 0x6200 &&
              ((status & 0xFF00) != 0x9100)) {
        // For 6400 the card is asked for its last error detail, and the detail's final byte is
        // ORed into the status word.
        if (status == 0x6400) {
          byte[] extended = readInfo(256);
          if (extended.length != 0) {
            status = status | extended[extended.length - 1];
          }
        }
        // The product name read in the constructor goes into the exception so the caller can tell
        // which device failed.
        throw new DeviceException(status, productName);
      } else {
        byte[] cardData = cardResponse.getData();
        if (secureMode && cardData.length > 0) {

          byte[] rawData = cardData;

          if (sessionCipher == null || sessionMac == null) {
            throw new DeviceException(0x6988);
          }

          // The reply must carry at least one data byte besides the trailing 4-byte MAC; a reply
          // of 4 bytes or less cannot be split into data and MAC.
          if (rawData.length <= 4) {
            throw new DeviceException(0x6988);
          }

          byte[] data = new byte[rawData.length - 4];
          byte[] macVal = new byte[4];

          // The session cipher keeps its counter between calls, so commands and responses must be
          // decrypted in exactly the order they were encrypted; skipping one call desynchronizes
          // both sides.
          sessionCipher.processBytes(rawData, 0, data, 0, data.length);
          System.arraycopy(rawData, data.length, macVal, 0, 4);

          // The MAC covers the decrypted data, not the ciphertext, matching how the command MAC is
          // computed over the plain command bytes.
          sessionMac.update(data, 0, data.length);

          byte[] mac = sessionMac.doFinal();

          // Only the first 4 bytes of the MAC travel with the response, so the comparison works
          // only while the MAC engine returns exactly 4 bytes.
          if (!Arrays.equals(macVal, mac)) {
            // A MAC mismatch leaves the cipher counter of the host and the card out of step, so
            // the session is dropped and a new one must be opened before secure mode can be used
            // again.
            resetSession();
            throw new DeviceException(0x6988);
          }


          return data;
        } else {
          return cardData;
        }
      }
    } finally {
      if (select) {
        releaseExclusive(channel);
      }
    }
  }

  // Retries beginExclusive up to 50 times with 20 ms pauses; returns false when
  // the channel already holds exclusive access.
  static synchronized boolean acquireExclusive(CardChannel channel) throws DeviceException {
    // 50 tries with a 20 ms pause make about one second of waiting before failing with error 210.
    for (int i = 0; i < 50; i++) {
      try {
        channel.getCard().beginExclusive();
        openChannels.add(channel);
        channel.getChannelNumber();
        return true;
      } catch (CardException e) {
        // A failed beginExclusive on a channel already in the set means exclusive access is
        // already held here, so the call returns false and the caller does not release it.
        if (openChannels.contains(channel)) {
          channel.getChannelNumber();
          return false;
        }
      } catch (Throwable ee) {
        break;
      }

      try {
        channel.getChannelNumber();
        SecureChannel2.class.wait(20);
      } catch (InterruptedException e1) {
        // ignored, the next attempt follows
      }
    }
    throw new DeviceException(new TokenException(210));
  }

  static synchronized void releaseExclusive(CardChannel channel) {
    try {
      channel.getChannelNumber();
      channel.getCard().endExclusive();
    } catch (CardException e) {
      // ignored, the channel is forgotten anyway
    }
    // The channel is removed even when endExclusive fails, so a later acquire does not mistake a
    // stale entry for held access.
    openChannels.remove(channel);
  }

}
