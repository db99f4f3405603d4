/*
 * Spells a whole number as Ukrainian words, in a masculine and a feminine form, and reports which
 * noun form a following word should take. The constructor computes both strings once through
 * toVerbalNumber. That method splits the number into three-digit groups from the lowest up and
 * passes each group, with its position, to groupToString. groupToString spells the group's
 * hundreds, tens, units and the scale word for that position. The case picked from the lowest
 * group is kept in entityCase and read through getCase.
 */
package com.melrinia.util;

import java.math.BigInteger;

public class VerbalNumber_ua {

    /**
     * Gender selectors for toString(int); they only change how a units digit of 1 or 2 is spelled
     * in the lowest group.
     */
    public static final int MALE_SORT     = 0x00;
    
    public static final int FEMALE_SORT   = 0x01;

    /**
     * Values returned by getCase: NOMINITIVE_CASE when the number ends in 1 but not 11,
     * ACCUSATIVE_CASE when it ends in 2, 3 or 4 but not 12 to 14, and GENITIVE_CASE otherwise,
     * including zero; PREPOSITIONAL_CASE is never set here.
     */
    public static final int NOMINITIVE_CASE     = 0x00;
    
    public static final int GENITIVE_CASE       = 0x01;
    
    public static final int ACCUSATIVE_CASE       = 0x02;
    
    public static final int PREPOSITIONAL_CASE       = 0x03;

    /**
     * Divisor that splits the number into three-digit groups, so each remainder is 0 to 999.
     */
    private static final BigInteger THOUSAND = new BigInteger("1000");

    private BigInteger number;

    private String maleValue;

    private String femaleValue;

    private int entityCase;

    public VerbalNumber_ua(String value) {
        this(new BigInteger(value));
    }

    public VerbalNumber_ua(BigInteger number) {
        this.number = number;
        // Both spellings are built eagerly; each call also rewrites entityCase, with the same
        // result both times because it depends only on number.
        this.maleValue = toVerbalNumber(MALE_SORT);
        this.femaleValue = toVerbalNumber(FEMALE_SORT);
    }

    private String toVerbalNumber(int sort) {
        StringBuffer verbal = new StringBuffer();
        // Zero needs its own word because groupToString returns an empty string for a zero group,
        // so the loop would otherwise produce an empty result.
        if (number.signum() == 0) {
            this.entityCase = GENITIVE_CASE; 
            return NULL;
        }
        // The first split happens before the loop so the do-while body always starts with the
        // lowest group.
        BigInteger[] divideAndRemainder = number.divideAndRemainder(THOUSAND);
        BigInteger fraction = divideAndRemainder[0];
        BigInteger remanent = divideAndRemainder[1];
        int count = 0;
        do {
            int value = remanent.intValue();
            // Groups arrive lowest first, so each one is inserted at the front; every non-empty
            // group ends in a space, which leaves one space between groups, and a zero group adds
            // nothing.
            verbal.insert(0, groupToString(value, count, sort));
            // Последняя и предпоследняя цифра V-x триады полностью определяет
            // окончание всей строки прописью.
            if (count == 0) {
                // Only the lowest group decides the case, e.g. 345 gives tens 4 and units 5, so
                // GENITIVE_CASE; 12 has tens 1, so GENITIVE_CASE; 22 gives units 2, so
                // ACCUSATIVE_CASE.
                int normalizedValueTen = (value % 100) / 10;
                int normalizedValueOne = value % 10; 
                if (normalizedValueTen == 1) {
                    this.entityCase = GENITIVE_CASE;    
                } else  {
                    switch(normalizedValueOne) {
                    case 1: this.entityCase = NOMINITIVE_CASE; break;
                    // Empty cases fall through, so 2, 3 and 4 all take ACCUSATIVE_CASE.
                    case 2: ;
                    case 3: ;
                    case 4: this.entityCase = ACCUSATIVE_CASE; break;
                    default: this.entityCase = GENITIVE_CASE;
                    }
                }
            }
            divideAndRemainder = fraction.divideAndRemainder(THOUSAND);
            fraction = divideAndRemainder[0];
            remanent = divideAndRemainder[1];
            count++;
        } while (fraction.signum() != 0 || remanent.signum() != 0);
        // Removes the trailing space left by the highest group.
        return verbal.toString().trim();
    }

    /**
     * Spells one group of 0 to 999; count is its position: 0 units, 1 thousands, 2 millions, 3
     * milliards, 4 trillions.
     */
    private String groupToString(int value, int count, int sort) {
        // A zero group returns no scale word either, so 1000005 is spelled without any thousands
        // word.
        if (value == 0) {
            return "";
        }
        StringBuffer group = new StringBuffer(32);
        int divide = value / 100;
        String tmp = "";
        switch (divide) {
        case 1: tmp = ONE_HUNDRED + SPACE; break;
        case 2: tmp = TWO_HUNDRED + SPACE; break;
        case 3: tmp = THREE_HUNDRED + SPACE; break;
        case 4: tmp = FOUR_HUNDRED + SPACE; break;
        case 5: tmp = FIVE_HUNDRED + SPACE; break;
        case 6: tmp = SIX_HUNDRED + SPACE; break;
        case 7: tmp = SEVEN_HUNDRED + SPACE; break;
        case 8: tmp = EIGHT_HUNDRED + SPACE; break;
        case 9: tmp = NINE_HUNDRED + SPACE; break;
        case 0: break;
        }
        group.append(tmp);

        tmp = "";
        // Tens digit; 1 is left empty here because teens are spelled as one word in the units
        // step.
        divide = (value % 100) / 10;
        switch (divide) {
        case 2: tmp = TWENTY + SPACE; break;
        case 3: tmp = THIRTY + SPACE; break;
        case 4: tmp = FORTY + SPACE; break;
        case 5: tmp = FIFTY + SPACE; break;
        case 6: tmp = SIXTY + SPACE; break;
        case 7: tmp = SEVENTY + SPACE; break;
        case 8: tmp = EIGHTY + SPACE; break;
        case 9: tmp = NINETY + SPACE; break;
        case 1: break;
        case 0: break;
        }
        group.append(tmp);

        // Keeps the tens digit, because divide is reused for the units digit and the scale word
        // also depends on both.
        int divideOne = divide;
        tmp = "";
        divide = value % 10;
        // With tens 1 the teen word replaces the units word, e.g. 13 gives "тринадцять" and no
        // separate "три".
        if (divideOne == 1) {
            switch (divide) {
            case 0: tmp = TEN + SPACE; break;
            case 1: tmp = ELEVEN + SPACE; break;
            case 2: tmp = TWELVE + SPACE; break;
            case 3: tmp = THIRTEEN + SPACE; break;
            case 4: tmp = FOURTEEN + SPACE; break;
            case 5: tmp = FIFTEEN + SPACE; break;
            case 6: tmp = SIXTEEN + SPACE; break;
            case 7: tmp = SEVENTEEN + SPACE; break;
            case 8: tmp = EIGHTEEN + SPACE; break;
            case 9: tmp = NINETEEN + SPACE; break;
            }
        } else {
            switch (divide) {
            case 1: {
                // Thousands always take the feminine one and two, higher groups the masculine, and
                // only the lowest group follows sort; e.g. 2002 in the feminine form gives "дві
                // тисячі дві".
                switch (count) {
                    case 0: tmp = sort == MALE_SORT ? ONE + SPACE : ONE_F + SPACE;break;
                    case 1: tmp = ONE_F + SPACE; break;    
                    default :tmp = ONE + SPACE; 
                 }
                break;
            }    
            case 2: {
                switch (count) {
                    case 0: tmp = sort == MALE_SORT ? TWO + SPACE : TWO_F + SPACE;break;
                    case 1: tmp = TWO_F + SPACE; break;    
                    default :tmp = TWO + SPACE; 
                 }
                break;
                }
            
            case 3: tmp = THREE + SPACE; break;
            case 4: tmp = FOUR + SPACE; break;
            case 5: tmp = FIVE + SPACE; break;
            case 6: tmp = SIX + SPACE; break;
            case 7: tmp = SEVEN + SPACE; break;
            case 8: tmp = EIGHT + SPACE; break;
            case 9: tmp = NINE + SPACE; break;
            }
        }
        group.append(tmp);

        tmp = "";
        // The scale word follows the same rule as getCase: tens 1 or units 0 and 5 to 9 take the
        // plural form, units 1 the singular, units 2 to 4 the third form; e.g. 21 at count 1 gives
        // "тисяча", 13 gives "тисяч".
        switch (count) {
        case 1: {
            if (divideOne == 1) {
                tmp = THOUSANDRED + SPACE;
            } else {
                switch (divide) {
                case 1: {
                    tmp = ONE_THOUSAND + SPACE;
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    tmp = THOUSANDA + SPACE;
                    break;
                }
                default: {
                    tmp = THOUSANDRED + SPACE;
                    break;
                }
                }
            }
            break;
        }
        case 2: {
            if (divideOne == 1) {
                tmp = MILLIONOV + SPACE;
            } else {
                switch (divide) {
                case 1: {
                    tmp = MILLION + SPACE;
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    tmp = MILLIONA + SPACE;
                    break;
                }
                default: {
                    tmp = MILLIONOV + SPACE;
                    break;
                }
                }
            }
            break;
        }
        case 3: {
            if (divideOne == 1) {
                tmp = MILLIARDOV + SPACE;
            } else {
                switch (divide) {
                case 1: {
                    tmp = MILLIARD + SPACE;
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    tmp = MILLIARDA + SPACE;
                    break;
                }
                default: {
                    tmp = MILLIARDOV + SPACE;
                    break;
                }
                }
            }
            break;
        }
        case 4: {
            if (divideOne == 1) {
                tmp = TRILLIONOV + SPACE;
            } else {
                switch (divide) {
                case 1: {
                    tmp = TRILLION + SPACE;
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    tmp = TRILLIONA + SPACE;
                    break;
                }
                default: {
                    tmp = TRILLIONOV + SPACE;
                    break;
                }
                }
            }
            break;
        }
        }
        group.append(tmp);
        return group.toString();
    }
 
    /**
     * Case computed from the lowest three-digit group of number when the object was built.
     */
    public int getCase() {
        return this.entityCase;
    }

    public BigInteger getNumber() {
        return number;
    }

    /**
     * The masculine spelling is the default text.
     */
    public String toString() {
        return maleValue;
    }

    public String toString(int sort) {
        switch(sort) {
            case MALE_SORT : return this.maleValue;
            case FEMALE_SORT : return this.femaleValue;
            // Any value other than MALE_SORT or FEMALE_SORT is rejected.
            default : throw new IllegalArgumentException();
        }
    }

    /**
     * Word table: one and two have separate feminine forms, and each scale word has three forms
     * matching the singular, two-to-four and plural choices in groupToString.
     */
    private static final String NULL = "нуль";

    private static final String ONE = "один";
    
    private static final String ONE_F = "одна";

    private static final String TWO = "два";
    
    private static final String TWO_F = "дві";

    private static final String THREE = "три";

    private static final String FOUR = "чотири";

    private static final String FIVE = "п'ять";

    private static final String SIX = "шість";

    private static final String SEVEN = "сім";

    private static final String EIGHT = "вісім";

    private static final String NINE = "дев'ять";

    private static final String TEN = "десять";

    private static final String ELEVEN = "одинадцять";

    private static final String TWELVE = "дванадцять";

    private static final String THIRTEEN = "тринадцять";

    private static final String FOURTEEN =  "чотирнадцять";

    private static final String FIFTEEN = "п'ятнадцять";

    private static final String SIXTEEN = "шістнадцять";

    private static final String SEVENTEEN = "сімнадцять";

    private static final String EIGHTEEN = "вісімнадцять";

    private static final String NINETEEN = "дев'ятнадцять";

    private static final String TWENTY = "двадцять";

    private static final String THIRTY = "тридцять";

    private static final String FORTY = "сорок";

    private static final String FIFTY = "п'ятдесят";

    private static final String SIXTY = "шістдесят";

    private static final String SEVENTY = "сімдесят";

    private static final String EIGHTY = "вісімдесят";

    private static final String NINETY = "дев'яносто";

    private static final String ONE_HUNDRED = "сто";

    private static final String TWO_HUNDRED = "двісті";

    private static final String THREE_HUNDRED = "триста";

    private static final String FOUR_HUNDRED = "чотириста";

    private static final String FIVE_HUNDRED = "п'ятсот";

    private static final String SIX_HUNDRED = "шістсот";

    private static final String SEVEN_HUNDRED = "сімсот";

    private static final String EIGHT_HUNDRED = "вісімсот";

    private static final String NINE_HUNDRED = "дев'ятсот";

    private static final String ONE_THOUSAND = "тисяча";
    
    private static final String THOUSANDA = "тисячі";
    
    private static final String THOUSANDRED = "тисяч";

    private static final String MILLION = "мільйон";
    
    private static final String MILLIONA = "мільйона";
    
    private static final String MILLIONOV = "мільйонів";

    private static final String MILLIARD = "мільярд";

    private static final String MILLIARDA = "мільярда";

    private static final String MILLIARDOV = "мільярдів";

    private static final String TRILLION = "трильйон";

    private static final String TRILLIONA = "трильйона";

    private static final String TRILLIONOV = "трильйонів";

    private static final String SPACE = " ";
}
