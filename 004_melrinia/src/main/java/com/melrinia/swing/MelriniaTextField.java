/*
 * Formatted text field that keeps its text when it loses focus, sizes itself from the width of the
 * digit zero, and picks its input handling from a java.text.Format. setFormat turns a MoneyFormat
 * into an equivalent DecimalFormat and installs FormatterFactory. When the factory yields no
 * formatter, setFormat puts a FormatFilter on the document. It also registers
 * TextFieldFocusTransfer, which moves focus on once the text reaches the format's length.
 * getCleanText strips the separators that each format type adds.
 */
package com.melrinia.swing;

import com.melrinia.format.DateMaskFormat;
import com.melrinia.format.GroupedDigitsFormat;
import com.melrinia.format.MaskFormat;
import com.melrinia.format.MoneyFormat;
import com.melrinia.format.SpacedNumberFormat;
import com.melrinia.format.TimeMaskFormat;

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
import javax.swing.text.Document;

/**
 * Расширение JFormattedTextField
 * <p/>
 * Новое:
 * 1. перемещение фокуса при заполнении по формату для следующего компонента
 */
public class MelriniaTextField extends JFormattedTextField
{
    /**
     * Zero means not yet measured; setFont resets it so that the next getColumnWidth call measures
     * the new font.
     */
    private int cachedColumnWidth = 0;

    /**
     * After a MoneyFormat is set, this holds the DecimalFormat built from it, not the MoneyFormat
     * itself.
     */
    Format format;

    private TextFieldFocusTransfer focusTransfer = new TextFieldFocusTransfer(this);

    /**
     * Read by TextFieldFocusTransfer; false stops all automatic focus moves.
     */
    boolean autoTransfer = true;

    /**
     * Создание поля для ввода данных
     */
    public MelriniaTextField()
    {
        super();
        // PERSIST keeps the edited text when focus is lost, without committing it or reverting it.
        setFocusLostBehavior(JFormattedTextField.PERSIST);
        setMargin(new Insets(0, 3, 0, 0));
        addKeyListener(new TextFieldKeyListener(this));
    }

    protected int getColumnWidth()
    {
        if (cachedColumnWidth == 0) {
            FontMetrics metrics = this.getFontMetrics(this.getFont());
            cachedColumnWidth = metrics.charWidth('0');
        }
        return cachedColumnWidth;
    }

    public Dimension getPreferredSize()
    {
        Font font = this.getFont();
        if (font == null) {
            // With no font, a fixed 30 by 18 size is returned.
            return new Dimension(30, 18);
        }

        FontMetrics fontMetrics = this.getFontMetrics(font);
        // Example: with no columns set, a '0' that is 7 px wide and insets of 2 on each side, the
        // width is 2 + 140 + 2 + 4 = 148 px.
        int columns = getColumns() <= 0 ? 20 : getColumns();
        Dimension d = new Dimension(0, 0);
        Insets insets = this.getInsets();
        d.width = insets.left + getColumnWidth() * columns + insets.right + 4;
        d.height = insets.top + fontMetrics.getHeight() + insets.bottom;
        return d;
    }

    public Dimension getMinimumSize()
    {
        // The minimum equals the preferred size, so layouts cannot shrink the field below its
        // column width.
        return getPreferredSize();
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        cachedColumnWidth = 0;
    }

    /**
     * Установить формат отображаемой информации
     *
     * @param format формат отображаемой информации
     */
    public final void setFormat(Format format)
    {
        Format oldFormat = this.format;
        Format displayFormat = format;
        if (format instanceof MoneyFormat) {
            MoneyFormat moneyFormat = (MoneyFormat) format;

            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // Money is shown with a space between groups of three digits and a dot before the
            // fraction, whatever the default locale.
            symbols.setGroupingSeparator(' ');
            symbols.setDecimalSeparator('.');

            DecimalFormat newFormat = new DecimalFormat();
            newFormat.setDecimalFormatSymbols(symbols);
            newFormat.setGroupingSize(3);

            int maxLength = moneyFormat.getMaxLength();
            int decimals = moneyFormat.getDecimals();

            if (decimals > 0) {
                newFormat.setGroupingUsed(true);
                // One character is kept for the decimal point: maxLength 12 with 2 decimals allows
                // 9 integer digits; the grouping spaces are not counted.
                newFormat.setMaximumIntegerDigits(maxLength - 1 - decimals);
                newFormat.setMaximumFractionDigits(decimals);
                newFormat.setMinimumFractionDigits(decimals);
            }
            else {
                // Without decimals the field takes whole numbers of up to maxLength digits, and
                // TextFieldFocusTransfer uses that count as its length limit.
                newFormat.setParseIntegerOnly(true);
                newFormat.setGroupingUsed(false);
                newFormat.setMaximumIntegerDigits(maxLength);
            }

            displayFormat = newFormat;
        }
        this.format = displayFormat;
        // The event carries the format that was passed in, not the converted one stored in the
        // field.
        firePropertyChange("format", oldFormat, format);

        // Setting a new factory makes the field ask it for a formatter, and that formatter is
        // built from this.format.
        setFormatterFactory(new FormatterFactory());

        AbstractDocument doc = (AbstractDocument) getDocument();
        // A filter is installed only when the factory returned null, that is, when the format is
        // neither a mask type nor a DecimalFormat.
        if (this.getFormatter() == null) {
            doc.setDocumentFilter(new FormatFilter(format));
        }
        doc.addDocumentListener(focusTransfer);
        updateUI();
    }

    /**
     * Получить формат отображаемой информации
     *
     * @return формат отображаемой информации
     */
    public final Format getFormat()
    {
        return format;
    }

    /**
     * Получить "чистую" информацию без сепараторов
     *
     * @return String
     */
    public final String getCleanText()
    {
        String t = super.getText();
        // Whitespace separators are removed: 1 234 567 becomes 1234567.
        if (format instanceof SpacedNumberFormat ||
            format instanceof GroupedDigitsFormat) {
            t = t.replaceAll("\\s", "");
        }
        else if (format instanceof DateMaskFormat) {
            // Trailing spaces and dots of an unfinished date are removed: 12.05. followed by blank
            // slots gives 12.05.
            t = t.trim();
            while (t.endsWith(".")) {
                t = t.substring(0, t.length() - 1).trim();
            }
        }
        else if (format instanceof DecimalFormat) {
            if (((DecimalFormat) format).isGroupingUsed()) {
                t = t.replaceAll("\\s", "");
            }
        }
        else if (format instanceof TimeMaskFormat) {
            if (t.isEmpty()) {
                return t;
            }

            String date = "";
            String time = "";
            // Only a check is made here: the date comes from the first nine characters and the
            // time from characters 11 to 14. An untouched mask gives an empty date and a time that
            // trims to the lone colon, so the result is empty; otherwise the text is returned
            // unchanged.
            if (t.length() > 8) {
                date = t.substring(0, 9);
            }
            if (t.length() > 14) {
                time = t.substring(11, 15);
            }

            date = date.trim();
            while (date.endsWith(".")) {
                date = date.substring(0, date.length() - 1).trim();
            }

            if (date.length() == 0 && time.trim().length() == 1) {
                return "";
            }
        }
        return t;
    }

    @Override
    public String getUIClassID()
    {
        return "MelriniaTextFieldUI";
    }

    /**
     * Обработчик перехода фокуса из поля
     */
    public static class TextFieldFocusTransfer implements DocumentListener
    {
        private MelriniaTextField owner;

        public TextFieldFocusTransfer(MelriniaTextField owner)
        {
            this.owner = owner;
        }

        @Override
        public void insertUpdate(DocumentEvent e)
        {
            handleUpdate(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e)
        {
            handleUpdate(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e)
        {
            handleUpdate(e);
        }

        private void handleUpdate(DocumentEvent event)
        {
            // Focus moves only while the user is editing this field, which must be editable,
            // enabled and the focus owner; a setText call on a field without focus never moves
            // focus.
            if (!owner.autoTransfer ||
                !(owner.isEditable() && owner.isEnabled() && owner.isFocusOwner())) {
                // невозможно перевести фокус
                return;
            }
            Format format = owner.getFormat();
            // The date, time and grouped-digit formats never move focus.
            if (format instanceof DateMaskFormat ||
                format instanceof TimeMaskFormat ||
                format instanceof GroupedDigitsFormat) {
                return;
            }
            if (format instanceof DecimalFormat) {
                DecimalFormat decimalFormat = (DecimalFormat) format;
                // Of the DecimalFormats, only whole-number ones move focus; for example, a money
                // field with maxLength 8 and no decimals moves on once the text reaches 8
                // characters.
                if (decimalFormat.isParseIntegerOnly()) {
                    Document doc = event.getDocument();
                    int len = doc.getLength();
                    if (len >= decimalFormat.getMaximumIntegerDigits()) {
                        owner.transferFocus();
                    }
                }

                return;
            }
            if (format instanceof MaskFormat) {
                MaskFormat maskFormat = (MaskFormat) format;
                int len = event.getDocument().getLength();
                // Any other MaskFormat moves focus once the document length reaches its
                // getMaxLength.
                if (len >= maskFormat.getMaxLength()) {
                    owner.transferFocus();
                }
            }
        }
    }

}
