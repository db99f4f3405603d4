package com.melrinia.lisp;

import java.util.Vector;

/**
 * Base of every callable object of the interpreter: the built-ins, the functions made by defun,
 * struct accessors and constructors and the Java methods reached through includej.
 * The interpreter calls verifyArguments and then getValue with the argument forms.
 */
public abstract class Function extends LispObject {

	public Function() {
		this.type = "FUNCTION";
	}

	/**
	 * Runs the function. Built-ins receive their arguments unevaluated, other functions receive
	 * them evaluated.
	 */
	protected abstract Object evaluate(Interpreter interpreter, Vector params, EvalContext context)
		throws RunTimeException;

	/**
	 * The interpreter passed to evaluate is always the singleton, whichever one made the call.
	 */
	public Object getValue(Vector params, EvalContext context) throws RunTimeException {
		return evaluate(Interpreter.getInstance(), params, context);
	}

	/**
	 * Number of arguments the function is called with, which goes into its bound name (see
	 * getName); one by default, as for a struct field accessor called on the struct.
	 */
	public int numArguments() {
		return 1;
	}

	/**
	 * Checks the arguments before a call; accepts any by default.
	 */
	public void verifyArguments(Vector params) throws RunTimeException {
	}

	/**
	 * The name under which the function is bound in a context: a name without an arity gets
	 * "@" and the number of its arguments, as the interpreter looks functions up by name@arity.
	 */
	public String getName() {
		// A name that already holds '@' is returned as it is, so the arity is never appended
		// twice. A null name stays null. "f" with two arguments gives "f@2".
		if (name != null && name.indexOf('@') < 0) {
			return name + "@" + numArguments();
		}
		return name;
	}
}
