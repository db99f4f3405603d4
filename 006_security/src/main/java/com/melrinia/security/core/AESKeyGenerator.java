/*
 * Makes AES keys from SecurePRNG output. generate() draws 32 bytes, a 256-bit key, and
 * generate(size) draws size/8 bytes. The temporary array goes to Utils.clean once AESSecretKey has
 * copied it.
 */
package com.melrinia.security.core;

public class
	AESKeyGenerator
{
  private SecurePRNG random;

  public AESKeyGenerator(SecurePRNG random) {
    this.random = random;
  }

  public AESSecretKey
	  generate()
  {
	byte[] rnd = new byte[32];
	random.nextBytes(rnd);
	AESSecretKey key = new AESSecretKey(rnd);
	Utils.clean(rnd);
	return key;
  }

	public AESSecretKey
		generate(int size)
	{
		// Any size other than 128, 192 or 256 bits is rejected before any random bytes are drawn;
		// 192, for example, gives a 24-byte key.
		if (size != 128 && size != 192 && size != 256) {
			throw new IllegalArgumentException("size must be 128/192/256");
		}

		byte[] rnd = new byte[size / 8];
		random.nextBytes(rnd);
		AESSecretKey key = new AESSecretKey(rnd);
		Utils.clean(rnd);
		return key;
	}

}
