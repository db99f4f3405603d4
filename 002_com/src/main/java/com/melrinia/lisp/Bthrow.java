/*
 * Raises its one evaluated argument as a RunTimeException that carries that string as its message.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bthrow extends Function {
	public Object evaluate(Interpreter interpreter, Vector parameters, EvalContext context)
			throws RunTimeException {
		Object o;
		try {
			// A result that is not a LispObject, or a primitive that is not a String, fails a cast
			// and is reported below; nil casts to a null message.
			o = ((LispObject) interpreter.evaluateSExp(
				parameters.elementAt(0), context)).getPrimitive(null, context);
			throw (new RunTimeException((String) o, ""));
		} catch (ClassCastException cce) {
			throw (
				new RunTimeException(
					"Non-error type used for throw expression.",
					(Object) parameters));
		}
	}

	/* (non-Javadoc)
	 * @see com.melrinia.lisp.Function#verifyArguments(java.util.Vector)
	 */
	public void verifyArguments(Vector parameters) throws RunTimeException {
		if (parameters.size() != 1) {
			throw (
				new RunTimeException(
					"Incorrect number of arguments to add.",
					(Object) parameters));
		}
	}
}
