/*
 * Holds the single algorithm property of an EPF, either built from an algorithm into its encoded
 * form or parsed from encoded bytes.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.utils.TLVCodec;

public class IntegraSpecPropsEPF extends IntegraSpecProps {
	private final EPFAlgorithm algorithm;
	
	public IntegraSpecPropsEPF(EPFAlgorithm algorithm) {
		if(null != algorithm) {
			this.algorithm = algorithm;
			
			// Encodes the algorithm as a TLV with the ALGORITM tag 0x80 and the one-byte algorithm
			// id as its value; a null algorithm is rejected.
			TLVCodec tlv = new TLVCodec(SpecPropsType.ALGORITM.getTag(), new byte[]{algorithm.getID()});
			bytes = TLVCodec.concatenate(new byte[][]{this.bytes, tlv.getTLVBytes()});
		} else {
			throw new IllegalArgumentException("Algorithm is null.");
		}
	}
	
	public IntegraSpecPropsEPF(byte[] bytes) {
		// Takes the first value byte of the TLV as the algorithm id; an id with no matching
		// constant makes byValue throw.
		this.algorithm = EPFAlgorithm.byValue(new TLVCodec(bytes).getValue()[0]);
		this.bytes = bytes;
	}
	
	public EPFAlgorithm getAlgorithm() {
		return algorithm;
	}
	
	public enum EPFAlgorithm {
		GOST28147_SBOX		((byte)0x10),
		DSTU4145_PARAMS		((byte)0x40),
		GOST3410_PARAMS		((byte)0x50),
		DSA_PARAMS			((byte)0x70),
		ECDSA_PARAMS		((byte)0x80);
		
		private final byte id;
		
		private EPFAlgorithm(byte id) {
			this.id = id;
		}
		
		public final byte getID() {
			return this.id;
		}
		
		public static EPFAlgorithm byValue(byte id) {
			for(EPFAlgorithm alg : values()) {
				if(alg.getID() == id)
					return alg;
			}
			throw new IllegalArgumentException("Impossible algorithm id value: " + id);
		}
	};
}
