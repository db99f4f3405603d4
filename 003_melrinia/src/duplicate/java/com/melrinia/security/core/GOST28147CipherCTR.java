/*
 * Encrypts and decrypts a byte stream in counter fashion, with the same XOR in both directions and
 * a 128-bit keystream built from two successive 64-bit counter values. init passes the sync
 * through key.a to seed counter.c and counter.d and sets pos to 128, so the first crypt call
 * advances the counter and builds the first keystream. crypt XORs each byte with the keystream
 * byte at bit offset pos and carries a partial block over to the next call. nextSync makes a fresh
 * 8-byte value from the current counter and forces the keystream to be rebuilt.
 */
package com.melrinia.security.core;

public final class GOST28147CipherCTR {
  private int sBoxes[][];
  private GOST28147SecretKey key;
  private d counter = new d();
  private d keystream = new d();
  /**
   * Bit offset into the keystream words a, b, c and d, which start at offsets 0, 32, 64 and 96;
   * 128 means the keystream is used up.
   */
  private int pos = 128;
  private boolean initialized = false;

 public GOST28147CipherCTR(GOST28147CipherParams params){
   sBoxes = params.if_();

 }

 public final void init(GOST28147SecretKey key, byte sync[]) {
   if (sync.length != 8)
     throw new IllegalArgumentException("sync must be 8 byte long");
   m block = new m();
   block.a(sync, 0);
   pos = 128;
   this.key = key;
   key.a(sBoxes, block, block, false);
   // Only c and d are seeded here, because advanceCounter builds a and b from them before the
   // counter is first used.
   counter.c = block.a;
   counter.d = block.b;
   initialized = true;
 }

 public final void crypt(byte in[], int inOff, byte out[], int outOff, int len)
     throws IllegalStateException, IllegalArgumentException {
   if (!initialized)
     throw new IllegalStateException("cipher was not initialized");
   if ( (in == out) && (outOff > inOff) )
     throw new IllegalArgumentException("src == dst, condition srcOff >= dstOff is not met");


   if (pos != 0) {
     // Еще не весь keystream поглощен
     // Поглощаем из keystream
     while ((pos < 32) && (len-- > 0)) {
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> pos));
       pos += 8;
     }
     while ((pos < 64) && (len-- > 0)) {
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> pos));
       pos += 8;
     }
     while ((pos < 96) && (len-- > 0)) {
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.c >>> pos));
       pos += 8;
     }
     while ((pos < 128) && (len-- > 0)) {
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.d >>> pos));
       pos += 8;
     }
     if (pos == 128) {
       // Полный блок зашифрован, пересчитываем keystream
       advanceCounter();
       key.a(sBoxes, counter, keystream, false);
       pos = 0;
     }
   }
   if (len > 0) {
     // Основной блок шифрования
     // Длина данных - кратное 16 байт, обрабатываем
     int limit = inOff + (len & (~15));
     // Each pass uses 16 keystream bytes, then steps the counter twice in the same way as
     // advanceCounter and rebuilds the keystream, so pos stays 0.
     while (inOff < limit) {
       out[outOff++] = (byte) (in[inOff++] ^ keystream.a);
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> 8));
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> 16));
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> 24));

       out[outOff++] = (byte) (in[inOff++] ^ keystream.b);
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> 8));
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> 16));
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> 24));

       out[outOff++] = (byte) (in[inOff++] ^ keystream.c);
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.c >>> 8));
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.c >>> 16));
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.c >>> 24));

       out[outOff++] = (byte) (in[inOff++] ^ keystream.d);
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.d >>> 8));
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.d >>> 16));
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.d >>> 24));

       // Продвигаем счетчик
       counter.a = counter.c + 0x01010101;
       counter.b = counter.d + 0x01010104;
       if ( (counter.b < 0x01010104) && (counter.b >= 0) )
         counter.b++;
       counter.c = counter.a + 0x01010101;
       counter.d = counter.b + 0x01010104;
       if ( (counter.d < 0x01010104) && (counter.d >= 0) )
         counter.d++;
       // Вычисляем новый ключевой поток, при этом счетчик не изменяется
       key.a(sBoxes, counter, keystream, false);
     }
     // Осталось неточное число байт
     len &= 15;
     while ((pos < 32) && (len-- > 0)) {
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> pos));
       pos += 8;
     }
     while ((pos < 64) && (len-- > 0)) {
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> pos));
       pos += 8;
     }
     while ((pos < 96) && (len-- > 0)) {
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.c >>> pos));
       pos += 8;
     }
     // Here len is below 16 and pos started at 0, so this loop reaches at most the last byte of
     // keystream.d and needs no bound on pos.
     while (len-- > 0) {
       out[outOff++] = (byte) (in[inOff++] ^ (keystream.d >>> pos));
       pos += 8;
     }
   }
 }

 // Вырабатывает следующую синхропосылку из текущего значения счетчика
 public final byte[] nextSync(){
   if(!initialized){
       throw new IllegalStateException("cipher was not initialized");
   }

   m block=new m();
   // When pos is below 64, c and d are replaced by a and b, so the returned block is built from
   // the first counter pair rather than the second.
   if(pos<64){
       counter.c=counter.a;
       counter.d=counter.b;
   }

   block.a=counter.c;
   block.b=counter.d;

   // pos 128 makes the next crypt call advance the counter and rebuild the keystream, so unused
   // keystream bytes are dropped.
   pos=128;//обрабатываем выработанный блок

   key.a(sBoxes, block, block);
   byte[] ret=new byte[8];
   block.b(ret,0);
   return ret;
 }
 /**
  * Moves the counter two steps: a and b come from c and d, then c and d from a and b, so c and d
  * hold the newest value. b and d add with end-around carry, so a wrapped 32-bit sum gets 1 added
  * back. Example: 0xFEFEFEFC plus 0x01010104 wraps to 0, which lies in the range 0 to below
  * 0x01010104, so the word becomes 1.
  */
 private void advanceCounter() {
   counter.a = counter.c + 0x01010101;
   counter.b = counter.d + 0x01010104;
   if ( (counter.b < 0x01010104) && (counter.b >= 0) )
     counter.b++;
   counter.c = counter.a + 0x01010101;
   counter.d = counter.b + 0x01010104;
   if ( (counter.d < 0x01010104) && (counter.d >= 0) )
     counter.d++;
 }

}
