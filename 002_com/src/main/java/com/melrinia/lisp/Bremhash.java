/*
 * Implements remhash: the first argument is converted to a key, the second is evaluated to a
 * Hashtable, and the key's entry is removed. The removed value is returned as is, without
 * wrapping, and it is null when the key was absent.
 */
package com.melrinia.lisp;

import java.util.Hashtable;
import java.util.Vector;

public class Bremhash extends Function {

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context) throws RunTimeException {
        try {
            // The key is unwrapped to its primitive, so an entry stored under an equal primitive
            // matches.
            Object key = lisp.castToPrimitive((LispObject) params.elementAt(0),context);
            Hashtable h = (Hashtable) ((BuiltIn)lisp.evaluateSExp(params.elementAt(1), context)).getPrimitive(null, context);
            return h.remove(key);
        } catch( ClassCastException e ) {
            throw new RunTimeException("Invalid param",params);
        }
    }

    public void verifyArguments(Vector params)throws RunTimeException {
        if( params.size() != 2 )
            throw new RunTimeException("Incorrect number of arguments to remhash.",params);
    }
}
