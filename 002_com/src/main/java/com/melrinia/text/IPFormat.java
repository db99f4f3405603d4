package com.melrinia.text;

/**
 * Формат IP-адреса ннн.ннн.ннн.ннн в виде строки: только цифры и точки, не длиннее 15 знаков.
 */
public class IPFormat extends StringFormat {

    public IPFormat() {
        super("0123456789.", 15);
        // As with '!' in a text rule, these are the only allowed characters.
        inversePattern(true);
    }
}
