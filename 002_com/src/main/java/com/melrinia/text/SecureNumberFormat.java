/*
 * Writes the input with digits masked; non-digits pass through unchanged and output stops at
 * length characters.
 */
package com.melrinia.text;

import java.text.FieldPosition;

/**
 * Формат скрытого номера: все цифры, кроме четырех последних, заменяются на '*',
 * например "4111111111111111" как "************1111".
 */
public class SecureNumberFormat extends StringFormat {

    public SecureNumberFormat() {
        super("");
    }

    public StringBuffer format(String datum, StringBuffer toAppendTo, FieldPosition pos) {
        // Counts every digit first, so the loop knows how many digits remain from each position.
        int digits = 0;
        for (int i = 0; i < datum.length(); i++) {
            if (Character.isDigit(datum.charAt(i))) {
                digits++;
            }
        }
        for (int i = 0; i < datum.length() && i < length; i++) {
            char c = datum.charAt(i);
            // The post-decrement masks a digit while more than four digits remain, counting
            // itself. For "12-3456" this gives "**-3456".
            if (Character.isDigit(c) && digits-- > 4) {
                toAppendTo.append('*');
            } else {
                toAppendTo.append(c);
            }
        }
        return toAppendTo;
    }
}
