/*
 * Checks a string against the OrgCodeKeying constraint: an eight-character value passes only if
 * its last character equals the digit that OrgCodeChecksum computes.
 */
package ua.com.galvofen.autoclient.app.client;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class OrgCodeKeyingValidator implements ConstraintValidator<OrgCodeKeying, String>
{
    private final OrgCodeChecksum checksum = new OrgCodeChecksum();

    @Override
    public boolean isValid(String orgCodeStr, ConstraintValidatorContext constraintValidatorContext)
    {
        // Null and any other length are reported valid, so this check rejects only wrong check
        // digits; an eight-character value with non-digits throws instead of returning false.
        if (orgCodeStr == null || orgCodeStr.length() != 8)
        {
            return true;
        }

        char calculatedDigit = checksum.computeCheckDigit(orgCodeStr);
        char inputDigit = orgCodeStr.charAt(7);

        if (calculatedDigit != inputDigit)
        {
            return false;
        }

        return true;
    }
}
