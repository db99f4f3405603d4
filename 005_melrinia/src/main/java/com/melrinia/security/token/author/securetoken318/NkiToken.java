/*
 * Wraps a native token library behind the TokenApi methods. Callers can enumerate devices, obtain
 * a context handle, open a session, verify or change 8-byte PIN codes, read owner and future keys,
 * move file data, read or store the CA certificate and query attempt counters. Most methods follow
 * one pattern: allocate a native buffer with CMalloc, copy Java input into it, call the bound
 * function, and mask the int result to its low byte. A nonzero byte throws TokenErrorException, or
 * a TokenException for PIN codes; otherwise output is copied back, and the buffer is freed in a
 * finally block. Every method except getDllVersion2 is synchronized on the instance, so calls
 * through one object never overlap in native code.
 */
package com.melrinia.security.token.author.securetoken318;

import com.melrinia.jni.CFunc;
import com.melrinia.jni.CMalloc;
import com.melrinia.jni.CPtr;
import com.melrinia.security.token.TokenException;

public final class NkiToken
  implements TokenApi
{
  private static boolean loaded = false;

  /**
   * Each binding names the same library and one native entry point; the fields are static, so
   * every NkiToken instance shares them.
   */
  private static final CFunc enumDevicesFn = new CFunc("nkidll", "nkiEnumDevices", "JNI");
  private static final CFunc createContextFn = new CFunc("nkidll", "nkiCreateContext", "JNI");
  private static final CFunc destroyContextFn = new CFunc("nkidll", "nkiDestroyContext", "JNI");
  private static final CFunc openSessionFn = new CFunc("nkidll", "nkiOpenSession", "JNI");
  private static final CFunc closeSessionFn = new CFunc("nkidll", "nkiCloseSession", "JNI");
  private static final CFunc getUIDFn = new CFunc("nkidll", "nkiGetUID", "JNI");
  private static final CFunc checkPinFn = new CFunc("nkidll", "nkiCheckPIN", "JNI");
  private static final CFunc forgetPinFn = new CFunc("nkidll", "nkiForgetPIN", "JNI");
  private static final CFunc changePinFn = new CFunc("nkidll", "nkiChangePIN", "JNI");
  private static final CFunc getOwnerPublicKeyFn = new CFunc("nkidll", "nkiGetOwnerPublicKey", "JNI");
  private static final CFunc createFutureKeyFn = new CFunc("nkidll", "nkiCreateFutureKey", "JNI");
  private static final CFunc activateFutureKeyFn = new CFunc("nkidll", "nkiActivateFutureKey", "JNI");
  private static final CFunc getFutureKeyFn = new CFunc("nkidll", "nkiGetFutureKey", "JNI");
  private static final CFunc signHashFn = new CFunc("nkidll", "nkiSignHash", "JNI");
  private static final CFunc signCAReqFn = new CFunc("nkidll", "nkiSignCAReq", "JNI");
  private static final CFunc getFileSizeFn = new CFunc("nkidll", "nkiGetFileSize", "JNI");
  private static final CFunc readFileFn = new CFunc("nkidll", "nkiReadFile", "JNI");
  private static final CFunc writeFileFn = new CFunc("nkidll", "nkiWriteFile", "JNI");
  private static final CFunc getCertListSizeFn = new CFunc("nkidll", "nkiGetCertListSize", "JNI");
  private static final CFunc getCertListFn = new CFunc("nkidll", "nkiGetCertList", "JNI");
  private static final CFunc getCACertFn = new CFunc("nkidll", "nkiGetCACert", "JNI");
  private static final CFunc setCACertFn = new CFunc("nkidll", "nkiSetCACert", "JNI");
  private static final CFunc getCertSizeFn = new CFunc("nkidll", "nkiGetCertSize", "JNI");
  private static final CFunc getCertFn = new CFunc("nkidll", "nkiGetCert", "JNI");
  private static final CFunc setCertFn = new CFunc("nkidll", "nkiSetCert", "JNI");
  private static final CFunc ioControlFn = new CFunc("nkidll", "nkiIOControl", "JNI");
  private static final CFunc getDllVersionFn = new CFunc("nkidll", "nkiGetDllVersion", "JNI");

  /**
   * Counts bytes up to the first zero or the end of the array, so a buffer with no terminator
   * yields its full length; for example {65, 66, 0, 67} gives 2.
   */
  private static int strlen(byte[] b)
  {
    int i = 0; for (int c = b.length; (i < c) && (b[i] != 0); i++);
    return i;
  }

  /**
   * Asks the native enumerator to fill a 73-byte buffer for device number no, and returns the
   * zero-terminated name or null when the result byte is nonzero.
   */
  @Override
  public final synchronized String enumDevices2(int no, boolean forAll) {
    // Only zero is rejected; negative numbers reach the native call unchanged.
    if (no == 0) throw new IllegalArgumentException("no must be >= 1");

    // 73 bytes hold up to 72 name bytes plus the terminator, the same limit openSession2 puts on
    // device names.
    byte[] ar = new byte[73];
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(ar.length);
    try {
      // The native result is masked to its low byte, so a value such as 500 (0x1F4) becomes 244
      // (0xF4); only zero counts as success.
      int i = enumDevicesFn.callInt(new Object[] { new Integer(no), new Integer(1), pData }) & 0xFF;
      new StringBuilder().append("enumDevices(no: ").append(no).append(", withCard: true").append(") --> res: ").append(i).toString();

      if (i != 0)
      {
        new StringBuilder().append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
        // Failure here returns null instead of throwing, so callers must check the result for
        // null.
        return null;
      }
      // The buffer is copied out before the finally block frees it, because reading pData after
      // free would touch released native memory.
      pData.copyOut(0, ar, 0, ar.length);
      new StringBuilder().append(", devId: \"").append(new String(ar, 0, strlen(ar))).append("\", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
    }
    finally
    {
      pData.free();
    }
    // The name is decoded with the platform default charset, stopping at the first zero byte.
    return new String(ar, 0, strlen(ar));
  }

  /**
   * Receives the new context handle through a 4-byte out buffer and returns it; a nonzero result
   * throws TokenErrorException carrying the result byte.
   */
  @Override
  public final synchronized int createContext2(int no) throws TokenErrorException {
    int[] ar = new int[1];
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(ar.length * 4);
    try {
      int i = createContextFn.callInt(new Object[] { pData, new Integer(no) }) & 0xFF;
      new StringBuilder().append("createContext() --> res: ").append(i).toString();
      if (i != 0) {
        new StringBuilder().append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
        throw new TokenErrorException(i);
      }
      pData.copyOut(0, ar, 0, ar.length);
      new StringBuilder().append(", ctx: ").append(ar[0]).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
    }
    finally {
      pData.free();
    }
    return ar[0];
  }

  /**
   * Passes the handle by reference: it is copied into a 4-byte native buffer and that pointer is
   * sent, unlike closeSession2, which passes the int directly.
   */
  @Override
  public final synchronized void destroyContext2(int code) throws TokenErrorException {
    int[] ar = { code };
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(ar.length * 4);
    try {
      pData.copyIn(0, ar, 0, ar.length);
      int i = destroyContextFn.callInt(new Object[] { pData }) & 0xFF;
      new StringBuilder().append("destroyContext(ctx: ").append(code).append(") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
      if (i != 0) throw new TokenErrorException(i);
    }
    finally
    {
      pData.free();
    }
  }

  @Override
  public final synchronized void openSession2(int codeCtx, String name) throws TokenErrorException {
    // The limit counts chars; the 73-byte buffer below assumes the encoded name takes no more than
    // 72 bytes plus its terminator.
    if (name.length() > 72)
      throw new IllegalArgumentException("device name too long");
    byte[] ar = com.melrinia.security.asn1.Asn1Util.toCp1251Bytes(name);
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(73);
    try {
      pData.copyIn(0, ar, 0, ar.length);
      // Writes a zero right after the encoded name so the native side gets a terminated string;
      // for a 72-byte name it lands on index 72, the last byte.
      pData.setByte(ar.length, (byte)0);
      // The third argument is passed as a null pointer.
      int i = openSessionFn.callInt(new Object[] { new Integer(codeCtx), pData, CPtr.NULL }) & 0xFF;
      new StringBuilder().append("openSession(ctx: ").append(codeCtx).append(", devId: \"").append(name).append("\") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
      if (i != 0) throw new TokenErrorException(i);
    }
    finally
    {
      pData.free();
    }
  }

  @Override
  public final synchronized void closeSession2(int codeCtx) throws TokenErrorException {
    long start = System.currentTimeMillis();
    int i = closeSessionFn.callInt(new Object[] { new Integer(codeCtx) }) & 0xFF;
    new StringBuilder().append("closeSession(ctx: ").append(codeCtx).append(") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
    if (i != 0) throw new TokenErrorException(i);
  }

  /**
   * Reads an 8-byte value from the native out buffer into a long; a failure throws before the
   * copy, so no partial value is returned.
   */
  @Override
  public final synchronized long getUID2(int codeCtx) throws TokenErrorException {
    long[] ar = { 0L };
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(ar.length * 8);
    try {
      int i = getUIDFn.callInt(new Object[] { new Integer(codeCtx), pData }) & 0xFF;
      new StringBuilder().append("getUID(ctx: ").append(codeCtx).append(") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).toString();
      if (i != 0) throw new TokenErrorException(i);
      pData.copyOut(0, ar, 0, ar.length);
      new StringBuilder().append(", uid: ").append(ar[0]).append("\n").toString();
    }
    finally
    {
      pData.free();
    }
    return ar[0];
  }

  @Override
  public final synchronized void checkPin2(int codeCtx, byte[] data) throws TokenException {
    // Rejects any length other than 8 before any native memory is allocated.
    if (data.length != 8)
      throw new IllegalArgumentException("PIN code must be 8 symbols length.");
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(8);
    try {
      // copy into a fixed 8-byte buffer, zero-padded
      byte[] pin = new byte[8];
      for (int k = 0; k < 8; k++) {
        pin[k] = k < data.length ? data[k] : 0;
      }
      pData.copyIn(0, pin, 0, pin.length);
      int i = checkPinFn.callInt(new Object[] { new Integer(codeCtx), pData }) & 0xFF;
      new StringBuilder().append("checkPin(ctx: ").append(codeCtx).append(", pin: \"********\") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
      // Result bytes are mapped this way: 224 becomes TokenException 208; 225 through 239 become
      // TokenException 202 with i - 224 as second argument, so 227 gives 3; any other nonzero
      // value becomes TokenErrorException.
      if (i != 0) {
        if (i == 224) throw new TokenException(208);
        if ((i > 224) && (i <= 239)) {
          throw new TokenException(202, i - 224);
        }
        throw new TokenErrorException(i);
      }
    }
    finally
    {
      pData.free();
    }
  }

  @Override
  public final synchronized void forgetPin2(int codeCtx) throws TokenErrorException {
    long start = System.currentTimeMillis();
    int i = forgetPinFn.callInt(new Object[] { new Integer(codeCtx) }) & 0xFF;
    new StringBuilder().append("forgetPin(ctx: ").append(codeCtx).append(") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
    if (i != 0) throw new TokenErrorException(i);
  }

  /**
   * Sends the old and new 8-byte codes in separate native buffers, passing 0 as the fourth native
   * argument, and maps failures the same way checkPin2 does.
   */
  @Override
  public final synchronized void changePin2(int codeCtx, byte[] dataOld, byte[] dataNew, int flags)
    throws TokenException
  {
    if ((dataOld.length != 8) || (dataNew.length != 8)) {
      throw new IllegalArgumentException("PIN and PUK code must be 8 symbols length.");
    }
    long start = System.currentTimeMillis();
    // Both pointers start as null and are freed only if allocated, so if the second allocation
    // throws, the first buffer is still released.
    CMalloc pDataOld = null;
    CMalloc pDataNew = null;
    try {
      pDataOld = new CMalloc(8);
      pDataNew = new CMalloc(8);

      // copy both codes into fixed 8-byte buffers, zero-padded
      byte[] pinOld = new byte[8];
      for (int k = 0; k < 8; k++) {
        pinOld[k] = k < dataOld.length ? dataOld[k] : 0;
      }
      pDataOld.copyIn(0, pinOld, 0, pinOld.length);
      byte[] pinNew = new byte[8];
      for (int k = 0; k < 8; k++) {
        pinNew[k] = k < dataNew.length ? dataNew[k] : 0;
      }
      pDataNew.copyIn(0, pinNew, 0, pinNew.length);

      int i = changePinFn.callInt(new Object[] { new Integer(codeCtx), pDataOld, pDataNew, new Integer(0) }) & 0xFF;
      new StringBuilder().append("changePin(ctx: ").append(codeCtx).append(", oldPin: \"********\", newPin: \"********\", func: 0").append(") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
      if (i != 0) {
        if (i == 224) throw new TokenException(208);
        if ((i > 224) && (i <= 239)) {
          throw new TokenException(202, i - 224);
        }
        throw new TokenErrorException(i);
      }
    }
    finally {
      if (pDataOld != null) pDataOld.free();
      if (pDataNew != null) pDataNew.free();
    }
  }

  /**
   * Reverses len bytes in place starting at off; for {1, 2, 3, 4} with off 0 and len 4 the array
   * becomes {4, 3, 2, 1}, while len 0 or 1 leaves it unchanged.
   */
  private static void reverseBytes(byte[] b, int off, int len)
  {
    int l = off;
    int r = l + len - 1;
    for (; l < r; l++, r--) { byte tmp = b[l]; b[l] = b[r]; b[r] = tmp; }
  }

  /**
   * Returns 24 bytes when shortKey is true and 48 otherwise; the native buffer is always 48 bytes,
   * so either form fits.
   */
  @Override
  public final synchronized byte[] getOwnerPublicKey2(int codeCtx, boolean shortKey)
    throws TokenErrorException
  {
    byte[] bytes = new byte[shortKey ? 24 : 48];
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(48);
    try {
      int i = getOwnerPublicKeyFn.callInt(new Object[] { new Integer(codeCtx), pData, new Integer(shortKey ? 1 : 0) }) & 0xFF;
      new StringBuilder().append("getOwnerPublicKey(ctx: ").append(codeCtx).append(", shrinked: ").append(shortKey).append(") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).toString();
      if (i != 0) throw new TokenErrorException(i);
      pData.copyOut(0, bytes, 0, shortKey ? 24 : 48);
      // Each 24-byte half is reversed on its own, so byte order flips within each half while the
      // halves keep their places; the short form has only the first half.
      reverseBytes(bytes, 0, 24);
      if (!shortKey) reverseBytes(bytes, 24, 24);
      new StringBuilder().append(", pubKey: ").append(com.melrinia.security.asn1.Asn1Util.toHexPadded(bytes)).append("\n").toString();
    }
    finally {
      pData.free();
    }
    return bytes;
  }

  @Override
  public final synchronized void createFutureKey2(int codeCtx) throws TokenErrorException {
    long start = System.currentTimeMillis();
    int i = createFutureKeyFn.callInt(new Object[] { new Integer(codeCtx) }) & 0xFF;
    new StringBuilder().append("createFutureKey(ctx: ").append(codeCtx).append(") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
    if (i != 0) throw new TokenErrorException(i);
  }

  @Override
  public final synchronized void activateFutureKey2(int codeCtx) throws TokenErrorException {
    long start = System.currentTimeMillis();
    int i = activateFutureKeyFn.callInt(new Object[] { new Integer(codeCtx) }) & 0xFF;
    new StringBuilder().append("activateFutureKey(ctx: ").append(codeCtx).append(") --> res: ").append(i).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
    if (i != 0) throw new TokenErrorException(i);
  }

  /**
   * Uses the same buffer sizes, flag and per-half byte reversal as getOwnerPublicKey2, but calls
   * the future-key function.
   */
  @Override
  public final synchronized byte[] getFutureKey2(int codeCtx, boolean shortKey) throws TokenErrorException
  {
    byte[] bytes = new byte[shortKey ? 24 : 48];
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(48);
    try {
      int i = getFutureKeyFn.callInt(new Object[] { new Integer(codeCtx), pData, new Integer(shortKey ? 1 : 0) }) & 0xFF;
      new StringBuilder().append("getFutureKey(ctx: ").append(codeCtx).append(", shrinked: ").append(shortKey).append(") --> res: ").append(i).toString();
      if (i != 0) {
        new StringBuilder().append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
        throw new TokenErrorException(i);
      }
      pData.copyOut(0, bytes, 0, shortKey ? 24 : 48);
      reverseBytes(bytes, 0, 24);
      if (!shortKey) reverseBytes(bytes, 24, 24);

      new StringBuilder().append(", pubKey: ").append(com.melrinia.security.asn1.Asn1Util.toHexPadded(bytes)).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
    }
    finally
    {
      pData.free();
    }
    return bytes;
  }

  /**
   * Reads length bytes at file offset first into a native buffer of exactly that size, then copies
   * them into bs from ofs, so bs needs room for ofs + length bytes.
   */
  @Override
  public final synchronized void readFile2(int codeCtx, int first, byte[] bs, int ofs, int length) throws TokenErrorException {
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(length);
    try {
      int i = readFileFn.callInt(new Object[] { new Integer(codeCtx), pData, new Integer(first), new Integer(length) }) & 0xFF;
      new StringBuilder().append("readFile(ctx: ").append(codeCtx).append(", off: ").append(first).append(", len: ").append(length).append(") --> res: ").append(i).toString();
      if (i != 0) {
        new StringBuilder().append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
        throw new TokenErrorException(i);
      }
      // The copy runs only after a zero result, so bs stays untouched on failure.
      pData.copyOut(0, bs, ofs, length);
    }
    finally
    {
      pData.free();
    }
  }

  /**
   * Copies length bytes of bs from ofs into native memory, then has the native side write them at
   * file offset first.
   */
  @Override
  public final synchronized void writeFile2(int codeCtx, int first, byte[] bs, int ofs, int length) throws TokenErrorException {
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(length);
    try {
      pData.copyIn(0, bs, ofs, length);
      int i = writeFileFn.callInt(new Object[] { new Integer(codeCtx), pData, new Integer(first), new Integer(length) }) & 0xFF;
      if (i != 0) throw new TokenErrorException(i);
    }
    finally
    {
      pData.free();
    }
  }

  /**
   * Sends the whole certificate array, with its length as a separate argument.
   */
  @Override
  public final synchronized void setCACert2(int codeCtx, byte[] cer) throws TokenErrorException {
    int len = cer.length;
    long start = System.currentTimeMillis();
    CMalloc pData = new CMalloc(len);
    try {
      pData.copyIn(0, cer, 0, len);
      int i = setCACertFn.callInt(new Object[] { new Integer(codeCtx), pData, new Integer(len) }) & 0xFF;
      if (i != 0) throw new TokenErrorException(i);
    }
    finally
    {
      pData.free();
    }
  }

  /**
   * Queries the stored CA certificate size by passing a null data pointer and a 4-byte buffer that
   * receives the size as an int.
   */
  private synchronized int getCACertSize3(int codeCtx) throws TokenErrorException {
    int[] ar = new int[1];
    long start = System.currentTimeMillis();
    CMalloc pDataNull = new CMalloc(4);
    try {
      int i = getCACertFn.callInt(new Object[] { new Integer(codeCtx), CPtr.NULL, pDataNull }) & 0xFF;
      new StringBuilder().append("getCACertSize(ctx: ").append(codeCtx).append(") --> res: ").append(i).toString();
      if (i != 0) {
        new StringBuilder().append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
        throw new TokenErrorException(i);
      }
      pDataNull.copyOut(0, ar, 0, ar.length);
      new StringBuilder().append(", size: ").append(ar[0]).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
    }
    finally
    {
      pDataNull.free();
    }
    return ar[0];
  }

  /**
   * Fetches the CA certificate only when the stored size is exactly 43; any other size prints a
   * warning and returns 43 zero bytes instead of throwing.
   */
  @Override
  public final synchronized byte[] getCACert2(int codeCtx, int nominalSize) throws TokenErrorException {
    int correctSize = 43;
    byte[] bytes = new byte[correctSize];
    // The size query can itself throw TokenErrorException, so a failing device still raises an
    // error rather than returning zeros.
    if (getCACertSize3(codeCtx) != correctSize) {
      System.out.println("WARNING: The certificate (CACert) in USB-token \"Author\" is undefined or corrupted.");
      return bytes;
    }
    long start = System.currentTimeMillis();
    CMalloc pNull = null;
    CMalloc pData = null;
    try {
      pNull = new CMalloc(4);
      pData = new CMalloc(correctSize);
      // Calls the same native function a second time, now with a 43-byte data buffer and pNull as
      // the size output, which is not read back.
      int i = getCACertFn.callInt(new Object[] { new Integer(codeCtx), pData, pNull }) & 0xFF;
      if (i != 0) {
        new StringBuilder().append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
        throw new TokenErrorException(i);
      }
      pData.copyOut(0, bytes, 0, correctSize);
      new StringBuilder().append(", cert: ").append(com.melrinia.security.asn1.Asn1Util.toHexPadded(bytes)).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
    }
    finally
    {
      if (pNull != null) pNull.free();
      if (pData != null) pData.free();
    }
    return bytes;
  }

  /**
   * Sends a fixed 5-byte command through the I/O control function, with a 3-byte reply buffer and
   * a 4-byte size buffer as outputs, and returns the low 4 bits of the first reply byte.
   */
  @Override
  public final synchronized int getPinAttemptsLeft(int codeCtx) throws TokenErrorException {
    long start = System.currentTimeMillis();
    // This command differs from the one in getPukAttemptsLeft only in its fourth byte: 5 here, 6
    // there.
    byte[] bCmd = { Byte.MIN_VALUE, -14, 0, 5, 1 };
    CMalloc pData = null;
    CMalloc pDataOut = null;
    CMalloc pSizeBuf = null;
    try {
      pData = new CMalloc(bCmd.length);
      pDataOut = new CMalloc(3);
      pSizeBuf = new CMalloc(4);
      pData.copyIn(0, bCmd, 0, bCmd.length);
      int i;
      if ((i = ioControlFn.callInt(new Object[] { new Integer(codeCtx), new Integer(2236492), pData, new Integer(bCmd.length), pDataOut, new Integer(3), pSizeBuf }) & 0xFF) != 0) {
        new StringBuilder().append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
        throw new TokenErrorException(i);
      }
      // Masking with 0xF keeps the low nibble, so a reply byte of 0x93 yields 3 and the result
      // always lies between 0 and 15.
      int attemptsCnt = pDataOut.getByte(0) & 0xF;
      new StringBuilder().append(", attemptsCnt: ").append(attemptsCnt).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
      int j = attemptsCnt; return j;
    } finally {
      if (pData != null) pData.free();
      if (pDataOut != null) pDataOut.free();
      if (pSizeBuf != null) pSizeBuf.free();
    }
  }

  /**
   * Same as getPinAttemptsLeft except that the command's fourth byte is 6; the count is again the
   * low 4 bits of the first reply byte.
   */
  @Override
  public final synchronized int getPukAttemptsLeft(int codeCtx) throws TokenErrorException {
    long start = System.currentTimeMillis();
    byte[] bCmd = { Byte.MIN_VALUE, -14, 0, 6, 1 };
    CMalloc pData = null;
    CMalloc pDataOut = null;
    CMalloc pSizeBuf = null;
    try {
      pData = new CMalloc(bCmd.length);
      pDataOut = new CMalloc(3);
      pSizeBuf = new CMalloc(4);
      pData.copyIn(0, bCmd, 0, bCmd.length);
      
      int i;
      if ((i = ioControlFn.callInt(new Object[] { new Integer(codeCtx), new Integer(2236492), pData, new Integer(bCmd.length), pDataOut, new Integer(3), pSizeBuf }) & 0xFF) != 0) {
        new StringBuilder().append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
        throw new TokenErrorException(i);
      }
      int attemptsCnt = pDataOut.getByte(0) & 0xF;
      new StringBuilder().append(", attemptsCnt: ").append(attemptsCnt).append(", time: ").append(System.currentTimeMillis() - start).append("\n").toString();
      int i1 = attemptsCnt; return i1;
    } finally {
      if (pData != null) pData.free();
      if (pDataOut != null) pDataOut.free();
      if (pSizeBuf != null) pSizeBuf.free();
    }
  }

  /**
   * Unlike the other methods, this one is not synchronized and returns the native result unmasked.
   */
  @Override
  public final int getDllVersion2() {
    int result = getDllVersionFn.callInt(new Object[0]);
    new StringBuilder().append("getDllVersion() --> res: ").append(result).append("\n").toString();
    return result;
  }
}
