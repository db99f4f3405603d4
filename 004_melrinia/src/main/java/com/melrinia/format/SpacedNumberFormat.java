package com.melrinia.format;

import java.text.FieldPosition;

/**
 * Формат числа, в котором цифры разбиты пробелами на тройки
 *
 */
public final class SpacedNumberFormat extends MoneyFormat {

	/**
	 * The maxLength argument is ignored, and the mask limit is always 15.
	 */
	public SpacedNumberFormat(String numberPattern, int maxLength) {
		super(numberPattern, 15);
	}

	@Override
	public final StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos) {
		// The parent result goes into a fresh buffer so that only that text is grouped, and not
		// whatever toAppendTo already holds.
		StringBuffer str = super
				.format(obj, new StringBuffer(), pos);
		String res = groupDigits(str);
		return toAppendTo.append(res);
	}

	/*
	 * Разбивает первую группу цифр на тройки пробелами, текст до и после
	 * неё переносится без изменений
	 */
	private static String groupDigits(StringBuffer str) {
		StringBuffer res = new StringBuffer();
		int i = 0;
		for (; i < str.length() && !Character.isDigit(str.charAt(i)); ++i)
			res.append(str.charAt(i));
		StringBuffer digits = new StringBuffer();
		while (i < str.length() && Character.isDigit(str.charAt(i))) {
			digits.append(str.charAt(i));
			i++;
		}
		for (int k = 0; k < digits.length(); ++k) {
			// A space goes before each digit whose distance from the end is a multiple of three.
			// For example, "1234567" becomes "1 234 567".
			if (k != 0 && ((digits.length() - k) % 3) == 0) {
				res.append(' ');
			}
			res.append(digits.charAt(k));
		}
		// Only the first run of digits is grouped. The fraction after the point is copied
		// unchanged.
		for (int k = i; k < str.length(); ++k) {
			res.append(str.charAt(k));
		}
		return res.toString();
	}

}
