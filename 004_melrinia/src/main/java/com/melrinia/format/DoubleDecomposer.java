/*
 * Classifies a double as NaN, infinity or finite and records its sign, including the sign of -0.0.
 * Finite values are reduced to significant digits and a decimal exponent by scanning
 * Double.toString. The result reads as d1.d2d3... × 10^exponent.
 */
package com.melrinia.format;

/**
 * Decomposes double values into a string of digits and an exponent.
 */
final class DoubleDecomposer {
    char[] digits = null;
    int length = 0;
    int exponent = 0;
    String special = null;
    int sign = 1;

    DoubleDecomposer(DecimalPattern pattern) {
        digits = new char[256];
        length = 0;
        // Leaves the fields holding zero: digits "0", length 1, sign +1.
        decompose(0);
    }

    final void classify(double x) {
        special = null;
        sign = 1;
        if (Double.isNaN(x)) {
            special = "nan";
        } else if (x == Double.POSITIVE_INFINITY) {
            special = "inf";
        } else if (x == Double.NEGATIVE_INFINITY) {
            special = "inf";
            sign = -1;
        } else if (x == 0) {
            // -0.0 fails x < 0, so its sign is read from the IEEE sign bit.
            if ((Double.doubleToLongBits(x) & 0x8000000000000000L) == 0L) {
                sign = 1;
            } else {
                sign = -1;
            }
        } else if (x < 0) {
            sign = -1;
        }
    }

    final void decompose(double x) {
        length = 0;
        exponent = 0;
        classify(x);
        if (special != null) {
            return;
        }
        if (x == 0) {
            digits[0] = '0';
            length = 1;
            return;
        }
        // Digits are taken from the magnitude, and the sign stays in the field.
        if (x < 0) {
            x = -x;
        }
        String xString = Double.toString(x);
        int xLen = xString.length();
        int decimalPoint = -1;
        int i = 0;
        // Skips leading zeros and notes the point: for "0.05" the scan stops at '5' with
        // decimalPoint 1.
        while (i < xLen) {
            char ch = xString.charAt(i);
            if (ch == '.') {
                decimalPoint = i;
            } else if (ch != '0') {
                break;
            }
            i += 1;
        }
        length = 0;
        while (i < xLen) {
            char ch = xString.charAt(i);
            if (ch == '.') {
                decimalPoint = i;
            } else if (ch == 'e' || ch == 'E') {
                break;
            } else {
                digits[length++] = ch;
            }
            i += 1;
        }
        // Stopping before the end means an 'E' was hit. "1.0E10" parses exponent 10 and keeps
        // digits "10".
        if (i < xLen) {
            exponent = Integer.parseInt(xString.substring(i + 1));
        } else {
            exponent = 0;
        }
        if (decimalPoint == -1) {
            exponent += length - 1;
        } else {
            // i - length counts the non-digit characters and leading zeros before the point. For
            // "123.45", exponent = 3 - (6 - 5) = 2, and for "0.05", 1 - (4 - 1) = -2.
            exponent += decimalPoint - (i - length);
        }
    }

}
