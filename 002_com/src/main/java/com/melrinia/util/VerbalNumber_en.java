/*
 * Spells an integer as English words once, in the constructor, and keeps the result for toString.
 * It uses the same lowest-first split into three-digit groups, prepending each spelled group, with
 * words looked up from the two tables by digit and by group index. Zero produces an empty string,
 * and getCase always returns 0.
 */
package com.melrinia.util;

import java.math.BigInteger;

public class VerbalNumber_en {

    private static final BigInteger THOUSAND = new BigInteger("1000");
    /**
     * Rows hold units, teens 11 to 19, and tens, each indexed by digit; column 0 is empty, and
     * "ten" sits in the tens row at index 1.
     */
    private static final String[][] VERBAL_NUM = new String[][] {{"", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"},
                                                                 {"", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"},
                                                                 {"", "ten", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"}};
    /**
     * Indexed by the group's pass index, so the lowest group gets the empty entry.
     */
    private static final String[] VERBAL_GROUP = new String[] {"", "thousand", "million", "milliard", "trillion", "billion"};

    private BigInteger number;
    private String verbalValue;

    public VerbalNumber_en(String number) {
        this(new BigInteger(number));
    }

    public VerbalNumber_en(BigInteger number) {
        this.number = number;
        verbalValue = toVerbalNumber();
    }

    private String toVerbalNumber() {
        StringBuffer sbResult = new StringBuffer();
        if (number.signum() == 0) {
            return "";
        }
        BigInteger[] divRem = number.divideAndRemainder(THOUSAND);
        BigInteger tmp = divRem[0];
        BigInteger remainder = divRem[1];

        int index = 0;
        do {
            sbResult.insert(0, groupToString(remainder.intValue(), index));
            divRem = tmp.divideAndRemainder(THOUSAND);
            tmp = divRem[0];
            remainder = divRem[1];
            index++;
        } while (tmp.signum() != 0 || remainder.signum() != 0);
        return sbResult.toString().trim();
    }

    private String groupToString(int group, int index) {
        if (group == 0) {
            return "";
        }
        StringBuffer sbGroup = new StringBuffer(32);
        String word = "";
        // Hundreds
        int hundredsDigit = group / 100;
        // "and" is added only when the lower two digits are nonzero: 305 gives "three hundred and
        // five", while 300 gives "three hundred".
        int twoDigits = group % 100;
        sbGroup.append(VERBAL_NUM[0][hundredsDigit]);
        if (hundredsDigit != 0) {
            sbGroup.append(" hundred");
            if (twoDigits != 0) {
                sbGroup.append(" and");
            }
            sbGroup.append(" ");
        }
        // Tens
        int tensDigit = twoDigits / 10;
        if (tensDigit > 1) {
            sbGroup.append(VERBAL_NUM[2][tensDigit]).append(" ");
        }
        // Ones
        int onesDigit = group % 10;
        // For 10 to 19, 10 comes from the tens row and 11 to 19 from the teens row.
        if (tensDigit == 1) {
            if (onesDigit == 0) {
                word = VERBAL_NUM[2][1];
            } else {
                word = VERBAL_NUM[1][onesDigit];
            }
        } else {
            word = VERBAL_NUM[0][onesDigit];
        }
        sbGroup.append(word);
        if (word.length() != 0) {
            sbGroup.append(" ");
        }
        sbGroup.append(VERBAL_GROUP[index]);
        // The builder is never empty here, because a zero group returned early, so a separator
        // always follows the scale word.
        if (sbGroup.length() != 0) {
            sbGroup.append(" ");
        }
        return sbGroup.toString();
    }

    /**
     * Always 0.
     */
    public int getCase() {
        return 0;
    }

    public BigInteger getNumber() {
        return number;
    }

    public String toString() {
        return verbalValue;
    }
}
