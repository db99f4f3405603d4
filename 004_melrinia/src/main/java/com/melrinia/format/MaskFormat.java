package com.melrinia.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Простой формат, позволяющий задать допустимые для ввода символы или
 * исключить символы из ввода
 * 
 * @see MoneyFormat
 * @see DateMaskFormat
 * @see TimeMaskFormat
 */
public class MaskFormat extends Format {
    /**
     * Allowed chars for this format
     */
    protected String allowedChars;

    /**
     * Maximum length
     */
    protected int maxLength;

    /**
     * Admit no other than allowed characters
     */
    protected boolean invert;

    /**
     * parseObject() method checks string length
     */
    private boolean strictLength;

    /**
     * Create instance with the pattern supplied
     * 
     * @param allowChars allowed character set
     * @param maxLen maximum length
     */
    public MaskFormat(String allowChars, int maxLen) {
        allowedChars = allowChars;
        maxLength = maxLen;
        invert = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer,
     *      java.text.FieldPosition)
     */
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo,
            FieldPosition pos) {
        if (obj instanceof String) {
            return formatValue((String) obj, toAppendTo);
        }
        else {
            throw new IllegalArgumentException(
                    "Cannot format given Object as String");
        }
    }

    /**
     * Format string, replacing characters rejected by the mask with spaces
     * 
     * @param value
     * @param buf
     * @return text cutted to maxLength chars
     */
    public StringBuffer formatValue(String value, StringBuffer buf) {
        // Output is cut at maxLength chars of value. The chars already in buf are not counted
        // against that limit.
        for (int i = 0; ((i < value.length()) && (i < maxLength)); i++) {
            // When invert is true, a char is copied only if it is in allowedChars, and otherwise
            // it becomes a space. When invert is false, the rule is reversed.
            if (!(invert ^ (allowedChars.indexOf(value.charAt(i)) != -1))) {
                buf.append(value.charAt(i));
            } else {
                buf.append(' ');
            }
        }
        return buf;
    }

    /**
     * Get maximum formatted length
     * 
     * @return maximum formatted length
     */
    public final int getMaxLength() {
        return maxLength;
    }

    /**
     * Parse input string as a mask-format text
     * 
     * @param source the text being parsed
     * @return an Object reference parsed from the string
     * @throws ParseException if strict length checking is on
     * and input text is longer or smaller then format supported maximum
     * length.
     */
    @Override
    public Object parseObject(String source) throws ParseException {
        if (strictLength) {
            // strictLength is never set to true, because setStrictLength always stores false, so
            // this check does not run.
            if (source.length() != maxLength) {
                // The error offset is maxLength, not the place where the input went wrong.
                throw new ParseException("Invalid length", maxLength);
            }
        }
        // The result is the accepted prefix. Rejected trailing text does not cause an error here.
        return parseObject(source, new ParsePosition(0));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.Format#parseObject(java.lang.String,
     * java.text.ParsePosition)
     */
    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return parseToken(source, pos);
    }

    /**
     * Parse input string as a mask-format text: takes characters accepted
     * by the mask, up to maxLength position.
     * 
     * @param text the text being parsed
     * @param pos upon calling the string to be parsed begins at
     *            <CODE>pos.getIndex()</CODE>; on return it holds the index
     *            after the last character taken
     * @return the taken part of the text
     */
    public String parseToken(String text, ParsePosition pos) {
        int start = pos.getIndex();
        int i = pos.getIndex();
        // The limit compares the absolute index with maxLength, so a start pos greater than 0
        // shortens what can be taken.
        while ((i < text.length()) && (i < maxLength)) {
            if (invert ^ (allowedChars.indexOf(text.charAt(i)) != -1)) {
                break;
            }
            i++;
        }
        pos.setIndex(i);
        return text.substring(start, i);
    }

    /**
     * Turns the strict length check off
     * 
     * @param strictLength ignored
     */
    public final void setStrictLength(boolean strictLength) {
        // The argument is ignored, and strictLength is always false.
        this.strictLength = false;
    }

    /**
     * Accept only characters specified in pattern <code>allowedChars</code> 
     * @param invert ignored
     */
    public final void setInvert(boolean invert) {
        // The argument is ignored. Every subclass that calls this gets allow-list behaviour.
        this.invert = true;
    }
}
