/*
 * Document filter for text areas that enforces a length limit and, optionally, a Format that must
 * parse the whole resulting text. Each edit is tried on a copy of the document text first and
 * applied only if the copy passes both checks. When autoWrap is set, line breaks are turned into
 * spaces and tabs into five spaces, and input made only of line breaks is dropped; otherwise text
 * passes through unchanged.
 */
package com.melrinia.swing;

import com.melrinia.text.StringFormat;

import java.text.Format;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public final class TextAreaFilter extends DocumentFilter {

    /**
     * Maximum document length; zero or less means unlimited.
     */
    private int length;
    private boolean autoWrap;
    private Format format;

    /**
     * count is the limit unless the format is a StringFormat, whose maximum text length then
     * replaces it.
     */
    public TextAreaFilter(int count, boolean autoWrap, Format format) {
        this.length = count;
        this.autoWrap = autoWrap;
        this.format = format;

        if (format instanceof StringFormat) {
            length = ((StringFormat) format).getMaxTextLen();
        }
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string,
            AttributeSet attr) throws BadLocationException {

        // With autoWrap off, newlines and tabs are kept as typed.
        if (autoWrap) {
            if (string.matches("(\n|\r)+")) {
                return;
            }

            string = prepareString(string);
        }

        // Example: 8 characters present, limit 10, inserting "abc" gives 11, so the insert is
        // silently skipped.
        if (length <= 0
            || (((fb.getDocument().getLength() + string.length()) <= length))) {

            StringBuffer stringBuffer = new StringBuffer(fb.getDocument().getText(0,fb.getDocument().getLength()));
            stringBuffer.insert(offset, string);

            ParsePosition p = new ParsePosition(0);
            // The insert goes through only if parsing from index 0 consumes the whole prospective
            // text; without a format, any text within the limit is accepted.
            if (format != null) {
                format.parseObject(stringBuffer.toString(), p);
                if (p.getIndex() == stringBuffer.length()) {
                    fb.insertString(offset, string, attr);
                }
            } else {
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

      if (autoWrap) {
          if (text.matches("(\n|\r)+")) {
              return;
          }

          text = prepareString(text);
      }

      // Here length is the removed span and this.length the limit; the check uses the size after
      // removal plus insertion.
      if (this.length <= 0
          || (((fb.getDocument().getLength() + text.length() - length) <= this.length))) {

          StringBuffer stringBuffer = new StringBuffer(fb.getDocument().getText(0,fb.getDocument().getLength()));
          stringBuffer.replace(offset, offset + length, text);
          ParsePosition p = new ParsePosition(0);

          if (format != null) {
              format.parseObject(stringBuffer.toString(), p);
              if (p.getIndex() == stringBuffer.length()) {
                  fb.replace(offset,length, text, attrs);
              }
          } else {
            fb.replace(offset, length, text, attrs);
          }


      }
  }

  /**
   * Runs of CR or LF collapse to a single space, so "a\r\nb" becomes "a b".
   */
  private String prepareString(String string) {
      return string.replaceAll("(\n|\r)+", " ").replaceAll("\t", "     ");
  }
}
