/*
 * Tests OrgCodeChecksum.computeCheckDigit with known registered codes, the shifted weights for
 * codes between thirty and sixty million, the retry with raised weights when the remainder is ten,
 * and a non-numeric code.
 */
package ua.com.galvofen.autoclient.app.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class OrgCodeChecksumTest
{
    private final OrgCodeChecksum checksum = new OrgCodeChecksum();

    @Test
    void computesTheCheckDigitOfRegisteredCodes()
    {
        assertEquals('0', checksum.computeCheckDigit("14360570"));
        assertEquals('9', checksum.computeCheckDigit("00032129"));
    }

    @Test
    void usesTheShiftedWeightsBetweenThirtyAndSixtyMillion()
    {
        // 3,0,0,0,0,0,1 weighted 7,1,2,3,4,5,6: 27 % 11 = 5; with weights 1..7 it would be 10 -> 0.
        assertEquals('5', checksum.computeCheckDigit("30000010"));
    }

    @Test
    void retriesWithRaisedWeightsWhenTheRemainderIsTen()
    {
        // 3 weighted 7: 21 % 11 = 10; weighted 9: 27 % 11 = 5.
        assertEquals('5', checksum.computeCheckDigit("00000030"));
    }

    @Test
    void rejectsANonNumericCode()
    {
        // A letter in the code must surface as NumberFormatException rather than producing a
        // digit.
        assertThrows(NumberFormatException.class, () -> checksum.computeCheckDigit("1234567X"));
    }
}
