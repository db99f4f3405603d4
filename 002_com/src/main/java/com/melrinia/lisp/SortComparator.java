package com.melrinia.lisp;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Compares two list elements through a Lisp function of two arguments that returns a number:
 * negative, zero or positive. The function is given by name or as a function object. A result
 * that is not a number throws ClassCastException.
 */
public class SortComparator {
	private LispObject function;
	private EvalContext context;

	public SortComparator(LispObject function, EvalContext context) {
		this.function = function;
		this.context = context;
	}

	public int compare(Object o1, Object o2) throws RunTimeException {
		Vector args = new Vector();
		args.addElement(o1);
		args.addElement(o2);
		Object f = function;
		// Names are resolved again and again until a Function or a non-LispObject, such as a
		// String name, is left.
		while (f instanceof LispObject && !(f instanceof Function)) {
			f = ((LispObject) f).getValue(null, context);
		}
		Object result;
		if (f instanceof Function) {
			result = ((Function) f).getValue(args, new EvalContext(context));
		} else {
			// Anything left here must be a String function name; otherwise a ClassCastException is
			// thrown.
			result = Interpreter.getInstance().evalFunction((String) f, args, context);
		}
		BigDecimal r = (BigDecimal) ((LispObject) result).getPrimitive(null, context);
		// Only the sign is returned: -7 gives -1.
		return r.signum();
	}
}
