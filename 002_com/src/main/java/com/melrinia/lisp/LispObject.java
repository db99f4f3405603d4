/*
 * Base value holder of the interpreter: a named, typed object with description, module and source
 * position. Its value is read and written through getValue and setValue so subclasses can compute
 * or intercept it.
 */
package com.melrinia.lisp;

import java.math.BigDecimal;
import java.util.Vector;

public class LispObject implements Cloneable {

    protected String name;
    protected String type;
    protected String description;
    protected String module;
    protected Object value;
    protected int lineno;
    protected int offset;
    protected String sourceName;
    
    
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getLineno() {
        return lineno;
    }

    public void setLineno(int lineno) {
        this.lineno = lineno;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes the first element of params as the new value; an empty Vector makes firstElement throw
     * NoSuchElementException.
     */
    public void setValue(Vector params, EvalContext currentContext) throws RunTimeException {
		value = params.firstElement();
    }

    public Object getValue(Vector params, EvalContext currentContext) throws RunTimeException {
        return value;
    }
    
    public void setOffset(int offset) {
    	this.offset = offset;
    }
    
    public int getOffset() {
    	return offset;
    }

	/**
	 * Unwraps nested LispObjects until a plain Java value or null is reached, passing the same
	 * params at every level.
	 */
	public Object getPrimitive(Vector params, EvalContext currentContext) throws RunTimeException {
		Object o = getValue(params, currentContext);
		while (o instanceof LispObject) {
			o = ((LispObject)o).getValue(params, currentContext);
		}
		return o;
	}
	
	/**
	 * Overload that compares unwrapped primitives; Object.equals is not overridden, so hash-based
	 * collections do not use this.
	 */
	public boolean equals(Object o, EvalContext currentContext) throws RunTimeException {
		if (! (o instanceof LispObject)) {
			return false;
		} else {
			Object object = ((LispObject) o).getPrimitive(null, currentContext);
			Object primitive = this.getPrimitive(null, currentContext);
			if (object == null) {
				return (primitive == null);
			}
			// BigDecimals are compared with compareTo so scale does not matter: 1.0 equals 1.00,
			// where BigDecimal.equals would say no.
			if (object instanceof BigDecimal) {
				if (primitive instanceof BigDecimal) {
					BigDecimal temp = (BigDecimal) primitive;
					return  ((BigDecimal) object).compareTo(temp) == 0;
				} else {
					return false;
				}
			}
			return (object.equals(primitive));
		}
	}    
    
	/**
	 * Returns a shallow copy of the same runtime class, with all fields copied.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
    
    public void setSourceName(String sourceName) {
    	this.sourceName = sourceName;
    }
    public String getSourceName() {
    	return sourceName;
    }

}
