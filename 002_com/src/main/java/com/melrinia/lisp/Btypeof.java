/*
 * Evaluates one argument and returns the name of its type as a string built-in, or nil when the
 * primitive is null.
 */
package com.melrinia.lisp;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

public class Btypeof extends Function {
	public Object evaluate(Interpreter interpreter, Vector parameters, EvalContext context) throws RunTimeException {
		LispObject arg = (LispObject) interpreter.evaluateSExp(
				parameters.elementAt(0), context);
		Object primitive = arg.getPrimitive(null, context);
		if (primitive == null) {
			return BuiltIn.NIL_VALUE;
		}
		// Tests run in this order and use instanceof, so subclasses also match, such as any
		// Throwable subtype.
		if (primitive instanceof String) {
			return BuiltIn.STRING("string");
		}
		if (primitive instanceof Boolean) {
			return BuiltIn.STRING("bool");
		}
		if (primitive instanceof BigDecimal) {
			return BuiltIn.STRING("number");
		}
		if (primitive instanceof Date) {
			return BuiltIn.STRING("date");
		}
		if (primitive instanceof Throwable) {
			return BuiltIn.STRING("exception");
		}
		// Anything else yields the fully qualified class name, e.g. a Vector primitive gives
		// "java.util.Vector".
		return BuiltIn.STRING(primitive.getClass().getName());
	}


	/* (non-Javadoc)
	 * @see com.melrinia.lisp.Function#verifyArguments(java.util.Vector)
	 */
	public void verifyArguments(Vector parameters) throws RunTimeException {
		if (parameters.size() != 1) {
			throw (
				new RunTimeException(
					"Incorrect number of arguments.",
					(Object) parameters));
		}
	}
}
