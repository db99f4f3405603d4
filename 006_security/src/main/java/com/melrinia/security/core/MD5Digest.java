package com.melrinia.security.core;

/**
 * MD5 for DigestEngine: 16-byte digests over 64-byte blocks, backed by the JDK's MessageDigest.
 */
final class MD5Digest extends JdkDigest {

  MD5Digest() {
    // MD5 gives 128-bit digests over 512-bit blocks, which is 16 and 64 bytes.
    super("MD5", 16, 64);
  }
}
