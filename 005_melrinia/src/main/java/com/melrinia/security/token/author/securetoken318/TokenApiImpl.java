/*
 * Forwards TokenApi calls to the native AuthorJNI library, passing an int context through to each
 * call. Each native call returns a result code, and any non-zero result becomes an exception.
 * Outputs come back through one-element arrays that the native side fills. Public methods are
 * synchronized on the instance, so this object makes one native call at a time. The constructor
 * stores the shared JNI instance and swallows any failure to obtain it.
 */
package com.melrinia.security.token.author.securetoken318;

import com.melrinia.security.token.AuthorJNI;
import com.melrinia.security.token.TokenException;

/**
 * Эта реализация интерфейса TokenApi
 */
public final class TokenApiImpl implements TokenApi {

  /**
   * Static, so every instance uses whatever the most recent constructor obtained.
   */
  private static AuthorJNI jni = null;

  TokenApiImpl() {
    try {
      jni = AuthorJNI.getInstance();
    }
    catch (Throwable t) {
      // init error
    }
  }

  @Override
  public final synchronized String enumDevices2(int no, boolean withCard) {

    if (no == 0) {
      throw new IllegalArgumentException("no must be >= 1");
    }
    // The native side fills up to 73 bytes. String.trim then strips the leading and trailing
    // characters at or below U+0020, NUL padding included. The bytes are decoded with the platform
    // default charset.
    byte[] dest = new byte[73];
    boolean _withCard = true;
    int res = jni.enumDevices(no, _withCard, dest);

    if (res != 0) {
      return null;
    }
    else {
      return (new String(dest)).trim();
    }
  }

  @Override
  public final synchronized int createContext2(int no) throws TokenException {

    // A one-element array works as an out-parameter for the new context number.
    int[] pContext = new int[] { 0 };
    int res = jni.createContext(pContext);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
    else {
      return pContext[0];
    }
  }

  @Override
  public final synchronized void destroyContext2(int context) throws TokenErrorException {

    int res = jni.destroyContext(context);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
  }

  @Override
  public final synchronized void openSession2(int context, String devId) throws TokenErrorException {

    if (devId.length() > 72) {
      throw new IllegalArgumentException("device name too long");
    }
    int res = jni.openSession(context, devId);
    if (res != 0) {
      throw new TokenErrorException(res);
    }
  }

  @Override
  public final synchronized void closeSession2(int context) throws TokenErrorException {

    int res = jni.closeSession(context);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
  }

  @Override
  public final synchronized long getUID2(int context) throws TokenErrorException {

    long[] pUID = new long[] { 0 };

    int res = jni.getUID(context, pUID);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
    else {
      return pUID[0];
    }
  }

  @Override
  public final synchronized void checkPin2(int context, byte[] pin) throws TokenException {

    if (pin.length != 8) {
      throw new IllegalArgumentException("PIN code must be 8 symbols length.");
    }
    int res = jni.checkPin(context, pin);

    if (res != 0) {
      // Traced: 0xe0 gives TokenException(208), 0xe3 gives TokenException(202, 3), and 0xf0 or any
      // other non-zero code gives TokenErrorException.
      if (res == 0xe0) {
        throw new TokenException(208);
      }
      if (res > 0xe0 && res <= 0xef) {
        throw new TokenException(202, res - 0xe0);
      }
      throw new TokenErrorException(res);
    }
  }

  @Override
  public final synchronized void forgetPin2(int context) throws TokenErrorException {

    int res = jni.forgetPin(context);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
  }

  @Override
  public final synchronized void changePin2(int context, byte[] oldPin, byte[] newPin, int func) throws TokenException {

    if (oldPin.length != 8 || newPin.length != 8) {
      throw new IllegalArgumentException("PIN and PUK code must be 8 symbols length.");
    }
    int _func = 0;
    int res = jni.changePin(context, oldPin, newPin, _func);

    if (res != 0) {
      // Same mapping of result codes as in checkPin2.
      if (res == 0xe0) {
        throw new TokenException(208);
      }
      if (res > 0xe0 && res <= 0xef) {
        throw new TokenException(202, res - 0xe0);
      }
      throw new TokenErrorException(res);
    }
  }

  /**
   * Reverses size bytes in place starting at start; for example {1,2,3,4} with start 0 and size 4
   * becomes {4,3,2,1}. A size of 0 or 1 changes nothing.
   */
  private static void reverseBytes(byte[] arr, int start, int size) {
    for (int i = start, j = start + size - 1; i < j; i++, j--) {

      byte b = arr[i];
      arr[i] = arr[j];
      arr[j] = b;
    }
  }

  @Override
  public final synchronized byte[] getOwnerPublicKey2(int context, boolean shrinked) throws TokenErrorException {

    byte[] pubKey = new byte[shrinked ? 24 : 48];

    int res = jni.getOwnerPublicKey(context, pubKey, (byte) (shrinked ? 1 : 0));

    if (res != 0) {
      throw new TokenErrorException(res);
    }
    else {
      // Each 24-byte half is reversed on its own, so a 48-byte key keeps its halves in place and
      // flips the byte order within each half.
      reverseBytes(pubKey, 0, 24);
      if (!shrinked) {
        reverseBytes(pubKey, 24, 24);
      }

      return pubKey;
    }
  }

  @Override
  public final synchronized void createFutureKey2(int context) throws TokenErrorException {

    int res = jni.createFutureKey(context);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
  }

  @Override
  public final synchronized void activateFutureKey2(int context) throws TokenErrorException {

    int res = jni.activateFutureKey(context);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
  }

  @Override
  public final synchronized byte[] getFutureKey2(int context, boolean shrinked) throws TokenErrorException {

    byte[] pubKey = new byte[shrinked ? 24 : 48];
    int res = jni.getFutureKey(context, pubKey, (byte) (shrinked ? 1 : 0));

    if (res != 0) {
      throw new TokenErrorException(res);
    }
    else {
      reverseBytes(pubKey, 0, 24);
      if (!shrinked) {
        reverseBytes(pubKey, 24, 24);
      }
      return pubKey;
    }
  }

  @Override
  public final synchronized void readFile2(int context, int offset, byte[] buf, int bufOffset, int len) throws TokenErrorException {

    // Read into a fresh array, then copied into buf starting at bufOffset.
    byte[] newBuf = new byte[len];
    // Here offset is the position in the token file, while newBuf is filled from index 0; buf is
    // untouched if the call fails.
    int res = jni.readFile(context, newBuf, offset, len);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
    else {
      System.arraycopy(newBuf, 0, buf, bufOffset, len);
    }
  }

  @Override
  public final synchronized void writeFile2(int context, int offset, byte[] buf, int bufOffset, int len) throws TokenErrorException {

    byte[] newBuf = new byte[len];
    // Copies from buf starting at bufOffset.
    System.arraycopy(buf, bufOffset, newBuf, 0, len);
    // The temporary copy means the native call always sees data starting at index 0.
    int res = jni.writeFile(context, newBuf, offset, len);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
  }

  @Override
  public final synchronized void setCACert2(int context, byte[] cert) throws TokenErrorException {

    int len = cert.length;
    int res = jni.setCACert(context, cert, len);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
  }

  private synchronized int getCACertSize2(int context) throws TokenErrorException {

    int[] pSize = new int[] { 0 };

    // a null buffer only queries the certificate size
    int res = jni.getCACert(context, null, pSize);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
    else {
      return pSize[0];
    }
  }

  @Override
  public final synchronized byte[] getCACert2(int context, int type) throws TokenErrorException {

    byte[] cert;
    // The certificate is expected to be exactly 43 bytes.
    int nsize = 43;

    cert = new byte[nsize];

    int realSize = getCACertSize2(context);

    // On a size mismatch the method returns a zero-filled 43-byte array after printing a warning,
    // not an exception.
    if (realSize != nsize) {
      System.out.println("WARNING: The certificate (CACert) in USB-token \"Author\" is undefined or corrupted.");
      return cert;
    }

    // pSize passes in the buffer capacity for the native call to use.
    int[] pSize = new int[] { nsize };
    int res = jni.getCACert(context, cert, pSize);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
    else {
      return cert;
    }
  }

  @Override
  public final synchronized int getPinAttemptsLeft(int context) throws TokenErrorException {

    int[] pAttemptsCnt = new int[1];
    int res = jni.getPINRemAttempts(context, pAttemptsCnt);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
    else {
      return pAttemptsCnt[0];
    }
  }

  @Override
  public final synchronized int getPukAttemptsLeft(int context) throws TokenErrorException {

    int[] pAttemptsCnt = new int[1];
    int res = jni.getPUKRemAttempts(context, pAttemptsCnt);

    if (res != 0) {
      throw new TokenErrorException(res);
    }
    else {
      return pAttemptsCnt[0];
    }
  }

  @Override
  public final int getDllVersion2() {

    // Calls the native library directly, with no result-code check.
    return jni.getDllVersion();
  }

}
