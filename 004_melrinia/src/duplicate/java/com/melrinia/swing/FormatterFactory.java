/*
 * Formatter factory that gives each MelriniaTextField a formatter chosen by the concrete type of
 * its Format, and leaves every other field to DefaultFormatterFactory. Four mask-style format
 * types map to a fixed MaskFormatter pattern. Any DecimalFormat gets an EmptyAsNullFormatter that
 * refuses invalid edits, and every other format yields null.
 */
package com.melrinia.swing;

import com.melrinia.format.DateMaskFormat;
import com.melrinia.format.GroupedDigitsFormat;
import com.melrinia.format.StrictNumberFormat;
import com.melrinia.format.TimeMaskFormat;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Фабрика форматирования текствого поля ввода
 * <p/>
 */
public class FormatterFactory extends DefaultFormatterFactory
{
    public javax.swing.JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf)
    {
        // A MelriniaTextField always gets a formatter built from its own format. A null result leads
        // setFormat to install a FormatFilter.
        if (tf instanceof MelriniaTextField) {
            MelriniaTextField melriniaTextField = (MelriniaTextField) tf;
            Format format = melriniaTextField.getFormat();
            return createFormatter(format, false);

        }
        return super.getFormatter(tf);
    }

    /**
     * Получить форматировщик
     *
     * @param format   формат
     * @return форматтер
     */
    private javax.swing.JFormattedTextField.AbstractFormatter createFormatter(
        Format format, boolean inEditor)
    {
        // Mask-style types are checked first, so a format that was both one of them and a
        // DecimalFormat would get a mask, not the number formatter.
        if (format instanceof StrictNumberFormat
            || format instanceof DateMaskFormat
            || format instanceof TimeMaskFormat
            || format instanceof GroupedDigitsFormat) {
            // If the MaskFormatter constructor throws ParseException for the pattern, the
            // exception is caught and the method falls through to the final null, the same as for
            // an unsupported type.
            try {
                String mask;
                if (format instanceof StrictNumberFormat) {
                    mask = "**.##.####";
                }
                else if (format instanceof GroupedDigitsFormat) {
                    mask = "###.###.###.###";
                }
                else if (format instanceof DateMaskFormat) {
                    mask = "##.##.####";
                }
                else {
                    mask = "##.##.#### ##:##";
                }
                // In MaskFormatter '#' accepts one digit, '*' any character, and other characters
                // are literal, so the dots and the colon stay fixed in the field.
                MaskFormatter mf = new MaskFormatter(mask);
                // For StrictNumberFormat the '*' and '#' slots are limited further by a set of
                // valid characters, and isSigned decides which set applies.
                if (format instanceof StrictNumberFormat) {
                    if (((StrictNumberFormat) format).isSigned()) {
                        mf.setValidCharacters("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
                    }
                    else {
                        mf.setValidCharacters("MSKVPLGD0123456789");
                    }
                }
                // Unfilled slots show as spaces.
                mf.setPlaceholderCharacter(' ');
                return mf;
            }
            catch (ParseException e) {
            }
        }
        else if (format instanceof DecimalFormat) {
            EmptyAsNullFormatter formatter = new EmptyAsNullFormatter(this, (NumberFormat) format);
            // With invalid edits disallowed, the formatter refuses any edit that would leave text
            // it cannot parse.
            formatter.setAllowsInvalid(false);
            return formatter;
        }
        return null;
    }
}
