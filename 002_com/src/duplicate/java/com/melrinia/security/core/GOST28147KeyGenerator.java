package com.melrinia.security.core;

/**
 * Простейший генератор ключей для симметричной шифрсистемы ГОСТ 28147-89
 */
public class GOST28147KeyGenerator {

  private SecurePRNG prng;

  public GOST28147KeyGenerator(SecurePRNG prng) {
    this.prng = prng;
  }

  /**
   * Генерация ключей
   * 
   * @return сгенерированный <code>GOST28147SecretKey</code>
   */
  public GOST28147SecretKey generate() {
    byte[] t = new byte[32];

    // Repeats until the random bytes pass the key checks; the same buffer is refilled on each try.
    while (true) {
      prng.nextBytes(t);
      try {
        return new GOST28147SecretKey(t);
      } catch (IllegalArgumentException e) {
        // ключ отклонён проверкой, генерируем заново
      }
    }
  }

}
