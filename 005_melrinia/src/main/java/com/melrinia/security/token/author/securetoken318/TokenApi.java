package com.melrinia.security.token.author.securetoken318;

import com.melrinia.security.token.TokenException;

/**
 * Low-level operations on a token. Apart from enumDevices2 and getDllVersion2, the first int is
 * the context handle returned by createContext2.
 */
public abstract interface TokenApi
{
  /**
   * Returns a device id for the given index, or null when the native call fails.
   */
  public abstract String enumDevices2(int paramInt, boolean paramBoolean);

  public abstract int createContext2(int paramInt)
    throws TokenException;

  public abstract void destroyContext2(int paramInt)
    throws TokenException;

  /**
   * The device name passed here is the kind of id returned by enumDevices2.
   */
  public abstract void openSession2(int paramInt, String paramString)
    throws TokenException;

  public abstract void closeSession2(int paramInt)
    throws TokenException;

  public abstract long getUID2(int paramInt)
    throws TokenException;

  /**
   * The PIN must be exactly 8 bytes long.
   */
  public abstract void checkPin2(int paramInt, byte[] paramArrayOfByte)
    throws TokenException;

  public abstract void forgetPin2(int paramInt)
    throws TokenException;

  public abstract void changePin2(int paramInt1, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt2)
    throws TokenException;

  public abstract byte[] getOwnerPublicKey2(int paramInt, boolean paramBoolean)
    throws TokenException;

  public abstract void createFutureKey2(int paramInt)
    throws TokenException;

  public abstract void activateFutureKey2(int paramInt)
    throws TokenException;

  public abstract byte[] getFutureKey2(int paramInt, boolean paramBoolean)
    throws TokenException;

  /**
   * Reads length bytes starting at file offset paramInt2.
   */
  public abstract void readFile2(int paramInt1, int paramInt2, byte[] paramArrayOfByte, int paramInt3, int paramInt4)
    throws TokenException;

  public abstract void writeFile2(int paramInt1, int paramInt2, byte[] paramArrayOfByte, int paramInt3, int paramInt4)
    throws TokenException;

  public abstract void setCACert2(int paramInt, byte[] paramArrayOfByte)
    throws TokenException;

  /**
   * The size hint may be ignored by implementations.
   */
  public abstract byte[] getCACert2(int paramInt1, int paramInt2)
    throws TokenException;

  public abstract int getPinAttemptsLeft(int paramInt)
    throws TokenException;

  public abstract int getPukAttemptsLeft(int paramInt)
    throws TokenException;

  public abstract int getDllVersion2();
}
