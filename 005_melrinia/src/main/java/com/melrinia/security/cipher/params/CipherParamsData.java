package com.melrinia.security.cipher.params;

/**
 * The data of a block-cipher parameter set: block size and number of rounds.
 */
interface CipherParamsData {

	/**
	 * Block size as this parameter set defines it.
	 */
	int getBlockSize();

	/**
	 * Number of cipher rounds the parameter set prescribes.
	 */
	int getRounds();
}
