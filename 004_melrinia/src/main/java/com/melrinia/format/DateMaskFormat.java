/*
 * Date mask that takes only digits and dots, at most 10 characters. While formatting it inserts a
 * dot after the day and month, and while parsing it limits the first two dot-separated groups to
 * two characters each.
 */
package com.melrinia.format;

import java.text.ParsePosition;
import java.util.StringTokenizer;

/**
 * Формат даты
 *
 * @see TimeMaskFormat
 */
public class DateMaskFormat extends MaskFormat {

	/**
	 * @param dateSeparator не используется, разделителем полей даты всегда
	 *        служит точка
	 */
	public DateMaskFormat(char dateSeparator) {
		super("0123456789" + '.', 10);
		setInvert(true);
	}

	@Override
	public final StringBuffer formatValue(String value, StringBuffer buf) {
		String res = value;
		// A dot follows two or five characters: "12" becomes "12." and "12.05" becomes "12.05.".
		if (value.length() == 2 || value.length() == 5) {
			res += ".";
		}
		return new StringBuffer(res);
	}

	@Override
	public final String parseToken(String text, ParsePosition pos) {
		int initIndex = pos.getIndex();
		int idx = initIndex;
		String str = super.parseToken(text, pos);
		StringTokenizer st = new StringTokenizer(str, ".");
		int count = 0;
		String ss;
		// For "12.05.2024" the groups are 2, 2 and 4 long, and the third group is never cut. For
		// "123", the first group is cut to "12" and the loop stops.
		while (st.hasMoreTokens() && count <= 2) {
			ss = st.nextToken();
			if (ss.length() > 2 && count != 2) {
				idx += 2;
				++count;
				break;
			} else {
				idx += ss.length();
			}
			++count;
		}
		// The tokenizer drops the dots, so each group after the first adds one separator back:
		// "12.05.2024" gives 8 + 2 = 10.
		--count;
		idx = idx + count;
		// With no groups, count is -1 here. The clamp then keeps the index at the start instead of
		// moving it back.
		if (idx < initIndex)
			idx = initIndex;
		pos.setIndex(idx);
		return text.substring(initIndex, idx);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DateMaskFormat) {
			MaskFormat fmt = (MaskFormat) obj;
			return allowedChars.equals(fmt.allowedChars)
					&& maxLength == fmt.maxLength;
		}
		return false;
	}

}
