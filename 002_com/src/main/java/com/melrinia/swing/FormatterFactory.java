/*
 * Chooses a formatter for a JFormattedTextField from the Format the field carries.
 * MelriniaTextField exposes its Format and gets a mask formatter for StringDateFormat or an
 * empty-tolerant number formatter for DecimalFormat. Any other field falls back to the default
 * factory; a MelriniaTextField with any other format gets null.
 */
package com.melrinia.swing;

import com.melrinia.text.StringDateFormat;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

public class FormatterFactory extends DefaultFormatterFactory {

    @Override
    public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField ftf) {
        // Only MelriniaTextField exposes its Format; other fields get the default factory behaviour.
        if (ftf instanceof MelriniaTextField) {
            MelriniaTextField bft = (MelriniaTextField) ftf;
            return getFormatter(bft.getFormat());
        }
        return super.getFormatter(ftf);
    }

    public JFormattedTextField.AbstractFormatter getFormatter(Format f) {
        if (f instanceof StringDateFormat) {
            try {
                // Each # accepts one digit and the dots are fixed literals; unfilled positions
                // show as spaces.
                MaskFormatter mf = new MaskFormatter("##.##.####");
                mf.setPlaceholderCharacter(' ');
                return mf;
            } catch (ParseException e) {
                // Reached only if the mask pattern is rejected, in which case the field gets no
                // formatter.
                return null;
            }
        }
        if (f instanceof DecimalFormat) {
            NumberOrEmptyFormatter nef = new NumberOrEmptyFormatter((NumberFormat) f);
            // Edits that would leave text this formatter cannot parse are refused as they are
            // typed.
            nef.setAllowsInvalid(false);
            return nef;
        }
        return null;

    }

    private class NumberOrEmptyFormatter extends NumberFormatter {

        public NumberOrEmptyFormatter(NumberFormat format) {
            super(format);
            setAllowsInvalid(false);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            // Empty text becomes a null value instead of a parse error, so a number field can be
            // cleared.
            return text.length() == 0 ? null : super.stringToValue(text);
        }
    }
}
