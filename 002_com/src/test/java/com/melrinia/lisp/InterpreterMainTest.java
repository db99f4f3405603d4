/*
 * Runs Interpreter.main on files under examples/lisp and compares what it prints. The run helper
 * captures stdout and stderr separately, so each test can check that output lands on the right
 * stream.
 */
package com.melrinia.lisp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The interpreter's main on the example programs of examples/lisp, with and without debug info.
 */
class InterpreterMainTest {

	@Test
	void runsTheExampleProgram() {
		String[] out = run("examples/lisp/demo.lisp");
		// Carriage returns are removed, so the expected text matches on any platform's line
		// endings.
		assertEquals("5! = 120\n(7 + 2) * 3 - 1 = 26, 9 / 3 = 3\n-4 is negative, 0 is zero\n"
				+ "Lisp calls Java, length 15\n", out[0].replace("\r", ""));
		assertEquals("", out[1]);
	}

	@Test
	void reportsTheSyntaxErrorAndRunsNothing() {
		String[] out = run("examples/lisp/syntax-error.lisp");
		assertEquals("", out[0]);
		// A syntax error prints nothing to stdout; the parse error and its line are on stderr.
		assertTrue(out[1].contains("ParseException: Missing ')'"), out[1]);
		assertTrue(out[1].contains("Line: 5 Token: EOF"), out[1]);
	}

	@Test
	void debugInfoGivesTheLinesOfARunTimeError() {
		// DebugInfo.main runs on trace.dbg before the interpreter is given that file.
		DebugInfo.main(new String[] {"examples/lisp/trace.dbg", "0"});

		String out = run("examples/lisp/trace.lisp")[0];
		assertTrue(out.contains("Reference to undefined function: g@1"), out);
		assertTrue(out.contains("at $USER$::h(examples/lisp/trace.lisp:4)"), out);
		out = run("examples/lisp/trace.lisp", "examples/lisp/trace.dbg")[0];
		assertTrue(out.contains("at $USER$::h(examples/lisp/trace.lisp:20)"), out);
	}

	/** Runs main and returns what it printed to stdout and to stderr. */
	private static String[] run(String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		// Autoflushing streams collect the output; finally restores the real streams even if main
		// throws.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			Interpreter.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		return new String[] {out.toString(), err.toString()};
	}
}
