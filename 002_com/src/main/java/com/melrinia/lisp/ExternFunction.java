package com.melrinia.lisp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class ExternFunction extends Function {
	Method  methods[];
	Class		target;

	/* props method like y.getVoltage() system adding field y as first parameter	*/

	public ExternFunction(String name, String methodName, Class klass, Method[] dds) throws RunTimeException {
		super();
		try {
			Vector v = new Vector();
			for(int i=0; i<dds.length; i++) {
				if (dds[i].getName().equals(methodName)) v.addElement(dds[i]);
			}
			methods = new Method[v.size()];
			v.copyInto(methods);
			this.name = name;
			target = klass;
		} catch(Exception e) {
			throw new RunTimeException("Error create accessoor", null);
		}
	}


	public Object evaluate(Interpreter interpreter, Vector parameters, EvalContext context)
		throws RunTimeException {
		return Interpreter.wrapJavaToLisp(call(parameters));
	}
	
	
	/**
	 * Проверяется:
	 * 1. есть параметры
	 * 2. параметр существует 
	 * 3. параметр поддерживает данный метод
	 * 4. параметры совпадают по количеству 
	 * 
	 * @param Vector parameters
	 * @return Object result
	 */
	private final Object call(Vector parameters) throws RunTimeException {
		Object result;
		Method method = null;
		try 
		{
			// ----------------------- ПРОВЕРКА ПЕРВОГО ПАРАМЕТРА ------------------------------// 
			final int paramLen = parameters.size();
			final Interpreter intr = Interpreter.getInstance();
			/*
			 * первым параметром может передаваться объект, на котором вызывается метод
			 */
			if (parameters.size() != 0)
			{
				// --- PROCESS PARAMETER 1 --- FIRST object --- //
				final Object firstValue = intr.toJavaPrimitive((LispObject)parameters.elementAt(0));	
				// A null first value is never an instance, so a null receiver always goes to the
				// static path.
				if (target.isInstance(firstValue))
				{
					Vector linVect = intr.toJavaPrimitiveVector(parameters, 1);
					int len = linVect.size();
					Object[] parms = new Object[len];
					Class[] type = new Class[len];
				
					// ищем метод !
					for (int i=0; i<methods.length; i++) 
					{
						if (methods[i].getParameterTypes().length == len) 
						{
							fillParamAndType(linVect,parms, type);
							//Методы одинаковы если параметры совпадают либо наследники
							boolean equalsASS = true;
							Class tp[] = methods[i].getParameterTypes();
							for (int k=0; k < tp.length && equalsASS; k++) 
							{
								Object oo = parms[k];
								// Null arguments match any parameter type; the first overload that
								// fits is chosen, so declaration order decides ties.
								if (oo != null) 
								{
									// преобразование примитивных типов (int и String)
									if(intr.isJavaPrimitive(tp[k]) && intr.isJavaPrimitiveCastable(oo, tp[k]))
									{
										parms[k] = intr.castToJavaPrimitive(oo,tp[k]);
										type[k] = intr.getJavaPrimitiveClass(tp[k]);
									}
				
									equalsASS = equalsASS && 
									(tp[k].isAssignableFrom(type[k]) || tp[k].equals(type[k]));
								}
							}
							if (equalsASS) 
							{
								method = methods[i];
								break;
							}
						}
					}
			
					if (method != null) 
					{
						if(firstValue == null)
						{
							Interpreter.getInstance().getLogger().error(
																		new StringBuffer().append("[WARNING] - try call java-function of null object :")
																		.append(parameters).toString());
						}
						result = method.invoke(firstValue, parms);
						return result;
					}
				}
				//попробуем вызвать функцию на class ...
				//если вызов был неудачным придется еще раз пересоберать параметры ...
			}// конец блока проверки первого параметра (бинарный вызов метода)
			
			
			
			
			// Parameters are rebuilt from scratch because the instance attempt may have cast
			// values in its own arrays.
			Object parms[] = new Object[paramLen];
			Class type[] = new Class[paramLen];
			Vector allVect = intr.toJavaPrimitiveVector(parameters, 0);
				
			for (int i=0; i<methods.length; i++) 
			{
				if ((methods[i].getParameterTypes().length == parameters.size())) 
				{
					fillParamAndType(allVect, parms, type);
					boolean equalsASS = true;
					Class tp[] = methods[i].getParameterTypes();
					for (int k=0; k < tp.length && equalsASS; k++) 
					{
						if (parms[k] != null) 
						{	
							// преобразование примитивных типов (int и String)
							if(intr.isJavaPrimitive(tp[k]) && intr.isJavaPrimitiveCastable(parms[k], tp[k]))
							{
								parms[k] = intr.castToJavaPrimitive(parms[k],tp[k]);
								type[k] = intr.getJavaPrimitiveClass(tp[k]);
							}
							
							equalsASS = equalsASS && 
							(tp[k].isAssignableFrom(type[k]) || tp[k].equals(type[k]));
						}
					}
					if (equalsASS) 
					{
						method = methods[i];
						break;
					}
				}
			}
			
			//нет не найден !!!
			if (method == null) throw(new RunTimeException("[DI] method ["+methods[0]+"] not found", parameters));
			
			/*
			* в "parameters" для статических методов не будет класса над которым происходит вызов 
			*/
			result = method.invoke(method.getDeclaringClass(), parms);
		} catch (ClassCastException cce) 
		{
		  throw (new RunTimeException("Unknown type used for expression.",(Object) parameters));
		}catch (IllegalAccessException e) {
		  throw (new RunTimeException("Illegal access to method" + method.getName() +". Error :" + e.getMessage(),(Object) parameters));
		}catch (IllegalArgumentException e) {
			throw (new RunTimeException("Illegal arguments for method to " + method.getName() +". Error :" + e.getMessage(),(Object) parameters));
		}catch (InvocationTargetException e) {
			Interpreter.getInstance().getLogger().error(
																	new StringBuffer().append(parameters).append("-->").
																	append(e.getTargetException().getMessage()).toString());
			// The target exception is kept as the cause so the script sees the underlying Java
			// error message.
			throw new RunTimeException(e.getTargetException().getMessage(), parameters, e.getTargetException());
		}
		return result;
	}
	
	/**
	 * Fill parm (objects) and type (classes) for this java objects
	 * @param linVect
	 * @param parms
	 * @param type
	 */
	private final void fillParamAndType(Vector linVect,Object[] parms, Class[] type)
	{
		for(int i=0;i<linVect.size();i++)
		{
			Object ooo = linVect.elementAt(i);
			parms[i]= ooo;
			type[i]=(ooo!=null)?ooo.getClass():null;
		}
	}

	public void verifyArguments(Vector parameters) throws RunTimeException {}
}
