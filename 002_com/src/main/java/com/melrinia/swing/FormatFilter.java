/*
 * Rejects typing or pasting that would make the text too long or unparseable by the given Format.
 * Each edit is applied to a copy of the current document text, and the real document is changed
 * only if the copy passes the length limit and validate. Line breaks become spaces and tabs become
 * five spaces before any check. The length limit comes only from a StringFormat.
 */
package com.melrinia.swing;

import com.melrinia.text.StringFormat;

import java.text.Format;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class FormatFilter extends DocumentFilter {

    /**
     * Maximum document length; zero or less means no limit. It is set only when the format is a
     * StringFormat.
     */
    private int length;

    private Format format;

    /**
     * The given format object itself gets setFixed(false), so the caller's instance is changed.
     */
    public FormatFilter(Format format) {
        this.format = format;

        if (format instanceof StringFormat) {
            StringFormat strFmt = (StringFormat) format;
            length = strFmt.getMaxTextLen();
            strFmt.setFixed(false);
        }
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string,
            AttributeSet attr) throws BadLocationException {

        // Input made only of line breaks, such as a lone Enter, is dropped entirely.
        if (string.matches("(\n|\r)+")) {
            return;
        }

        string = string.replaceAll("(\n|\r)+", " ").replaceAll("\t", "     ");

        // Example: with 8 characters present, a limit of 10 and "abc" inserted, 8+3=11 exceeds 10
        // and nothing happens.
        if (length <= 0
            || (((fb.getDocument().getLength() + string.length()) <= length))) {

            StringBuffer stringBuffer = new StringBuffer(fb.getDocument().getText(0,fb.getDocument().getLength()));
            stringBuffer.insert(offset, string);

            if (validate(stringBuffer)) {
                fb.insertString(offset, string, attr);
            }
        }
  }

  @Override
  public void replace(FilterBypass fb, int offset, int length, String text,
          AttributeSet attrs) throws BadLocationException {

      if (text == null) {
          text = "";
      }
      // Unlike insertString, a string made only of tabs is also dropped here.
      if (text.matches("(\n|\r|\t)+")) {
          return;
      }

      text = text.replaceAll("(\n|\r)+", " ").replaceAll("\t", "     ");

      // The parameter length is the span being removed and this.length is the limit. Example: 10
      // present, limit 10, replacing 2 chars with "xyz" gives 10+3-2=11, rejected.
      if (this.length <= 0
          || (((fb.getDocument().getLength() + text.length() - length) <= this.length))) {

          StringBuffer stringBuffer = new StringBuffer(fb.getDocument().getText(0,fb.getDocument().getLength()));
          stringBuffer.replace(offset, offset + length, text);

          if (validate(stringBuffer)) {
              fb.replace(offset, length, text, attrs);
          }
      }
  }

  /**
   * Accepts when there is no format, or when parsing from index 0 consumes the whole text. A
   * partial parse leaves the index short of the length and rejects.
   */
  protected boolean validate(StringBuffer sb) {
      boolean result = (format == null);
      ParsePosition p = new ParsePosition(0);

      if (!result) {
          format.parseObject(sb.toString(), p);
          if (p.getIndex() == sb.length()) {
              result = true;
          }
      }
      return result;
  }
}
