/*
 * Drives a smart-card token through a CardChannel to keep a keystore on it. A single shared
 * instance holds one channel, and each public method becomes a sequence of command APDUs built in
 * this class. The card is laid out as one directory whose id starts every path. That directory
 * holds two gzip-packed keystore-info files with backup copies, plus pairs of password and key
 * files whose ids are keyId-1 and keyId. Typical order: initToken lays out the card,
 * getNextKeyFileId and prepareKeyGeneration create a key's files, and setKey verifies its password
 * and sets the environment; generateKeyPair, getPublicKey and sign then each send a single
 * command.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3411Digest;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MultiSoftToolkit {

  /**
   * Two-byte id of the directory; the four-byte paths used with selectFile are this id followed by
   * a file id.
   */
  private static final byte[] DF_FILE_NAME = {(byte)0xD0, 0x01};
  /**
   * Primary and copy ids of the first keystore-info file; the copy exists only while a rewrite is
   * in progress, or after one was cut short.
   */
  private static final byte[] KEYS_FILE_NAME = {(byte)0xA0, 0x01};
  private static final byte[] KEYS_COPY_FILE_NAME = {(byte)0xA0, 0x02};
  /**
   * Primary and copy ids of the second keystore-info file, handled the same way as the first pair.
   */
  private static final byte[] KEYS_FILE_NAME_2 = {(byte)0xA0, 0x03};
  private static final byte[] KEYS_COPY_FILE_NAME_2 = {(byte)0xA0, 0x04};

  /**
   * Password set on every newly created password file by prepareKeyGeneration, until changeKeyPass
   * replaces it.
   */
  private static final char[] DEFAULT_PASS = "111111".toCharArray();

  /**
   * Shared instance; null until initInstance succeeds, and cleared again whenever initInstance
   * runs.
   */
  private static MultiSoftToolkit instance;

  /**
   * Replaces any previous instance with a new one bound to the channel that CardFinder returns for
   * ksURL; the listener is registered on that new channel.
   */
  public static MultiSoftToolkit initInstance(URL ksURL,
      PropertyChangeListener listener) throws SmartCardException
  {
    if (instance != null) {
      // The finally block clears the old instance even when closing its channel throws, so a
      // failed close leaves no stale instance behind.
      try {
        if (instance.cardChannel != null)
          instance.cardChannel.close();
      } finally {
        instance = null;
      }
    }
    CardChannel cardChannel = CardFinder.getInstance().getChannel(ksURL);
    cardChannel.addPropertyChangeListener(listener);
    instance = new MultiSoftToolkit(cardChannel);
    return getInstance();
  }

  /**
   * Throws IllegalStateException until initInstance has been called.
   */
  public static MultiSoftToolkit getInstance() {
    if (instance == null)
      throw new IllegalStateException("Not initialized");
    return instance;
  }

  /**
   * Uses the first 7 bytes of the serial data; getSerialData must return at least 7 bytes, or
   * arraycopy throws.
   */
  public static String getTokenName(CardChannel channel) throws SmartCardException {
    byte[] serial = new byte[7];
    System.arraycopy(getSerialData(channel), 0, serial, 0, 7);
    return formatTokenName(channel.getName(), serial);
  }

  public String getTokenName() throws SmartCardException {
    return getTokenName(cardChannel);
  }

  /**
   * For readers whose name contains the marker string, the serial is reversed and its first two
   * bytes move to the end. Example: 01 02 03 04 05 06 07 reverses to 07 06 05 04 03 02 01, hex
   * "07060504030201", which yields "0504030201" + "0706".
   */
  static String formatTokenName(String readerName, byte[] serial) {
    if (readerName.indexOf("Rutoken Magistra") != -1) {
      // Reverses the whole array in place, because it is passed as both source and destination
      // with block size equal to its length.
      swapByteOrder(serial, 0, serial, 0, serial.length, serial.length);
      return bytesToHex(serial).substring(4) + bytesToHex(serial).substring(0, 4);
    }
    return bytesToHex(serial);
  }

  /**
   * Two uppercase hex digits per byte, so {0x0A, 0xFF} gives "0AFF"; a null array gives "".
   */
  static String bytesToHex(byte[] bytes) {
    if (bytes == null)
      return "";
    StringBuffer s = new StringBuffer(bytes.length << 1);
    for (int i = 0; i < bytes.length; ++i) {
      int hex = (int)bytes[i] & 0xff;
      String s1 = Integer.toHexString(hex);
      // Integer.toHexString drops the leading zero, so one is added back for values below 0x10.
      if (s1.length() == 1)
        s.append('0');
      s.append(s1);
    }
    return s.toString().toUpperCase();
  }

  public static byte[] getSerialData(CardChannel channel) throws SmartCardException {
    return channel.getSerialData();
  }

  public byte[] getSerialData() throws SmartCardException {
    return getSerialData(cardChannel);
  }

  public boolean validateToken() throws SmartCardException {
    return validateToken(cardChannel);
  }

  /**
   * Sends a card-specific command and reports true only when the first response data byte equals
   * 3.
   */
  public static boolean validateToken(CardChannel channel) throws SmartCardException {
    ResponseAPDU response = channel.executeCommand(
        new CommandAPDU(0x80, 0xfe, 0x05, 0x00));
    return response.getData()[0] == 0x03;
  }

  /**
   * Package-private variant that skips the already-initialized check and lays out the card
   * regardless.
   */
  void forceInitToken() throws SmartCardException {
    initToken(false);
  }

  public void initToken() throws SmartCardException {
    initToken(true);
  }

  /**
   * True when either the first keystore-info file or its copy can be selected; the second file
   * pair is not consulted.
   */
  public boolean isInitialized() throws SmartCardException {
    return selectFile(cardChannel,
        new byte[] {DF_FILE_NAME[0], DF_FILE_NAME[1], KEYS_FILE_NAME[0], KEYS_FILE_NAME[1]},
        true) != -1 || selectFile(cardChannel,
        new byte[] {DF_FILE_NAME[0], DF_FILE_NAME[1], KEYS_COPY_FILE_NAME[0], KEYS_COPY_FILE_NAME[1]},
        true) != -1;
  }

  private void initToken(boolean checkInitialized) throws SmartCardException {
    // Refuses with code "0003" when keystore info already exists, so initToken never overwrites a
    // used card.
    if (checkInitialized && isInitialized())
      throw new SmartCardException("0003");

    initFileSystem(cardChannel);
    createDfFile(cardChannel);
    // Both keystore-info files start with the same minimal XML root, UTF-8 encoded and then
    // gzip-packed.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF8");
      osw.write("<Keystore Version=\"2.013\"/>");
      osw.close();
      baos.flush();
    } catch (IOException ex) {
      throw new SmartCardException(ex);
    }

    byte[] data = packData(baos.toByteArray());
    // Create, then activate, then write: writeBinaryData carries no file id, so the file must have
    // just been created and activated. Only primaries are created; copies appear later during
    // writeKeysInfoFile.
    createKeysInfoFile(cardChannel, KEYS_FILE_NAME, data.length);
    activateFile(cardChannel, KEYS_FILE_NAME);
    writeBinaryData(cardChannel, data);

    createKeysInfoFile(cardChannel, KEYS_FILE_NAME_2, data.length);
    activateFile(cardChannel, KEYS_FILE_NAME_2);
    writeBinaryData(cardChannel, data);

  }

  public void initTokenFileSystem() throws SmartCardException {
    initFileSystem(cardChannel);
  }

  /**
   * Highest id getNextKeyFileId may return; key files use even ids from 2 up to this value.
   */
  private int MAX_KEY_FILE_ID = 0x7E;

  /**
   * Finds the lowest even id, starting at 2, that no existing key file uses. Example: existing ids
   * 2, 4, 8 sort to [2,4,8]; 2 matches, giving 4; 4 matches, giving 6; 8 exceeds 6, so the loop
   * stops and returns 6.
   */
  int getNextKeyFileId() throws SmartCardException {
    List keysList = getKeyFilesIds(cardChannel);
    Integer[] keyFilesIds = (Integer[])
        keysList.toArray(new Integer[keysList.size()]);
    Arrays.sort(keyFilesIds);
    int minFreeId = 0x02;
    // The loop may stop at the first id above minFreeId, because the sorted ids after it are all
    // larger.
    for (int pos = 0;
         pos < keyFilesIds.length && keyFilesIds[pos].intValue() <= minFreeId;
         ++pos)
    {
      if (minFreeId == keyFilesIds[pos].intValue())
        minFreeId += 0x02;
    }
    // Fails once every even id up to MAX_KEY_FILE_ID is taken.
    if (minFreeId > MAX_KEY_FILE_ID)
      throw new IllegalStateException("keystore filling");
    return minFreeId;
  }

  /**
   * Lists the directory's entries by repeating a select command: the first call uses P2 0x04 and
   * every later call uses 0x06. The walk ends when a response comes back with empty data, with
   * status 0x6a82 accepted by executeCommand.
   */
  private List getKeyFilesIds(CardChannel channel) throws SmartCardException {
    List list = new ArrayList();
    selectFile(cardChannel, DF_FILE_NAME, false);
    int cmdClass = 0x00;
    int cmdIns = 0xA4;
    int cmdParam1 = 0x00;
    int cmdParam2 = 0x04;
    byte[] fcpData;
    while ((fcpData = channel.executeCommand(new CommandAPDU(
        cmdClass, cmdIns, cmdParam1, cmdParam2), 0x6a82).getData()).length > 0)
    {
      // Scans the entry's descriptor from offset 2, past the outer tag and length, for tag 0x82.
      // Only entries whose value is the single byte 0x11 are counted as key-related.
      byte[] data = findValue(0x82, fcpData, 2);
      if (data.length == 1 && data[0] == 0x11) {
        data = findValue(0x83, fcpData, 2);
        int fileName = ((int)data[0] & 0xff00) | data[1];
        // Odd ids are rounded up to the next even one, so a password file (keyId-1) and its key
        // file (keyId) both count as the same slot.
        list.add(new Integer(fileName % 2 == 0 ? fileName : fileName + 1));
      }
      if (cmdParam2 == 0x04)
        cmdParam2 = 0x06;
    }
    return list;
  }

  /**
   * Walks tag-length-value entries starting at shift and returns a copy of the first value whose
   * tag matches, or an empty array on reaching the end exactly. Example: for 82 01 11 83 02 00 05
   * from shift 0 with tag 0x83, the 0x82 entry is skipped (shift 0 → 3), giving 00 05.
   */
  private byte[] findValue(int tag, byte[] src, int shift) {
    int found = (int)src[shift] & 0xff;
    ++shift;
    int size = (int)src[shift] & 0xff;
    if (found == tag) {
      byte[] value = new byte[size];
      ++shift;
      System.arraycopy(src, shift, value, 0, size);
      return value;
    } else {
      shift += size + 1;
      if (shift == src.length)
        return new byte[0];
      else
        return findValue(tag, src, shift);
    }
  }

  /**
   * Creates the password file keyId-1 with the default password, then the key file keyId, and ends
   * with the default password verified. The key file's descriptor names the password file, so the
   * password file must exist first. keyId is expected to come from getNextKeyFileId.
   */
  public void prepareKeyGeneration(int keyId, String keyParamName)
      throws SmartCardException
  {
    selectFile(cardChannel, DF_FILE_NAME, false);
    byte passwordFileId = (byte)(keyId - 1);
    createPasswordFile(cardChannel, passwordFileId);
    activateFile(cardChannel, passwordFileId);
    setKeyPass(cardChannel, passwordFileId, DEFAULT_PASS);
    createKeyFile(cardChannel, (byte)keyId, passwordFileId, keyParamName);
    activateFile(cardChannel, (byte)keyId);
    verifyPassword(cardChannel, passwordFileId, DEFAULT_PASS);
  }

  /**
   * Sends the 8-byte hash of the password, never the password itself, with the password file id as
   * P2.
   */
  private void setKeyPass(CardChannel channel, byte fileId, char[] keyPass)
      throws SmartCardException
  {
    byte[] cmdData = makePasswordHash(keyPass);
    channel.executeCommand(
        new CommandAPDU(0x00, 0x24, 0x01, fileId, cmdData));
  }

  /**
   * Replaces the password of key keyId after selecting the directory, since password files are
   * addressed relative to it.
   */
  public void changeKeyPass(int keyId, char[] keyPass)
      throws SmartCardException
  {
    selectFile(cardChannel, DF_FILE_NAME, false);
    byte passwordFileId = (byte)(keyId - 1);
    setKeyPass(cardChannel, passwordFileId, keyPass);
  }

  public void generateKeyPair() throws SmartCardException {
    cardChannel.executeCommand(
        new CommandAPDU(0x00, 0x46, 0x02, 0x00));
  }

  /**
   * Verifies the key's password first; it then selects the key file by full path and points the
   * security environment at keyId for the commands that follow.
   */
  public void setKey(int keyId, char[] keyPass)
      throws SmartCardException
  {
    selectFile(cardChannel, DF_FILE_NAME, false);
    byte passwordFileId = (byte)(keyId - 1);
    verifyPassword(cardChannel, passwordFileId, keyPass);
    selectFile(cardChannel,
        new byte[] {DF_FILE_NAME[0], DF_FILE_NAME[1], (byte)0x00, (byte)keyId},
        false);
    setSecurityEnvironment(cardChannel, (byte)keyId);
  }

  private void verifyPassword(CardChannel channel, byte fileId, char[] keyPass)
      throws SmartCardException
  {
    byte[] cmdData = makePasswordHash(keyPass);
    channel.executeCommand(
        new CommandAPDU(0x00, 0x20, 0x00, fileId, cmdData));
  }

  public byte[] readKeysInfoFile() throws SmartCardException {
    return readKeysInfoFile(KEYS_FILE_NAME, KEYS_COPY_FILE_NAME);
  }

  public byte[] readSecondKeysInfoFile() throws SmartCardException {
    return readKeysInfoFile(KEYS_FILE_NAME_2, KEYS_COPY_FILE_NAME_2);
  }

  /**
   * Prefers the copy: it exists only while the primary is being rewritten or after that was
   * interrupted, and still holds the previous complete contents. A copy that fails to decode
   * yields empty data, and the primary is read instead. Returns an empty array when neither file
   * exists.
   */
  private byte[] readKeysInfoFile(byte[] keysFileName, byte[] keysCopyFileName)
      throws SmartCardException
  {
    int fileSize;
    fileSize = selectFile(cardChannel,
        new byte[] {DF_FILE_NAME[0], DF_FILE_NAME[1],
                    keysCopyFileName[0], keysCopyFileName[1]}, true);
    if (fileSize != -1) {
      byte[] data = unpackData(readBinaryData(cardChannel, fileSize), true);
      if (data.length > 0)
        return data;
    }
    fileSize = selectFile(cardChannel,
        new byte[] {DF_FILE_NAME[0], DF_FILE_NAME[1], keysFileName[0], keysFileName[1]}, true);
    // Primary data is unpacked strictly, so a broken gzip stream raises SmartCardException rather
    // than returning empty.
    return (fileSize != -1) ?
        unpackData(readBinaryData(cardChannel, fileSize), false) : new byte[0];
  }

  /**
   * Lightweight well-formedness check on raw XML bytes that looks only at '<', '>' and '/'. Level
   * rises on "<...>" and falls on "</". Example: "<a></a>" raises level to 1 at the first '>' and
   * drops it to 0 at "</", and ends on '>', so it passes. "<a/>" passes without changing level.
   */
  private boolean checkIntegrity(byte[] data) {
    int level = 0;
    byte last = 0;
    for (int i = 0; i < data.length; ++i) {
      if (data[i] == '<' || data[i] == '>' || data[i] == '/') {
        switch (data[i]) {
        case '/':
          // A '/' is accepted only inside a tag, either directly after '<' (closing tag) or
          // directly before '>' (self-closing).
          if (last == '<' &&
              (data[i - 1] == '<' || (i + 1) != data.length && data[i + 1] == '>'))
          {
            if (data[i - 1] == '<')
              --level;
          }
          else
            return false;
          last = '/';
          break;
        case '<':
          if (last == '>' || last == 0)
            last = '<';
          else
            return false;
          break;
        case '>':
          if (last == '>')
            return false;
          if (last == '<')
            ++level;
          last = '>';
          break;
        }
      }
    }
    // Passes only when every opened tag was closed and the data ends with '>'; empty data fails
    // because last stays 0.
    return level == 0 && last == '>';
  }

  /**
   * Matches the fixed 10-byte header that java.util.zip.GZIPOutputStream writes, so data produced
   * by packData is recognized here.
   */
  private static final byte[] GZIP_header = { 31, (byte)-117, //ID1 and ID2
                                (byte)8, //CM
                                (byte)0, //FLG
                                (byte)0, (byte)0, (byte)0, (byte)0, //MTIME
                                (byte)0, //XFL
                                (byte)0, //OS
                               };
  /**
   * Number of leading digest bytes kept as the password hash sent to the card.
   */
  private static final int PASSWORD_LENGTH = 8;

  /**
   * Data without the exact gzip header is treated as plain, uncompressed content. For a copy,
   * plain data must also pass checkIntegrity or it becomes empty. A gzip read error throws for a
   * primary, but for a copy it resets the buffer and returns empty, which lets readKeysInfoFile
   * fall back.
   */
  private byte[] unpackData(byte[] data, boolean isCopy)
      throws SmartCardException
  {
    if (data.length < GZIP_header.length)
      return isCopy && !checkIntegrity(data) ? new byte[0] : data;
    byte[] header = new byte[GZIP_header.length];
    System.arraycopy(data, 0, header, 0, GZIP_header.length);
    if (!Arrays.equals(GZIP_header, header))
      return isCopy && !checkIntegrity(data) ? new byte[0] : data;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      GZIPInputStream gzipis = new GZIPInputStream(
          new ByteArrayInputStream(data));
      try {
        byte[] buf = new byte[1024];
        int readed;
        while ((readed = gzipis.read(buf, 0, buf.length)) >= 0)
          baos.write(buf, 0, readed);
      } finally {
        gzipis.close();
      }
    } catch (IOException ex) {
      if (!isCopy)
        throw new SmartCardException(ex);
      else
        baos.reset();
    }
    return baos.toByteArray();
  }

  public void writeKeysInfoFile(byte[] data)
      throws SmartCardException
  {
    writeKeysInfoFile(data, KEYS_FILE_NAME, KEYS_COPY_FILE_NAME);
  }

  public void writeSecondKeysInfoFile(byte[] data)
      throws SmartCardException
  {
    writeKeysInfoFile(data, KEYS_FILE_NAME_2, KEYS_COPY_FILE_NAME_2);
  }

  /**
   * Keeps the previous contents in the copy file while the primary is rewritten. An existing copy
   * is left as it is, since it already holds the last complete version; otherwise the current
   * primary's raw packed bytes are saved as the copy. The copy is deleted only after the new
   * primary has been written.
   */
  private void writeKeysInfoFile(byte[] data, byte[] keysFileName, byte[] keysCopyFileName)
      throws SmartCardException
  {
    boolean copyPresent = selectFile(cardChannel,
        new byte[] {DF_FILE_NAME[0], DF_FILE_NAME[1], keysCopyFileName[0], keysCopyFileName[1]},
        true) != -1;
    if (!copyPresent) {
      int fileSize = selectFile(cardChannel,
        new byte[] {DF_FILE_NAME[0], DF_FILE_NAME[1], keysFileName[0], keysFileName[1]},
        true);
      if (fileSize != -1) {
        byte[] current = readBinaryData(cardChannel, fileSize);
        writeKeysInfoFile(cardChannel, keysCopyFileName, current);
        copyPresent = true;
      }
    }
    // The new data is packed here, while the backup copy above is stored exactly as read, already
    // packed.
    writeKeysInfoFile(cardChannel, keysFileName, packData(data));
    if (copyPresent)
      deleteFile(cardChannel, keysCopyFileName);
  }

  /**
   * Gzips the data into memory; closing the stream writes the trailer, so the array is read only
   * after close.
   */
  private byte[] packData(byte[] data) throws SmartCardException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      GZIPOutputStream gzipos = new GZIPOutputStream(baos);
      try {
        gzipos.write(data);
      } finally {
        gzipos.close();
      }
    } catch (IOException ex) {
      throw new SmartCardException(ex);
    }
    return baos.toByteArray();
  }

  /**
   * Rewrites a file by deleting any existing one and creating it again at the exact new length,
   * because file size is fixed when the file is created.
   */
  private void writeKeysInfoFile(CardChannel channel, byte[] fileName, byte[] data)
      throws SmartCardException
  {
    int fileSize = selectFile(channel,
        new byte[] {DF_FILE_NAME[0], DF_FILE_NAME[1], fileName[0], fileName[1]},
        true);
    if (fileSize != -1) {
      deleteFile(channel, fileName);
    }
    createKeysInfoFile(channel, fileName, data.length);
    activateFile(channel, fileName);
    writeBinaryData(channel, data);
  }

  /**
   * Removes both files of a key slot: the password file keyId-1 and the key file keyId.
   */
  public void deleteKey(int keyId) throws SmartCardException {
    selectFile(cardChannel, DF_FILE_NAME, false);
    byte passwordFileId = (byte)(keyId - 1);
    deleteFile(cardChannel, passwordFileId);
    deleteFile(cardChannel, (byte)keyId);
  }

  private CardChannel cardChannel;
  /**
   * One digest engine, built in the constructor, is reused for every password hash made by this
   * instance.
   */
  private GOST3411Digest digestEngine;

  /**
   * Package-private; callers go through initInstance, which also registers the listener on the
   * channel.
   */
  MultiSoftToolkit(CardChannel cardChannel) {
    this.cardChannel = cardChannel;
    digestEngine = new GOST3411Digest(GOST28147CipherParams.DEFAULT_1);
    digestEngine.init(new byte[32]);
  }

  /**
   * Selects by path and returns the file body size from the descriptor in the response. When
   * ignoreNotFound is true, 0x6a82 is passed to executeCommand, and a 0x6a82 reply returns -1.
   * When no 0x80 tag is found, it returns 0.
   */
  private int selectFile(CardChannel channel, byte[] fileName,
                         boolean ignoreNotFound)
      throws SmartCardException
  {
    int cmdClass = 0x00;
    int cmdIns = 0xA4;
    int cmdParam1 = 0x08;
    int cmdParam2 = 0x04;
    ResponseAPDU response = channel.executeCommand(
        new CommandAPDU(cmdClass, cmdIns, cmdParam1, cmdParam2, fileName),
        ignoreNotFound ? 0x6a82 : -1);
    if (response.getSW() == 0x6a82)
      return -1;
    byte[] infoData = response.getData();
    int i;
    // Looks for the first 0x80 byte in the response data, which carries the file body size.
    for (i = 0; i < infoData.length && infoData[i] != (byte)0x80; ++i);
    if (i == infoData.length)
      return 0;
    // A one-byte length gives one size byte; otherwise two bytes are read big-endian. Example: 80
    // 02 01 2C gives (0x01 << 8) | 0x2C = 300.
    return (infoData[i + 1] == 1) ?
        ((int)infoData[i + 2] & 0xff) :
        (((int)infoData[i + 2] & 0xff) << 8) | ((int)infoData[i + 3] & 0xff);
  }

  private void setSecurityEnvironment(CardChannel channel, byte keyId)
      throws SmartCardException
  {
    channel.executeCommand(
        new CommandAPDU(0x00, 0x22, 0xf3, 0x00));
    byte[] cmdData = {(byte)0x84, 0x01, keyId};
    channel.executeCommand(
        new CommandAPDU(0x00, 0x22, 0xc1, 0xb6, cmdData));
    cmdData = new byte[] {(byte)0x80, 0x01, 0x11};
    channel.executeCommand(
        new CommandAPDU(0x00, 0x22, 0xc1, 0xaa, cmdData));
  }

  public byte[] getPublicKey() throws SmartCardException {
    return cardChannel.executeCommand(
        new CommandAPDU(0x00, 0x46, 0x01, 0x00)).getData();
  }

  /**
   * The hash goes to the card as command data, and the response data is returned as the signature;
   * the key comes from the environment set by setKey.
   */
  public byte[] sign(byte[] hash) throws SmartCardException {
    return cardChannel.executeCommand(
        new CommandAPDU(0x00, 0x2a, 0x9e, 0x9a, hash)).getData();
  }

  /**
   * Encodes the password as two bytes per char, high byte first, digests it, and keeps the first 8
   * bytes. Example: "ab" is digested as 00 61 00 62.
   */
  private byte[] makePasswordHash(char[] password) {
    byte[] bytes = bytesFromChars(password);
    digestEngine.update(bytes, 0, bytes.length);
    byte[] digest = digestEngine.doFinal();
    byte[] digestPart = new byte[PASSWORD_LENGTH];
    System.arraycopy(digest, 0, digestPart, 0, PASSWORD_LENGTH);
    return digestPart;
  }

  private byte[] bytesFromChars(char[] chars) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    for (int i = 0; i < chars.length; ++i) {
      char character = chars[i];
      baos.write((byte)((character >>> 8) & 0xFF));
      baos.write((byte)(character & 0xFF));
    }
    return baos.toByteArray();
  }

  /**
   * A one-byte file id is widened to the two-byte form {0x00, id} the command expects.
   */
  private void activateFile(CardChannel channel, byte shortFileId)
      throws SmartCardException
  {
    activateFile(channel, new byte[] {0x00, shortFileId});
  }

  private void activateFile(CardChannel channel, byte[] fileId)
      throws SmartCardException
  {
    channel.executeCommand(
        new CommandAPDU(0x00, 0x44, 0x00, 0x00, fileId));
  }


  private void createFile(CardChannel channel, byte[] initData)
      throws SmartCardException
  {
    channel.executeCommand(
        new CommandAPDU(0x00, 0xE0, 0x00, 0x00, initData));
  }

  /**
   * Same widening as activateFile, so one-byte key and password ids reach the two-byte command
   * form.
   */
  private void deleteFile(CardChannel channel, byte shortFileId)
      throws SmartCardException
  {
    deleteFile(channel, new byte[] {0x00, shortFileId});
  }

  private void deleteFile(CardChannel channel, byte[] fileId)
      throws SmartCardException
  {
    channel.executeCommand(
        new CommandAPDU(0x00, 0xE4, 0x00, 0x00, fileId));
  }

  /**
   * Largest chunk moved per read or write command.
   */
  private static final int BLOCK_SIZE = 100;

  /**
   * Reads size bytes in chunks of up to 100, placing the offset's high byte in P1 and its low byte
   * in P2. Example: size 250 reads 100 at 0, 100 at 100, then 50 at 200 (P1 0, P2 0xC8).
   */
  private byte[] readBinaryData(CardChannel channel, int size)
      throws SmartCardException
  {
    int cmdClass = 0x00;
    int cmdIns = 0xB0;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int startPos = 0;
    while (startPos < size) {
      int cmdParam1 = (startPos >> 8) & 0xff;
      int cmdParam2 = startPos & 0xff;
      try {
        baos.write(channel.executeCommand(
            new CommandAPDU(cmdClass, cmdIns, cmdParam1, cmdParam2,
            (size - startPos < BLOCK_SIZE) ? (size - startPos) : BLOCK_SIZE)).getData()
            );
        startPos += BLOCK_SIZE;
      } catch (IOException ex) {
        throw new SmartCardException(ex);
      }
    }
    return baos.toByteArray();
  }

  /**
   * Writes to the current file in 100-byte chunks with the same offset split into P1 and P2 as
   * readBinaryData; empty data sends no command.
   */
  private void writeBinaryData(CardChannel channel, byte[] data)
      throws SmartCardException
  {
    int cmdClass = 0x00;
    int cmdIns = 0xD6;
    int startPos = 0;
    while (startPos < data.length) {
      int size = (data.length - startPos < BLOCK_SIZE) ?
          (data.length - startPos) : BLOCK_SIZE;
      byte[] writeData = new byte[size];
      System.arraycopy(data, startPos, writeData, 0, size);
      int cmdParam1 = (startPos >> 8) & 0xff;
      int cmdParam2 = startPos & 0xff;
      channel.executeCommand(
          new CommandAPDU(cmdClass, cmdIns, cmdParam1, cmdParam2, writeData));
      startPos += BLOCK_SIZE;
    }
  }

  /**
   * Sends a card-specific command with fixed data; initToken runs it before creating any file.
   */
  private void initFileSystem(CardChannel channel)
      throws SmartCardException
  {
    byte[] cmdData = {0x00, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00};
    channel.executeCommand(
        new CommandAPDU(0x80, 0x0a, 0x00, 0x00, cmdData));
  }

  /**
   * Builds a fixed descriptor for the directory, carrying DF_FILE_NAME as its id, which every
   * later path starts with.
   */
  private void createDfFile(CardChannel channel) throws SmartCardException {
    byte[] initData = {0x62, 0x17, /*FCP*/
                        (byte)0x80, 0x02, 0x00, 0x00, /*file body size*/
                        (byte)0x82, 0x01, 0x38,
                        (byte)0x83, 0x02, DF_FILE_NAME[0], DF_FILE_NAME[1],
                        (byte)0x86, 0x05, 0x00, (byte)0xff, (byte)0xff, (byte)0xff, 0x00,
                        (byte)0xA5, 0x03, (byte)0x8D, 0x01, 0x02};
    createFile(channel, initData);
  }

  /**
   * The body size is stored as two bytes, high then low. Example: length 300 gives 0x01, 0x2C.
   */
  private void createKeysInfoFile(CardChannel channel,
      byte[] fileName/*full 2 bytes*/, int length)
      throws SmartCardException
  {
    byte[] initData = {0x62, 0x13,/*FCP*/
                        (byte)0x80, 0x02, (byte)(length / 256), (byte)(length % 256),/*file body size*/
                        (byte)0x82, 0x01, 0x01,
                        (byte)0x83, 0x02, fileName[0], fileName[1],
                        (byte)0x86, 0x06, 0x00, (byte)0xff, 0x00, 0x00, 0x00, (byte)0xff};
    createFile(channel, initData);
  }

  /**
   * The password file's descriptor places fileId in several fixed positions; the layout is
   * constant apart from that id.
   */
  private void createPasswordFile(CardChannel channel, byte fileId)
      throws SmartCardException
  {
    byte[] initData = {0x62, 0x21,/*FCP*/
                        (byte)0x82, 0x01, 0x11,
                        (byte)0x83, 0x02, 0x00, fileId,
                        (byte)0x86, 0x07, 0x00, (byte)0xff, fileId, 0x00, 0x00, fileId, (byte)0xff,
                        (byte)0xA5, 0x0F, (byte)0x85, 0x01, 0x00, (byte)0x86, 0x01, 0x02,
                        (byte)0x87, 0x01, fileId, (byte)0x88, 0x01, fileId, (byte)0x89, 0x01, 0x10};
    createFile(channel, initData);
  }

  /**
   * The key file's descriptor refers to both its own id and its password file's id, and its last
   * byte carries the parameter-set id.
   */
  private void createKeyFile(CardChannel channel, byte keyId, byte fileId, String keyParamName)
      throws SmartCardException
  {
    byte[] initData = {0x62, 0x27,/*FCP*/
                        (byte)0x82, 0x01, 0x11,
                        (byte)0x83, 0x02, 0x00, keyId,
                        (byte)0x86, 0x0A, 0x00, (byte)0xff, fileId, fileId, (byte)0xff, (byte)0xff, (byte)0xff, fileId, fileId, (byte)0xff,
                        (byte)0xA5, 0x12, (byte)0x85, 0x01, 0x21, (byte)0x86, 0x01, 0x08, (byte)0x87, 0x01, keyId,
                        (byte)0x88, 0x01, keyId, (byte)0x89, 0x01, 0x01, (byte)0x8E, 0x01, getKeyParamId(keyParamName)};
    createFile(channel, initData);
  }

  /**
   * Maps each of the four recognized parameter-set names to ids 1 to 4; any other name, including
   * null, throws IllegalArgumentException.
   */
  private byte getKeyParamId(String keyParamName) {
    if ("id-GostR3410-2001-CryptoPro-B-ParamSet".equals(keyParamName))
      return 0x01;
    if ("id-GostR3410-2001-CryptoPro-A-ParamSet".equals(keyParamName))
      return 0x02;
    if ("id-GostR3410-2001-CryptoPro-C-ParamSet".equals(keyParamName))
      return 0x03;
    if ("id-GostR3410-2001-TestParamSet".equals(keyParamName))
      return 0x04;
    throw new IllegalArgumentException("Unknown params");
  }

  /**
   * Reverses the byte order inside each blockSize block, swapping from both ends toward the
   * middle; for odd block sizes the middle byte is not written. Example: block size 4 turns 01 02
   * 03 04 into 04 03 02 01. len must be a multiple of blockSize, and blockSize must exceed 1.
   */
  public static void swapByteOrder(byte[] src, int srcOff, byte[] dst, int dstOff, int len, int blockSize) {
    if (blockSize <= 1)
      throw new IllegalArgumentException("block size: " + blockSize);
    if (len % blockSize != 0)
      throw new IllegalArgumentException("(Length % BlockSize) != 0");
    int s12 = blockSize - 1;
    int srcPtr1 = srcOff;
    int srcPtr2 = srcPtr1 + s12;
    int dstPtr1 = dstOff;
    int dstPtr2 = dstPtr1 + s12;
    int sc = blockSize / 2;
    // Advances the front pointers to the next block; after sc swaps they are sc bytes in, so
    // adding sc plus any odd middle byte reaches the block's end.
    int ptr1Inc = sc + (blockSize % 2);
    int srcEnd = srcOff + len;

    while (srcPtr2 < srcEnd) {
      for (int i = 0; i < sc; ++i) {
        byte swap = src[srcPtr1];
        dst[dstPtr1] = src[srcPtr2];
        dst[dstPtr2] = swap;
        ++srcPtr1; ++dstPtr1; --srcPtr2; --dstPtr2;
      }
      srcPtr1 += ptr1Inc; dstPtr1 += ptr1Inc;
      srcPtr2 = srcPtr1 + s12; dstPtr2 = dstPtr1 + s12;
    }
  }

}
