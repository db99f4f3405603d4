package com.melrinia.errors;

import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.RunTimeException;

import java.io.PrintWriter;
import java.util.Vector;

public final class LispRuntimeException extends Exception
{
    /** Стек вызовов интерпретатора (элементы RunTimeException.Trace). */
    private Vector trace = new Vector();

    /** Печатает описание стека вызовов, приведшее к ошибке.
     *  @param w выходной поток.
     * */
    @Override
    public final void printStackTrace(PrintWriter w)
    {
        w.println("com.melrinia.lisp.RunTimeException : " + getMessage());
        // Every frame is printed with its own module, function, source and line.
        int n = trace.size();
        for(int i=0;i<n;i++)
        {
            RunTimeException.Trace t = (RunTimeException.Trace) trace.elementAt(i);
            w.println(" at " + t.module + "::" + t.function
                +  "(" + t.sourceCode + ":" + t.line +")");
        }
    }

    /** Печатает описание стека вызовов, приведшее к ошибке.
     * */
    @Override
    public final void printStackTrace()
    {
        System.out.println("com.melrinia.lisp.RunTimeException : " + getMessage());
        int n = trace.size();
        if(n == 0) return;

        String lastCode = "";
        String lastName = "";

        // This console variant shifts locations by one frame. The first frame shows only its
        // source. Each later frame is printed with the source and line recorded in the previous
        // shown frame.
        RunTimeException.Trace t = (RunTimeException.Trace) trace.elementAt(0);
        lastName = String.valueOf(t.line);
        lastCode = t.sourceCode;

        System.out.println(" at " + t.module + "::" + t.function
                +  "(" + t.sourceCode +")");

        for(int i=1;i<n;i++)
        {
            // A built-in function is skipped and does not update the carried location. The next
            // shown frame still gets the last non-built-in position.
            t = (RunTimeException.Trace) trace.elementAt(i);
            // встроенные функции в стеке не показываются
            if(Interpreter.isBuiltin(t.function))
                continue;

            System.out.println(" at " + t.module + "::" + t.function
                +  "(" + lastCode + ":" + lastName +")");
            lastName = String.valueOf(t.line);
            lastCode = t.sourceCode;
        }
    }

}
