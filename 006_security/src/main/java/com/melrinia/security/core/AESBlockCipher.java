package com.melrinia.security.core;

/**
 * The bare AES block transform: 16-byte blocks, backed by the JDK's AES/ECB/NoPadding.
 */
final class AESBlockCipher extends JdkBlockCipher {

  AESBlockCipher() {
    // AES always has 16-byte blocks; the key length alone selects AES-128, -192 or -256.
    super("AES", 16);
  }
}
