/*
 * Computes the check digit of an eight-digit organization code from its first seven digits, as a
 * weighted sum modulo 11. Codes whose full value lies from 30000000 to 60000000 use the second
 * weight row. A remainder of 10 repeats the sum with every weight raised by 2, and a second 10
 * becomes 0.
 */
package ua.com.galvofen.autoclient.app.client;

public final class OrgCodeChecksum
{
    private static final int[][] weights = new int[][] {
            {1, 2, 3, 4, 5, 6, 7},
            {7, 1, 2, 3, 4, 5, 6}
    };

    public final char computeCheckDigit(String orgCode)
    {
        String orgCodeBase = orgCode.substring(0, 7);

        // Parses the whole code, including its last digit, only to pick the weight row; a
        // non-digit character throws NumberFormatException.
        int orgCodeInt = Integer.parseInt(orgCode);

        int[] orgCodeWeights = weights[0];
        // For 12345678 the first row gives 1+4+9+16+25+36+49 = 140, and 140 % 11 = 8, so the
        // result is '8'.
        if (orgCodeInt >= 30000000 && orgCodeInt <= 60000000)
        {
            orgCodeWeights = weights[1];
        }

        int checkDigit = weightedSum(orgCodeBase, orgCodeWeights, 0);
        if (checkDigit == 10)
        {
            checkDigit = weightedSum(orgCodeBase, orgCodeWeights, 2);
            if (checkDigit == 10)
            {
                checkDigit = 0;
            }
        }

        return Character.forDigit(checkDigit, 10);
    }

    private static int weightedSum(String orgCodeBase, int[] digitWeights, int offset)
    {
        int sum = 0;
        for (int i = 0; i < digitWeights.length && i < orgCodeBase.length(); i++)
        {
            int operand1 = digitWeights[i] + offset;
            int operand2 = Character.digit(orgCodeBase.charAt(i), 10);

            sum += operand1 * operand2;
        }

        return sum % 11;
    }
}
