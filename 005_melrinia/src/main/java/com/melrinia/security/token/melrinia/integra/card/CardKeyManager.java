/*
 * Manages key storage on a PC/SC smart card through one shared instance whose synchronized methods
 * serialize card access. openSession runs checkCard over the basic channel. checkCard walks the
 * card's file structure through CardCommands and captures two single bytes into keyData and iv,
 * which the new CardSession carries together with the check result. Later operations select the
 * application by hostKey and then a file by path before reading or writing records. Keys live in
 * the key list file as 52-byte records: an 8-byte id, a 4-byte creation value and a 40-byte cp1251
 * name. File descriptors returned by selects are parsed with findTlvValue.
 */
package com.melrinia.security.token.melrinia.integra.card;

import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.token.DeviceManager;
import com.melrinia.security.token.KeyPairInfo;
import com.melrinia.security.token.KeyPairList;
import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.melrinia.integra.IntegraTokenHandle;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Vector;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

/**
 *  Класс CardKeyManager - инкапсулирует низкоуровневые команды API PC/SC.
 */
public final class CardKeyManager {
  /**
   * Eager singleton returned by getInstance; the private constructor keeps it the only instance.
   */
  private static CardKeyManager instance = new CardKeyManager();

  /**
   * Shared command layer through which every card operation in this class is sent.
   */
  private static CardCommands commands = CardCommands.getInstance();

  /**
   * Identifier passed to selectApplication and selectFile to reach the application; checkCard also
   * requires the root's tag 0x84 value to differ from it.
   */
  private static byte[] hostKey = 
      new byte[] { (byte)0xf0, (byte)0x69, (byte)0x42, (byte)0x61, (byte)0x6e,
          (byte)0x6b, '2', (byte)0x55, (byte)0x41, 0, 0, 0, 0, 0, 0, 0 };

  //проверяем эти байты при подключении
  private static final byte[] expectedPrefix = new byte[] { 5 };
  /**
   * Expected tag 0x86 of the application descriptor after checkCard masks byte 5 to 0xFF.
   */
  private static final byte[] expectedBlockA = 
    { (byte)0xff, (byte)0xff, 0, 0, (byte)0xff, (byte)0xff, 0, (byte)0xff };
  /**
   * Expected tag 0x86 of the first file checkCard reads, after bytes 5 and 7 are masked to 0xFF.
   */
  private static final byte[] expectedBlockB = 
    { (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, 0, (byte)0xff, 0, (byte)0xff };
  /**
   * Template for the second file's tag 0x86; checkCard copies it and sets byte 5 to byte 7 of the
   * first file's descriptor.
   */
  private static final byte[] expectedBlockC = 
    { (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, 0, (byte)0xff, 0, (byte)0xff };

  //базовый файл для хранения ключей
  private static byte[] keyListFile = new byte[] { 0x4b, 0x00 };
  /**
   * Template for the key list file's tag 0x86; checkCard overwrites bytes 4 to 6 of a copy with
   * masterCounter.
   */
  private static final byte[] expectedBlockD = 
    { (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff};

  /**
   * Expected tag 0x82 value of the key list file descriptor.
   */
  private static final byte[] fileInfoHeader = 
    new byte[] { 0x42, (byte)0xe1, 0, 0x34, 0, 0x28 };

  /**
   * Expected tag 0x82 of both files read by checkCard; the next constant is their expected tag
   * 0x8A.
   */
  private static final byte[] expectedCode1 = new byte[] { 0x51 };
  private static final byte[] expectedCode2 = new byte[] { 5 };
  /**
   * These five values are the expected tags 0x80, 0x81, 0x84, 0x85 and 0x86 inside the 0xA5
   * template of both files checked by checkCard.
   */
  private static final byte[] zeroFlag = new byte[] { 0 };
  private static final byte[] oneFlag  = new byte[] { 1 };
  private static final byte[] zeroPair = new byte[] { 0, 0 };
  private static final byte[] zeroByte = new byte[] { 0 };
  private static final byte[] oneByteFlag = { 1 };

  //имя доступно последовательной записью с 0
  private static final byte[] infoBlockB = new byte[] { 'F', (byte)0xe1, 0, 0x28, 0, 1 };
  /**
   * Path of the file holding the token name, read as record 0 by readName and checked in
   * checkCard.
   */
  private static byte[] nameFileId = new byte[] {'n', 'm'};
  private static final byte[] expectedCode3 = new byte[] { 5 };
  /**
   * Template for the name file's tag 0x86; checkCard sets bytes 4 and 5 of a copy to
   * masterCounter.
   */
  private static final byte[] infoMask = new byte[] { (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, 0, (byte)0xff };

  private CardKeyManager() {
  }

  /**
   * Фабричный метод.
   * @return CardKeyManager
   */
  public static CardKeyManager getInstance() {
    return instance;
  }

  /**
   * Возращает имя устройства.
   * @return имя устройства
   */
  public static String getTokenName() {
    return "MELRINIA";
  }

  /**
   * Проверка поддержки устройства.
   */
  public static boolean isSupported() {
    return DeviceManager.isPcscAvailable();
  } ;

  public static int getMaxNameLength() {
    // Cap on name length: readName truncates to it, and key records reserve a 40-byte name field.
    return 40;
  };


  /**
   * Закрывает сессию.
   * @param session CardSession
   */
  public final synchronized void release(CardSession session) {
    commands.finishSession(session);
  }

  public final synchronized CardSession openSession(Card card) throws TokenException {
    // One-element arrays act as out-parameters that checkCard fills; the check result (0 fits, 1
    // not) becomes the session's record number, so a session is returned even for an unsuitable
    // card.
    byte[] keyData = new byte[1], iv = new byte[1];

    final CardChannel basicChannel = card.getBasicChannel();
    String name = commands.getProductName(basicChannel);
    final int job = checkCard(basicChannel, keyData, iv, name);
    return new CardSession(basicChannel, keyData, iv, job, name);
  }

  public final synchronized int getRecordCount(CardSession session) throws TokenException {
    return commands.checkStatus(session);
  }

  public final synchronized void resetKeys(CardSession session) throws TokenException {
    // Status 0x6A82 when selecting the application means there is nothing to delete; other
    // statuses propagate. The session is reset in either case.
    boolean selected = true;
    try {
      commands.selectApplication(session, hostKey);
    }
    catch (CardStatusException ex) {
      if (ex.getCode() == 0x6A82)
        selected = false;
      else
        throw ex;
    }
    if (selected) commands.delete(session);
    session.reset();
  }

  public final synchronized void importKeys(CardSession session,
                                            byte[] outsideKey, byte[] inKey) throws TokenException {
    // Both inputs are hashed with digest32 before reaching the card.
    byte[] key1 = Asn1Util.digest32(outsideKey);
    byte[] key2 = Asn1Util.digest32(inKey);
    final CardSession session2;
    try {
      // A separate logical channel shares this session's keyData and iv; failure to open it
      // becomes TokenException 0xD2.
      session2 = new CardSession(session.getChannel().getCard().openLogicalChannel(), session);
    }
    catch (CardException e) {
      throw new TokenException(0xD2);
    }
    try {
      // The hash of outsideKey is imported first, then the hash of inKey is written to the record
      // numbered by keyData[0].
      commands.importKey(session2, key1);
      commands.selectApplication(session2, hostKey);
      commands.updateRecord(session2, session2.getKeyData()[0], key2);
    }
    finally {
      // The logical-channel session is finished even when a command fails.
      commands.finishSession(session2);
    }
  }

  public final synchronized String readName(CardSession session) throws TokenException {
    byte[] record;
    try {
      commands.selectApplication(session, hostKey);
      commands.selectByPath(session, nameFileId);
      record = commands.readRecord(session, 0);
    }
    catch (TokenException ex) {
      // Any card error means no readable name; requireName turns this null into TokenException
      // 0xd3.
      return null;
    }
    String s;
    try {
      // Decoded as cp1251, falling back to the platform charset, then trimmed and cut to 40
      // characters.
      s = new String(record, "cp1251").trim();
    } catch (UnsupportedEncodingException ex1) {
      s = new String(record).trim();
    }
    if (s.length() > getMaxNameLength())
      return s.substring(0, getMaxNameLength());
    return s;
  }

  public final synchronized void requireName(CardSession session) throws TokenException {
    if (readName(session) == null) throw new TokenException(0xd3);
  }

  public final synchronized void authenticate(CardSession session, 
                                              byte[] password) throws TokenException {
    final CardSession session2 = session;
    // The session itself moves to a logical channel if it is on the basic one, and stays there
    // after success until disconnect closes it.
    session2.openLogicalChannel2();
    try {
      commands.importKey(session2, Asn1Util.digest32(password));
    }
    catch (TokenException ex) {
      // On a failed import the session returns to the basic channel before the error propagates.
      session2.closeChannel();
      throw ex;
    }
    commands.selectApplication(session2, hostKey);
  }

  public final synchronized void disconnect(KeyPairList keyHandle) throws TokenException {
    final CardSession session = getSession(keyHandle);
    // Cached cipher and MAC contexts are dropped before the card is locked and the channel
    // returned to basic.
    if (session.isKeysLoaded())
      session.clearKeyContext();
    commands.lock(session);
    session.closeChannel();
  }

  public final synchronized Vector listKeys(CardSession session) throws TokenException {
    Vector result = new Vector();
    commands.selectApplication(session, hostKey);
    commands.selectByPath(session, keyListFile);
    // Scans records 1 to 40; status 0x6282 ends the scan early and any other status propagates.
    for (int i = 1; i <= 40; ++i) {
      try {
        byte[] bytes = commands.readRecord(session, i);
        byte[] keyId = new byte[8];
        System.arraycopy(bytes, 0, keyId, 0, 8);
        final long idx = Asn1Util.bytesToLong(keyId);
        // Records whose id field decodes to -1 are skipped as empty slots.
        if (idx == -1) continue;
        byte[] created = new byte[4];
        System.arraycopy(bytes, 8, created, 0, 4);
        int keyCreated = Asn1Util.bytesToInt(created);
        byte[] name = new byte[40];
        System.arraycopy(bytes, 12, name, 0, 40);
        String n;
        try {
          n = new String(name, "cp1251").trim();
        } catch (UnsupportedEncodingException ex1) {
          n = new String(name).trim();
        }
        // Key id is the file's first byte shifted left 8 plus the record number, e.g. 0x4B00 + 3 =
        // 0x4B03.
        int keyIndex = (keyListFile[0] << 8) + i;
        result.add(new KeyPairInfo(keyIndex, n, keyCreated, "DEFAULT_1", idx));
      }
      catch (CardStatusException ex) {
        if (ex.getCode() != 0x6282)
          throw ex;
        else
          break;
      }
    }
    return result;
  }

  public static boolean isValidKeyId(int keyId) {
    // Valid ids are 0x4B01 to 0x4B28, one per record of the key list file.
    final int first = (keyListFile[0] << 8) + 1;
    final int last = (keyListFile[0] << 8) + 40;
    return (keyId >= first && keyId <= last);
  }

  public static byte[] getDefaultKey() throws TokenException {
    return SignatureParamsCodec.buildAlgorithmId(AttributeOids.OID_1_3_1_1, ECDomain.domain257B,
        SBox.sboxSetA).encode();
  }

  public final synchronized void writeKey(KeyPairList keyHandle, int keyId, int created,
                                          long fileid, String name) throws TokenException {
    if (!isValidKeyId(keyId)) throw new IllegalArgumentException("Wrong key ID.");
    final CardSession session = getSession(keyHandle);
    if (keyHandle.getKeyPairInfoCount() == 0) listKeys(session);
    for (int i = 0; i < keyHandle.getKeyPairInfoCount(); ++i) {
      // A label already used by a different key id is rejected with TokenException 0x66; reusing
      // the same id's label is allowed.
      if (keyHandle.getKeyPairInfo2(i).getLabel().equals(name) &&
          keyHandle.getKeyPairInfo2(i).getKeyId() != keyId)
        throw new TokenException(0x66);
    }
    // Record layout matches listKeys: fileid at 0, created at 8, cp1251 name from 12, remaining
    // bytes zero.
    byte[] bytes = new byte[52];
    System.arraycopy(Asn1Util.longToBytes(fileid), 0, bytes, 0, 8);
    System.arraycopy(Asn1Util.intToBytes(created), 0, bytes, 8, 4);
    System.arraycopy(Asn1Util.toCp1251Bytes(name), 0, bytes, 12, Asn1Util.toCp1251Bytes(name).length);
    commands.selectApplication(session, hostKey);
    byte[] info = commands.selectByPath(session, keyListFile);
    byte[] tag62 = findTlvValue(info, (byte)0x62);
    // Bytes used come from tag 0x80 inside the descriptor's 0x62 template; each record takes 52
    // bytes.
    int sizeUsed = Asn1Util.bytesToInt(findTlvValue(tag62, (byte)0x80));
    final int count = sizeUsed / 52;
    // Gaps are filled with 0xFF records so the new one lands at its index, e.g. count 2 and low
    // byte 5 append filler records 3 and 4, then the key as record 5.
    if ((keyId & 0xFF) > count + 1) {
      byte[] empty = new byte[52];
      Arrays.fill(empty, (byte)0xFF);
      for (int i = count + 1; i < (keyId & 0xFF); ++i) {
        commands.storeData(session, empty);
      }
    }
    // An index within the used records is overwritten in place; otherwise the record is appended.
    if ((keyId & 0xFF) <= count)
      commands.putData(session, keyId, bytes);
    else {
      commands.storeData(session, bytes);
    }
  }

  public final synchronized void deleteKey(KeyPairList keyHandle,
                                                 int keyId) throws TokenException {
    if (!isValidKeyId(keyId)) throw new IllegalArgumentException("Wrong key ID.");
    final CardSession session = getSession(keyHandle);
    commands.selectApplication(session, hostKey);
    byte[] keyIdBytes = encodeShort(keyId);
    // The key's own file is addressed by the two-byte key id; a status error, for example when it
    // does not exist, is ignored.
    try {
      commands.selectByPath(session, keyIdBytes);
      commands.delete(session);
    }
    catch (CardStatusException e) {}
    byte[] info = commands.selectByPath(session, keyListFile);
    int sizeUsed = new BigInteger(
        findTlvValue(findTlvValue(info, (byte)0x62), (byte)0x80)).intValue();
    final int count = sizeUsed / 52;
    // Records already written are blanked with 0xFF rather than removed, so later indexes keep
    // their positions.
    if ((keyId & 0xFF) <= count) {
      byte[] empty = new byte[52];
      Arrays.fill(empty, (byte)0xFF);
      commands.putData(session, keyId & 0xFF, empty);
    }
    // Only the first cached entry with this key id is removed from the handle's list.
    for (int i = 0; i < keyHandle.getKeyPairInfoCount(); ++i) {
      final KeyPairInfo ii = keyHandle.getKeyPairInfo2(i);
      if (ii.getKeyId() == keyId) {
        keyHandle.removeKeyPairInfo2(i);
        return;
      }
    }
  }

  public final synchronized byte[] readPublicKey(KeyPairList keyHandle,
                                                       int keyId) throws TokenException {

    if (!isValidKeyId(keyId)) throw new IllegalArgumentException("Wrong key ID.");
    final CardSession session = getSession(keyHandle);
    commands.initialize(session, 0x40);
    byte[] keyIdBytes = encodeShort(keyId);
    // The key's access bytes must match the application's, or TokenException 0xd3 is thrown.
    if (!checkKeyState(keyHandle, keyIdBytes)) throw new TokenException(0xd3);

    byte[] fdb = commands.getDataByIndex(session, keyIdBytes);
    byte[] info = commands.getKeyInfo(session, fdb);
    byte[] encoded = new byte[33];
    // The public key is taken as the last 33 bytes of the key info.
    System.arraycopy(info, info.length - 33, encoded, 0, 33);
    return encoded;
  }

  private static boolean checkKeyState(KeyPairList keyHandle,
                                       byte[] keyId) throws TokenException {
    // Reads byte 5 of the application's tag 0x86, then requires all eight bytes of the key file's
    // tag 0x86 to equal it; a tag of any other length fails.
    final CardSession session = getSession(keyHandle);
    byte[] info = commands.selectApplication(session, hostKey);
    byte[] fileDesc = findTlvValue(info, (byte)0x62);

    byte[] state = findTlvValue(fileDesc, (byte)0x86);
    if (state.length != 8) {
      return false;
    }
    final byte flags = state[5];

    info = commands.selectByPath(session, keyId);
    fileDesc = findTlvValue(info, (byte)0x62);
    state = findTlvValue(fileDesc, (byte)0x86);
    if (state.length != 8) {
      return false;
    }
    for (int i = 0; i < 8; ++i) {
      if (state[i] != flags) {
        return false;
      }
    }
    return true;
  }

  // Проверяет файловую структуру карты: 0 - карта подходит, 1 - нет.
  private synchronized int checkCard(CardChannel channel,
                                     byte[] keyData, byte[] iv, String productName) {
    // Every mismatch returns 1 at once, and card errors are caught below as 1, so the caller never
    // sees an exception from here.
    try {
      byte[] info = commands.selectFile(channel, hostKey);
      byte[] tag62 = findTlvValue(info, (byte)0x62);
      byte[] tag86_1 = findTlvValue(tag62, (byte)0x86);
      if (tag86_1.length != 8) return 1;
      // Byte 5 varies per card, so it is saved as masterCounter and masked before comparison; it
      // later drives the first initialize and fills bytes of the name and key-list templates.
      final byte masterCounter = tag86_1[5];
      tag86_1[5] = -1;
      if (!Arrays.equals(tag86_1, expectedBlockA)) return 1;
      byte[] tag8A = findTlvValue(tag62, (byte)0x8a);
      if (!Arrays.equals(tag8A, expectedPrefix)) return 1;
      // Temporary session on the basic channel without key material, used only for commands during
      // the check.
      CardSession session = new CardSession(channel, null, null, 1, productName);
      byte[] response = commands.initialize(session, masterCounter);
      // The answer must be 4 bytes echoing masterCounter; its last byte becomes keyData[0] and
      // names the next file read.
      if (response.length != 4 || response[0] != masterCounter)
        return 1;
      keyData[0] = response[3];
      info = commands.readFile(session, keyData[0]);
      byte[] tag62_2 = findTlvValue(info, (byte)0x62);
      byte[] tag82 = findTlvValue(tag62_2, (byte)0x82);
      if (!Arrays.equals(tag82, expectedCode1)) return 1;
      tag8A = findTlvValue(tag62_2, (byte)0x8a);
      if (!Arrays.equals(tag8A, expectedCode2)) return 1;
      tag86_1 = findTlvValue(tag62_2, (byte)0x86);
      if (tag86_1.length != 8) return 1;
      // Byte 5 is kept for the final initialize and byte 7 for the second one; both are masked
      // before comparison.
      final byte counter2 = tag86_1[5];
      tag86_1[5] = -1;
      final byte endByte = tag86_1[7];
      tag86_1[7] = -1;
      if (!Arrays.equals(tag86_1, expectedBlockB)) return 1;

      byte[] tagA5 = findTlvValue(tag62_2, (byte)0xA5);
      byte[] tag80 = findTlvValue(tagA5, (byte)0x80);
      if (!Arrays.equals(tag80, zeroFlag)) return 1;
      tag80 = findTlvValue(tagA5, (byte)0x81);
      if (!Arrays.equals(tag80, oneFlag)) return 1;
      tag80 = findTlvValue(tagA5, (byte)0x84);
      if (!Arrays.equals(tag80, zeroPair)) return 1;
      tag80 = findTlvValue(tagA5, (byte)0x85);
      if (!Arrays.equals(tag80, zeroByte)) return 1;
      tag80 = findTlvValue(tagA5, (byte)0x86);
      if (!Arrays.equals(tag80, oneByteFlag)) return 1;
      info = commands.selectRoot(session);
      tag80 = findTlvValue(info, (byte)0x84);
      // A root whose tag 0x84 equals hostKey is rejected.
      if (Arrays.equals(tag80, hostKey)) return 1;
      response = commands.initialize(session, endByte);
      if (response.length != 4 || response[0] != endByte)
        return 1;
      // Second answer's last byte becomes iv[0] and names the second file read.
      iv[0] = response[3];
      info = commands.readFile(session, iv[0]);
      tag62_2 = findTlvValue(info, (byte)0x62);
      tag82 = findTlvValue(tag62_2, (byte)0x82);
      if (!Arrays.equals(tag82, expectedCode1)) return 1;
      tag8A = findTlvValue(tag62_2, (byte)0x8a);
      if (!Arrays.equals(tag8A, expectedCode2)) return 1;
      tag86_1 = findTlvValue(tag62_2, (byte)0x86);
      byte[] expected = new byte[expectedBlockC.length];
      System.arraycopy(expectedBlockC, 0, expected, 0, expectedBlockC.length);
      expected[5] = endByte;
      if (!Arrays.equals(tag86_1, expected)) return 1;
      tagA5 = findTlvValue(tag62_2, (byte)0xA5);
      tag80 = findTlvValue(tagA5, (byte)0x80);
      if (!Arrays.equals(tag80, zeroFlag)) return 1;
      tag80 = findTlvValue(tagA5, (byte)0x81);
      if (!Arrays.equals(tag80, oneFlag)) return 1;
      tag80 = findTlvValue(tagA5, (byte)0x84);
      if (!Arrays.equals(tag80, zeroPair)) return 1;
      tag80 = findTlvValue(tagA5, (byte)0x85);
      if (!Arrays.equals(tag80, zeroByte)) return 1;
      tag80 = findTlvValue(tagA5, (byte)0x86);
      if (!Arrays.equals(tag80, oneByteFlag)) return 1;
      info = commands.selectRoot(session);
      tag80 = findTlvValue(info, (byte)0x84);
      if (Arrays.equals(tag80, hostKey)) return 1;
      // Final answer must be 6 bytes echoing counter2, with iv[0] at index 3 and keyData[0] at
      // index 5, tying the two earlier answers together.
      response = commands.initialize(session, counter2);
      if (response.length != 6 || response[0] != counter2
          || response[3] != iv[0] || response[5] != keyData[0]) return 1;
      info = commands.selectByPath(session, nameFileId);
      tag62_2 = findTlvValue(info, (byte)0x62);
      tag82 = findTlvValue(tag62_2, (byte)0x82);
      if (!Arrays.equals(tag82, infoBlockB)) return 1;
      tag8A = findTlvValue(tag62_2, (byte)0x8a);
      if (!Arrays.equals(tag8A, expectedCode3)) return 1;
      byte[] tagA6 = findTlvValue(tag62_2, (byte)0x86);
      byte[] astate = new byte[infoMask.length];
      System.arraycopy(infoMask, 0, astate, 0, infoMask.length);
      // For masterCounter 0x10 the expected name-file bytes are FF FF FF FF 10 10 00 FF.
      astate[4] = masterCounter;
      astate[5] = masterCounter;
      if (!Arrays.equals(tagA6, astate)) return 1;
      info = commands.selectByPath(session, keyListFile);
      tag62_2 = findTlvValue(info, (byte)0x62);
      tag82 = findTlvValue(tag62_2, (byte)0x82);
      if (!Arrays.equals(tag82, fileInfoHeader)) return 1;
      tag8A = findTlvValue(tag62_2, (byte)0x8a);
      if (!Arrays.equals(tag8A, new byte[] { 5 })) return 1;
      tag86_1 = findTlvValue(tag62_2, (byte)0x86);
      astate = new byte[expectedBlockD.length];
      System.arraycopy(expectedBlockD, 0, astate, 0, expectedBlockD.length);
      // For masterCounter 0x10 the expected key-list bytes are FF FF FF FF 10 10 10 FF.
      astate[4] = masterCounter;
      astate[5] = masterCounter;
      astate[6] = masterCounter;
      if (!Arrays.equals(tag86_1, astate)) return 1;
      return 0;
    }
    catch (TokenException ex) {
      return 1;
    }
  }

  private static CardSession getSession(KeyPairList handle) {
    // The handle's connection must be an IntegraTokenHandle, otherwise the cast throws
    // ClassCastException.
    final CardSession session =
        ((IntegraTokenHandle)handle.getConnection()).cardHandle;
    return session;
  }

  private static byte[] encodeShort(int fidIndex) {
    // Big-endian two bytes, e.g. 0x4B03 gives {0x4B, 0x03}.
    return new byte[] { (byte)(fidIndex >> 8), (byte)fidIndex };
  }

  // Ищет значение тега в последовательности TLV; пустой массив, если тега нет.
  private static byte[] findTlvValue(byte[] tlv, byte identifier) {
    // Entries are tag, length, value; only the top level is searched and the first match wins.
    // Nested tags need a second call on the returned value, e.g. {0x62,3,0x80,1,0x68} yields
    // {0x80,1,0x68}, then 0x80 yields {0x68}.
    for (int pos = 0; pos < tlv.length - 2; pos += 2 + (tlv[pos + 1] & 0xFF)) {
      if (tlv[pos] == identifier) {
        final byte[] value = new byte[tlv[pos + 1]];
        System.arraycopy(tlv, pos + 2, value, 0, tlv[pos + 1]);
        return value;
      }
    }
    return new byte[0];
  }
}
