package com.melrinia.security.cipher;

import com.melrinia.security.core.Utils;

 public final class PrivateKey {
	  private ECDomain domain;
	  private int[] privateScalar;
	   
	  /**
	   * Initializes the private key with the EC group and the private 
	   * scalar value.
	   * 
	   * @param domain the EC group
	   * @param d the private scalar as an octet string
	   * 
	   * @exception IllegalArgumentException if the condition 0 &lt; d &lt; n is not met
	   */
	  public PrivateKey(ECDomain domain, byte[] d) {
	    // d is widened to the same word count as n, so compare() sees operands of equal length.
	    int[] n = domain.getOrderWords();
	    int[] d1= Utils.fromByteArray(d, n.length);
	    if (BigIntCore.bitLength(d1)==0||
	        Utils.byteLength(d)>(4*n.length)||	    
	    BigIntCore.compare( d1, n)>=0) { 
	      // The converted scalar is cleared before the exception, so a rejected key leaves no copy
	      // in that buffer.
	      Utils.clean( d1);
	      throw new IllegalArgumentException("condition 0 < d < n is not met");
	    }
	    this.domain = domain;
	    this.privateScalar = d1;
	  }
	  
	  /**
	   * Stores d without any range check or copy; the caller must already have ensured 0 < d < n.
	   */
	  PrivateKey(ECDomain domain, int[] d) {
	    this.domain = domain;
	    this.privateScalar = d;
	  }
	  
	  /**
	   * Returns this private key as a byte array whose length is the bit 
	   * length of the group order n plus 6, divided by 8. Some leading 
	   * bytes in the buffer may be zero.
	   * 
	   * @return private scalar d
	   */
	   public final byte[] getEncoded() {
		   if (this.privateScalar==null) throw new IllegalStateException("key was deallocated");
	    final int n = BigIntCore.bitLength(domain.getOrderWords()); 
	    // (bits(n) + 6) >>> 3 bytes; for a 256-bit n this gives 32.
	    return Utils.toByteArray( this.privateScalar, (n+6)>>>3
	    );
	  }
	  
	  /**
	   * Returns the definition of the EC group associated with this 
	   * private key.
	   * @return domain parameters of the EC group
	   */
	  public final ECDomain getDomain(){
	    return this.domain;
	  }

	  final int[] getPrivateScalar() {
		   if (this.privateScalar==null) throw new IllegalStateException("key was deallocated");
	    return privateScalar;
	  }
	  
	  
}
