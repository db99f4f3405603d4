/*
 * Registers an event handler from Lisp. The three arguments are evaluated to a list of event type
 * names, a list of state variables and an action. Both lists are reduced to primitive values and
 * copied into String arrays. A GenericEventHandler is then built with the context and action,
 * added to the AWTEventDispatcher singleton, and returned wrapped as a USER object.
 */
package com.melrinia.lisp;

import com.melrinia.awtx.event.AWTEventDispatcher;

import java.util.Vector;

public class BhandleEvent extends Function {

  public Object evaluate(Interpreter interpreter, Vector params,
                         EvalContext context) throws RunTimeException {
    try {
      LispObject obj = (LispObject)interpreter.evaluateSExp (params.elementAt (0), context);
      Vector eventTypes = (Vector)obj.getPrimitive (null, context);
      
      obj = (LispObject)interpreter.evaluateSExp (params.elementAt (1), context);
      Vector stateVars = (Vector)obj.getPrimitive (null, context);

      Object action = interpreter.evaluateSExp (params.elementAt (2), context);

      Vector evs = new Vector ();
      for (int i = 0; i < eventTypes.size (); i++) {
        // List elements may already be primitives or may still be LispObjects; only LispObjects
        // are unwrapped.
        if(eventTypes.elementAt (i) instanceof LispObject) {
          evs.addElement (((LispObject)eventTypes.elementAt (i)).getPrimitive (null, context));
        }
        else {
          evs.addElement (eventTypes.elementAt (i));
        }
      }
      String[] eventTypesStrings = new String[eventTypes.size ()];
      // copyInto needs every value to be a String; otherwise ArrayStoreException is thrown, which
      // the ClassCastException handler does not catch.
      evs.copyInto (eventTypesStrings);

      Vector sv = new Vector ();
      String[] stateVarsStrings = new String[stateVars.size ()];
      for (int i = 0; i < stateVars.size (); i++) {
          if(stateVars.elementAt (i) instanceof LispObject) {
              LispObject lobj = (LispObject) stateVars.elementAt (i);
              // A state variable given as an unevaluated LIST form is evaluated first, so the
              // primitive of its result is stored rather than the form itself.
              if (lobj.getType().equals("LIST")) {
                  lobj = (LispObject) interpreter.evaluateSExp(lobj, context);
              }
              sv.addElement (lobj.getPrimitive (null, context));
          }
          else {
              sv.addElement (stateVars.elementAt (i));
          }
      }
      sv.copyInto (stateVarsStrings);

          
      GenericEventHandler geh = new GenericEventHandler (eventTypesStrings, stateVarsStrings, context, action);
      // Registration happens before the return, so the handler is live even if the caller discards
      // the returned value.
      AWTEventDispatcher.getInstance ().addEventHandler (geh);
      return BuiltIn.USER (geh);
    }
    catch(ClassCastException e) {
      throw new RunTimeException ("Class cast exception " + e.getMessage(), params);
    }
  }
  public void verifyArguments(Vector params) throws RunTimeException {
    if(params.size() != 3) {
        throw new RunTimeException ("Incorrect number of arguments to handleEvent.", params);
    }
  }
}
