/*
 * Turns typed cell values into display strings and parses entered text back into typed values,
 * both driven by format names such as "date", "datetime", "number", "decimal-number",
 * "double-number" and "big-number". The number formats and their adapters are static and shared by
 * all instances. Each instance carries its own date, date-time and number formats, plus per-Date
 * string caches. createDefault gives an instance whose BigDecimal display uses the grouped
 * two-decimal format.
 */
package com.melrinia.grid;

import com.melrinia.awtx.GraphicsUtil;
import com.melrinia.awtx.ColorObject;
import com.melrinia.text.GroupedNumberFormat;
import com.melrinia.text.IPFormat;
import com.melrinia.text.PrintfFormat;
import com.melrinia.text.StringDateFormat;
import com.melrinia.text.StringNumberFormat;
import com.melrinia.util.AlphaNumeric;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Обеспечивает форматирование значений ячеек таблицы.
 * 
 */
public class ValueFormats {

    /**
     * Each StringNumberFormat here receives 15 as its second argument; the patterns give two
     * decimals, four decimals and integers.
     */
    private static StringNumberFormat groupedDecimalFormat = new GroupedNumberFormat(
            "%1.2f", 15);

    private static StringNumberFormat decimal4Format = new StringNumberFormat(
            "%1.4f", 15);

    private static StringNumberFormat integerFormat = new StringNumberFormat(
            "%1i", 15);

    private static PrintfFormat printfFormat4 = new PrintfFormat("%1.4f");

    /**
     * Adapters expose the string-based number formats as java.text.Format. The integer adapter
     * parses to Integer, and the others parse to BigDecimal.
     */
    private static Format decimalFormatAdapter = new NumberFormatAdapter(
            groupedDecimalFormat, false);

    private static Format doubleFormatAdapter = new NumberFormatAdapter(
            decimal4Format, false);

    private static Format integerFormatAdapter = new NumberFormatAdapter(
            integerFormat, true);

    /**
     * Создает экземпляр конвертера с настройками по умолчанию.
     */
    public static ValueFormats createDefault() {
        ValueFormats formats = new ValueFormats();
        formats.setNumberFormat(groupedDecimalFormat);
        return formats;
    }

    public DateFormat getDateFormat() {
        // Without a configured format, a new SimpleDateFormat is built on each call. formatDate's
        // cache limits that to one build per distinct Date.
        if (dateFormat == null)
            return new SimpleDateFormat("dd.MM.yyyy");
        else
            return dateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        dateCache.clear();
    }

    public DateFormat getDateTimeFormat() {
        if (this.dateTimeFormat == null)
            return new SimpleDateFormat("dd.MM.yyyy HH:mm");
        else
            return this.dateTimeFormat;
    }

    public void setDateTimeFormat(DateFormat dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
        dateTimeCache.clear();
    }

    public Format getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(Format numberFormat) {
        this.numberFormat = numberFormat;
    }

    protected DateFormat dateFormat;

    protected DateFormat dateTimeFormat;

    protected java.text.Format numberFormat;

    /**
     * Separate caches serve date and date-time formatting, each keyed by Date. A cache is emptied
     * only when its format is set.
     */
    private transient HashMap dateCache = new HashMap();

    private transient HashMap dateTimeCache = new HashMap();

    private String formatDate(Date date) {
        // Each distinct Date is formatted once per cache. Two Date objects for the same instant
        // share one entry, because Date equality compares the time value.
        String result = (String) dateCache.get(date);
        if (result != null)
            return result;

        result = getDateFormat().format(date);
        dateCache.put(date, result);

        return result;
    }

    private String formatDateTime(Date date) {
        String result = (String) dateTimeCache.get(date);
        if (result != null)
            return result;

        result = getDateTimeFormat().format(date);
        dateTimeCache.put(date, result);

        return result;
    }

    public String formatValue(Object value, String format) {
        Object result = value;
        // Dispatches on the value's runtime type. Types not listed pass through unchanged and end
        // as String.valueOf, and null ends as an empty string.
        if (value instanceof AlphaNumeric) {
            result = (value).toString();
        } else if (value instanceof Integer) {
            result = ((Integer) value).toString();
        } else if (value instanceof BigDecimal) {
            // For BigDecimal, "double-number" gives four decimals, "big-number" gives the plain
            // toString, and any other format uses the instance's numberFormat.
            if (format != null && "double-number".equals(format))
                result = printfFormat4.formatBigDecimal((BigDecimal) value);
            else if (format != null && "big-number".equals(format))
                result = ((BigDecimal) value).toString();
            else
                result = formatDecimal((BigDecimal) value);
        } else if (value instanceof Date) {
            if (format != null && "datetime".equals(format))
                result = formatDateTime((Date) value);
            else
                result = formatDate((Date) value);
        } else if (value instanceof String) {
            Format fmt = getFormatFor(format);
            // Strings with an unknown or null format are shown unchanged.
            if (fmt != null)
                result = fmt.format(value);
        }

        return result == null ? "" : String.valueOf(result);
    }

    private String formatDecimal(BigDecimal value) {
        String result;
        if (numberFormat == null) {
            result = PrintfFormat.toStr(value.doubleValue());
        } else
            result = numberFormat.format(value.toString());

        return result;
    }

    public static final java.lang.Class[] supportedTypes = {
            java.math.BigDecimal.class, java.util.Date.class,
            java.awt.Image.class, java.lang.Integer.class,
            java.lang.String.class };

    public static Format getFormatFor(String format) {
        if ("decimal-number".equals(format))
            return decimalFormatAdapter;
        else if ("date".equals(format))
            return new StringDateFormat('.');
        else if ("ip".equals(format))
            return new IPFormat();
        else if ("datetime".equals(format))
            return new StringDateFormat('.');
        else if ("double-number".equals(format))
            return doubleFormatAdapter;
        else if ("number".equals(format))
            return integerFormatAdapter;

        return null;
    }

    /**
     * Преобразует значения ячейки из текстовой в необходимую типизированную.
     */
    public static Object parseCellValue(ColorObject cell, String format) {
        // Modifies and returns the same cell: its type is set to the format name, and its object
        // is replaced by the parsed form, or by "" when empty.
        cell.setType(format);
        Object o = cell.getObj();

        if (o == null || "".equals(o))
            cell.setObj("");
        else
            cell.setObj(parseValue(o, format));

        return cell;
    }

    public static Object parseValue(Object value, String format) {
        Object result = value;
        if (value == null || value.equals("")) {
            // Empty input becomes "" for every format, so callers get a String rather than null.
            return "";
        } else {
            String formatted = "";
            if ("date".equals(format)) {
                // Date text must be dd.MM.yyyy. Text that fails to parse comes back as the
                // original String rather than a Date.
                result = parseDate((String) value);
            } else if ("datetime".equals(format)) {
                result = parseDateTime((String) value);
            } else if ("number".equals(format)) {
                // Integer and BigDecimal construction throw NumberFormatException for malformed
                // text, and nothing here catches it.
                result = new Integer((String) value);
            } else if ("decimal-number".equals(format)
                    || "double-number".equals(format)) {
                result = new BigDecimal((String) value);
            } else if ("big-number".equals(format)) {
                result = new BigDecimal((String) value);
            } else if ("color-text".equals(format) || "combobox".equals(format)) {
                // Both formats yield a ColorObject, with a null color when no marker is present.
                result = parseColoredText((String) value);
            } else if ("alpha-numeric".equals(format)) {
                result = new AlphaNumeric((String) value);
            } else {
                result = value;
            }
        }
        return result;
    }

    /**
     * Expects "$color(name)text". Any text before the marker is kept in the result text.
     */
    private static ColorObject parseColoredText(String value) {
        int start = value.indexOf("$color(");
        if (start == -1 || start == value.length()) {
            return new ColorObject(value, null);
        } else {
            int end = value.indexOf(")", start);
            // The name starts seven characters after the marker, just past "$color(". For example,
            // "Sum $color(red)42" gives text "Sum 42" and color name "red".
            String colorName = value.substring(start + 7, end);
            String text = value.substring(0, start) + value.substring(end + 1);
            return new ColorObject(text, GraphicsUtil
                    .parseColor(colorName));
        }
    }

    private static Object parseDate(String source) {
        // A new SimpleDateFormat on each call. It is lenient by default, so out-of-range fields
        // such as day 32 roll over instead of failing.
        SimpleDateFormat mdf1 = new SimpleDateFormat("dd.MM.yyyy");
        try {
            return mdf1.parse(source);
        } catch (ParseException pe) {
            return source;
        }
    }

    private static Object parseDateTime(String source) {
        SimpleDateFormat mdf1 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        try {
            return mdf1.parse(source);
        } catch (ParseException pe) {
            return source;
        }
    }

    public static Format getParseFormat(String format) {
        // Unlike getFormatFor, this returns the string-based number formats themselves rather than
        // the adapters. format must not be null, since equals is called on it.
        if (format.equals("decimal-number"))
            return groupedDecimalFormat;
        else if (format.equals("date") || format.equals("datetime"))
            return new StringDateFormat('.');
        else if (format.equals("double-number"))
            return decimal4Format;
        else if (format.equals("number"))
            return integerFormat;
        else
            return null;
    }

    /**
     * Bridges a StringNumberFormat, which works on strings, to the java.text.Format interface.
     */
    private static class NumberFormatAdapter extends Format {

        private StringNumberFormat format;

        private boolean integer;

        public NumberFormatAdapter(StringNumberFormat format, boolean integer) {
            super();

            this.format = format;
            this.integer = integer;
        }

        /**
         * Parsing starts at the index held by position, and position shows how much was consumed.
         * The integer flag chooses Integer or BigDecimal as the result.
         */
        public Object parseObject(String string, ParsePosition position) {
            String r = this.format.parse(string, position);

            // Integer.valueOf or the BigDecimal constructor throws if the parsed text is not a
            // valid number.
            return this.integer ? (Object) Integer.valueOf(r) : new BigDecimal(
                    r);
        }

        public StringBuffer format(Object object, StringBuffer where,
                FieldPosition field) {
            // Any object is formatted through its toString, so a BigDecimal 1234.5 is passed on as
            // "1234.5".
            return this.format.format(object.toString(), where, field);
        }

    }
}
