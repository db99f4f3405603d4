/*
 * Formats a string by replacing each character that matches the character set in pattern with a
 * space, and parses by reading the leading run of characters that would not be replaced. The
 * inverse flag flips the test, so only characters outside pattern count as matches, and length
 * caps how far either direction reads. The fixed flag only affects parseObject(String), which
 * rejects input whose length differs from length before delegating. The format overloads end in
 * format(String, StringBuffer, FieldPosition), and the parse overloads end in parse(String,
 * ParsePosition).
 */
package com.melrinia.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * use Only for String formating
 */
public class StringFormat extends Format {

    protected String pattern;
    protected int length;
    protected boolean inverse;
    protected boolean fixed;

    public StringFormat(String pattern) {
        // Integer.MAX_VALUE leaves output effectively unbounded by length.
        this(pattern, Integer.MAX_VALUE);
    }

    public StringFormat(String pattern, int length) {
        this.pattern = pattern;
        this.length = length;
        this.inverse = false;
    }

    public StringBuffer format(Object datum, StringBuffer toAppendTo, FieldPosition pos) {
        if (datum instanceof String) {
            return format((String) datum, toAppendTo, pos);
        } else {
            throw new IllegalArgumentException("Cannot format given Object as String");
        }
    }

    public StringBuffer format(String datum, StringBuffer toAppendTo, FieldPosition pos) {
        // Stops after length characters, so with length 3 the input "abcdef" yields three output
        // characters; the FieldPosition is not consulted.
        for (int i = 0; i < datum.length() && i < length; i++) {
            // True when the character is in pattern and inverse is off, or not in pattern and
            // inverse is on; e.g. pattern "-" turns "a-b" into "a b".
            if (inverse ^ (pattern.indexOf(datum.charAt(i)) != -1)) {
                toAppendTo.append(' ');
            } else {
                toAppendTo.append(datum.charAt(i));
            }
        }
        return toAppendTo;
    }

    public String format(String datum) {
        return format(datum, new StringBuffer(), new FieldPosition(0)).toString();
    }

    public char[] getConstChars() {
        return null;
    }

    public int getMaxTextLen() {
        return length;
    }

    public void setMaxTextLen(int len) {
        length = len;
    }

    /**
     * всегда возвращаемый тип String: приведение к Object и обратно
     */
    public Object parseObject(String source) throws ParseException {
        if (fixed && source.length() != length) {
            // The error offset reported is length, not the position of any character.
            throw new ParseException("Invalid length", length);
        }
        ParsePosition pos = new ParsePosition(0);
        return parseObject(source, pos);
    }

    /**
     * всегда возвращаемый тип String: приведение к Object и обратно
     */
    public Object parseObject(String source, ParsePosition pos) {
        return parse(source, pos);
    }

    public String parse(String source, ParsePosition pos) {
        int index = pos.getIndex();
        int index2 = index;
        // The bound compares the absolute index with length, not the count read since pos; parsing
        // "a-b" with pattern "-" returns "a" and leaves pos at 1.
        while (index2 < source.length() && index2 < length &&
                !(inverse ^ (pattern.indexOf(source.charAt(index2)) != -1))
                ) {
            index2++;
        }
        pos.setIndex(index2);
        return source.substring(index, index2);
    }

    public String parse(String source) {
        ParsePosition pos = new ParsePosition(0);
        return parse(source, pos);
    }

    public void inversePattern(boolean modelProtect) {
        this.inverse = modelProtect;
    }

    public boolean useInverse() {
        return inverse;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isFixed() {
        return fixed;
    }
}
