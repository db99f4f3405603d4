package com.melrinia.security.core;

/**
 * The bare DESede block transform: 8-byte blocks, backed by the JDK's DESede/ECB/NoPadding.
 */
final class TripleDESEngine extends JdkBlockCipher {

  TripleDESEngine() {
    // DESede as the JDK algorithm name, and 8 as its block size in bytes.
    super("DESede", 8);
  }
}
