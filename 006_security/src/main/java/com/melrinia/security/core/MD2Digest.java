package com.melrinia.security.core;

/**
 * MD2 for DigestEngine: 16-byte digests over 16-byte blocks, backed by the JDK's MessageDigest.
 */
final class MD2Digest extends JdkDigest {

  MD2Digest() {
    // MD2 gives 16-byte digests and works in 16-byte blocks.
    super("MD2", 16, 16);
  }
}
