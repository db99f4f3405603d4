/*
 * A formatted text field whose input rules come from the Format given to setFormat. setFormat
 * turns a StringNumberFormat into a DecimalFormat and installs TextFieldFormatterFactory. If the
 * factory yields no formatter, it falls back to a FormatDocumentFilter. It also attaches
 * AutoTransferListener, which moves focus on once a fixed-length value is complete. getCleanText
 * strips display-only spacing, and the size methods work out the width from the width of the digit
 * zero.
 */
package com.melrinia.ui;

import com.melrinia.text.GroupedNumberFormat;
import com.melrinia.text.IPFormat;
import com.melrinia.text.StringDateFormat;
import com.melrinia.text.StringDateTimeFormat;
import com.melrinia.text.StringFormat;
import com.melrinia.text.StringNumberFormat;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * Усовершенствованное текстовое поле с парсингом/форматированием
 * данных и проверкой ввода. Используется совместно с форматом.
 */
public class FormattedField extends JFormattedTextField {

  /**
   * UIManager looks up the delegate registered under this key instead of the standard text-field
   * one.
   */
  private static final String UI_CLASS_ID = "MelriniaTextFieldUI";

  /**
   * Width of '0' in the current font; 0 means not yet measured, and setFont resets it to 0.
   */
  private int columnWidthCache = 0;
  private Format format;
  private AutoTransferListener listener = new AutoTransferListener();
  private boolean autoAdvance;

  /**
   * Возвращает признак того, что после корректного заполнения поля
   * автоматом перемещаться к следующему полю ввода.
   *
   * @return true, если <code>autoAdvance</code>
   */
  public boolean getAutoAdvance() {
    return autoAdvance;
  }

  /**
   * Устанавливает признак того, что после корректного заполнения поля
   * автоматом перемещаться к следующему полю ввода.
   *
   * @param autoAdvance autoAdvance
   */
  public void setAutoAdvance(boolean autoAdvance) {
    this.autoAdvance = autoAdvance;
  }

  /**
   * Создает новое текстовое поле с форматированием ввода/вывода.
   */
  public FormattedField() {
    // PERSIST leaves the edited text in place on focus loss instead of committing or reverting it.
    setFocusLostBehavior(FormattedField.PERSIST);
    setMargin(new Insets(0, 3, 0, 0));
  }

  /**
   * {@inheritDoc}
   */
  protected int getColumnWidth() {
    if (columnWidthCache == 0) {
      FontMetrics fm = getFontMetrics(getFont());
      columnWidthCache = fm.charWidth('0');
    }
    return columnWidthCache;
  }

  /**
   * {@inheritDoc}
   */
  public Dimension getPreferredSize() {
    Font f = getFont();

    if (f == null) {
      return new Dimension(30, 18);
    }

    FontMetrics fm = getFontMetrics(f);
    // Unset columns count as 20. With a '0' width of 7 and insets of 2 and 2, the width is 2 + 140
    // + 2 + 5 = 149.
    int cols = (getColumns() < 1) ? 20 : getColumns();
    Dimension size = new Dimension(0, 0);
    Insets ins = getInsets();
    size.width = ins.left + getColumnWidth() * cols + ins.right + 5;
    size.height = ins.top + fm.getHeight() + ins.bottom;
    return size;
  }

  /**
   * {@inheritDoc}
   */
  public Dimension getMinimumSize() {
    // Minimum equals preferred, so layouts never squeeze the field below its column width.
    return getPreferredSize();
  }

  /**
   * {@inheritDoc}
   */
  public void setFont(Font f) {
    super.setFont(f);
    columnWidthCache = 0;
  }

  /**
   * Задает формат данных.
   *
   * @param format формат данных
   */
  public void setFormat(Format format) {
    // Setting an equal format again does nothing; a first call with a null format still installs
    // the factory.
    if (this.format != null && this.format.equals(format)) {
      return;
    }
    Format old = this.format;
    this.format = toDecimalFormat(format);

    // The event carries the format as passed in, while the field stores the converted one.
    firePropertyChange("format", old, format);
    setFormatterFactory(new TextFieldFormatterFactory());

    AbstractDocument doc = (AbstractDocument) getDocument();

    // The factory returns null for formats it has no formatter for. Only then is text vetted by a
    // FormatDocumentFilter, which is built from the unconverted format.
    if (getFormatter() == null) {
      doc.setDocumentFilter(new FormatDocumentFilter(format));
    }

    doc.addDocumentListener(listener);
    updateUI();
  }

  private Format toDecimalFormat(Format format) {
    if (format instanceof StringNumberFormat) {
      StringNumberFormat snf = (StringNumberFormat) format;
      DecimalFormatSymbols symbols = new DecimalFormatSymbols();
      // Groups are separated by a space, which is why getCleanText strips whitespace from grouped
      // decimals.
      symbols.setGroupingSeparator(' ');
      symbols.setDecimalSeparator('.');
      DecimalFormat df = new DecimalFormat();
      df.setDecimalFormatSymbols(symbols);
      df.setGroupingSize(3);

      // Example: maxTextLen 10 and precision 2 allow 10 - 1 - 2 = 7 integer digits, with one
      // position left for the '.'. Precision 0 with maxTextLen 5 gives 5 integer digits, no
      // grouping and integer-only parsing.
      int prec = snf.getPrecision();

      if (prec > 0) {
        df.setGroupingUsed(true);
        df.setMaximumIntegerDigits(snf.getMaxTextLen() - 1 - prec);
        df.setMaximumFractionDigits(prec);
        df.setMinimumFractionDigits(prec);
      }
      else {
        df.setParseIntegerOnly(true);
        df.setGroupingUsed(false);
        df.setMaximumIntegerDigits(snf.getMaxTextLen());
      }
      return df;
    }
    return format;
  }

  /**
   * Возвращает формат данных.
   *
   * @return формат или <code>null</code>
   */
  public Format getFormat() {
    return format;
  }

  /**
   * Возвращает текст поля с учетом формата данных, то есть для
   * чисел пробелы между группами будут убраны и т.п. доработки.
   *
   * @return текст без форматирования
   */
  public String getCleanText() {
    String s = super.getText();

    if (format instanceof GroupedNumberFormat) {
      s = s.replaceAll("\\s", "");
    }
    else if (format instanceof IPFormat) {
      s = s.replaceAll("\\s", "");
    }
    else if (format instanceof StringDateFormat) {
      // Date masks use space placeholders, so trailing blanks and dots are stripped repeatedly:
      // "12.05.    " becomes "12.05", and "12.  .    " becomes "12".
      s = s.trim();
      while (s.endsWith(".")) {
        s = s.substring(0, s.length() - 1).trim();
      }
    }
    else if ((format instanceof DecimalFormat) && ((DecimalFormat) format).isGroupingUsed()) {
      s = s.replaceAll("\\s", "");
    }
    return s;
  }

  /**
   * {@inheritDoc}
   */
  public String getUIClassID() {
    return UI_CLASS_ID;
  }

  public class AutoTransferListener implements DocumentListener {
    public void insertUpdate(DocumentEvent e) {
      maybeTransferFocus(e);
    }

    public void removeUpdate(DocumentEvent e) {
      maybeTransferFocus(e);
    }

    public void changedUpdate(DocumentEvent e) {
      maybeTransferFocus(e);
    }

    private void maybeTransferFocus(DocumentEvent e) {

      // Focus moves only while the user types into an editable, enabled, focused field with
      // autoAdvance on; changes made while unfocused are ignored.
      if (!isEditable()) {
        return;
      }

      if (!isEnabled()) {
        return;
      }

      if (!isFocusOwner()) {
        return;
      }

      if (!autoAdvance) {
        return;
      }

      Format format = getFormat();

      /* для дат и IP-адресов фокус не переносится */
      if (format instanceof StringDateFormat ||
          format instanceof StringDateTimeFormat ||
          format instanceof IPFormat)
      {
      }
      else if (format instanceof DecimalFormat) {
        DecimalFormat df = (DecimalFormat) format;

        // Only integer-only decimals advance. With 5 maximum integer digits, the fifth character
        // moves focus to the next component.
        if (df.isParseIntegerOnly() &&
            e.getDocument().getLength() >= df.getMaximumIntegerDigits()) {
          transferFocus();
        }
      }
      else if (format instanceof StringFormat) {
        StringFormat sf = (StringFormat) format;
        // Plain string formats advance once the text length reaches maxTextLen.
        if (e.getDocument().getLength() >= sf.getMaxTextLen()) {
          transferFocus();
        }
      }
    }
  }
}
