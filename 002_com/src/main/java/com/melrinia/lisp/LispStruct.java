/*
 * Describes a user struct type as an ObjectContent whose fields hold default values. addLispField
 * stores a field and returns a <type>-<field> accessor. getConstructors supplies a single
 * make-<type> function, and create builds a struct object from this type through BuiltIn.STRUCT.
 * Accessors read fields of the instance passed as their first argument and write them through
 * setValue.
 */
package com.melrinia.lisp;

import com.melrinia.document.ObjectContent;

import java.util.Vector;

public class LispStruct extends ObjectContent {

	public LispStruct(String type) {
		super();
		this.type = type;
	}
	
	public Function addLispField(String name, Object value) {
		add(name, value, "Object");
		return new StructFieldAccessor(getType() + "-" + name, name);
	}
	
	public Vector getConstructors() {
		Vector v = new Vector();
		v.addElement(new LispStructContsructor(this));
		return v;
	}
	
	public LispObject create(String name) throws RunTimeException {
		return BuiltIn.STRUCT(name, this);
	}

	static class LispStructContsructor extends Function {
		private LispStruct struct;
		public LispStructContsructor(LispStruct struct) {
			this.struct = struct;
			this.name = "make-" + struct.getType();
		}
		
		/**
		 * Reports zero arguments; evaluate uses params only when reporting an error.
		 */
		public int numArguments() {
			return 0;
		}

		public Object evaluate(
			Interpreter interpreter,
			Vector params,
			EvalContext context)
			throws RunTimeException {

			try {
				return struct.create("@");
			} catch (Exception e) {
				throw new RunTimeException("Unknown type used for expression.", params);
			}
		}
	} 
	
	static class StructFieldAccessor extends Function {
		private String field;
		public StructFieldAccessor(String name, String field) {
			this.field = field;
			this.name = name;
			this.description = "Функция для доступа к полю " + name;
		}
		public void verifyArguments(Vector params) throws RunTimeException {
		}

		public Object evaluate(
			Interpreter interpreter,
			Vector params,
			EvalContext context)
			throws RunTimeException {

			try {
				// The first argument arrives already evaluated and is unwrapped twice to reach the
				// instance's ObjectContent.
				LispObject source = (LispObject) params.firstElement();

				// Identity comparison: only the shared NIL_VALUE instance is rejected.
				if (source == BuiltIn.NIL_VALUE) {
					throw new RunTimeException("Cann't get field in empty object", params);
				}
				ObjectContent target = (ObjectContent) ((LispObject) source.getValue(null, context))
						.getValue(null, context);

				LispObject obj = (LispObject) target.getFieldValue(this.field);

				// A missing field is stored as NIL on the instance, so later reads find it.
				if (obj == null) {
					BuiltIn nil = BuiltIn.NIL_VALUE;
					target.set(this.field, nil, "Object");
					return nil;
				}

                // A field holding a Function is invoked with the remaining arguments, which lets a
                // struct carry callable members.
                if (obj.getValue(Interpreter.cdr(params), context) instanceof Function) {
                    return ((Function) obj.getValue(null, context)).getValue(Interpreter.cdr(params), context);
                }

				return obj.getValue(Interpreter.cdr(params), context);
			} catch (ClassCastException e) {
				Interpreter.getInstance().getLogger().error(params, e);
				throw new RunTimeException("Unknown type used for expression.", params);
			}
		}

        public void setValue(Vector exp, EvalContext context)
			throws RunTimeException {

			try {
				// Here the first element is an unevaluated expression: it is evaluated, then
				// unwrapped only once, unlike in evaluate.
				LispObject source = (LispObject) Interpreter.getInstance().evaluateSExp(exp.firstElement(), context);

				if (source == BuiltIn.NIL_VALUE) {
					throw new RunTimeException("Cann't get field in empty object", exp);
				}

				ObjectContent target = (ObjectContent) source.getValue(null, context);

				LispObject obj = (LispObject) target.getFieldValue(this.field);
				
				// The remaining expression becomes the field's value, and the field is re-added
				// under its existing type.
				obj.setValue(Interpreter.cdr(exp), context);

				target.add(this.field, obj, target.getFieldType(this.field));

			} catch (ClassCastException e) {
				Interpreter.getInstance().getLogger().error(exp, e);
				throw new RunTimeException(
					"Unknown type used for expression.",
					exp);
			}
		}

	}
}
