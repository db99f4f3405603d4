/*
 * Implements list: each argument form is evaluated in order in the given context, and the results
 * are collected into a new Vector wrapped as a LIST. getValue goes through the same evaluation
 * with the shared interpreter.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Blist extends Function
{

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException{

        try{
            Vector list = new Vector();
            for (int i=0;i<params.size();i++) {
                list.addElement(lisp.evaluateSExp(params.elementAt(i), context));
            }

            return BuiltIn.LIST(list);
        }catch( ClassCastException cce){
            throw new RunTimeException("Error in list expression.",params);
        }
    }


    public Object getValue(Vector params,EvalContext context)throws RunTimeException{
        return evaluate(Interpreter.getInstance(), params,context);
    }

    public void verifyArguments(Vector params)throws RunTimeException{
	// An empty call is rejected here, so evaluate always receives at least one element.
	if( params.size() < 1 )
	    throw new RunTimeException("Incorrect number of arguments to list.",params);
    }

}
