package com.melrinia.text;

/**
 * Формат даты и времени дд.мм.гггг чч:мм в виде строки: только цифры, точки, пробел и
 * двоеточие, не длиннее 16 знаков.
 */
public class StringDateTimeFormat extends StringFormat {

    public StringDateTimeFormat() {
        // Space and colon let the time part after the date pass.
        super("0123456789.: ", 16);
        inversePattern(true);
    }
}
