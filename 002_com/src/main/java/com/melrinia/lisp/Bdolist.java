/*
 * Implements dolist. The first parameter is a (name list-expression) pair, and the list is
 * evaluated once. Each element is then bound to the name in the context, and the second
 * parameter's statements are evaluated for it.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bdolist extends Function {

    protected Object evaluate (Interpreter i, Vector params, EvalContext context) throws RunTimeException {

        Vector settings = (Vector) ((LispObject)params.elementAt(0)).getValue( null, context );
        String varName = (String) ((LispObject) settings.elementAt(0)).getValue( null, context );
        LispObject listVar = (LispObject) i.evaluateSExp ( (BuiltIn) settings.elementAt(1), context );
        LispObject statements = (LispObject) params.elementAt( 1 );
        Vector list = (Vector) listVar.getPrimitive( null, context );
        Object val = null;
        for ( int c = 0; c < list.size (); ++c) {
            // Elements are bound as stored, without evaluation, and the last binding remains in
            // the context after the loop ends.
            context.addValue (varName, list.elementAt (c));
            val = i.evaluateSExp (statements, context);
        }

        // value of the last iteration, or NIL for an empty list
        return (val == null) ?  BuiltIn.NIL_VALUE : val;
    }
}
