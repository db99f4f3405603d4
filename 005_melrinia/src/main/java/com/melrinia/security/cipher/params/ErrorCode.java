/*
 * Failure reasons given to ParamsException, grouped as general errors, S-box table checks and DSA
 * length checks.
 */
package com.melrinia.security.cipher.params;

public enum ErrorCode {
	MESSAGE_ERROR,
	
	OTHER_ERROR,
	
	PARAMS_CLEARED,
	
	// SBox
	SBOX_INCORRECT_ROWS_CNT,
	SBOX_INCORRECT_COLUMNS_CNT,
	SBOX_INCORRECT_CELL_VALUE,
	SBOX_INCORRECT_DUPLICATE,
	
	// DSA
	DSA_CANNOT_DETERMINATE_BITS,
	DSA_INCORRECT_P_LENGTH,
	DSA_INCORRECT_Q_LENGTH,
	DSA_INCORRECT_G_LENGTH
}
