/*
 * Models a file's control parameters as TLV elements nested under an outer 0x62 tag. The code
 * either parses card bytes in init, mapping each inner tag to a field and building descriptor,
 * AID, attribute and special-property objects, or assembles such objects into a new TLV byte
 * string. The descriptor must be parsed before attributes or special properties, since decoding
 * both needs its file type. The stored bytes and parsed fields are then read through plain
 * getters.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.utils.TLVCodec;

public class IntegraFCP {

	public static final int FID_SIZE = 2;

	/**
	 * Holds the exact bytes parsed or built; init stores its input here even when the outer tag is
	 * not 0x62.
	 */
	private byte[] fcpBytes = null;
	private byte[] userSizeBytes = null;
	private byte[] osSizeBytes = null;
	private IntegraDescriptor descriptor = null;
	private byte[] fidBytes = null;
	private IntegraAID aid = null;
	private IntegraFileAttributes fileAttributes = null;
	private LCB lcb = null;
	private IntegraSpecProps specProps = null;
	private byte[] reservedBytes1 = null;
	private byte[] reservedBytes2 = null;

	public enum LCB {

		CREATED((byte)0x01),
		ACTIVE((byte)0x05),
		DEACTIVED((byte)0x04),
		BLOCKED((byte)0x0F);

		private final byte value;
		
		private LCB(byte value) {
			this.value = value;
		}
		
		public final byte value() {
			return this.value;
		}
		
		/**
		 * Maps a state byte back to its constant by linear search; init uses it for the LCB
		 * element.
		 */
		public static LCB byValue(byte value) {
			for (LCB v : LCB.values()) {
				if (v.value() == value) {
					return v;
				}
			}
			throw new IllegalArgumentException("Impossible LCB value: " + value);
		}
	}

	/**
	 * Inner tags recognised by init; any other tag byte makes Tag.byValue throw and aborts
	 * parsing.
	 */
	enum Tag {

		USER_SIZE((byte)0x80),
		OS_SIZE((byte)0x81),
		DESC((byte)0x82),
		FID((byte)0x83),
		AID((byte)0x84),
		ATTR((byte)0x86),
		LCB((byte)0x8A),
		SPEC_PROPS((byte)0xA5);

		private final byte tagByte;

		private Tag(byte tagByte) {
			this.tagByte = tagByte;
		}

		public final byte value() {
			return this.tagByte;
		}

		public static Tag byValue(byte byteValue) {
			for (Tag tag : Tag.values()) {
				if (tag.tagByte == byteValue) {
					return tag;
				}
			}
			throw new IllegalArgumentException("Impossible tag value: " + byteValue);
		}
	}

	public IntegraFCP(byte[] fcpBytes) {
		this.init(fcpBytes);
	}

	/**
	 * Creates new FCP (File Control Parameters) from the given components
	 * @param descriptor descriptor of the file
	 * @param fidBytes file identificator bytes
	 * @param fileAttributes attributes of the file
	 * @param specProps special properties of the file (if available)
	 */
	public IntegraFCP(IntegraDescriptor descriptor, byte[] fidBytes, IntegraFileAttributes fileAttributes, IntegraSpecProps specProps) {
		this(descriptor, fidBytes, null, fileAttributes, specProps);
	}

	/**
	 * Creates new FCP (File Control Parameters) for a DF (Dedicated File)
	 * @param fidBytes file identificator bytes
	 * @param aid application identificator of the DF
	 * @param fileAttributes attributes of the file
	 */
	public IntegraFCP(byte[] fidBytes, IntegraAID aid, IntegraFileAttributes fileAttributes) {
		// The descriptor is built from the type alone, so it encodes to the single DF type byte
		// and carries no record length or count.
		this(new IntegraDescriptor(IntegraDescriptor.FileType.DF), fidBytes, aid, fileAttributes, null);
	}

	/**
	 * Creates new FCP (File Control Parameters) from the given components
	 * @param descriptor descriptor of the file
	 * @param fidBytes file identificator bytes
	 * @param aid application identificator of the DF (if available)
	 * @param fileAttributes attributes of the file
	 * @param specProps special properties of the file (if available)
	 */
	public IntegraFCP(IntegraDescriptor descriptor, byte[] fidBytes, IntegraAID aid, IntegraFileAttributes fileAttributes, IntegraSpecProps specProps) {

		this.descriptor = descriptor;
		this.fidBytes = fidBytes;
		this.fileAttributes = fileAttributes;
		this.specProps = specProps;
		this.aid = aid;
		
		byte[] toConcat = new byte[0];
		TLVCodec tlv = null;
		byte[] value = new byte[0];

		// Elements are appended in a fixed order: descriptor, FID, then AID, attributes and
		// special properties when present. Each TLVCodec result is concatenated onto the bytes
		// built so far.
		if (this.descriptor != null) {
			
			tlv = new TLVCodec(Tag.DESC.value(), descriptor.getBytes());
			value = TLVCodec.concatenate(new byte[][] { toConcat, tlv.getTLVBytes() });
			toConcat = value;
			
			if (fidBytes != null) {
				
				tlv = new TLVCodec(Tag.FID.value(), fidBytes);
				value = TLVCodec.concatenate(new byte[][] { toConcat, tlv.getTLVBytes() });
				toConcat = value;
				
				if (aid != null) {
					tlv = new TLVCodec(Tag.AID.value(), aid.getBytes());
					value = TLVCodec.concatenate(new byte[][] { toConcat, tlv.getTLVBytes() });
					toConcat = value;
				}
				
				if (fileAttributes != null) {
					
					tlv = new TLVCodec(Tag.ATTR.value(), fileAttributes.getBytes());
					value = TLVCodec.concatenate(new byte[][] { toConcat, tlv.getTLVBytes() });
					toConcat = value;
				}
				
				if (specProps != null) {
					
					tlv = new TLVCodec(Tag.SPEC_PROPS.value(), specProps.getBytes());
					value = TLVCodec.concatenate(new byte[][] { toConcat, tlv.getTLVBytes() });
					toConcat = value;
				}

				// Wraps the concatenated elements in the outer 0x62 TLV. Size and LCB tags are
				// never written here, so an FCP built this way has no user or OS size and a null
				// LCB.
				tlv = new TLVCodec((byte)0x62, value);
				this.fcpBytes = tlv.getTLVBytes();
			}
			else {
				throw new IllegalArgumentException("FID is null.");
			}
		}
		else {
			throw new IllegalArgumentException("Descriptor is null.");
		}
	}
	public void init(byte[] rawBytes) {
		
		TLVCodec tlv = new TLVCodec(rawBytes);
		// Only a 0x62 outer tag is unpacked; any other input leaves every field except fcpBytes
		// unset.
		if (tlv.getTag() == (byte)0x62) {
			TLVCodec[] tlv_array = TLVCodec.getTLVs(tlv.getValue());
			for (TLVCodec tlv1 : tlv_array) {
				switch (Tag.byValue(tlv1.getTag())) {
					case USER_SIZE: {
						this.userSizeBytes = tlv1.getValue();
						break;
					}
					case OS_SIZE: {
						this.osSizeBytes = tlv1.getValue();
						break;
					}
					case DESC: {
						this.descriptor = new IntegraDescriptor(tlv1.getValue());
						break;
					}
					case FID: {
						this.fidBytes = tlv1.getValue();
						break;
					}
					case AID: {
						this.aid = new IntegraAID(tlv1.getValue());
						break;
					}
					case ATTR: {
						// Relies on the DESC element appearing earlier in the list, since decoding
						// the attributes needs the file type.
						this.fileAttributes = new IntegraFileAttributes(this.descriptor.getFileType(), tlv1.getValue());
						break;
					}
					case LCB: {
						// Only the first value byte is used; an unknown byte throws from
						// LCB.byValue.
						this.lcb = LCB.byValue(tlv1.getValue()[0]);
						break;
					}
					case SPEC_PROPS: {
						// Special properties are decoded only for EPF and KF files; for other
						// types the element is skipped and specProps keeps its previous value.
						if (this.descriptor.getFileType() == IntegraDescriptor.FileType.EPF) {
							this.specProps = new IntegraSpecPropsEPF(tlv1.getValue());
						}
						else if (this.descriptor.getFileType() == IntegraDescriptor.FileType.KF) {
							this.specProps = new IntegraSpecPropsKF(tlv1.getValue());
						}
						break;
					}
				}
			}
		}
		this.fcpBytes = rawBytes;
	}

	public IntegraDescriptor getDescriptor() {		
		return this.descriptor;
	}

	/**
	 * The FID bytes are converted through TLVCodec.bytesToInt; IntegraFile.getName shows the same
	 * bytes as hex.
	 */
	public int getFID() {		
		return TLVCodec.bytesToInt(this.fidBytes);
	}

	public byte[] getFIDBytes() {		
		return this.fidBytes;
	}

	public int getUserSize() throws IllegalAccessException {		
		if (this.userSizeBytes == null) {
			throw new IllegalAccessException();
		}
		return TLVCodec.bytesToInt(this.userSizeBytes);
	}

	/**
	 * OS size is missing when the parsed FCP had no OS_SIZE element, and always for an FCP from
	 * the building constructor; callers then get IllegalAccessException instead of a default.
	 */
	public int getOSSize() throws IllegalAccessException {		
		if (this.osSizeBytes == null) {
			throw new IllegalAccessException();
		}
		return TLVCodec.bytesToInt(this.osSizeBytes);
	}

	public LCB getLCB() {
		return this.lcb;
	}
	
	public IntegraAID getAID() {
		
		if (this.aid == null) {
			return null;
		}
		return this.aid;
	}

	public byte[] getAIDBytes() {
		return this.aid.getBytes();
	}
	
	public IntegraFileAttributes getFileAttributes() {
		return this.fileAttributes;
	}

	public byte[] getFCPBytes() {
		return this.fcpBytes;
	}

	public Integer getRecLen() {
		return null;
	}

	public Integer getRecCnt() {
		return null;
	}
	
	public IntegraSpecProps getSpecProps() {
		return this.specProps;
	}
}
