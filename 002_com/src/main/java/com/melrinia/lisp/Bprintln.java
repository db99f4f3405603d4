/*
 * Implements println: like print, it writes each argument's primitive to standard output through
 * printValue, and then ends the line. The call returns NIL.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bprintln extends Function {

	public Object evaluate(Interpreter lisp, Vector params, EvalContext context)
			throws RunTimeException {

		for (int i = 0; i < params.size();  i++) {
			printValue(lisp, params.elementAt(i), context);
		}
		// The newline is written once, after all arguments, so (println "a" "b") prints ab on a
		// single line.
		prl();

		return BuiltIn.NIL_VALUE;
	}

	public void printValue(Interpreter lisp, Object val, EvalContext context)
			throws RunTimeException {

		LispObject v = (LispObject) val;
		String type = v.getType();

		// Strings, numbers, NIL and booleans are self-valued and printed without evaluation.
		if (BuiltIn.TYPES[BuiltIn.STRING].equals(type) || BuiltIn.TYPES[BuiltIn.NUMBER].equals(type) || BuiltIn.TYPES[BuiltIn.NIL].equals(type)
				|| BuiltIn.TYPES[BuiltIn.BOOL].equals(type)) {
			pr(v.getPrimitive(null, context));
		} else if (BuiltIn.TYPES[BuiltIn.NAME].equals(type) || BuiltIn.TYPES[BuiltIn.LIST].equals(type)) {
			// Names and list forms are evaluated first, and the primitive of the result is
			// printed.
			pr(((LispObject) lisp.evaluateSExp(val, context))
					.getPrimitive(null, context));
		} else {
			// Other types are printed through toString, rewrapped as a STRING so that the
			// recursive call uses the first branch.
			printValue(lisp, BuiltIn.STRING(val.toString()), context);
		}
	}

	private void prl() {
		System.out.println();
	}

	private void pr(Object o) {
		System.out.print(o);
	}

}
