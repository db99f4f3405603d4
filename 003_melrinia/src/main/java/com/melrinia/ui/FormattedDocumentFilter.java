package com.melrinia.ui;

import com.melrinia.text.StringFormat;

import java.text.Format;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Class <code>FormattedDocumentFilter</code> is a document filter which performs simple format checking against {@link java.text.Format} subclasses.
 */
public final class FormattedDocumentFilter extends DocumentFilter {
    private int maxLength;
    private boolean singleLine;
    private Format formatter;

    public FormattedDocumentFilter(int initialLength, boolean singleLine, Format formatter) {
        this.maxLength = initialLength;
        this.singleLine = singleLine;
        this.formatter = formatter;
        // A StringFormat's own maximum length replaces the constructor value; zero or less means
        // no limit.
        if (formatter instanceof StringFormat) {
            this.maxLength = ((StringFormat) formatter).getMaxTextLen();
        }
    }

    /**
     * Inserts string if it does not violate the {@link #singleLine single-line} and {@link #maxLength length} constraints.
     * If {@link #formatter} is not <code>null</code> tests the new value against it.
     * Inserts the text through the filter bypass.
     */
    public void insertString(FilterBypass bypass, int offset, String string, AttributeSet attr) throws BadLocationException {
        if (singleLine) {
            // Input made only of line breaks, such as a pressed Enter, is dropped whole in
            // single-line mode.
            if (string.matches("(\n|\r)+")) {
                return;
            }
            string = flattenWhitespace(string);
        }
        if (maxLength > 0) {
            // The length is checked after flattening, since expanding a tab to five spaces makes
            // the string longer.
            if (bypass.getDocument().getLength() + string.length() > maxLength) {
                return;
            }
        }
        // The whole resulting text is built first so the formatter checks the complete value, not
        // just the typed part.
        StringBuffer val = new StringBuffer(bypass.getDocument().getText(0, bypass.getDocument().getLength()));
        val.insert(offset, string);
        ParsePosition pos = new ParsePosition(0);
        if (formatter != null) {
            formatter.parseObject(val.toString(), pos);
            // The edit is accepted only when the formatter consumes the entire text; a partial
            // parse rejects it without any notice.
            if (pos.getIndex() == val.length()) {
                bypass.insertString(offset, string, attr);
            }
        }
        else {
            bypass.insertString(offset, string, attr);
        }
    }

    /**
     * Replaces current text if it does not violate the {@link #singleLine single-line} and {@link #maxLength length} constraints.
     * If {@link #formatter} is not <code>null</code> tests the new value against it.
     * Replaces the text through the filter bypass.
     */
    public void replace(FilterBypass bypass, int offset, int length, String string, AttributeSet attr) throws BadLocationException {
        if (singleLine) {
            if (string.matches("(\n|\r)+")) {
                return;
            }
            string = flattenWhitespace(string);
        }
        if (maxLength > 0) {
            // The replaced span is subtracted because it goes away; for example, 10 chars, max 10,
            // replacing 2 with 2 is allowed.
            if (bypass.getDocument().getLength() + string.length() - length > maxLength) {
                return;
            }
        }
        StringBuffer val = new StringBuffer(bypass.getDocument().getText(0, bypass.getDocument().getLength()));
        val.replace(offset, offset + length, string);
        ParsePosition pos = new ParsePosition(0);
        if (formatter != null) {
            formatter.parseObject(val.toString(), pos);
            if (pos.getIndex() == val.length()) {
                bypass.replace(offset, length, string, attr);
            }
        }
        else {
            bypass.replace(offset, length, string, attr);
        }
    }

    /**
     * Replaces newline sequence with single space and tabs by 5 spaces.
     */
    private String flattenWhitespace(String string) {
        return string.replaceAll("(\n|\r)+", " ").replaceAll("\t", "     ");
    }
}
