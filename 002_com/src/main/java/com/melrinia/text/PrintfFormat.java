package com.melrinia.text;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Формат числа по шаблону printf: %[ширина][.точность]f для дробных и %[ширина]i (или d)
 * для целых, например "%1.2f". Десятичный разделитель - точка.
 */
public class PrintfFormat {
    /**
     * find() takes the first spec in the pattern. Text around it is ignored.
     */
    private static final Pattern SPEC = Pattern.compile("%(-?\\d*)(?:\\.(\\d+))?([fidFID])");

    private int width;
    private int prec;
    private boolean integer;

    public PrintfFormat(String pattern) {
        Matcher m = SPEC.matcher(pattern);
        if (!m.find()) {
            throw new IllegalArgumentException("Invalid printf pattern: " + pattern);
        }
        // A '-' flag is dropped, so "%-8.2f" pads on the left like "%8.2f".
        width = m.group(1).length() == 0 || m.group(1).equals("-") ? 0 : Math.abs(Integer.parseInt(m.group(1)));
        integer = "iIdD".indexOf(m.group(3).charAt(0)) != -1;
        // Without a precision, a float format uses 6 places.
        prec = integer ? -1 : (m.group(2) == null ? 6 : Integer.parseInt(m.group(2)));
    }

    /**
     * Число знаков после точки; -1 для целого формата.
     */
    public int getPrec() {
        return prec;
    }

    public String tostr(double x) {
        // Double.toString avoids the binary expansion, so 0.1 stays 0.1, not
        // 0.1000000000000000055... With precision 2, 2.345 rounds half up to 2.35.
        return formatBigDecimal(new BigDecimal(Double.toString(x)));
    }

    public String formatBigDecimal(BigDecimal x) {
        String s = x.setScale(integer ? 0 : prec, BigDecimal.ROUND_HALF_UP).toPlainString();
        StringBuffer sb = new StringBuffer();
        // Pads on the left up to width. Longer text is not cut.
        for (int i = s.length(); i < width; i++) {
            sb.append(' ');
        }
        return sb.append(s).toString();
    }

    /**
     * Число без лишних нулей в дробной части, например 1.50 как "1.5" и 2.0 как "2".
     */
    public static String toStr(double x) {
        BigDecimal d = new BigDecimal(Double.toString(x)).stripTrailingZeros();
        // stripTrailingZeros turns 100.0 into 1E+2 with scale -2, and setScale(0) restores "100".
        return (d.scale() < 0 ? d.setScale(0) : d).toPlainString();
    }

    public String toString() {
        return String.format(Locale.US, "%%%d.%d%s", width, prec, integer ? "i" : "f");
    }
}
