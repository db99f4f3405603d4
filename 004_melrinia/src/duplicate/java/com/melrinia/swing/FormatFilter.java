/*
 * Document filter that lets an insert or replace through only when the whole resulting text still
 * parses to its end under the given Format. Each edit first turns runs of line breaks into one
 * space and each tab into five spaces. The edit is then checked against a length cap taken from a
 * MaskFormat. Last, matchesFormat tries the edit on a copy of the document, and only if it passes
 * is the edit applied through the bypass.
 */
package com.melrinia.swing;

import com.melrinia.format.MaskFormat;

import java.text.Format;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Фильтр форматирования
 */
public class FormatFilter extends DocumentFilter
{
    /**
     * Length cap read from a MaskFormat; for any other format it stays 0, and 0 means no cap.
     */
    private int maxLength;

    private Format format;

    /**
     * Конструктор
     *
     * @param format формат
     */
    public FormatFilter(Format format)
    {
        this.format = format;
        if (this.format instanceof MaskFormat) {
            MaskFormat maskFormat = (MaskFormat) this.format;
            this.maxLength = maskFormat.getMaxLength();
            // This call changes the MaskFormat instance that was passed in, so any other holder of
            // the same object sees strict length off too.
            maskFormat.setStrictLength(false);
        }
    }

    public void insertString(FilterBypass fb, int offset, String str, AttributeSet a)
        throws BadLocationException
    {
        // Input made only of line breaks is dropped, not turned into a space.
        if (str.matches("(\n|\r)+")) {
            return;
        }
        String s = str.replaceAll("(\n|\r)+", " ").replaceAll("\t", "     ");
        // Example: with maxLength 10 and 8 characters present, a 3-character insert is refused
        // because 8 + 3 > 10.
        if (maxLength > 0 &&
            fb.getDocument().getLength() + s.length() > maxLength) {
            return;
        }
        String oldDoc =
            fb.getDocument().getText(0, fb.getDocument().getLength());
        StringBuffer sb = new StringBuffer(oldDoc);
        sb.insert(offset, s);
        // The edit is tested on a copy first; the real document changes only through the bypass.
        if (matchesFormat(sb)) {
            fb.insertString(offset, s, a);
        }
    }

    public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet a)
        throws BadLocationException
    {
        if (str == null) {
            str = "";
        }
        // Unlike insertString, a string made only of tabs is also dropped here.
        if (str.matches("(\n|\r|\t)+")) {
            return;
        }
        String s = str.replaceAll("(\n|\r)+", " ").replaceAll("\t", "     ");
        // The replaced length is subtracted, so replacing 2 of 10 characters with 2 new ones keeps
        // the total at 10.
        if (maxLength > 0 && fb.getDocument().getLength() + s.length() -
            length > maxLength) {
            return;
        }
        String oldDoc =
            fb.getDocument().getText(0, fb.getDocument().getLength());
        StringBuffer sb = new StringBuffer(oldDoc);
        sb.replace(offset, offset + length, s);
        if (matchesFormat(sb)) {
            fb.replace(offset, length, s, a);
        }
    }

    private boolean matchesFormat(StringBuffer sb)
    {
        // A null format accepts any text.
        boolean ok = format == null;
        if (!ok) {
            ParsePosition parsePos = new ParsePosition(0);
            format.parseObject(sb.toString(), parsePos);
            // Parsing must use up the whole text, so a valid prefix followed by extra characters
            // is refused; an empty document passes, since index 0 equals length 0 even when
            // parsing fails.
            if (parsePos.getIndex() == sb.length()) {
                ok = true;
            }
        }
        return ok;
    }
}
