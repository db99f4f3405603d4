package com.svcon.jdbf;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the DBF library's field (outside code, not served): one dBase III column,
 * C (text), N or F (number), L (logical) or D (date, yyyyMMdd), and the text a value takes in it.
 */
public class JDBField {
	private String name;
	private char type;
	private int length;
	private int decimalCount;

	public JDBField(String name, char type, int length, int decimalCount) throws JDBFException {
		if (name == null || name.length() == 0 || name.length() > 10) {
			throw new JDBFException("Field name must be 1 to 10 characters: " + name);
		}
		type = Character.toUpperCase(type);
		if ("CNFLD".indexOf(type) < 0) {
			throw new JDBFException("Unknown field type: " + type);
		}
		if (type == 'L') {
			length = 1;
		} else if (type == 'D') {
			length = 8;
		}
		if (length < 1 || length > 254) {
			throw new JDBFException("Bad length of field " + name + ": " + length);
		}
		if (decimalCount < 0 || ((type == 'N' || type == 'F') && decimalCount > 0 && decimalCount > length - 2)) {
			throw new JDBFException("Bad decimal count of field " + name + ": " + decimalCount);
		}
		this.name = name;
		this.type = type;
		this.length = length;
		this.decimalCount = (type == 'N' || type == 'F') ? decimalCount : 0;
	}

	public String getName() {
		return name;
	}

	public char getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public int getDecimalCount() {
		return decimalCount;
	}

	/**
	 * The value as the field's text, exactly getLength() characters long.
	 */
	public String format(Object value) throws JDBFException {
		String s;
		switch (type) {
			case 'C' :
				s = value == null ? "" : value.toString();
				if (s.length() > length) {
					s = s.substring(0, length);
				}
				return pad(s, false);
			case 'N' :
			case 'F' :
				if (value == null) {
					return pad("", true);
				}
				BigDecimal n;
				try {
					n = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
				} catch (NumberFormatException e) {
					throw new JDBFException("Not a number for field " + name + ": " + value);
				}
				s = n.setScale(decimalCount, BigDecimal.ROUND_HALF_UP).toPlainString();
				if (s.length() > length) {
					throw new JDBFException("Number too long for field " + name + ": " + s);
				}
				return pad(s, true);
			case 'L' :
				if (value == null) {
					return "?";
				}
				if (value instanceof Boolean) {
					return ((Boolean) value).booleanValue() ? "T" : "F";
				}
				s = value.toString().trim().toUpperCase();
				return s.length() > 0 && "TY".indexOf(s.charAt(0)) >= 0 ? "T" : "F";
			default :
				if (value == null) {
					return pad("", false);
				}
				if (value instanceof Date) {
					return new SimpleDateFormat("yyyyMMdd").format((Date) value);
				}
				s = value.toString();
				if (s.length() != 8) {
					throw new JDBFException("Date must be yyyyMMdd for field " + name + ": " + s);
				}
				return s;
		}
	}

	private String pad(String s, boolean left) {
		StringBuffer b = new StringBuffer(length);
		if (!left) {
			b.append(s);
		}
		for (int i = s.length(); i < length; i++) {
			b.append(' ');
		}
		if (left) {
			b.append(s);
		}
		return b.toString();
	}
}
