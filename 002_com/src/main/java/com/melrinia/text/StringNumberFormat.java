/*
 * Normalises a numeric string and renders it through a PrintfFormat built from the given pattern,
 * keeping at most length characters of the result. The constructor passes digits, point and comma
 * as the base pattern and sets inverse, so the inherited character test treats every other
 * character as the one to blank or stop at. format truncates the fraction to the precision
 * reported by fmt before the value reaches fmt.tostr.
 */
package com.melrinia.text;

import java.text.FieldPosition;
import java.text.ParsePosition;

public class StringNumberFormat extends StringFormat {
    PrintfFormat fmt;
    String zeros = "";

    public StringNumberFormat(String pattern, int length) {
        super("1234567890.,", length);
        fmt = new PrintfFormat(pattern);
        // zeros is a point followed by one zero per digit of precision, e.g. ".00" for precision
        // 2, or just "." when precision is 0 or -1.
        StringBuffer sb = new StringBuffer(".");
        for (int i = 0; i < fmt.getPrec(); i++) {
            sb.append("0");
        }
        zeros = sb.toString();
        inversePattern(true);
    }

    public StringBuffer format(String datum, StringBuffer toAppendTo, FieldPosition pos) {
        if (datum.equals("")) {
            return toAppendTo;
        }
        int point = 0;
        // Commas count as decimal separators; only the first separator splits integer and
        // fraction, and later ones are dropped from the fraction digits.
        datum = datum.replace(',', '.');
        if (datum.indexOf(".") != -1) {
            point = datum.indexOf(".");
        } else {
            point = datum.length();
        }
        StringBuffer Effective = new StringBuffer();
        for (int i = point + 1; i < datum.length(); i++) {
            if (datum.charAt(i) != '.') {
                Effective.append(datum.charAt(i));
            }
        }
        String check = new StringBuffer()
                .append(datum.substring(0, point))
                .append(".")
                .append(Effective.toString())
                .toString();

        int decim = check.length() - point - 1;
        int len = 0;
        int decim_len = 0;
        // Integer parts longer than 15 digits are cut to their first 15, unless precision is -1
        // and there are no fraction digits.
        if (point > 15) {
            if (fmt.getPrec() == -1 && decim == 0) {
                len = point;
            } else {
                len = 15;
            }
        } else {
            len = point;
        }
        // The fraction is truncated, not rounded: "1234,567" with precision 2 gives check
        // "1234.567", decim 3, decim_len 2 and result "1234.56". With precision -1 decim_len is -1
        // and no point or fraction is appended.
        if (decim > fmt.getPrec()) {
            decim_len = fmt.getPrec();
        } else {
            decim_len = decim;
        }
        String result = check.substring(0, len);
        if (len > 1) {
            // Strips leading zeros but keeps one, so "007.5" becomes "7.5".
            while (result.startsWith("0") && result.length() > 1) {
                result = result.substring(1);
            }
        }
        if (len == check.length()) {
            result = new StringBuffer()
                    .append(result)
                    .append(zeros)
                    .toString();
        } else {
            result = new StringBuffer()
                    .append(result)
                    .append(check.substring(point, point + decim_len + 1))
                    .toString();
        }
        String retval = null;
        try {
            retval = fmt.tostr(new Double(result).doubleValue());
            // Keeps the rightmost length characters of the formatted text.
            if (retval.length() > length) {
                retval = retval.substring(retval.length() - length);
            }
            // Returns a fresh buffer, so the text is not appended to toAppendTo; toAppendTo comes
            // back only for empty input or when conversion or formatting throws.
            return new StringBuffer(retval);
        } catch (Exception e) {
            e.printStackTrace();
            return toAppendTo;
        }
    }

    public String parse(String source, ParsePosition pos) {
        int index = pos.getIndex();
        int index2 = index;
        // Because inverse is set, this reads the run of digits, points and commas starting at pos.
        while (index2 < source.length() && index2 < length &&
                !(inverse ^ (pattern.indexOf(source.charAt(index2)) != -1))
                ) {
            index2++;
        }
        pos.setIndex(index2);
        return source.substring(index, index2);
    }

    public char[] getConstChars() {
        return null;
    }

    public int getPrecision() {
        return fmt.getPrec();
    }
}
