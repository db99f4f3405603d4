/*
 * Money input mask that takes only digits, minus, dot and comma. Formatting normalises the text to
 * at most 13 integer digits and at most the pattern's fraction digits, then hands a BigDecimal to
 * DecimalPattern.
 */
package com.melrinia.format;

import java.math.BigDecimal;
import java.text.ParsePosition;

/**
 * Денежный формат
 * 
 * @see SpacedNumberFormat
 */
public class MoneyFormat extends MaskFormat {

	private DecimalPattern pattern;
	private String fractionZeros = "";

	public MoneyFormat(String numberPattern, int maxLength) {
		super("-1234567890.,", maxLength);
		pattern = new DecimalPattern(numberPattern);
		// Builds "." plus one zero per fraction digit, so 2 digits give ".00".
		StringBuffer sb = new StringBuffer(".");
		for (int i = 0; i < pattern.getFractionDigits(); ++i) {
			sb.append("0");
		}
		fractionZeros = sb.toString();
		setInvert(true);
	}

	@Override
	public final StringBuffer formatValue(String value, StringBuffer buf) {
		/*
		 * приводит введённое значение к шаблону: не более 13 знаков целой
		 * части и не более заданного числа знаков дробной
		 */
		if (value.equals("")) {
			return buf;
		}
		// A comma is treated as the decimal point.
		value = value.replace(',', '.');
		int dp = 0;
		if (value.indexOf(".") != -1) {
			dp = value.indexOf(".");
		} else {
			dp = value.length();
		}
		StringBuffer intPart = new StringBuffer();
		// Further dots are dropped from the fraction: "12.3.4" becomes "12.34".
		for (int i = dp + 1; i < value.length(); i++) {
			if (value.charAt(i) != '.') {
				intPart = intPart.append(value.charAt(i));
			}
		}
		String res = value.substring(0, dp) + "." + intPart.toString();
		int intSize = res.length() - dp - 1;
		int integerPart = dp;
		int fractionPart = intSize;
		if (dp > 13) {
			if (pattern.getFractionDigits() == -1 && intSize == 0) {
				integerPart = dp;
			} else {
				integerPart = 13;
			}
		}
		// The fraction is truncated, not rounded: "1234,567" with two digits gives "1234.56".
		if (fractionPart > pattern.getFractionDigits()) {
			fractionPart = pattern.getFractionDigits();
		}
		String base = res.substring(0, integerPart);
		// Leading zeros go, but one digit is kept: "007" becomes "7".
		if (integerPart > 1) {
			while (base.startsWith("0") && base.length() > 1) {
				base = base.substring(1);
			}
		}
		if (integerPart == res.length()) {
			base += fractionZeros;
		} else {
			// Takes the point plus fractionPart digits from res.
			base += res.substring(dp, dp + fractionPart + 1);
		}
		// On a parse or format failure, such as "-" giving "-.", the stack trace is printed and
		// buf is returned unchanged.
		try {
			return new StringBuffer(pattern.format(new BigDecimal(base)));
		} catch (Exception e) {
			e.printStackTrace();
			return buf;
		}
	}

	@Override
	public final String parseToken(String text, ParsePosition pos) {
		int start = pos.getIndex();
		int i = pos.getIndex();
		// Unlike the inherited parse, there is no maxLength cap, so the whole run of accepted
		// characters is taken.
		while (i < text.length()) {
			if (invert ^ (allowedChars.indexOf(text.charAt(i)) != -1)) {
				break;
			}
			i++;
		}
		pos.setIndex(i);
		return text.substring(start, i);
	}
	
	public final int getDecimals() {
		return pattern.getFractionDigits();
	}
}
