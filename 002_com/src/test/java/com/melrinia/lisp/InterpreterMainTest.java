package com.melrinia.lisp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The interpreter's main on the example programs of examples/lisp, and on a debug-info file.
 */
class InterpreterMainTest {

	@TempDir
	File dir;

	@Test
	void runsTheExampleProgram() throws Exception {
		String[] out = run("examples/lisp/demo.lisp");
		assertEquals("5! = 120\n(7 + 2) * 3 - 1 = 26, 9 / 3 = 3\n-4 is negative, 0 is zero\n"
				+ "Lisp calls Java, length 15\n", out[0].replace("\r", ""));
		assertEquals("", out[1]);
	}

	@Test
	void reportsTheSyntaxErrorAndRunsNothing() throws Exception {
		String[] out = run("examples/lisp/syntax-error.lisp");
		assertEquals("", out[0]);
		assertTrue(out[1].contains("ParseException: Missing ')'"), out[1]);
		assertTrue(out[1].contains("Line: 5 Token: EOF"), out[1]);
	}

	@Test
	void debugInfoGivesTheLinesOfARunTimeError() throws Exception {
		File src = new File(dir, "trace.lisp");
		Files.writeString(src.toPath(), "(defun f (x) (g x))\n(defun h (x) (f x))\n(h 1)\n");
		// lines 10, 20, 30 from offsets 1, 21, 41: a count, then per entry the line and offset
		// deltas less one
		File dbg = new File(dir, "trace.dbg");
		try (FileOutputStream os = new FileOutputStream(dbg)) {
			os.write(new byte[] {0, 3, 9, 0, 0, 9, 0, 19, 9, 0, 19});
		}
		DebugInfo.main(new String[] {dbg.getPath(), "0"});

		String out = run(src.getPath(), dbg.getPath())[0];
		assertTrue(out.contains("Reference to undefined function: g@1"), out);
		assertTrue(out.contains("at $USER$::h(" + src.getPath() + ":20)"), out);
	}

	/** Runs main and returns what it printed to stdout and to stderr. */
	private static String[] run(String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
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
