/*
 * Implements module definition. A Module named by the first form is created, registered with the
 * interpreter, and given core as an import unless it is core itself. Each later form is either an
 * import-module or extend-module directive, which is handled directly, or an ordinary form
 * evaluated with the new module as its context, and any Function it yields is tagged with the
 * module name. The module is returned wrapped as a MODULE value.
 */
package com.melrinia.lisp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Bmodule extends Function
{
	public Object evaluate(Interpreter lisp, Vector form, EvalContext context) throws RunTimeException
	{
		// The name comes from getValue of the first form itself and is not evaluated through the
		// interpreter.
		String modName = (String)((LispObject)form.elementAt(0)).getValue(null,context);
		Module newEnv = new Module(modName);
		lisp.addModule(newEnv);
		if (!newEnv.getName().equals("core")) {
			newEnv.importModule("core");
		}

		for (int i=1;i<form.size();i++) {
			LispObject t = (LispObject)form.elementAt(i);
			Vector v = (Vector)t.getPrimitive(null, context);
			// Only two-element lists can be directives; other forms, and two-element lists with a
			// different head, fall through to evaluation.
			if (v.size() == 2) {
				String cmd = (String)((LispObject)v.firstElement()).getPrimitive(null, context);
				if (cmd.equals("import-module")) {
					String s = (String)((LispObject)v.elementAt(1)).getPrimitive(null, context);
					newEnv.importModule(s);
					continue;
				} else if (cmd.equals("extend-module")) {
					// extend-module copies every content entry of the named module into the new
					// one and then imports each module that the named module imports.
					String s = (String)((LispObject)v.elementAt(1)).getPrimitive(null, context);
					Module me = lisp.getModule(s);
					Hashtable content = me.getContent();
					for (Enumeration e = content.keys();e.hasMoreElements();) {
						String key = (String)e.nextElement();
						Object t1 = content.get(key);
						newEnv.addValue(key,t1);
					}
					for (Enumeration e = me.modules.keys();e.hasMoreElements();) {
						String key = (String)e.nextElement();
						newEnv.importModule(key);
					}
					continue;
				}
			}
			// The new module, not the caller's context, is the evaluation context for body forms.
			LispObject tmp = (LispObject)lisp.evaluateSExp(form.elementAt(i), newEnv);
			// Stamping the module field records which module produced each function value.
			if (tmp instanceof Function) {
				Function f = (Function)tmp;
				f.module = modName;
			}
		}

		return BuiltIn.MODULE(newEnv.getName(), newEnv);
	}

	public void verifyArguments(Vector params)throws RunTimeException
	{
		if( params.size() < 1 )
			throw new RunTimeException("Too few arguments to setq.",params);
	}

}
