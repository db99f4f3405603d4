/*
 * Inherits the date mask behaviour, digits and dots up to 10, and always reports itself unsigned.
 */
package com.melrinia.format;

/**
 * Формат по маске даты
 */
public final class StrictNumberFormat extends DateMaskFormat {

	public StrictNumberFormat() {
		super('.');
	}

	public final boolean isSigned() {
		return false;
	}

	@Override
	public final boolean equals(Object obj) {
		// Matches only other StrictNumberFormat objects with the same characters and length.
		if (obj instanceof StrictNumberFormat) {
			MaskFormat fmt = (MaskFormat) obj;
			return allowedChars.equals(fmt.allowedChars)
					&& maxLength == fmt.maxLength;
		}
		return false;
	}

}
