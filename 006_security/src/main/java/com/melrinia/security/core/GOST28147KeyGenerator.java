package com.melrinia.security.core;

/**
* public class GOST28147KeyGenerator реализует генератор
* ключей для алгоритма ГОСТ 28147-89. Единственным открытым конструктором
* является конструктор от ГПСЧ. Единственный неконструкторный метод 
* предназначен для генерации ключа, он возвращает ключ в виде 
* объекта GOST28147SecretKey.
*
* @see GOST28147SecretKey
*/

public class GOST28147KeyGenerator
{
  /**
   * Source of key material; shared with the caller, not copied.
   */
  private SecurePRNG prng;

  /**
  * Конструктор, обеспечивающий создание экземпляра класса для множественного 
  * использования. 
  * 
  * @param prng ГПСЧ 
  */

  public GOST28147KeyGenerator(SecurePRNG prng)
  {
    this.prng=prng;
  }
  
  /**
 * Метод, обеспечивающий генерацию ключа. 
 * 
 * @return Возвращает сгенерированный ключ в виде объекта класса 
*GOST28147SecretKey 
 */

  public GOST28147SecretKey generate()
  {
    // GOST 28147-89 keys are 256 bits.
    byte[] keyvalue=new byte[32];
    prng.nextBytes(keyvalue);
    GOST28147SecretKey res=new GOST28147SecretKey(keyvalue);
    // Wiped after the key object is built, so the random bytes do not stay in this buffer.
    Utils.clean(keyvalue);
    return res;
  }
}
