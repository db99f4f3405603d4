/*
 * Implements setvar: like setf, it assigns variable/value pairs in order and returns the last
 * value, but a NAME target is also recorded as a variable of the module named by the current
 * context. FUNCTION targets only get setValue.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bsetvar extends Function
{

	public Object evaluate(Interpreter lisp, Vector params, EvalContext context) throws RunTimeException {
		LispObject bi = BuiltIn.NIL_VALUE;
		// Pairs are taken two at a time; the even count checked in verifyArguments keeps i+1
		// within range.
		for (int i = 0; i < params.size(); i += 2) {
			try {
				LispObject var = (LispObject) lisp.evaluateSExp(params.elementAt(i), context);
				bi = (LispObject) lisp.evaluateSExp(params.elementAt(i + 1),context);
				Vector v = new Vector();
				// The value is passed to setValue inside a one-element Vector.
				v.addElement(bi);
				if (var.getType().equals("NAME")) {
					String name = var.getName();
					var.setValue(v, context);
					// The module is looked up by the context's name, so the context must be named
					// after a registered module.
					Module me = Interpreter.getInstance().getModule(context.getName());
					me.addVar(name, bi);
				} else if (var.getType().equals("FUNCTION")) {
					var.setValue(v,context);
				} else {
					throw new RunTimeException(
							"Illegal setvar argements", params);
				}
			} catch (ClassCastException cce) {
				// A failed cast is rethrown with its text and the parameters.
				throw new RunTimeException(cce.toString(), params);
			}
		}

		return bi;
	}

	public Object getValue(Vector params, EvalContext context) throws RunTimeException {
		return evaluate(Interpreter.getInstance(), params, context);
	}

	public void verifyArguments(Vector params) throws RunTimeException {
		if (params.size() < 2)
			throw new RunTimeException("Too few arguments to setf.", params);
		if (params.size() % 2 != 0)
			throw new RunTimeException("setf requires variable value pairs.",
					params);
	}
}
