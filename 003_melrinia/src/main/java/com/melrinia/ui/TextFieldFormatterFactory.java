/*
 * Picks the editing formatter for a field from its Format. StrictNumberFormat, date, date-time and
 * IP formats get a MaskFormatter with space placeholders. A DecimalFormat gets a number formatter
 * that reads empty text as null and rejects invalid edits. Any other format gets null, which makes
 * FormattedField fall back to FormatDocumentFilter. With autoAdvance on, the number formatter's
 * filter overwrites a leading zero when the user types at the start.
 */
package com.melrinia.ui;

import com.melrinia.text.IPFormat;
import com.melrinia.format.StrictNumberFormat;
import com.melrinia.text.StringDateFormat;
import com.melrinia.text.StringDateTimeFormat;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.DocumentFilter;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

public class TextFieldFormatterFactory extends DefaultFormatterFactory {

  public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField ftf) {
    if (ftf instanceof FormattedField) {
      FormattedField ff = (FormattedField) ftf;
      // autoAdvance is read each time the field asks for a formatter, not fixed when the factory
      // is created.
      return createFormatter(ff.getFormat(), ff.getAutoAdvance());
    }

    return super.getFormatter(ftf);
  }

  public JFormattedTextField.AbstractFormatter createFormatter(Format format) {
    return createFormatter(format, false);
  }

  public JFormattedTextField.AbstractFormatter createFormatter(Format format, boolean autoAdvance) {

    if ((format instanceof StrictNumberFormat) ||
        (format instanceof StringDateFormat) ||
        (format instanceof StringDateTimeFormat) ||
        (format instanceof IPFormat))
    {
      try {
        String mask;

        if (format instanceof StrictNumberFormat) {
          mask = "**.##.####";
        }
        else if (format instanceof IPFormat) {
          mask = "###.###.###.###";
        }
        else if (format instanceof StringDateFormat) {
          mask = "##.##.####";
        }
        else {
          mask = "##.##.#### ##:##";
        }

        // In the mask, '#' accepts digits, '*' any character, and other characters are fixed
        // literals.
        MaskFormatter mf = new MaskFormatter(mask);

        // A StrictNumberFormat uses '*' in its first two positions, so the characters those
        // positions accept are limited here.
        if (format instanceof StrictNumberFormat) {
          StrictNumberFormat sdf = (StrictNumberFormat) format;
          if (sdf.isSigned()) {
            // The valid set applies to every mask position, so digits must be in it for the '#'
            // positions too. Signed formats allow any capital letter; unsigned ones allow only the
            // listed letters.
            mf.setValidCharacters("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
          }
          else {
            mf.setValidCharacters("MSKVPLGD0123456789");
          }
        }

        // Unfilled positions show as spaces, which getCleanText trims from dates.
        mf.setPlaceholderCharacter(' ');
        return mf;
      }
      catch (ParseException e) {
      }
    }
    else if (format instanceof DecimalFormat) {
      NonEmptyNumberFormatter nef;
      if (autoAdvance) {
        nef = new ZeroGuardGroupedFormatter((NumberFormat) format);
      }
      else {
        nef = new NonEmptyNumberFormatter((NumberFormat) format);
      }
      nef.setAllowsInvalid(false);
      return nef;
    }

    // Null for any other format, and when the mask is rejected.
    return null;
  }

  // Замена ведущего 0 при вводе в начало numeric поля
  private class ZeroGuardFilter extends DocumentFilter {
    DocumentFilter delegate;

    ZeroGuardFilter(DocumentFilter delegate) {
      this.delegate = delegate;
    }

    public void remove(FilterBypass bypass, int offset, int length) throws BadLocationException {
      delegate.remove(bypass, offset, length);
    }

    public void insertString(FilterBypass bypass, int offset, String text, AttributeSet attrs) throws BadLocationException {
      delegate.insertString(bypass, offset, text, attrs);
    }

    public void replace(FilterBypass bypass, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {

      // Example: with document "0", typing '5' at position 0 arrives as a zero-length replace at
      // offset 0. The length becomes 1, so the text is "5" rather than "50". The length check
      // keeps getText(0, 1) in range.
      if (bypass.getDocument().getLength() > 0) {
        String s = bypass.getDocument().getText(0, 1);
        if (offset == 0 && length == 0 && s != null && "0".equals(s)) {
          length = 1;
        }

      }

      delegate.replace(bypass, offset, length, text, attrs);

    }
  }

  private class ZeroGuardGroupedFormatter extends NonEmptyNumberFormatter {

    public ZeroGuardGroupedFormatter(NumberFormat nf) {
      super(nf);
    }

    protected DocumentFilter getDocumentFilter() {
      // Wraps the standard number filter; only replace is changed, while remove and insert pass
      // straight through.
      return new ZeroGuardFilter(super.getDocumentFilter());
    }

  }

  private class NonEmptyNumberFormatter extends NumberFormatter {
    public NonEmptyNumberFormatter(NumberFormat format) {
      super(format);
      setAllowsInvalid(false);
    }

    public Object stringToValue(String string)
            throws ParseException {
      // Empty text gives a null value instead of a ParseException, so a field can be cleared.
      if (string.length() == 0) {
        return null;
      }
      else {
        return super.stringToValue(string);
      }
    }
  }
}
