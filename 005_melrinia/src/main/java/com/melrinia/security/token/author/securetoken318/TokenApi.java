/*
 * Declares the token operations NkiToken implements: device enumeration, context and session
 * handling, PIN checks and changes, key retrieval, file reads and writes, CA certificate access
 * and attempt counters.
 */
package com.melrinia.security.token.author.securetoken318;

import com.melrinia.security.token.TokenException;

public abstract interface TokenApi
{
  /**
   * NkiToken returns null here instead of throwing when the native result is nonzero.
   */
  public abstract String enumDevices2(int no, boolean withCard);

  public abstract int createContext2(int no)
    throws TokenException;

  public abstract void destroyContext2(int context)
    throws TokenException;

  public abstract void openSession2(int context, String devId)
    throws TokenException;

  public abstract void closeSession2(int context)
    throws TokenException;

  public abstract long getUID2(int context)
    throws TokenException;

  public abstract void checkPin2(int context, byte[] pin)
    throws TokenException;

  public abstract void forgetPin2(int context)
    throws TokenException;

  /**
   * NkiToken accepts only old and new codes of exactly 8 bytes each.
   */
  public abstract void changePin2(int context, byte[] oldPin, byte[] newPin, int func)
    throws TokenException;

  public abstract byte[] getOwnerPublicKey2(int context, boolean shrinked)
    throws TokenException;

  public abstract void createFutureKey2(int context)
    throws TokenException;

  public abstract void activateFutureKey2(int context)
    throws TokenException;

  public abstract byte[] getFutureKey2(int context, boolean shrinked)
    throws TokenException;

  /**
   * Reads len bytes starting at the file offset given by offset.
   */
  public abstract void readFile2(int context, int offset, byte[] buf, int bufOffset, int len)
    throws TokenException;

  /**
   * Counterpart of readFile2: len bytes of buf from bufOffset go to the file at offset.
   */
  public abstract void writeFile2(int context, int offset, byte[] buf, int bufOffset, int len)
    throws TokenException;

  public abstract void setCACert2(int context, byte[] cert)
    throws TokenException;

  /**
   * In NkiToken, a stored size other than 43 yields 43 zero bytes rather than an exception.
   */
  public abstract byte[] getCACert2(int context, int size)
    throws TokenException;

  /**
   * NkiToken returns a count from 0 to 15, taken from the low 4 bits of a reply byte.
   */
  public abstract int getPinAttemptsLeft(int context)
    throws TokenException;

  public abstract int getPukAttemptsLeft(int context)
    throws TokenException;

  public abstract int getDllVersion2();
}
