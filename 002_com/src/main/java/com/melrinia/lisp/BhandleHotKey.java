/*
 * Registers an evaluated Lisp body as a hot-key handler on an AWT component. evaluate takes four
 * forms: the component, two string lists and a body. Each form is evaluated and unwrapped to its
 * primitive through toPrimitive, and the two lists become String arrays through toStringArray. The
 * GenericEventHandler built from them is registered for the component with the shared
 * AWTEventDispatcher and under the second list with the shared HotKeyContainer, then returned
 * wrapped as a user object.
 */
package com.melrinia.lisp;

import com.melrinia.awtx.event.AWTEventDispatcher;
import com.melrinia.awtx.event.HotKeyContainer;

import java.awt.Component;
import java.util.Vector;

public class BhandleHotKey extends Function {

    public Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException{
        // A wrong argument count yields NIL with nothing registered; verifyArguments only logs
        // that case instead of throwing.
        if( params.size() != 4)
            return BuiltIn.NIL_VALUE;
        try{
            Object comp = toPrimitive(params, context, 0);
            // A component form whose primitive is null also yields NIL with nothing registered.
            if (comp == null)
            	return BuiltIn.NIL_VALUE;
            String[] list = toStringArray(params, context, 1);
            String[] tableList = toStringArray(params, context, 2);
            // The body is evaluated once, here, before the handler is built, and the handler
            // receives that result.
            Object body  = lisp.evaluateSExp(params.elementAt(3), context);

            GenericEventHandler handler = new GenericEventHandler(new String[] {"hot-key"}, list, context, body);
            AWTEventDispatcher.getInstance().addHotKeyHandler((Component)comp,handler);
            HotKeyContainer.getInstance().addElement(handler, tableList);
            return BuiltIn.USER(handler);
        }catch( ClassCastException e){
            Interpreter.getInstance().getLogger().error(e);
            throw new RunTimeException("Class cast exception "+e.getMessage(),params);
        }
    }

    private static Object toPrimitive(Vector params, EvalContext context, int index) throws RunTimeException {
        // Uses the shared interpreter instance rather than the interpreter passed to evaluate.
        LispObject object = (LispObject)Interpreter.getInstance().evaluateSExp(params.elementAt(index), context);
        return object.getPrimitive(null, context);
    }

    private static String[] toStringArray(Vector params, EvalContext context, int index) throws RunTimeException {
        Vector list = (Vector)toPrimitive(params, context, index);
        // Each element is unwrapped to its primitive so that copyInto can store the strings
        // themselves in the array.
        list = Interpreter.getInstance().castParamsToPrimitive(list, context);
        String[] stringArray = new String[list.size()];
        list.copyInto(stringArray);
        return stringArray;
    }

    public void verifyArguments(Vector params)throws RunTimeException{
    	if( params.size() != 4 )
    		Interpreter.getInstance().getLogger().error("Incorrect number of arguments to handleHotKey:"+params.size());
    }
}
