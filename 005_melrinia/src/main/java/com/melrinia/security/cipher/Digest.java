package com.melrinia.security.cipher;

 /**
  * A digest that reports its output size and writes the final value into a caller's buffer.
  */
 public interface Digest {


    /**
     * Returns the size in bytes of the digest produced by this message digest.
     *
     * @return the size in bytes of the digest produced by this message digest.
     */
    public int getDigestSize();

 

    /**
     * Close the digest, producing the final digest value.
     *
     * @param out the array the digest is to be copied into.
     * @param outOff the offset into the out array the digest is to start at.
     * 
     */
    public void doFinal(byte[] out, int outOff);

 

}
