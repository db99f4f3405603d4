/*
 * Holds nested scopes of named values. A child shares its parent's name, and lookups fall back
 * through the parent chain to the root. Name aliases added with addMapping are resolved through
 * the same chain before getLispObject looks the result up.
 */
package com.melrinia.lisp;

import java.util.Hashtable;

public class EvalContext {
	private EvalContext parent = null;
	private String name;
	private Hashtable content;
	private Hashtable map;
	
	public EvalContext(String fileName) {
		name = fileName;
		parent = null;
		content = new Hashtable();
		map = null;
	}
	
	public EvalContext(EvalContext parentContext) {
		name = parentContext.getName();
		parent = parentContext;
		content = new Hashtable();
		map = null;
	}

	public String getName() {
		return name;
	}

	public void addMapping(String left, String right) {
		if (map == null) {
			map = new Hashtable();
		}
		map.put(left, right);
	}
	
	/**
	 * A local alias shadows any in ancestors; an unmapped name resolves to itself.
	 */
	private String resolveMaping(String left) {
		String strVal;
		if (map != null) {
			strVal = (String) map.get(left);
			if (strVal != null) {
				return strVal;
			}
		}
		if (parent == null) {
			return left;
		}
		return parent.resolveMaping(left);
	}

	public LispObject getLispObject(String name) {
		return (LispObject) getValue(resolveMaping(name));
	}
	

	public Object getValue(String name) {
		Object obj = content.get(name);
		if (obj != null) {
			return obj;
		} else if (parent == null) {
			return null;
		} else {
			return parent.getValue(name);
		}
	}
	
	public void addValue(String name, Object value) {
		// Hashtable rejects null keys and values, so null cannot be stored here.
		content.put(name, value);
	}
	
	EvalContext getParent() {
		return this.parent;
	}
	
	Hashtable getContent() {
		return (Hashtable) this.content.clone();
	}
}
