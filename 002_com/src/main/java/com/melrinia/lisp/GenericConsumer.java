/*
 * Delivers service responses to Lisp callbacks. Each push picks the error or normal handler by
 * content type and calls every handler with the response data wrapped as a USER value. It then
 * passes any warning message as a string to the warning handlers.
 */
package com.melrinia.lisp;

import com.melrinia.service.Consumer;
import com.melrinia.service.Response;

import java.util.Vector;

public class GenericConsumer implements Consumer
{
	Interpreter interpret;
	Object func; 
	Object errFunc; 
	Object warnFunc; 
	String name;
	EvalContext context;
	
	/**
	 * Constructor for GenericConsumer.
	 */
	public GenericConsumer(Interpreter interpret, EvalContext context, Object func, 
												Object errFunc, Object warnFunc)
	{
		super();
		this.name = func.toString();
		this.interpret = interpret;
		this.func = func;
		this.errFunc = errFunc;
		this.warnFunc = warnFunc;
		this.context = context;
	}

	public String getName() {return this.name;}

	/* (non-Javadoc)
	 * @see com.melrinia.service.Consumer#push(java.lang.Object)
	 */
	public synchronized void push(Object source)
	{
		Response resp = (Response) source;
		Object fun = resp.contentType.equals("error") ? errFunc : func;
		try 
		{
			Vector v = new Vector();
			// A handler is either one Function or a LispObject whose primitive is a Vector of
			// handlers.
			if (fun instanceof Function) {
				v.addElement(fun);
			} else {
				v = (Vector) ((LispObject) fun).getPrimitive(null, context);
			}
			for (int i = 0; i < v.size(); i++) {
				Vector args = new Vector();
				args.addElement(v.elementAt(i));
				args.addElement(BuiltIn.USER(resp.data));
				// Each call is evaluated as a two-element list: handler, then argument.
				interpret.evaluateCall(BuiltIn.LIST(args), context);
			}
			if (resp.warnMsg != null && warnFunc != null) {
				v = new Vector();
				if (warnFunc instanceof Function) {
					v.addElement(warnFunc);
				} else {
					v = (Vector) ((LispObject) warnFunc).getPrimitive(null, context);
				}
				for (int i = 0; i < v.size(); i++) {
					Vector args = new Vector();
					args.addElement(v.elementAt(i));
					args.addElement(BuiltIn.STRING(resp.warnMsg));
					interpret.evaluateCall(BuiltIn.LIST(args), context);
				}
			}
		} 
		catch(Exception e)
		{
			// Exceptions are logged and swallowed, so one failing handler skips the rest of this
			// push but does not reach the producer.
			Interpreter.getInstance().getLogger().error(e);
		}
	}
}
