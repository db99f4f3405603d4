/*
 * Formats a number through the inherited format, then splits the integer part into groups of three
 * digits with spaces. Parsing reverses this by keeping inherited pattern characters and dropping
 * the spaces. The inherited pattern and length fields are shared by both directions.
 */
package com.melrinia.text;

import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * Числовой формат с разбиением целой части на группы по три цифры через пробел,
 * например 1234567.5 как "1 234 567.50". Разбор пропускает пробелы между группами.
 */
public class GroupedNumberFormat extends StringNumberFormat {

    public GroupedNumberFormat(String pattern, int length) {
        super(pattern, length);
    }

    public StringBuffer format(String datum, StringBuffer toAppendTo, FieldPosition pos) {
        // Whitespace is stripped before formatting, so already grouped input such as "1 234"
        // formats again. The trim leaves only the number's own characters for counting group
        // positions.
        String s = super.format(datum.replaceAll("\\s", ""), new StringBuffer(), pos).toString().trim();
        int point = s.indexOf('.');
        if (point == -1) {
            point = s.length();
        }
        // Skips a leading minus, so "-123456.50" becomes "-123 456.50" rather than "- 123 456.50".
        int start = (s.startsWith("-") ? 1 : 0);
        StringBuffer sb = new StringBuffer(s);
        // Inserts from right to left so earlier indices stay valid. For "1234567.50", point is 7:
        // i=4 gives "1234 567.50", i=1 gives "1 234 567.50", and i=-2 stops.
        for (int i = point - 3; i > start; i -= 3) {
            sb.insert(i, ' ');
        }
        return toAppendTo.append(sb);
    }

    public String parse(String source, ParsePosition pos) {
        int index = pos.getIndex();
        int index2 = index;
        StringBuffer sb = new StringBuffer();
        // Length counts only kept characters, not spaces. Scanning stops at the first character
        // that is neither a space nor in the pattern, and pos ends there.
        while (index2 < source.length() && sb.length() < length
                && (source.charAt(index2) == ' ' || pattern.indexOf(source.charAt(index2)) != -1)) {
            if (source.charAt(index2) != ' ') {
                sb.append(source.charAt(index2));
            }
            index2++;
        }
        pos.setIndex(index2);
        return sb.toString();
    }
}
