/*
 * Models the eight access-attribute slots of a card file, filled with defaults chosen by file type
 * and optionally overwritten from an 8-byte array. Slots 0 to 3 start as ACTIVATE, DEACTIVATE,
 * TERMINATE and DELETE, with EPF replacing DELETE by a locked DENY rule. Slots 4 to 6 depend on
 * the type, and slot 7 is filled only for KF, so getAttribsCnt reports 8 for KF and 7 otherwise.
 * The byte constructor overwrites only editable slots and then locks them, and getBytes turns the
 * slots back into eight bytes in the same order.
 */
package com.melrinia.security.scmodel.integra;

public class IntegraFileAttributes {
	public static final int ATTR_MAX_CNT = 8;
	
	private IntegraFileAttribute[] attributes = new IntegraFileAttribute[ATTR_MAX_CNT];
	
	public IntegraFileAttributes(IntegraDescriptor.FileType fileType) {
		attributes [0] = new IntegraFileAttribute(IntegraFileAttribute.Type.ACTIVATE,true);
		attributes [1] = new IntegraFileAttribute(IntegraFileAttribute.Type.DEACTIVATE,true);
		attributes [2] = new IntegraFileAttribute(IntegraFileAttribute.Type.TERMINATE,true);
		attributes [3] = new IntegraFileAttribute(IntegraFileAttribute.Type.DELETE,true);
		
		switch(fileType) {
			case DF:
				attributes [4] = new IntegraFileAttribute(IntegraFileAttribute.Type.PUT,true);
				attributes [5] = new IntegraFileAttribute(IntegraFileAttribute.Type.CREATE_CHILD,true);
				attributes [6] = new IntegraFileAttribute(IntegraFileAttribute.Type.READ,true);
				attributes [7] = null;
				break;
			case BF:
			case FRF:
			case CRF:
			case VRF:
				attributes [4] = new IntegraFileAttribute(IntegraFileAttribute.Type.APPEND,true);
				attributes [5] = new IntegraFileAttribute(IntegraFileAttribute.Type.UPDATE,true);
				attributes [6] = new IntegraFileAttribute(IntegraFileAttribute.Type.READ,true);
				attributes [7] = null;
				break;
				
			case KF:
				attributes [4] = new IntegraFileAttribute(IntegraFileAttribute.Type.PUT,true);
				attributes [5] = new IntegraFileAttribute(IntegraFileAttribute.Type.CHANGE,true);
				attributes [6] = new IntegraFileAttribute(IntegraFileAttribute.Type.USE,true);
				attributes [7] = new IntegraFileAttribute(IntegraFileAttribute.Type.UNBLOCK,true);				
				break;
				
			case EPF:
				// For EPF, DELETE, PUT and CHANGE are built non-editable with the DENY rule value,
				// so the byte constructor leaves them as DENY whatever attrBytes holds.
				attributes [3] = new IntegraFileAttribute(	IntegraFileAttribute.Type.DELETE, 
															IntegraFileAttribute.RuleType.DENY.getValue(), 
															false);
				attributes [4] = new IntegraFileAttribute(	IntegraFileAttribute.Type.PUT, 
															IntegraFileAttribute.RuleType.DENY.getValue(), 
															false);
				attributes [5] = new IntegraFileAttribute(	IntegraFileAttribute.Type.CHANGE, 
															IntegraFileAttribute.RuleType.DENY.getValue(), 
															false);
				
				attributes [6] = new IntegraFileAttribute(IntegraFileAttribute.Type.READ,true);				
				attributes [7] = null;
				break;
		}
	}
	
	public IntegraFileAttributes(IntegraDescriptor.FileType fileType, byte[] attrBytes) {
		this(fileType);
		
		// A null array keeps the type defaults, and any length other than 8 is rejected. Editable
		// slots take attrBytes at the same index and are then locked via denyEdit; null and locked
		// slots skip their byte, so for a DF attrBytes[7] is ignored.
		if (attrBytes == null) {
			return;
		} else if (attrBytes.length != ATTR_MAX_CNT) {
			throw new IllegalArgumentException("Wrong argument length!");
		}
		
		for (int i = 0; i < ATTR_MAX_CNT; i++) {
			if (null != attributes[i] && attributes[i].isEditable()) {
				attributes[i].setValue(attrBytes[i]);
				attributes[i].denyEdit();
			}
		}		
	}
	
	/**
	 * Returns the internal array itself, so writes into it change this object.
	 */
	public IntegraFileAttribute[] toArray() {
		return this.attributes;
	}
	
	/**
	 * Null slots come out as 0, so a non-KF file always yields a zero last byte.
	 */
	public byte[] getBytes() {
		byte[] result = new byte[ATTR_MAX_CNT];
		
		for (int i = 0; i < ATTR_MAX_CNT; i++) {
			if (null != attributes[i]) {
				result[i] = attributes[i].getValue();
			}
		}
		return result;
	}
	
	public void setAttribute( int i, byte value ) {
		attributes[i].setValue(value);
	}
	
	public IntegraFileAttribute getAttribute(int i) {
		return attributes[i];
	}

	public int getAttribsCnt() {
		if ( null == attributes[7] ) {
			return ATTR_MAX_CNT-1;
		}
		return ATTR_MAX_CNT;
	}
}
