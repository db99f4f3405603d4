package com.melrinia.lisp;

import java.util.Vector;

/**
 * (defun name (arg...) body...): binds a function under name@<number of args> in the current
 * context and returns it.
 */
public class Bdefun extends Function {

	/**
	 * Name and argument names are read with getValue and are not evaluated as forms. A name that
	 * is not a String, or an argument list that is not a Vector, ends in "Invalid function
	 * definition."
	 */
	public Object evaluate(Interpreter interpreter, Vector params,
			EvalContext context) throws RunTimeException {
		try {
			String fName = (String) ((LispObject) params.firstElement()).getValue(null, context);
			Vector args = (Vector) ((LispObject) params.elementAt(1)).getValue(null, context);
			String[] argNames = new String[args.size()];
			for (int i = 0; i < argNames.length; i++) {
				argNames[i] = (String) ((LispObject) args.elementAt(i)).getValue(null, context);
			}
			UserFunction f = new UserFunction(fName, argNames, Interpreter.ccdr(params));
			// Calls run in a new context over this module, not over the caller's.
			f.module = context.getName();
			// Bound as name@arity, so (defun f (a b) ...) binds "f@2", and the same name with
			// another number of arguments is a different binding.
			context.addValue(f.getName(), f);
			return f;
		} catch (ClassCastException e) {
			throw new RunTimeException("Invalid function definition.", params);
		}
	}

	/**
	 * Only the name and the argument list are required; an empty body is allowed and returns NIL.
	 */
	public void verifyArguments(Vector params) throws RunTimeException {
		if (params.size() < 2) {
			throw new RunTimeException(
					"Missing argument list for defun.", params);
		}
	}

	/**
	 * A function written in Lisp. The interpreter hands it the evaluated arguments and a new
	 * context over the function's module; the arguments are bound there by name and the body
	 * runs as in progn, so a return stops it.
	 */
	static class UserFunction extends Function {
		private String[] argNames;
		private Vector body;

		public UserFunction(String name, String[] argNames, Vector body) {
			this.name = name;
			this.argNames = argNames;
			this.body = body;
		}

		public int numArguments() {
			return argNames.length;
		}

		public Object evaluate(Interpreter interpreter, Vector params,
				EvalContext context) throws RunTimeException {
			// Arguments are bound by position in the call's context; params needs at least as many
			// elements as argNames.
			for (int i = 0; i < argNames.length; i++) {
				context.addValue(argNames[i], params.elementAt(i));
			}
			if (body.size() == 0) {
				return BuiltIn.NIL_VALUE;
			}
			return new Bprogn().evaluate(interpreter, body, context);
		}
	}
}
