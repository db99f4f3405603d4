/*
 * Exposes a Java class to the interpreter as a struct type. The constructor loads the class by
 * name, registers its public methods as function fields with matching accessor functions, and adds
 * a "class" field. getConstructors groups the class's public constructors by argument count into
 * make- functions. Their evaluate picks the first constructor whose parameter types accept the
 * converted arguments and wraps the new instance for Lisp.
 */
package com.melrinia.lisp;

import com.melrinia.document.ObjectContent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JavaObject extends LispStruct {

	/**
	 * Class loaded in the constructor; all later method and constructor lookups go through it.
	 */
	private Class sourceClass;
	/**
	 * Accessor functions built in the constructor, one per registered function field plus one for
	 * "class"; getAccessors hands out this same Vector.
	 */
	private Vector accessors;
	
	public JavaObject(String type, String className) throws RunTimeException {
		super(type);
		try {
			accessors = new Vector();
			sourceClass = Class.forName(className);
			Method[] methods = sourceClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				// A method is registered only while its plain name has no field value; the fields
				// actually added carry an "@arity" suffix.
				if (getFieldValue(methods[i].getName()) == null) {
					addJavaMethod(methods[i].getName(), methods[i], methods);
				}
			}
			add("class", BuiltIn.USER(sourceClass), "Class");
			
			// The class-<type> accessor reads the "class" field added just above.
			JavaObjectAccessor accessor = new JavaObjectAccessor("class-" + this.getType(), "class", this);
			accessors.addElement(accessor);

			
		} catch (Exception e) {
			// Any failure, such as an unknown class name, is reported as a RunTimeException naming
			// the class.
			throw new RunTimeException("Error create struct " + className, null);
		}
	}

	public Function addJavaMethod(String name, Method method, Method[] methods)
		throws RunTimeException {
		int numArgs = method.getParameterTypes().length;
		// Arity counts the receiver as the first argument, so an instance method get(int) becomes
		// get@2.
		String functionName = name + "@" + (numArgs + 1);
		add(
			functionName,
			new ExternFunction(functionName, method.getName(), sourceClass, methods),
			"FUNCTION");

		JavaObjectAccessor accessor = new JavaObjectAccessor(this.getType() + "-" + functionName, functionName, this);
		accessors.addElement(accessor);

		// Static methods also get a form without the receiver slot, so a static valueOf(String) is
		// registered as both valueOf@2 and valueOf@1.
		if (Modifier.isStatic(method.getModifiers())) {
			functionName = name + "@" + numArgs;
			add(
				functionName,
				new ExternFunction(functionName, method.getName(), sourceClass, methods),
				"FUNCTION");

			accessor = new JavaObjectAccessor(this.getType() + "-" + functionName, functionName, this);
			accessors.addElement(accessor);

		}	
		// For a static method this is the accessor of the shorter form; both accessors are already
		// in the accessors vector.
		return accessor;
	}
	
	public Vector getAccessors() {
		return accessors;
	}
	
    public Vector getConstructors() {
    	Vector result = new Vector();
    	Constructor[] constructors = sourceClass.getConstructors();
    	Hashtable constructorsOfCount = new Hashtable();
    	for (int i = 0; i < constructors.length; i++) {
    		Constructor constr = constructors[i];
			int argCount = constr.getParameterTypes().length;
			Integer key = new Integer(argCount);
			Vector vector = (Vector) constructorsOfCount.get(key);
			if (vector == null) {
				vector = new Vector();
				constructorsOfCount.put(key, vector);
			}
			vector.addElement(constr);
    	}
		Enumeration enumeration = constructorsOfCount.elements();
		while (enumeration.hasMoreElements()) {
			Vector constr = (Vector) enumeration.nextElement();
			Constructor[] constrArray = new Constructor[constr.size()];
			constr.copyInto(constrArray);
			result.addElement(new JavaObjectConstructor(this, constrArray, constrArray[0].getParameterTypes().length));
		}
    	return result;
    }
    
	public LispObject create(String name, Object value) throws RunTimeException {
		// The value is stored on this type object, replacing any earlier "$VALUE$", before the
		// struct object is built from it.
		add("$VALUE$", value, "Object");
		return BuiltIn.STRUCT("@", this);
	}

	/**
	 * Function named <type>-<field> that reads or writes one field through its JavaObject.
	 */
	static class JavaObjectAccessor extends Function {
		JavaObject struct;
		String field;
		public JavaObjectAccessor(String name, String field, JavaObject struct) {
			this.field = field;
			this.name = name;
			this.struct = struct;
		}
		public void verifyArguments(Vector params) throws RunTimeException {
		}

		public Object evaluate(
			Interpreter interpreter,
			Vector params,
			EvalContext context)
			throws RunTimeException {

			try {

				// The field is looked up on the JavaObject type itself, not on an argument; that
				// field's object then computes the result from the call arguments, and a missing
				// field yields NIL.
				LispObject obj = (LispObject) this.struct.getFieldValue(this.field);

				if (obj == null) {
					return BuiltIn.NIL_VALUE;
				}
				return obj.getValue(params, context);
			} catch (ClassCastException e) {
				throw new RunTimeException(
					"Unknown type used for expression.",
					params);
			}
		}
		public void setValue(Vector exp, EvalContext context)
			throws RunTimeException {

			try {
				// Unlike evaluate, the first element here is evaluated to find the object whose
				// field is written.
				LispObject source = (LispObject) Interpreter.getInstance().evaluateSExp(exp.firstElement(), context);

				if (source.getType().equals("NIL")) {
					throw new RunTimeException("Cann't get field in empty object", exp);
				}

				ObjectContent target = (ObjectContent) source.getValue(null, context);

				LispObject obj = (LispObject) target.getFieldValue(this.field);
				
				// The rest of the expression becomes the new value, and the field is re-added
				// under its existing type.
				obj.setValue(Interpreter.cdr(exp), context);

				target.add(this.field, obj, target.getFieldType(this.field));

			} catch (ClassCastException e) {
				throw new RunTimeException(
					"Unknown type used for expression.",
					exp);
			}
		}

	}

    /**
     * Function make-<type>@<n> that chooses among the public constructors taking n arguments.
     */
    static class JavaObjectConstructor extends Function {
    	JavaObject struct;
    	Constructor[] constructors;
    	
    	public JavaObjectConstructor(JavaObject struct, Constructor[] constructors, int argCount) {
  			this.struct = struct;
  			this.constructors = constructors;
  			this.name = "make-" + struct.getType() + "@" + argCount;
  		}
  		
		public void verifyArguments(Vector params) throws RunTimeException {
		}

		public Object evaluate(
			Interpreter interpreter,
			Vector params,
			EvalContext context)
			throws RunTimeException {
			try {
				Vector args = interpreter.toJavaPrimitiveVector(params, 0);
				 Object retVal = null;
				Object[] parameters = new Object[params.size()];
				Class[] types = new Class[params.size()];
				Constructor constructor = null;
				for (int i = 0; i < constructors.length; i++) {
					Constructor currentConstr = constructors[i];
					// Only constructors whose parameter count equals the number of call arguments
					// are tried.
					if (currentConstr.getParameterTypes().length != parameters.length) {
						continue;
					} else {
						// Refilled for each candidate because the casts below overwrite parameters
						// and types left by the previous attempt.
						fillParamAndType(args, parameters, types);
						boolean result = true;
						Class[] paramTypes = currentConstr.getParameterTypes();
						for (int j = 0; j < paramTypes.length && result; j++) {
							// A null argument matches any parameter type.
							if (parameters[j] != null) {
								// A primitive parameter accepts a castable argument, such as a
								// number for an int, after casting it and switching its recorded
								// class to the primitive class.
								if (interpreter.isJavaPrimitive(paramTypes[j]) && interpreter.isJavaPrimitiveCastable(parameters[j], paramTypes[j])) {
									parameters[j] = interpreter.castToJavaPrimitive(parameters[j], paramTypes[j]);
									types[j] = interpreter.getJavaPrimitiveClass(paramTypes[j]);
								}
								result = result && (paramTypes[j].isAssignableFrom(types[j]) || paramTypes[j].equals(types[j]));
							}
						}
						// The first candidate accepting all arguments wins, so the order of the
						// constructors array decides between overloads.
						if (result) {
							constructor = currentConstr;
							break;
						}
					}
				}

				// If no candidate matched, this call fails and ends in the handler below, which
				// logs it like any reflection error.
				retVal = constructor.newInstance(parameters);
				return Interpreter.wrapJavaToLisp(retVal);
			} catch (Exception e) {
				Interpreter.getInstance().getLogger().error(e);
				throw new RunTimeException(
					"Unknown type used for expression -->" + e.getMessage(),
					params);
			}
		}
		
		/**
		 * Copies the converted arguments into the arrays, recording each non-null argument's
		 * runtime class and null for a null argument.
		 */
		private final void fillParamAndType(Vector list, Object[] parameters, Class[] types) {
			for (int i = 0; i < list.size(); i++) {
				Object object = list.elementAt(i);
				parameters[i] = object;
				types[i] = (object != null ? object.getClass() : null);
			}
		}
    }
	
}
