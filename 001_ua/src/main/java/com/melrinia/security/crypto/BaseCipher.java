package com.melrinia.security.crypto;

public abstract class BaseCipher {
   public abstract void init(byte[] key, byte[] sync);

   public abstract void transformInto(byte[] src, int srcOff, byte[] dest, int destOff, int len);

	/**
	 * Не быстрый, но удобный метод, для кода где это не существенно
	 */
   public final byte[] transform(byte[] src) {
      return this.transformRange(src, 0, src.length);
   }

	/**
	 * Не быстрый, но удобный метод, для кода где это не существенно
	 */
   public final byte[] transformRange(byte[] src, int off, int len) {
      byte[] dest = new byte[len];
      this.transformInto(src, off, dest, 0, len);
      return dest;
   }
}
