/*
 * Runs CryptoFactory.main once per factory type and compares the status line it prints: "std" must
 * report OK, and "crc" must report ERROR.
 */
package com.melrinia.security.gost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CryptoFactoryMainTest {

	@Test
	void pureJavaFactoryIsUsableAndANativeOneWithoutItsLibraryIsNot() {
		assertEquals("std - OK", run("std"));
		assertEquals("crc - ERROR", run("crc"));
	}

	/** Runs main and returns its last line of stdout; stderr (the failure's trace) is dropped. */
	private static String run(String type) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		// Autoflush makes main's output reach the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		// Errors go to a discarded buffer, so the failing type's stack trace stays out of the test
		// output.
		System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
		try {
			CryptoFactory.main(new String[] {type});
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		return out.toString().trim();
	}
}
