package com.melrinia.security.cipher;

/**
 * helper class that represents two Integer fields.
 */
final class IntPair {
   // / low part of the structure
   private int low;
   // / hi part of the structure
   private int high;

   /**
    * reads both parts of the structure from eight little-endian octets of the
    * array.
    * 
    * @param data
    *           source of bytes
    * @param offset
    *           start position of the first word
    */
   public final void readFrom(byte[] data, int offset) {
      // The words are little-endian, and offset through offset + 7 must be in range. The top byte
      // needs no mask, because << 24 shifts its sign-extended bits out.
      this.low = (data[offset++] & 0xff) | ((data[offset++] & 0xff) << 8)
            | ((data[offset++] & 0xff) << 16) | (data[offset++] << 24);
      this.high = (data[offset++] & 0xff) | ((data[offset++] & 0xff) << 8)
            | ((data[offset++] & 0xff) << 16) | (data[offset] << 24);
   }

   /**
    * writes this structure to the byte array.
    * 
    * @param data
    *           destination of bytes
    */
   public final void writeTo(byte[] data) {
      // This always writes data[0..7] with no offset. The byte cast keeps only the low eight bits
      // of each >> result.
      data[0] = (byte) this.low;
      data[1] = (byte) (this.low >> 8);
      data[2] = (byte) (this.low >> 16);
      data[3] = (byte) (this.low >> 24);
      data[4] = (byte) this.high;
      data[5] = (byte) (this.high >> 8);
      data[6] = (byte) (this.high >> 16);
      data[7] = (byte) (this.high >> 24);
   }

   final int getLow() {
      return this.low;
   }

   final void setLow(int value) {
      this.low = value;
   }

   final int getHigh() {
      return this.high;
   }

   final void setHigh(int value) {
      this.high = value;
   }

   final void reset() {
      this.low = 0;
      this.high = 0;
   }
}
