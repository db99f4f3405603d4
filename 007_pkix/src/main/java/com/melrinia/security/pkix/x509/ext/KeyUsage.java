package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.x509.Extension;

import java.util.BitSet;

/**
 * Represents 'KeyUsage' Certificate Extension.
 * 
 */
public class KeyUsage extends BaseExtension {

	/**
	 * Bit positions come from UsageBits.getIndex(). Only set bits matter for equals and encoding.
	 */
	private final BitSet bitSet;

	/**
	 * Key usage extension's OID.
	 */

	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.15");

	/**
	 * Constructs new extension with var. args of set usage bits
	 * @param bits the usage bit set to build.
	 */
	public KeyUsage(UsageBits... bits) {
		super(KeyUsage.class);
		
		this.bitSet = new BitSet();
		bitSet.clear();
		// An empty argument list leaves no bits set. A repeated UsageBits value sets the same bit
		// again.
		for(UsageBits ub: bits) {
			bitSet.set(ub.getIndex(), true);
		}
	}

	/**
	 * Decodes {@link BitSet} from extension content.
	 * @param extension source extension
	 * @throws InvalidBERException if illegal state of {@link BitSet}
	 */
	public KeyUsage(Extension extension) throws InvalidBERException {
		super(extension, KeyUsage.class, OID);
		bitSet = ASN1BitString.getInstance(extension.getContent()).toBitSet();
	}

	/**
	 * Constructs new extension with an empty bit set.
	 * 
	 * The wide of the empty bit set is a constant equals to 9.
	 */
	public KeyUsage() {
		super(KeyUsage.class);
		// 9 is only an initial capacity. The BitSet grows as needed, and length() stays 0 until a
		// bit is set.
		bitSet = new BitSet(9);
		bitSet.clear();
	}

	/**
	 * Sets the set/reset value of the key usage bit.
	 * @param bit usage bit to be changed
	 * @param value set/reset flag.
	 */
	public void setBit(UsageBits bit, boolean value) {
		
		debug("bit = " + bit + ", state = " + value);
		
		bitSet.set(bit.getIndex(), value);
	}

	/**
	 * Gets the value of the key usage bit.
	 * @param bit usage bit value to get.
	 * @return bit value flag (set/reset)
	 */
	public boolean getBit(UsageBits bit) {
		
		debug("bit = " + bit);
		
		return bitSet.get(bit.getIndex());
	}


	/* (non-Javadoc)
	 * @see com.melrinia.security.pkix.x509.ext.BaseExtension#getExtension(boolean)
	 */
	@Override
	public Extension getExtension(boolean critical) {
		// length() is the highest set bit plus one, so trailing clear bits are dropped. For
		// example, bits 0 and 2 set give a 3-bit string. With no bits set, the length is 0.
		ASN1BitString bs = new ASN1BitString(bitSet, bitSet.length());
		return buildExtension(OID, critical, bs.encode());
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bitSet == null) ? 0 : bitSet.hashCode());
		return result;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KeyUsage other = (KeyUsage) obj;
		// BitSet.equals compares set bits only, so capacity does not affect equality.
		if (bitSet == null) {
			if (other.bitSet != null)
				return false;
		} else if (!bitSet.equals(other.bitSet))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "KeyUsage [bitset=" + bitSet + "]";
	}
	
}
