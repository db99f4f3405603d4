package com.melrinia.lisp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class InterpreterTest {

	@Test
	void definesAndCallsFunctionWithIfAndArithmetic() throws Exception {
		Interpreter lisp = Interpreter.getInstance();
		Object r = lisp.eval(
				"(defun fact (n) (if (lte n 1) 1 (mul n (fact (sub n 1)))))\n"
				+ "(defun cmp (a b) (sub a b))\n"
				+ "(list (fact 5) (if (gt 1 2) \"yes\" \"no\") (sort-list '(3 1 2) \"cmp\"))",
				null);
		java.util.Vector v = (java.util.Vector) ((LispObject) r).getPrimitive(null, null);
		assertEquals(new BigDecimal(120), lisp.toJavaPrimitive((LispObject) v.elementAt(0)));
		assertEquals("no", lisp.toJavaPrimitive((LispObject) v.elementAt(1)));
		assertEquals("[1, 2, 3]", lisp.toJavaPrimitiveVector(
				(java.util.Vector) lisp.toJavaPrimitive((LispObject) v.elementAt(2)), 0).toString());
	}

}
