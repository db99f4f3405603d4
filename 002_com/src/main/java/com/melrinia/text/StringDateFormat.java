package com.melrinia.text;

/**
 * Формат даты дд.мм.гггг в виде строки: только цифры и разделитель, не длиннее 10 знаков.
 */
public class StringDateFormat extends StringFormat {

    public StringDateFormat(char separator) {
        // In inverse mode, the digits and the separator are the only allowed characters.
        super("0123456789" + separator, 10);
        inversePattern(true);
    }
}
