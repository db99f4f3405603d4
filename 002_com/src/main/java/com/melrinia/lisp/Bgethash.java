/*
 * Implements gethash. The key parameter is cast to a primitive and the hash parameter is evaluated
 * to its Hashtable. Instead of the stored value, it returns a HashAccessor function bound to that
 * key and table. Evaluating that function reads the entry, and its setValue writes it.
 */
package com.melrinia.lisp;

import java.util.Hashtable;
import java.util.Vector;

public class Bgethash extends Function {

    public Object evaluate(Interpreter interpreter, Vector params, EvalContext context) throws RunTimeException {
        try {
            LispObject o = (LispObject)params.elementAt (0);
            // No lookup happens here. The entry is read only when the accessor is evaluated, so it
            // reflects changes made in between.
            Object key = interpreter.castToPrimitive (o, context);

            BuiltIn hash = (BuiltIn) interpreter.evaluateSExp (params.elementAt (1), context);
            Hashtable h = (Hashtable) hash.getPrimitive (null, context);
            return new HashAccessor (key, h);
        }
        catch (ClassCastException e)
        {
            throw new RunTimeException ("Invalid param", params);
        }
    }
  
    public void verifyArguments(Vector params) throws RunTimeException {
        if (params.size() != 2) {
            throw new RunTimeException("Incorrect number of arguments to gethash.", params);
        }
    }

    /**
     * Holds the table by reference, so writes through setValue change the same Hashtable every
     * other holder sees.
     */
    private static class HashAccessor extends Function {
        private Object key;
        private Hashtable hash;
        public HashAccessor (Object key, Hashtable h) {
            this.key = key;
            this.hash = h;
        }

        public Object evaluate(Interpreter interpreter, Vector params, EvalContext context) throws RunTimeException
        {
            // Returns null for an absent key. In setValue, Hashtable rejects a null key or value
            // with NullPointerException.
            return hash.get (key);
        }

        public void setValue(Vector params, EvalContext context) throws RunTimeException {
            hash.put (key, params.elementAt (0));
        }
    }
}
