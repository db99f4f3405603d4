package com.melrinia.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A printf-style number pattern: "%[width][.digits]f" for decimals, "%[width]i" (or "d") for
 * whole numbers. The text is padded with spaces on the left to the width.
 */
public final class DecimalPattern {

    private int width;

    /** -1 where the pattern gives no fraction digits */
    private int fractionDigits = -1;

    public DecimalPattern(String pattern) {
        // For example, "%8.2f" gives width 8 and 2 fraction digits. Without a '%', parsing starts
        // at index 0.
        int i = pattern.indexOf('%') + 1;
        int start = i;
        while (i < pattern.length() && Character.isDigit(pattern.charAt(i)))
            i++;
        if (i > start)
            width = Integer.parseInt(pattern.substring(start, i));
        if (i < pattern.length() && pattern.charAt(i) == '.') {
            start = ++i;
            while (i < pattern.length() && Character.isDigit(pattern.charAt(i)))
                i++;
            // A '.' with no digits after it, as in "%8.f", throws NumberFormatException.
            fractionDigits = Integer.parseInt(pattern.substring(start, i));
        }
    }

    public final int getFractionDigits() {
        return fractionDigits;
    }

    public final String format(BigDecimal value) {
        // With no fraction digits the scale is 0. HALF_UP rounds away from zero, so 2.5 prints as
        // "3" and -2.5 as "-3".
        String text = value.setScale(Math.max(fractionDigits, 0), RoundingMode.HALF_UP).toPlainString();
        StringBuffer buf = new StringBuffer();
        // Text longer than the width is kept whole and never cut.
        for (int i = text.length(); i < width; i++)
            buf.append(' ');
        return buf.append(text).toString();
    }

    /**
     * The plain decimal text of a double, without exponent.
     */
    public static String formatDouble(double value) {
        // For example, 0.1 gives "0.1" and 1e20 gives "100000000000000000000". NaN and the
        // infinities throw NumberFormatException.
        return BigDecimal.valueOf(value).toPlainString();
    }
}
