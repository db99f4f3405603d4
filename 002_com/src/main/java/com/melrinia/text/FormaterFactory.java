package com.melrinia.text;

import java.text.Format;
import java.text.ParseException;

/**
 * Форматы полей документа по типу и правилу:
 * <ul>
 * <li>"text": правило "длина;символы" - символы, заменяемые пробелом, или, с '!' впереди,
 * единственно допустимые (например "20;!0123456789-,"); символы можно опустить;
 * <li>"number" и "grouped-number": правило "шаблон printf;длина", например "%1.2f;18";
 * <li>"date": правило - разделитель (по умолчанию '.'); "datetime", "ip" и "mask" - без правила.
 * </ul>
 */
public class FormaterFactory {

    private FormaterFactory() {
    }

    /**
     * @throws ParseException for an unknown type or a rule that does not parse.
     */
    public static Format getFormater(String type, String rule) throws ParseException {
        if (rule == null) {
            // A null rule acts as "".
            rule = "";
        }
        // A null type throws NullPointerException here, not ParseException.
        if (type.equals("date")) {
            // Only the first character of the rule is used as the separator.
            return new StringDateFormat(rule.length() > 0 ? rule.charAt(0) : '.');
        }
        if (type.equals("datetime")) {
            return new StringDateTimeFormat();
        }
        if (type.equals("ip")) {
            return new IPFormat();
        }
        if (type.equals("mask")) {
            return new SecureNumberFormat();
        }
        int delim = rule.indexOf(';');
        try {
            if (type.equals("number") || type.equals("grouped-number")) {
                String pattern = delim == -1 ? rule : rule.substring(0, delim);
                // Without ';' the whole rule is the pattern and the length is 15. "%1.2f;18" gives
                // "%1.2f" and 18, while "%1.2f" gives 15.
                int length = delim == -1 ? 15 : Integer.parseInt(rule.substring(delim + 1).trim());
                return type.equals("number") ? new StringNumberFormat(pattern, length)
                        : new GroupedNumberFormat(pattern, length);
            }
            if (type.equals("text")) {
                String len = delim == -1 ? rule : rule.substring(0, delim);
                String chars = delim == -1 ? "" : rule.substring(delim + 1);
                StringFormat f = new StringFormat(chars.startsWith("!") ? chars.substring(1) : chars,
                        len.trim().length() == 0 ? Integer.MAX_VALUE : Integer.parseInt(len.trim()));
                f.inversePattern(chars.startsWith("!"));
                return f;
            }
        } catch (RuntimeException e) {
            // Number parse errors and other runtime failures caused by the rule become a
            // ParseException at offset 0.
            throw new ParseException("Bad " + type + " format rule: " + rule, 0);
        }
        throw new ParseException("Unknown format type: " + type, 0);
    }
}
