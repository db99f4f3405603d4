/*
 * Wraps a 32-byte key into 44 bytes and back. wrap computes a MAC of the key under the wrapping
 * key and encrypts key and MAC in CFB mode with a fresh random 8-byte IV, which it prepends. It
 * then reverses all 44 bytes and encrypts them again in CFB with the fixed wrapIv. unWrap undoes
 * these steps in reverse order and checks the MAC; one of the init methods must run first.
 */
package com.melrinia.security.core;

import java.util.Arrays;

/**
* Класс, для поддержки процедуры
* имитозащиты и зашифрования ключей ГОСТ 28147        
*/
public class GOST28147Wrap
{
  private GOST28147SecretKey key;
  private GOST28147CipherParams params;
  private SecurePRNG prng;
  /**
   * Set by either init; wrap and unWrap throw IllegalStateException while it is false.
   */
  private boolean initialized=false;
  
  /**
   * Fixed IV for the outer CFB layer, shared by wrap and unWrap.
   */
  private static final byte[] wrapIv=new byte[]{
    (byte)0x4a,(byte)0xdd,(byte)0xa2,(byte)0x2c,(byte)0x79,(byte)0xe8,(byte)0x21,(byte)0x05
  };
  
  private GOST28147CipherCFB cfb=null;

  public void init(GOST28147CipherParams params, GOST28147SecretKey key,
                   SecurePRNG prng)
  {
    this.params=params;
    this.prng=prng;
    this.key=key;
    initialized=true;
  }

  /**
   * Derives the key-encryption key through ISO15946 from UKM, KEKKT and seed, always with
   * DEFAULT_8; the params argument is used only for the later MAC and CFB steps.
   */
  public void init(GOST28147CipherParams params, byte[] UKM, byte[] KEKKT,
                   byte[] seed, SecurePRNG prng)
  {
    this.params = params;
    this.prng = prng;
    key = ISO15946.generateANSI963Key(GOST28147CipherParams.DEFAULT_8, UKM, KEKKT, seed);
    initialized=true;
  }

  public byte[] wrap(GOST28147SecretKey keyToWrap)
  {
    if (!initialized)
      throw new IllegalStateException("is not initialized");
    GOST28147CipherMAC macer=new GOST28147CipherMAC(params);
    macer.init(key);
    cfb=new GOST28147CipherCFB(params);
    byte[] keyValue=keyToWrap.getValue();
    if (keyValue.length!=32) throw new IllegalArgumentException("invalid key size");
    // Layout before the outer layer: bytes 0..7 hold the IV in clear, 8..39 the encrypted key,
    // 40..43 the encrypted MAC. The size 44 assumes a 4-byte MAC, the size unWrap reads back.
    byte[] result=new byte[44];
    macer.update(keyValue,0,keyValue.length);
    byte[] mac=macer.doFinal();
    byte[] iv=new byte[8];
    prng.nextBytes(iv);
    cfb.init(GOST28147CipherCFB.ENCRYPT,key,iv);
    System.arraycopy(iv,0,result,0,8);
    cfb.crypt(keyValue,0,result,8,32);
    cfb.crypt(mac,0,result,40,mac.length);
    // Reversal happens before the outer encryption, so unWrap must reverse after decrypting under
    // wrapIv to bring the IV back to the front.
    result=reverse(result);
    cfb.init(GOST28147CipherCFB.ENCRYPT,key,wrapIv);
    cfb.crypt(result,0,result,0,result.length);
    return result;
  }

  public GOST28147SecretKey unWrap(byte[] wrappedKey)
  {
    if (!initialized)
      throw new IllegalStateException("is not initialized");
    if (wrappedKey.length!=44)
      throw new IllegalArgumentException("Invalid wrapped key size");
    GOST28147CipherMAC macer=new GOST28147CipherMAC(params);
    macer.init(key);
    cfb=new GOST28147CipherCFB(params);
    byte[] res=new byte[44];
    byte[] sync=new byte[8];
    cfb.init(GOST28147CipherCFB.DECRYPT,key,wrapIv);
    cfb.crypt(wrappedKey,0,res,0,res.length);
    res=reverse(res);
    // The IV is in the first 8 bytes only after reversal; it restarts CFB so the key and then the
    // MAC decrypt in the order wrap encrypted them.
    System.arraycopy(res,0,sync,0,8);
    byte[] expectedMac=new byte[4];
    byte[] keyVal=new byte[32];
    cfb.init(GOST28147CipherCFB.DECRYPT,key,sync);
    cfb.crypt(res,8,keyVal,0,32);
    cfb.crypt(res,40,expectedMac,0,4);
    macer.update(keyVal,0,32);
    byte[] mac=macer.doFinal();
    // Recomputes the MAC over the decrypted key; a different key-encryption key or altered input
    // makes it differ and throws.
    if (!Arrays.equals(expectedMac,mac))
      throw new IllegalStateException("Key unwrapping checksum error");
    return new GOST28147SecretKey(keyVal);
  }


  /**
   * Returns a new array in reverse byte order and leaves the input untouched.
   */
  private static byte[] reverse(byte[] a)
  {
    byte[] r=new byte[a.length];
    for (int i=0; i<a.length; i++)
      r[r.length-i-1]=a[i];
    return r;
  }
}
