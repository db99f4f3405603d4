/*
 * Holds one access-rule attribute: its operation type, a rule byte and whether it can still be
 * changed. Each time the byte is set, RuleType.byValue classifies it, and
 * IntegraFile.isRuleAllowed acts on that classification.
 */
package com.melrinia.security.scmodel.integra;

public class IntegraFileAttribute {

	private final Type type;
	private byte value;
	private boolean editable;
	private RuleType ruleType;

	public IntegraFileAttribute(Type type, byte value, boolean isEditable) {
		this.type = type;
		this.value = value;
		this.editable = isEditable;
		this.updateRuleType(this.value);
	}

	public IntegraFileAttribute(Type type, boolean isEditable) {
		this.type = type;
		// Defaults the rule byte to ALLOW's value 0.
		this.value = RuleType.ALLOW.getValue();
		this.editable = isEditable;
		this.updateRuleType(this.value);
	}

	public Type getType() {
		return this.type;
	}

	public byte getValue() {
		return this.value;
	}

	/**
	 * Changes are silently ignored once the attribute is not editable. denyEdit makes this
	 * permanent, because nothing sets editable back to true.
	 */
	public void setValue(byte value) {
		if (this.editable) {
			this.value = value;
			this.updateRuleType(this.value);
		}
	}

	public RuleType getRuleType() {
		return this.ruleType;
	}

	public boolean isEditable() {
		return this.editable;
	}

	public void denyEdit() {
		this.editable = false;
	}

	private void updateRuleType(byte value) {
		this.ruleType = RuleType.byValue(value);
	}

	public enum Type {

		ACTIVATE,
		DEACTIVATE,
		TERMINATE,
		DELETE,
		CREATE_CHILD,
		APPEND,
		UPDATE,
		READ,
		USE,
		PUT,
		CHANGE,
		UNBLOCK,
		GENERATE;
	}

	public enum RuleType {
		
		ALLOW((byte)0x00) {
			@Override
			public final byte getValue() {
				return 0;
			}
		},
		DENY((byte)0x00) {
			@Override
			public final byte getValue() {
				return (byte)0xFF;
			}
		},
		SIMPLE_RULE((byte)0x00) {
			@Override
			public final byte getMinValue() {
				return (byte)0x01;
			}
			@Override
			public final byte getMaxValue() {
				return (byte)0x1E;
			}
		},
		COMPLEX_RULE((byte)0x00) {
			@Override
			public final byte getMinValue() {
				return (byte)0x1F;
			}
			@Override
			public final byte getMaxValue() {
				return (byte)0xFE;
			}
		};

		RuleType() {}

		public static RuleType byValue(byte value) {
			// 0x00 and 0xFF are checked first. The mask then compares the byte unsigned, so 0x25
			// (37) is COMPLEX_RULE, and 0x80 is COMPLEX_RULE rather than being read as negative
			// and counted as SIMPLE_RULE.
			if (value == 0) {
				return ALLOW;
			}
			if (value == (byte)0xFF) {
				return DENY;
			}
			if ((value & 0xFF) <= 0x1E) {
				return SIMPLE_RULE;
			}
			return COMPLEX_RULE;
		}

		/**
		 * Only ALLOW and DENY override getValue, and only SIMPLE_RULE and COMPLEX_RULE override
		 * the range getters; every other call throws.
		 */
		public byte getValue() {
			throw new UnsupportedOperationException("Unimplemented method");
		}
		public byte getMinValue() {
			throw new UnsupportedOperationException("Unimplemented method");
		}
		public byte getMaxValue() {
			throw new UnsupportedOperationException("Unimplemented method");
		}

		RuleType(byte value) {
			this();
		}
	}
}
