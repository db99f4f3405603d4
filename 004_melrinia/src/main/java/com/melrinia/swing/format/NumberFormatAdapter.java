/*
 * Wraps a MoneyFormat as a java.text.Format: parseObject turns the token the MoneyFormat reads
 * into an Integer or a BigDecimal, and format passes the value's toString text to the MoneyFormat.
 */
package com.melrinia.swing.format;

import com.melrinia.format.MoneyFormat;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

final class NumberFormatAdapter extends Format
{
	private MoneyFormat format;
	private boolean integerOnly;
	
	public NumberFormatAdapter(MoneyFormat format, boolean integerOnly)
	{
		this.format = format;
		this.integerOnly =  integerOnly;
	}
	
	public final Object parseObject(String str, ParsePosition pos)
	{
		// Parsing starts at the index held by pos, and pos shows how much was consumed.
		String s = format.parseToken(str, pos);
		// A token that is not a valid number makes either conversion throw NumberFormatException.
		return integerOnly ? (Object) Integer.valueOf(s) : (Object) new BigDecimal(s);
	}
	
	public final StringBuffer format(Object obj, StringBuffer to, FieldPosition pos)
	{
		return format.formatValue(obj.toString(), to);
	}
}
