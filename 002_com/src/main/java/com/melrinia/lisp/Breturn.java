/*
 * Implements return: wraps the evaluated first argument, or NIL when there is none, in a RETURN
 * marker that Bprogn checks for to end its sequence early.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Breturn extends Function{

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context) throws RunTimeException {
        try {
            BuiltIn bi = BuiltIn.RETURN(BuiltIn.NIL_VALUE);
            // Only the first argument is evaluated; any further arguments are ignored.
            if (params.size() != 0)
                bi = BuiltIn.RETURN(lisp.evaluateSExp(params.elementAt(0), context));
            return  bi;
        } catch (ClassCastException cce) {
            throw new RunTimeException("Error to" +
                    "expression." , params);
        }
    }

    public void verifyArguments(Vector params)throws RunTimeException {
        // At least one argument is required, so the NIL default is reached only when evaluate runs
        // without this check.
        if( params.size() < 1 )
            throw new RunTimeException("Incorrect number of arguments to return." ,params);
    }

}
