/*
 * Turns values into display strings. format2 dispatches on the runtime type: EmptyText and Integer
 * use their own toString, BigDecimal goes through the default format that create sets to the
 * two-decimal MoneyFormat, and Date is rendered as dd.MM.yyyy and cached per instance. The static
 * MoneyFormat objects are shared by every instance, and three of them are also wrapped in
 * NumberFormatAdapter for the string branch's type names.
 */
package com.melrinia.swing.format;

import com.melrinia.codec.EmptyText;
import com.melrinia.format.DateMaskFormat;
import com.melrinia.format.DecimalPattern;
import com.melrinia.format.GroupedDigitsFormat;
import com.melrinia.format.MoneyFormat;
import com.melrinia.format.SpacedNumberFormat;

import java.awt.Image;
import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final public class ValueFormatter
{
	private static MoneyFormat moneyFormat = new SpacedNumberFormat("%1.2f", 15);
	private static MoneyFormat rateFormat = new MoneyFormat("%1.4f", 15);
	private static MoneyFormat intFormat = new MoneyFormat("%1i", 15);
 
	private static DecimalPattern percentFormat = new DecimalPattern("%1.4f");
	     
	/**
	 * When parsing, decimalFormat and doubleFormat yield BigDecimal values and numberFormat yields
	 * Integer values.
	 */
	private static Format decimalFormat = new NumberFormatAdapter(moneyFormat, false); 
	private static Format doubleFormat = new NumberFormatAdapter(rateFormat, false);
	private static Format numberFormat = new NumberFormatAdapter(intFormat, true);

	/**
	 * Only create sets this field. An instance made with new has none, so its BigDecimal values
	 * fall back to DecimalPattern.formatDouble.
	 */
	private Format defaultFormat;

	/**
	 * Maps each Date to its formatted text for this instance. Nothing removes entries, so each
	 * distinct date is formatted only once.
	 */
	private transient HashMap dateCache = new HashMap();

	static
	{
		Class[] types = new Class[]{ BigDecimal.class, Date.class, Image.class, Integer.class, String.class};
	}
	
	public static ValueFormatter create()
	{
		ValueFormatter vf = new ValueFormatter();
		vf.defaultFormat = moneyFormat;
		return vf;
	}
	

	public final String format2(Object value, String palette)
	{
		Format f = null;

		if (value instanceof EmptyText)
			value = ((EmptyText) value).toString();
		else if (value instanceof Integer)
			value = ((Integer) value).toString();
		else if (value instanceof BigDecimal)
		{
			BigDecimal bd = (BigDecimal) value;
			f = defaultFormat;
			// The Format receives the decimal's plain string, for example "1234.5", rather than
			// the number itself.
			value = f == null ? DecimalPattern.formatDouble(bd.doubleValue()) : f.format(bd.toString());
		}
		else if (value instanceof Date)
		{
			Date date = (Date) value;
			String s;
			if ((s = (String) dateCache.get(date)) != null)
				value = s;
			else
			{
				// A new SimpleDateFormat is built on each cache miss, and its result is stored so
				// the next request for an equal Date skips it.
				f = new SimpleDateFormat("dd.MM.yyyy");
				value = f.format(date);
				dateCache.put(date, value);
			}
		}
		else if (value instanceof String)
		{
			// no format type is selected here, so strings are passed through unchanged
			String type = null;
			if ("decimal-number".equals(type))
				f = decimalFormat;
			else if ("date".equals(type))
				f = new DateMaskFormat('.');
			else if ("ip".equals(type))
				f = new GroupedDigitsFormat();
			else if ("datetime".equals(type))
				f = new DateMaskFormat('.');
			else if ("double-number".equals(type))
					f = doubleFormat;
			else if ("number".equals(type))
				f = numberFormat;

			if (f != null)
				value = f.format(value);
		}

		
		// null becomes an empty string. Anything else, including types that no branch handles,
		// becomes its String.valueOf text.
		return value == null ? "" : String.valueOf(value);
	}
	
	
}
