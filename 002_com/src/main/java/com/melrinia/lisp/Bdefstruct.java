/*
 * Implements defstruct. The first parameter names the struct and each later parameter is a field
 * spec whose first element is a field name or the keyword includej. An includej spec builds a
 * JavaObject from a class name and binds its accessor functions in the context. Other specs add
 * fields to a LispStruct, created on the first such spec, and bind each field object by name.
 * Finally the struct's constructors are bound too, and NIL is returned.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bdefstruct extends Function {

	public Object evaluate(Interpreter interpreter, Vector params,
			EvalContext context) throws RunTimeException {
		LispStruct x;
		try {
			LispObject nameParam = (LispObject) params.firstElement();
			String st = (String) nameParam.getValue(null, context);
			x = null;
			int count = 0;
			for (int i = 1; i < params.size(); i++) {
				LispObject field = (LispObject) params.elementAt(i);
				Vector fv = (Vector) field.getValue(null, context);
				LispObject type = (LispObject) fv.firstElement();
				String t = (String) type.getValue(null, context);
				// A later includej spec replaces x, so plain fields that follow are added to the
				// JavaObject, and the constructors bound at the end come from the last object
				// built.
				if (t.equals("includej")) {
					LispObject type1 = (LispObject) fv.elementAt(1);
					String cl = (String) type1.getPrimitive(null, context);
					// Class names under com.melrinia.harver.core.lisp are remapped to the
					// com.melrinia.lisp package.
					if (cl.startsWith("com.melrinia.harver.core.lisp"))
						cl = "com.melrinia.lisp"
								+ cl.substring("com.melrinia.harver.core.lisp"
										.length());
					x = new JavaObject(st, cl);
					Vector functions = ((JavaObject) x).getAccessors();
					for (int j = 0; j < functions.size(); j++) {
						Function f = (Function) functions.elementAt(j);
						context.addValue(f.getName(), f);
						count++;
					}
				} else {
					if (x == null)
						x = new LispStruct(st);

					Object value = null;
					// A field without a second element gets a null default. With one, the
					// expression is evaluated once, here at definition time, not per instance.
					if (fv.size() > 1) {
						value = interpreter.evaluateSExp(
								fv.elementAt(1), context);
					}
					LispObject field1 = x.addLispField((String) ((LispObject) fv.firstElement())
							.getValue(null, context), value);
					context.addValue(field1.getName(), field1);
					count++;
				}
			}
			Vector constructors = x.getConstructors();
			for (int j = 0; j < constructors.size(); j++) {
				Function constructor = (Function) constructors.elementAt(j);
				context.addValue(constructor.getName(), constructor);
				count++;
			}
		} catch (ClassCastException e) {
			throw new RunTimeException(e.toString(), params);
		}

		return BuiltIn.NIL_VALUE;
	}

	public Object getValue(Vector params, EvalContext context)
			throws RunTimeException {
		return evaluate(Interpreter.getInstance(), params, context);
	}

	public void verifyArguments(Vector params) throws RunTimeException {
		if (params.size() < 2) {
			throw new RunTimeException(
					"Missing function body for defstruct.", params);
		}
	}
}
