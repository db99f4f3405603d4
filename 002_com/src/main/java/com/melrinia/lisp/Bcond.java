/*
 * Implements cond. Every parameter must be a two-element clause of predicate and body. Predicates
 * are evaluated in order, and the body of the first true one is evaluated and returned, or NIL if
 * none is true.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bcond extends Function {

    public Object evaluate(Interpreter interpreter, Vector params,
                           EvalContext context) throws RunTimeException {
        // All clauses are validated before any predicate runs, so a malformed later clause fails
        // the call without evaluating any predicate.
        Vector clauses = new Vector ();
        for (int i = 0; i < params.size (); i++) {
            LispObject l = (LispObject)params.elementAt (i);
            Vector clause = (Vector) l.getValue (null, context);
            if (clause.size () != 2) {
                throw new RunTimeException ("Invalid agument count !", clause);
            }
            clauses.addElement (clause);
        }

        try {
            for (int i = 0; i < clauses.size (); i++) {
                Vector clause = (Vector)clauses.elementAt (i);
                LispObject pred = (LispObject) interpreter.evaluateSExp (clause.firstElement (), context);
                // A predicate value that is not a Boolean throws ClassCastException, which is
                // reported as a non-boolean RunTimeException. Reaching a true predicate stops the
                // search, so later predicates are never evaluated.
                Boolean b = (Boolean)pred.getValue (null, context);
                            
                if (b.booleanValue ()) {

                    return interpreter.evaluateSExp (clause.elementAt(1), context);
                }
            }
        }
        catch(ClassCastException e) {
            throw new RunTimeException ("Non-boolean type used for conditional expression.", params);
        }
        return BuiltIn.NIL_VALUE;
    }

    public Object getValue(Vector params, EvalContext context)
        throws RunTimeException {
        return evaluate(Interpreter.getInstance(), params, context);
    }
    public void verifyArguments(Vector params) throws RunTimeException {
        if (params.size() < 1) {
            throw new RunTimeException("Incorrect number of arguments to cond.", params);
        }
    }

}
