/*
 * Binds an event mask and source filter to Lisp code. processEvent resolves one or more function
 * names from the stored func and calls each through the shared Interpreter, passing the event
 * string and the source. Before that, the dispatcher's black-list check may send the event to a
 * single black-list function and skip the handler entirely. The enabled flag only gates the normal
 * path, so a disabled handler still triggers the black-list call.
 */
package com.melrinia.lisp;

import com.melrinia.awtx.event.AWTEventDispatcher;
import com.melrinia.awtx.event.Adapter;
import com.melrinia.awtx.event.EventHandler;

import java.util.Vector;

public class GenericEventHandler extends EventHandler {

	private Object func;

	private EvalContext evalContext;
	private boolean enabled;

	public GenericEventHandler(String[] eventsMask, String[] sourceFilter,
			EvalContext evalContext,
			Object func) {
		// The handler name is func's text plus the current time in milliseconds, so two handlers
		// for the same func made in the same millisecond get equal names.
		super(func.toString() + Long.toString(System.currentTimeMillis()),
				eventsMask, sourceFilter);
		this.func = func;
		this.evalContext = evalContext;
		this.enabled = true;
	}

	public Object execLispFunc(String funcName, Object[] args,
			EvalContext oldEvalContext) throws RunTimeException {
		int index;
		Interpreter interpreter = Interpreter.getInstance();
		Object result = null;
		EvalContext evalContext;
		// A dot is checked before "::", so "a.b::c" resolves module "a" and function "b::c"; a
		// name with neither separator runs in oldEvalContext.
		index = funcName.indexOf(".");
		if (index != -1) {
			String moduleName = funcName.substring(0, index);
			evalContext = interpreter.getModule(moduleName);
			funcName = funcName.substring(index + 1);
		} else {
			index = funcName.indexOf("::");
			if (index != -1) {
				String moduleName = funcName.substring(0, index);
				evalContext = interpreter.getModule(moduleName);
				funcName = funcName.substring(index + 2);
			} else {
				evalContext = oldEvalContext;
			}
		}
		Vector funcArgs = new Vector();
		if (args != null) {
			for (int i = 0; i < args.length; i++)
				funcArgs.addElement(args[i]);
		}
		result = Interpreter.getInstance().evalFunction(funcName, funcArgs,
				evalContext);
		return result;
	}

	public synchronized void processEvent(String event, Adapter source) {
		AWTEventDispatcher dispatcher = AWTEventDispatcher.getInstance();
		// When the black list is on and this event/source pair is not white-listed, only the
		// black-list function runs. Its name may carry a "module." prefix; otherwise it runs with
		// a null module.
		if (dispatcher.getBlackEventListEnabled()
				&& !dispatcher.isInWhiteEventList(event, source.getName())) {
			Module blModule = null;
			Interpreter interpreter = Interpreter.getInstance();
			String blFunc = dispatcher.getBlackEventListFunc();
			if (blFunc.indexOf(".") != -1) {
				blModule = interpreter.getModule(blFunc.substring(0, blFunc
						.indexOf(".")));
				blFunc = blFunc.substring(blFunc.indexOf(".") + 1);
			}
			try {
				Interpreter.getInstance().evalFunction(blFunc, new Vector(),
						blModule);
			} catch (RunTimeException rte) {
				rte.printStackTrace();
			}
			return;
		}
		if(!enabled) 
			return;
		try {
			Vector funcs = new Vector();
			if (func instanceof com.melrinia.lisp.Function) {
				funcs.addElement(func);
			} else {
				// A func that is not a Function is treated as a LispObject whose primitive value
				// is a Vector of names, each either a String or a LispObject yielding one.
				funcs = (Vector) ((LispObject) func).getPrimitive(null,
						evalContext);
			}
			for (int i = 0; i < funcs.size(); i++) {
				String functionName;
				if (funcs.elementAt(i) instanceof LispObject) {
					functionName = (String) ((LispObject) funcs.elementAt(i))
							.getPrimitive(null, evalContext);
				} else {
					functionName = (String) funcs.elementAt(i);
				}
				execLispFunc(functionName, new Object[] { BuiltIn.STRING(event),
						BuiltIn.USER(source) }, evalContext);
			}
		} catch (Exception ex) {
			Interpreter.getInstance().getLogger().error(ex);
		}
	}

	public Object clone() throws CloneNotSupportedException {

		String[] cloneSourceFilter = new String[sourceFilter.length];
		System.arraycopy(sourceFilter, 0, cloneSourceFilter, 0,
				sourceFilter.length);

		Object cloneFunc = func;
		if (func instanceof java.util.Vector)
			cloneFunc = ((Vector) func).clone();

		// The constructor is given an empty mask and produces a fresh timestamped name, so both
		// are overwritten below with this handler's mask and name.
		GenericEventHandler clone = new GenericEventHandler(new String[] {},
				cloneSourceFilter, 
				new EvalContext(evalContext != null ? new EvalContext(evalContext)
                		: null), cloneFunc);

		clone.eventsMask = eventsMask;
		clone.name = name;
		clone.enabled = enabled;

		return clone;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
	
	public String toString() {
		StringBuffer ssourceFilter = new StringBuffer();
		for (int i = 0; i < sourceFilter.length; i++)
			ssourceFilter.append(sourceFilter[i]).append("&");

		return name + " events_mask="+Integer.toString(eventsMask)+ " s=" + ssourceFilter + " enabled=" + enabled;
	}
}
