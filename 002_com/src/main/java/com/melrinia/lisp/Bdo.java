/*
 * Implements a do loop. The first parameter lists counter specs, the second holds the loop test
 * first, and an optional third is the body. Counters with an initial form are bound in the context
 * first. Then, while the test evaluates to true, the body runs and every counter is rebound to its
 * step form's value. The value of the last body evaluation is returned, or NIL if the body never
 * runs or is absent.
 */
package com.melrinia.lisp;

import java.util.Vector;

public class Bdo extends Function {
    public Object evaluate (Interpreter interpreter, Vector params, EvalContext context)
      throws RunTimeException {

        //first step - bind variables
        Vector variables = new Vector ();
        Vector vs = (Vector)((LispObject)params.firstElement ()).getValue (null, context);
        for (int i = 0; i < vs.size(); i++) {
          // Spec shapes: (name) has no step, (name step) steps only, and (name init step)
          // initializes and then steps. Specs of other lengths set neither form.
          Vector v = (Vector)((LispObject)vs.elementAt (i)).getValue (null, context);

          if (v.size() < 1) {
            throw new RunTimeException ("Need at least 1 arg to define counter", v);
          }

          Counter counter = new Counter ();
          counter.name = (LispObject)v.firstElement ();
          if(v.size() == 2) {
              counter.inc = (LispObject)v.elementAt (1);
          }

          if(v.size() == 3) {
            counter.inc = (LispObject)v.elementAt (2);
            counter.initial = (LispObject)v.elementAt (1);
          }

          variables.addElement (counter);
        }

        Vector couple = (Vector)((LispObject)params.elementAt (1)).getValue(null, context);
        if(couple.size() < 1) {
            throw new RunTimeException("Need at least 1 arg to define logical value", couple);
        }

        LispObject logicalVal = (LispObject)couple.elementAt(0);

        Vector tmp = new Vector ();
        for (int i=1; i<couple.size (); i++) {
          tmp.addElement (couple.elementAt (i));
        }

        //loop body; the value of its last evaluation is returned
        LispObject result = null;
        if (params.size () > 2) {
            result = (LispObject)params.elementAt (2);
        }

        try {

          //all counter initialize with initial value
          for (int i = 0; i < variables.size (); i++) {
            Counter counter = (Counter)variables.elementAt (i);

            if (counter.initial != null) {
                // Initial forms are evaluated and bound in spec order, so a later initial form can
                // read an earlier counter's new value.
                LispObject initialValue = (LispObject) interpreter.evaluateSExp (counter.initial, context);
                context.addValue ((String) counter.name.getValue (null, context), initialValue);
            }
          }


          //execute loop
          Boolean doContinue = (Boolean) ((LispObject) interpreter.evaluateSExp (logicalVal, context)).getValue(null, context);
          Object ret = BuiltIn.NIL_VALUE;
          while (doContinue.booleanValue ()) {
            if(result != null) {
                ret = interpreter.evaluateSExp (result, context);
            }

            //increment counters
            for (int i = 0; i < variables.size (); i++) {
              Counter counter = (Counter)variables.elementAt (i);
              LispObject initialValue = (LispObject) interpreter.evaluateSExp (counter.inc, context);
              context.addValue ((String) counter.name.getValue (null, context), initialValue);
            }

            // The test is re-evaluated after stepping. A non-Boolean result raises
            // ClassCastException, which is reported as a non-boolean RunTimeException.
            doContinue = (Boolean) ((LispObject) interpreter.evaluateSExp (logicalVal, context)).getValue(null, context);
          }

          return ret;
        }
        catch(ClassCastException e) {
          throw new RunTimeException ("Non-boolean type used for conditional expression.", params);
        }
    }

    public Object getValue(Vector params, EvalContext context)
      throws RunTimeException {
        return evaluate(Interpreter.getInstance(), params, context);
    }

    public void verifyArguments(Vector params) throws RunTimeException {
        if (params.size() < 2) {
          throw new RunTimeException("Incorrect number of arguments to do.", params);
        }
    }

    /**
     * Holds one counter spec's unevaluated name, initial form and step form. The initial and inc
     * fields stay null when the spec omits them.
     */
    private static class Counter {
      LispObject name;
      LispObject initial;
      LispObject inc;
    }
}
