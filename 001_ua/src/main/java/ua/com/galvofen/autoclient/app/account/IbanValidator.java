/*
 * Validates fields marked @Iban by checking the format with a regular expression, then the mod 97
 * check digits.
 */
package ua.com.galvofen.autoclient.app.account;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.math.BigInteger;

public class IbanValidator implements ConstraintValidator<Iban, String> {

    private static final BigInteger MOD = BigInteger.valueOf(97);

    @Override
    public boolean isValid(String iban, ConstraintValidatorContext context) {
        if (iban == null) {
            return true;
        }
        // Eight digits after UA cover the two check digits and the six-digit bank code; the 19
        // account characters may be digits or capital letters.
        if (!iban.matches("UA\\d{8}[0-9A-Z]{19}")) {
            return false;
        }
        // The first four characters go to the end and every letter becomes two digits (A=10).
        String moved = iban.substring(4) + iban.substring(0, 4);
        StringBuilder digits = new StringBuilder();
        for (char c : moved.toCharArray()) {
            // Base-36 digits map 0-9 to themselves and A..Z to 10..35, so the moved "UA" appends
            // "3010".
            digits.append(Character.digit(c, 36));
        }
        // The number has up to 60 digits, which is too large for a long, hence BigInteger.
        return new BigInteger(digits.toString()).mod(MOD).intValue() == 1;
    }
}
