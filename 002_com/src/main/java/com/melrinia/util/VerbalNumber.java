/*
 * Spells an integer as Russian words and records the grammatical case a noun after it should take.
 * The constructor calls toVerbalNumber twice, once for the masculine form and once for the
 * feminine form, and stores both strings. toVerbalNumber splits the number into three-digit groups
 * starting from the lowest. groupToString spells each group together with its scale word, and each
 * group is prepended so the highest group comes first. While the lowest group is processed, the
 * case is written to entityCase, which getCase returns afterwards.
 */
package com.melrinia.util;

import java.math.BigInteger;

public class VerbalNumber {

    /**
     * Gender selectors for the units word of the lowest group; toString(int) accepts only these
     * two values.
     */
    public static final int MALE_SORT = 0;
    public static final int FEMALE_SORT = 1;

    /**
     * Values stored in entityCase: NOMINITIVE_CASE for numbers ending in 1, ACCUSATIVE_CASE for
     * endings 2 to 4, GENITIVE_CASE for zero, teens and every other ending.
     */
    public static final int NOMINITIVE_CASE = 0;      // Именительный
    public static final int GENITIVE_CASE = 1;        // Родительный
    public static final int ACCUSATIVE_CASE = 2;      // Винительный
    public static final int PREPOSITIONAL_CASE = 3;   // Предложный

    private static final BigInteger THOUSAND = new BigInteger("1000");

    private BigInteger number;
    private String maleValue;
    private String femaleValue;
    /**
     * Both conversion calls in the constructor write this field, and they write the same value
     * because it depends only on the number, not on the gender.
     */
    private int entityCase;

    public VerbalNumber(String number) {
        this(new BigInteger(number));
    }

    /**
     * Both spellings are computed here, once, so later toString calls only return stored strings.
     */
    public VerbalNumber(BigInteger number) {
        this.number = number;
        maleValue = toVerbalNumber(MALE_SORT);
        femaleValue = toVerbalNumber(FEMALE_SORT);
    }

    /**
     * Zero returns early. Any other number is consumed one thousand-group per pass, and the scale
     * word for each group comes from its pass index.
     */
    private String toVerbalNumber(int sort) {
        StringBuffer sbResult = new StringBuffer();
        if (number.signum() == 0) {
            entityCase = GENITIVE_CASE;
            return "ноль";
        }

        // The first split happens before the loop so the do-while always handles the lowest group;
        // for 5 the split gives quotient 0 and remainder 5, one pass runs, and the next split
        // yields zeros and ends the loop.
        BigInteger[] divRem = number.divideAndRemainder(THOUSAND);
        BigInteger tmp = divRem[0];
        BigInteger remainder = divRem[1];

        int index = 0;
        do {
            // A zero group adds nothing, scale word included; for 1000005 the groups 5, 0 and 1
            // give "один миллион пять".
            sbResult.insert(0, groupToString(remainder.intValue(), index, sort));

            // Define case
            if (index == 0) {
                // Only the lowest group decides the case, and a tens digit of 1 wins over the last
                // digit: 112 gives GENITIVE_CASE, 122 gives ACCUSATIVE_CASE, and 1000 (group 0,
                // digit 0) gives GENITIVE_CASE.
                int twoDigit = (remainder.intValue() % 100) / 10;
                int oneDigit = remainder.intValue() % 10;
                if (twoDigit == 1) {
                    entityCase = GENITIVE_CASE;
                } else {
                    switch (oneDigit) {
                        case 1: {
                            entityCase = NOMINITIVE_CASE;
                            break;
                        }
                        case 2: case 3: case 4: {
                            entityCase = ACCUSATIVE_CASE;
                            break;
                        }
                        default: {
                            entityCase = GENITIVE_CASE;
                            break;
                        }
                    }
                }
            }

            divRem = tmp.divideAndRemainder(THOUSAND);
            tmp = divRem[0];
            remainder = divRem[1];

            index++;
        } while (tmp.signum() != 0 || remainder.signum() != 0);

        // Each word carries a trailing space, and trim removes the one left by the last group.
        return sbResult.toString().trim();
    }

    /**
     * Takes a group from 0 to 999 and its power-of-thousand index, and returns hundreds, tens,
     * units and scale word, each followed by a space.
     */
    private String groupToString(int group, int index, int sort) {
        if (group == 0) return "";
        StringBuffer sbGroup = new StringBuffer(32);

        // Сотни
        String word;
        // The hundreds digit is 0 to 9; 0 falls to the default and adds nothing.
        switch (group / 100) {
            case 1: {
                word = "сто ";
                break;
            }
            case 2: {
                word = "двести ";
                break;
            }
            case 3: {
                word = "триста ";
                break;
            }
            case 4: {
                word = "четыреста ";
                break;
            }
            case 5: {
                word = "пятьсот ";
                break;
            }
            case 6: {
                word = "шестьсот ";
                break;
            }
            case 7: {
                word = "семьсот ";
                break;
            }
            case 8: {
                word = "восемьсот ";
                break;
            }
            case 9: {
                word = "девятьсот ";
                break;
            }
            default: {
                word = "";
            }
        }
        sbGroup.append(word);

        // Десятки
        int tenByte = (group % 100) / 10;
        word = "";
        // There is no case 1 here: 10 to 19 are spelled whole in the units section below.
        switch (tenByte) {
            case 2: {
                word = "двадцать ";
                break;
            }
            case 3: {
                word = "тридцать ";
                break;
            }
            case 4: {
                word = "сорок ";
                break;
            }
            case 5: {
                word = "пятьдесят ";
                break;
            }
            case 6: {
                word = "шестьдесят ";
                break;
            }
            case 7: {
                word = "семьдесят ";
                break;
            }
            case 8: {
                word = "восемьдесят ";
                break;
            }
            case 9: {
                word = "девяносто ";
                break;
            }
        }
        sbGroup.append(word);

        // Единицы
        word = "";
        int oneByte = group % 10;
        // The gender of 1 and 2 depends on the group: the lowest group follows sort, the thousands
        // group is always feminine, and higher groups are always masculine. So 2002 gives "две
        // тысячи два" for MALE_SORT and "две тысячи две" for FEMALE_SORT.
        if (tenByte != 1) {
            switch (oneByte) {
                case 1: {
                    switch (index) {
                        case 0: {
                            word = sort == MALE_SORT ? "один " : "одна ";
                            break;
                        }
                        case 1: {
                            word = "одна ";
                            break;
                        }
                        default: word = "один ";
                    }
                    break;
                }
                case 2: {
                    switch (index) {
                        case 0: {
                            word = sort == MALE_SORT ? "два " : "две ";
                            break;
                        }
                        case 1: {
                            word = "две ";
                            break;
                        }
                        default: word = "два ";
                    }
                    break;
                }
                case 3: {
                    word = "три ";
                    break;
                }
                case 4: {
                    word = "четыре ";
                    break;
                }
                case 5: {
                    word = "пять ";
                    break;
                }
                case 6: {
                    word = "шесть ";
                    break;
                }
                case 7: {
                    word = "семь ";
                    break;
                }
                case 8: {
                    word = "восемь ";
                    break;
                }
                case 9: {
                    word = "девять ";
                    break;
                }
            }
        } else {
            // With a tens digit of 1, the units digit picks the word from 10 to 19.
            switch (oneByte) {
                case 0: {
                    word = "десять ";
                    break;
                }
                case 1: {
                    word = "одиннадцать ";
                    break;
                }
                case 2: {
                    word = "двенадцать ";
                    break;
                }
                case 3: {
                    word = "тринадцать ";
                    break;
                }
                case 4: {
                    word = "четырнадцать ";
                    break;
                }
                case 5: {
                    word = "пятнадцать ";
                    break;
                }
                case 6: {
                    word = "шестнадцать ";
                    break;
                }
                case 7: {
                    word = "семнадцать ";
                    break;
                }
                case 8: {
                    word = "восемнадцать ";
                    break;
                }
                case 9: {
                    word = "девятнадцать ";
                    break;
                }
            }
        }
        sbGroup.append(word);

        // Группа
        switch (index) {
            case 1: {
                if (tenByte == 1) {
                    word = "тысяч ";
                    break;
                }
                switch (oneByte) {
                    case 1: {
                        word = "тысяча ";
                        break;
                    }
                    case 2: case 3: case 4: {
                        word = "тысячи ";
                        break;
                    }
                    default: word = "тысяч ";
                }
                break;
            }
            case 2: {
                if (tenByte == 1) {
                    word = "миллионов ";
                    break;
                }
                switch (oneByte) {
                    case 1: {
                        word = "миллион ";
                        break;
                    }
                    case 2: case 3: case 4: {
                        word = "миллиона ";
                        break;
                    }
                    default: word = "миллионов ";
                }
                break;
            }
            case 3: {
                if (tenByte == 1) {
                    word = "миллиардов ";
                    break;
                }
                switch (oneByte) {
                    case 1: {
                        word = "миллиард ";
                        break;
                    }
                    case 2: case 3: case 4: {
                        word = "миллиарда ";
                        break;
                    }
                    default: word = "миллиардов ";
                }
                break;
            }
            case 4: {
                if (tenByte == 1) {
                    word = "триллионов ";
                    break;
                }
                switch (oneByte) {
                    case 1: {
                        word = "триллион ";
                        break;
                    }
                    case 2: case 3: case 4: {
                        word = "триллиона ";
                        break;
                    }
                    default: word = "триллионов ";
                }
                break;
            }
            default: {
                word = "";
            }
        }
        sbGroup.append(word);

        return sbGroup.toString();
    }

    /**
     * Returns one of the case constants, fixed at construction from the lowest group.
     */
    public int getCase() {
        return entityCase;
    }

    public BigInteger getNumber() {
        return number;
    }

    /**
     * Defaults to the masculine spelling.
     */
    public String toString() {
        return maleValue;
    }

    /**
     * Any value other than MALE_SORT or FEMALE_SORT throws IllegalArgumentException.
     */
    public String toString(int sort) {
        if (sort == MALE_SORT) {
            return maleValue;
        } else if (sort == FEMALE_SORT) {
            return femaleValue;
        } else {
            throw new IllegalArgumentException();
        }
    }
}
