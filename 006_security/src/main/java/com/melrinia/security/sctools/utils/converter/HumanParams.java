/*
 * Defines the contract for parameter sets that can be printed as text, wiped and checked, plus the
 * unchecked exception their checks throw. The implementations here null their fields in clear, and
 * afterwards validate reports PARAMS_CLEARED. Otherwise validate re-runs the implementation's own
 * field checks.
 */
package com.melrinia.security.sctools.utils.converter;

public interface HumanParams {

    String print();

    void clear();

    void validate() throws HumanParamsException;

    /**
     * Unchecked, so code that calls validate, or a constructor that checks its input, needs no
     * throws clause. The free text sits in its own field and is never passed to RuntimeException,
     * so it is read through getDescription rather than getMessage.
     */
    class HumanParamsException extends RuntimeException {

        public enum Err {
            MESSAGE_ERROR, OTHER_ERROR,
            PARAMS_CLEARED,
            SBOX_INCORRECT_ROWS_CNT, SBOX_INCORRECT_COLUMNS_CNT,
            SBOX_INCORRECT_CELL_VALUE, SBOX_INCORRECT_DUPLICATE,
            DSA_CANNOT_DETERMINATE_BITS, DSA_INCORRECT_P_LENGTH,
            DSA_INCORRECT_Q_LENGTH, DSA_INCORRECT_G_LENGTH,
        }

        private Err error;
        private String message;

        public HumanParamsException(Err error) {
            this.error = error;
            this.message = null;
        }
        /**
         * In this free-text form the code is always MESSAGE_ERROR, and getDescription returns the
         * given text unchanged.
         */
        public HumanParamsException(String errTxt) {
            this.error = Err.MESSAGE_ERROR;
            this.message = new String(errTxt);
        }
        public Err getError() {
            return error;
        }

        public String getDescription() {
            switch (error) {
                case MESSAGE_ERROR:
                    return message;
                case OTHER_ERROR:
                    return "other error";
                case PARAMS_CLEARED:
                    return "parameters was cleared";
                case SBOX_INCORRECT_ROWS_CNT:
                    return "sbox must have 8 rows";
                case SBOX_INCORRECT_COLUMNS_CNT:
                    return "sbox must have 16 columns";
                case SBOX_INCORRECT_CELL_VALUE:
                    return "sbox cells must have values from 0 to 15";
                case SBOX_INCORRECT_DUPLICATE:
                    return "sbox row must not have duplicate values";
                case DSA_CANNOT_DETERMINATE_BITS:
                    return "L & N parameters are not consistent with §4.2 of FIPS 186-3";
                case DSA_INCORRECT_P_LENGTH:
                    return "condition 2^L-1 < p < 2^L is not met";
                case DSA_INCORRECT_Q_LENGTH:
                    return "condition 2^N-1 < q < 2^L is not met";
                case DSA_INCORRECT_G_LENGTH:
                    return "condition 1 < g < p is not met";
                // Every constant of Err has a case above, so this branch is reached only if a
                // constant is added without one.
                default:
                    return "unknown error code or without description";

            }
        }
    }
}
