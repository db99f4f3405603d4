/*
 * Base for the type-specific property blocks of an FCP, holding their encoded bytes and the tags
 * that label each property.
 */
package com.melrinia.security.scmodel.integra;

public abstract class IntegraSpecProps {
	public enum SpecPropsType {
		ALGORITM 			(0x00),
		INITIALIZED			(0x01),
		SID					(0x02),
		ATTEMPTS 			(0x03),
		CRYPTO_PARAMS_ID	(0x04),
		KEY_TYPE			(0x05),
		SM					(0x06);
		
		private final byte tagMask = (byte)0x80;
		private final byte tag;
		
		private SpecPropsType(int tag) {
			// Each tag is 0x80 ORed with the constant's code, so SM becomes 0x86; byTag reverses
			// this and throws on an unknown tag.
			this.tag = (byte)(tagMask | tag);
		}
		
		public final byte getTag() {
			return tag;
		}
		
		public static SpecPropsType byTag(byte tag) {
			for(SpecPropsType spt : values()) {
				if(spt.getTag() == tag)
					return spt;
			}
			throw new IllegalArgumentException("Impossible tag value: "+tag);
		}
	}

	protected byte[] bytes;
	
	public byte[] getBytes(){
		return bytes;
	}
}
