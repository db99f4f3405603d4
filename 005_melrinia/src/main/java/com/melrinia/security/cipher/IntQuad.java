package com.melrinia.security.cipher;

/**
 * structure that contains four 32-bit items.
 */
final class IntQuad {
   // / first item
   private int word0;
   // / second item
   private int word1;
   // / third item
   private int word2;
   // / fourth item
   private int word3;

   // accessors

   public final int getWord0() {
      // The four words are independent. They start at zero, and any 32-bit pattern, sign included,
      // is stored unchecked.
      return this.word0;
   }

   // / update first item
   public final void setWord0(int value) {
      this.word0 = value;
   }

   public final int getWord1() {
      return this.word1;
   }

   // / update second item
   public final void setWord1(int value) {
      this.word1 = value;
   }

   public final int getWord2() {
      return this.word2;
   }

   // / update third item
   public final void setWord2(int value) {
      this.word2 = value;
   }

   public final int getWord3() {
      return this.word3;
   }

   // / update fourth item
   public final void setWord3(int value) {
      this.word3 = value;
   }
}
