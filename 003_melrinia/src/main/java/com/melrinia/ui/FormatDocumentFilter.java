/*
 * Vets every insert and replace against a Format before the edit reaches the document. Both paths
 * drop input made only of line breaks (replace also counts tabs), turn runs of line breaks into
 * one space and each tab into five spaces, and reject edits past the StringFormat length limit.
 * They then build the would-be full text and pass the edit on only if isValidText accepts it.
 */
package com.melrinia.ui;

import com.melrinia.text.StringFormat;

import java.text.Format;
import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class FormatDocumentFilter extends DocumentFilter {

  /**
   * Zero when the format is not a StringFormat, which turns off the length check.
   */
  private int maxLength;
  private Format format;

  public FormatDocumentFilter(Format format) {
    this.format = format;
    if (format instanceof StringFormat) {
      StringFormat sf = (StringFormat) format;
      maxLength = sf.getMaxTextLen();
      sf.setFixed(false); // тут не подходит
    }
  }

  public void insertString(DocumentFilter.FilterBypass fb,
                           int offset,
                           String string,
                           AttributeSet attr)
                            throws BadLocationException {

    if (string.matches("(\n|\r)+")) {
      return;
    }
    // Example: "a\r\nb" becomes "a b", so multi-line pastes land as one line.
    String s = string.replaceAll("(\n|\r)+", " ").replaceAll("\t", "     ");

    if (maxLength > 0) {
      if ((fb.getDocument().getLength() + s.length()) > maxLength) {
        return;
      }
    }
    StringBuffer newText = new StringBuffer(fb.getDocument().getText(0, fb.getDocument().getLength()));

    newText.insert(offset, s);

    if (isValidText(newText)) {
      fb.insertString(offset, s, attr);
    }
  }

  public void replace(DocumentFilter.FilterBypass fb,
                      int offset,
                      int length,
                      String text,
                      AttributeSet attr)
                       throws BadLocationException {

    if (text.matches("(\n|\r|\t)+")) {
      return;
    }
    String s = text.replaceAll("(\n|\r)+", " ").replaceAll("\t", "     ");

    if (maxLength > 0) {
      // The replaced span is subtracted. With limit 10 and document length 10, replacing 3 chars
      // with "xyz" gives 10 and passes.
      if ((fb.getDocument().getLength() + s.length() - length) > maxLength) {
        return;
      }
    }

    StringBuffer newText = new StringBuffer(fb.getDocument().getText(0, fb.getDocument().getLength()));

    newText.replace(offset, offset + length, s);

    if (isValidText(newText)) {
      fb.replace(offset, length, s, attr);
    }
  }

  protected boolean isValidText(StringBuffer newText) {

    // A null format accepts any text.
    boolean res = format == null;
    ParsePosition pp = new ParsePosition(0);

    if (!res) {
      format.parseObject(newText.toString(), pp);
      // The parse must consume the whole text. With an integer format, "12a" stops at index 2 of 3
      // and is rejected.
      if (pp.getIndex() == newText.length()) {
        res = true;
      }
    }

    return res;
  }
}
