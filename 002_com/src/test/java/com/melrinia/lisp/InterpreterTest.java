/*
 * Evaluates Lisp source through the shared Interpreter singleton and converts the resulting
 * LispObjects back to Java values for comparison.
 */
package com.melrinia.lisp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InterpreterTest {

	@Test
	void comparesWithGtAndSortsWithALispFunction() throws Exception {
		Interpreter lisp = Interpreter.getInstance();
		// cmp returns a minus b, so sort-list orders ascending, giving [1, 2, 3]. Since (gt 1 2)
		// is false, the if yields "no".
		Object r = lisp.eval(
				"(defun cmp (a b) (sub a b))\n"
				+ "(list (if (gt 1 2) \"yes\" \"no\") (sort-list '(3 1 2) \"cmp\"))",
				null);
		java.util.Vector v = (java.util.Vector) ((LispObject) r).getPrimitive(null, null);
		assertEquals("no", lisp.toJavaPrimitive((LispObject) v.elementAt(0)));
		assertEquals("[1, 2, 3]", lisp.toJavaPrimitiveVector(
				(java.util.Vector) lisp.toJavaPrimitive((LispObject) v.elementAt(1)), 0).toString());
	}

	@Test
	void sortLeavesTheSortedListUnchanged() throws Exception {
		Interpreter lisp = Interpreter.getInstance();
		// The final l returns the variable after sorting; the assertion expects its original
		// order, so sort-list must not reorder the list it is given.
		Object r = lisp.eval(
				"(defun cmp (a b) (sub a b))\n"
				+ "(setvar l '(8 3 1 7 2 6 5 4))\n"
				+ "(sort-list l \"cmp\")\n"
				+ "l",
				null);
		assertEquals("[8, 3, 1, 7, 2, 6, 5, 4]", lisp.toJavaPrimitiveVector(
				(java.util.Vector) ((LispObject) r).getPrimitive(null, null), 0).toString());
	}

	@Test
	void aDoubleFromJavaKeepsItsDecimalValue() throws Exception {
		Interpreter lisp = Interpreter.getInstance();
		Object r = lisp.eval(
				"(defstruct jdouble (includej \"java.lang.Double\"))\n"
				+ "(jdouble-parseDouble \"0.1\")",
				null);
		// Expects exactly BigDecimal 0.1, so the double must convert through its decimal text, not
		// its binary value.
		assertEquals(new java.math.BigDecimal("0.1"), lisp.toJavaPrimitive((LispObject) r));
	}

}
