/*
 * Mask for digit groups separated by dots, taking only digits and dots up to 15 characters.
 * Formatting adds a dot after each full group of three, and parsing cuts any group longer than
 * three digits.
 */
package com.melrinia.format;

import java.text.ParsePosition;
import java.util.StringTokenizer;

public final class GroupedDigitsFormat extends MaskFormat {
    
    public GroupedDigitsFormat() {
        super("0123456789.", 15);
        setInvert(true);
    }
    
    @Override
    public final String parseToken(String text, ParsePosition pos) {
        // Parsing "1234" returns "123" with pos at 3. Parsing "123.456" walks groups of 3 and 3,
        // then adds one separator, ending at 7.
        int initIndex = pos.getIndex();
        int idx = initIndex;
        String str = super.parseToken(text, pos);
        StringTokenizer st = new StringTokenizer(str, ".");
        int count = 0;
        String ss;
        while (st.hasMoreTokens() && count <= 3) {
            ss = st.nextToken();
            if (ss.length() > 3) {
                idx += 3;
                ++count;
                break;
            } else {
                idx += ss.length();
            }
            ++count;
        }
        // With no groups, count becomes -1, and the clamp below keeps the start index.
        --count;
        idx = idx + count;
        if (idx < initIndex)
            idx = initIndex;
        pos.setIndex(idx);
        return text.substring(initIndex, idx);
    }

    @Override
    public final StringBuffer formatValue(String value, StringBuffer buf) {
        String res = value;
        // Lengths 3, 7 and 11 are full groups: "123.456" becomes "123.456.".
        if (value.length() == 3 || value.length() == 7 || value.length() == 11) {
        	res = value + ".";
        }
        return new StringBuffer(res);
    }
    
    @Override
    public final boolean equals(Object o) {
        if (o instanceof GroupedDigitsFormat) {
            GroupedDigitsFormat fmt = (GroupedDigitsFormat) o;
            return this.allowedChars.equals(fmt.allowedChars)
            		&& this.maxLength == fmt.maxLength;
        }
        return false;
    }
    
}
