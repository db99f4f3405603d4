/*
 * Evaluation context with its own variable table and a set of imported module names, each stored
 * as both key and value.
 */
package com.melrinia.lisp;

import java.util.Hashtable;

public class Module extends EvalContext {
   private Hashtable vars = new Hashtable();

   public Hashtable modules = new Hashtable();

	public Module(String name) {
		super(name);
	}
	
	public void importModule(String module) {
		modules.put(module, module);
	}
	
	public Object getVar(String name) {
	  return vars.get(name);
	}

	public void addVar(String name, Object value) {
	  vars.put(name, value);
	}
}
