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

	public Object getValue(Vector params, EvalContext context) throws RunTimeException {
		return evaluate(Interpreter.getInstance(), params, context);
	}

	/**
	 * Number of arguments the function takes; -1 means any number.
	 */
	public int numArguments() {
		return -1;
	}

	/**
	 * A function of fixed arity rejects any other number of arguments.
	 */
	public void verifyArguments(Vector params) throws RunTimeException {
		int count = numArguments();
		if (count >= 0 && params.size() != count) {
			throw new RunTimeException("Incorrect number of arguments to "
				+ (name == null ? "function" : name) + ".", params);
		}
	}

	/**
	 * The name under which the function is bound in a context: a name without an arity gets
	 * "@" and the number of its arguments, as the interpreter looks functions up by name@arity.
	 */
	public String getName() {
		int count = numArguments();
		if (name != null && name.indexOf('@') < 0 && count >= 0) {
			return name + "@" + count;
		}
		return name;
	}
}
