/*
 * Turns table cell values into display strings and parses edited strings back into typed values,
 * both steered by a format code such as "date", "number" or "double-number". format() branches on
 * the runtime type of the value: Integer, Long and AlphaNumeric values become their plain text,
 * BigDecimal and Date values go through fixed-pattern formatters, and String values are reshaped
 * by the string-to-string formatter that getStringFormater picks. parseObject() goes the other
 * way, and getFormater hands out the string formatters themselves. All formatter objects are
 * per-instance fields reused across calls, and date strings are memoized in two maps keyed by
 * Date.
 */
package com.melrinia.swing.table;

import com.melrinia.awtx.ColorObject;
import com.melrinia.awtx.GraphicsUtil;
import com.melrinia.text.GroupedNumberFormat;
import com.melrinia.text.PrintfFormat;
import com.melrinia.text.SecureNumberFormat;
import com.melrinia.text.StringDateFormat;
import com.melrinia.text.StringNumberFormat;
import com.melrinia.util.AlphaNumeric;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Formatter factory.<br>
 * Factory контeйнер для получения форматтера для значения заданной колонки
 */
public class ColumnFormatterFactory {
	/**
	 * The same instances both format and parse, so a date written by format() reads back through
	 * parseObject() with the same day.month.year pattern.
	 */
	private final SimpleDateFormat sdf  = new SimpleDateFormat("dd.MM.yyyy");
	private final SimpleDateFormat sdfTime  = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private final StringDateFormat ssdf = new StringDateFormat('.');
	/**
	 * Two-decimal formatter, used directly for BigDecimal values without a recognised code and,
	 * wrapped in wsnf, for "decimal-number" strings.
	 */
	private final StringNumberFormat snf = new GroupedNumberFormat("%1.2f", 18);
	private final StringNumberFormat dsnf = new StringNumberFormat("%1.4f", 16);
	private final StringNumberFormat tsnf = new StringNumberFormat("%1.6f", 16);
    private final StringNumberFormat dnsnf = new StringNumberFormat("%1.10f", 14);
	private final StringNumberFormat inf = new StringNumberFormat("%1i", 16);
	private final SecureNumberFormat sf = new SecureNumberFormat();

	/** 4-х значный формат */
	private final PrintfFormat doubleNumberFormatter = new PrintfFormat("%1.4f");
	/** 10-и значный формат */
	private final PrintfFormat tenScaleNumberFormatter = new PrintfFormat("%1.10f");


	/**
	 * Adapters that give the string-based number formatters a java.text.Format face; only winf is
	 * built with integerType true, so parsing through it yields Integer and through the others
	 * BigDecimal.
	 */
	private final Format wsnf = new WrappedNumberFormat(snf, false);
	private final Format wdsnf = new WrappedNumberFormat(dsnf, false);
	private final Format wtsnf = new WrappedNumberFormat(tsnf, false);
	private final Format wdnsnf = new WrappedNumberFormat(dnsnf, false);
	private final Format winf = new WrappedNumberFormat(inf, true);

	/**
	 * Keyed by Date equality, so equal instants share one cached string; entries are only ever
	 * added.
	 */
	private transient HashMap dateStringCache = new HashMap();
	private transient HashMap dateTimeStringCache = new HashMap();

	private final DecimalFormat df = new DecimalFormat();
		{
			// Explicit prefixes make positive values carry "+" and negatives "-", e.g. BigDecimal
			// -3.1 becomes "-3.10" and 5 becomes "+5.00".
			df.setNegativePrefix("-");
			df.setPositivePrefix("+");
			df.setMinimumFractionDigits(2);
			// Symbols come from the default locale and only the decimal separator is forced to
			// '.', so the grouping separator still follows the locale.
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setDecimalSeparator('.');

			df.setDecimalFormatSymbols(dfs);
		}


	private static class WrappedNumberFormat extends Format {
		private StringNumberFormat impl;
		private boolean integerType;
		public WrappedNumberFormat(StringNumberFormat impl, boolean integerType) {
			this.impl = impl;
			this.integerType = integerType;
		}


		/**
		 * impl.parse yields a number string; a string that Integer.valueOf or the BigDecimal
		 * constructor rejects throws NumberFormatException.
		 */
		public Object parseObject(String source, ParsePosition pos) {
			String s = impl.parse(source);
			return integerType ? Integer.valueOf(s) : new BigDecimal(s);
		}

		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			// Any object is formatted through its toString(), so Number and String inputs take the
			// same path.
			return impl.format(obj.toString(), toAppendTo, pos);
		}
	}

	/**
	 * Formats once per distinct Date and returns the cached string afterwards.
	 */
	private String getDateString(Date date) {
		String result = (String) dateStringCache.get(date);
		if(result != null)
			return result;
		result = sdf.format(date);
		dateStringCache.put(date, result);
		return result;
	}

	private String getDateTimeString(Date date) {
		String result = (String) dateTimeStringCache.get(date);
		if(result != null)
			return result;
		result = sdfTime.format(date);
		dateTimeStringCache.put(date, result);
		return result;
	}

	/**
	 * Преобразует значение в формат
	 *
	 * @param value Значение для преобразования
	 * @param format Описатель формата
	 * @return String текстовое представление
	 */
	public String format(Object value, String format) {
        // Checks run in this order; values of any other type, such as Double or Boolean, pass
        // through unchanged and are stringified at the end.
        if (value instanceof AlphaNumeric) {
            value = ((AlphaNumeric)value).toString();
        }
		else if (value instanceof Integer) {
			value = ((Integer)value).toString();
		}
		else if (value instanceof Long) {
			value = ((Long)value).toString();
		}
		else if (value instanceof BigDecimal) {
			// "double-number" gives four decimals, "signed-decimal-number" uses the signed df
			// pattern, "denary-number" ten decimals, and any other code, including null, the
			// two-decimal snf.
			if (format != null && "double-number".equals(format)) {
				value = doubleNumberFormatter.formatBigDecimal((BigDecimal)value);
			}
			else if (format != null && "signed-decimal-number".equals(format)) {
				value = df.format(value);
			}
			else if ( format != null && "denary-number".equals(format) ){
				value = tenScaleNumberFormatter.formatBigDecimal( (BigDecimal) value );
			}
			else {
				value = getDecimalNumberString((BigDecimal) value);
			}
		}
		else if (value instanceof Date) {
			// Only "datetime" adds hours and minutes; "date", null or any other code gives the
			// date alone.
			if (format != null && "datetime".equals(format)) {
				value = getDateTimeString((Date) value);
			}
			else {
				value = getDateString((Date) value);
			}
		}
		else if (value instanceof String) {
			// A String is taken as already-textual data and reshaped by the code's formatter; an
			// unknown code leaves it as is.
			Format preFormater = getStringFormater(format);
			if (null != preFormater) {
				value = preFormater.format(value);
			}
		}
		// null, and only null, yields an empty string.
		return value == null ? "" : String.valueOf(value);
	}

	private String getDecimalNumberString(BigDecimal value) {
		return snf.format((Object) value.toString());
	}

	/** Определяет форматтер (возможность преобразования (парсинга)) для строкового типа */
	private Format getStringFormater(String format) {
		// "date" and "datetime" share one StringDateFormat; a null code matches no branch and
		// returns null.
		if ("decimal-number".equals(format)) { 
			return wsnf;
		}
		else if ("date".equals(format)) {
			return ssdf;
		}
		else if ("datetime".equals(format)) {
			return ssdf;
		}
		else if ("double-number".equals(format)) {
			return wdsnf;
		}
		else if ("triple-number".equals(format)) {
			return wtsnf;
		}
		else if ("number".equals(format)) {
			return winf;
		}
		else if ("mask".equals(format)){
			return sf;
		}
        else if ( "denary-number".equals(format) ) {
            return wdnsnf;
        }
		return null;
	}

	/**
	 * Every listed code casts value to String, so a non-String value with one of these codes
	 * throws ClassCastException.
	 */
	public Object parseObject(Object value, String format) {
        // Empty input maps to "" rather than null, matching what format() returns for null.
        if (null == value || value.equals("")) return "";
		String type = format;
		Object result = "";
		// A date that fails to parse comes back as the original String, so callers may get either
		// a Date or a String.
		if ("date".equals(type)) {
			result = parseDateString((String) value);
		}
		else if ("datetime".equals(type)) {
			result = parseDateTimeString((String) value);
		}
		else if ("number".equals(type)) {
			// Non-numeric text throws NumberFormatException from the Long constructor.
			result = new Long((String) value);
		}
		else if ("decimal-number".equals(type) || "double-number".equals(type) || "signed-decimal-number".equals(type) || "denary-number".equals(type)) {
			result = new BigDecimal((String) value);
		}
		else if ("color-text".equals(type)) {
			result = parseColorText((String) value);
		}
		else if ( "alpha-numeric".equals( type ) ) {
			result = new AlphaNumeric( (String)value );
		}
		else {
			result = value;
		}
		return result;
	}

	private ColorObject parseColorText(String value) {
		// Example: "A$color(red)B" finds the prefix at 1, takes "red" as the color text and keeps
		// "AB" as the label.
		int colorPrefix = value.indexOf("$color(");
		ColorObject result = null;
		// Without the marker the whole string is the label and the color is null.
		if (colorPrefix == -1 || colorPrefix == value.length()) {
			result = new ColorObject(value, null);
		}
		else {
			// Text before the prefix is kept. A missing ")" makes indexOf return -1 and substring
			// throw.
			int end = value.indexOf(")", colorPrefix);
			// 7 is the length of "$color(", so the substring starts just after the opening
			// parenthesis.
			String colorString = value.substring(colorPrefix + 7, end);
			result = new ColorObject(value.substring(0, colorPrefix) + value.substring(end + 1), GraphicsUtil.parseColor(colorString));
		}
		return result;
	}

	private Object parseDateString(String value) {
		Object result = null;
		try {
			// On failure the input string is returned instead, so the caller keeps the user's
			// text.
			result = sdf.parse(value);
		}
		catch (ParseException ex) {
			result = value;
		}
		return result;
	}

	private Object parseDateTimeString(String value) {
		Object result = null;
		try {
			result = sdfTime.parse(value);
		}
		catch (ParseException ex) {
			result = value;
		}
		return result;
	}

	/**
	 * Возвращает форматтер с возможностью преобразования (парсинга) для текстогового представления
	 *
	 * @param formatCode Код типа формата
	 * @return Format
	 */
	public Format getFormater(String formatCode) {
		// formatCode must be non-null; unlike getStringFormater this returns the unwrapped
		// formatters, and codes not listed here, including "triple-number", yield null.
		if (formatCode.equals("decimal-number")) {
			return snf;
		}
		else if (formatCode.equals("date") || formatCode.equals("datetime")) {
			return ssdf;
		}
		else if (formatCode.equals("double-number")) {
			return dsnf;
		}
        else if ( formatCode.equals( "denary-number" ) ){
            return dnsnf;
        }
		else if (formatCode.equals("number")) {
			return inf;
		}
		else if("mask".equals(formatCode)){
			return sf;
		}
		return null;
	}
}
