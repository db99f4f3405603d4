/*
 * Interpreter error carrying the expression being evaluated, a severity that starts as
 * CRITICAL_ERROR, an error class name, an optional nested throwable, and Lisp call frames appended
 * through addTrace. The printStackTrace overloads print these frames instead of the Java stack.
 */
package com.melrinia.lisp;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

public class RunTimeException extends Exception {
	public static final int CRITICAL_ERROR = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;

	public static final String DEFAULT_EXCEPTION_CLASS = "InterpeterException";
	
	Object sexp;
	int type;
	String _class;
	Throwable nestedException;

    private static class Trace {
        public Trace(String module_, String function_, int argsCount_, int line_, String sourceCode_) {
            module = module_;
            function = function_;
            argsCount = argsCount_;
            line = line_;
            // A null source name becomes "<Unknown Source>".
            sourceCode = (sourceCode_ == null ? "<Unknown Source>" : sourceCode_);
        }

        public Trace(String module_, String function_, int argsCount_, int line_) {
            this(module_, function_, argsCount_, line_, "<Unknown Source>");
        }

        String sourceCode;
        String module;
        String function;
        int argsCount;
        int line;
    }

	Vector traces = new Vector();

	public RunTimeException(String msg, Object sexp) {
		this(msg, sexp, null);
	}
	public RunTimeException(String msg, Object sexp, Throwable nestedException) {
		super(msg);
		this.sexp = sexp;
		this.type = CRITICAL_ERROR;
		this._class = DEFAULT_EXCEPTION_CLASS;
		this.nestedException = nestedException;
	}

	public void addTrace(String module, String function, int argsCount, int line, String sourceCode) {
        traces.addElement(new Trace(module, function, argsCount, line, sourceCode));
    }
	/**
	 * Prints every frame with its own source and line.
	 */
	public void printStackTrace(PrintWriter pw) {
        pw.println("com.melrinia.lisp.RunTimeException : " + getMessage());
		int size = traces.size();
		for (int i = 0; i < size; i++) {
            Trace trace  = (Trace) traces.elementAt(i);
			pw.println (	" at " + trace.module + "::" + trace.function + "(" + trace.sourceCode + ":" + trace.line + ")");
		}
	}

	/**
	 * Goes to System.out through the PrintStream overload.
	 */
	public void printStackTrace() {
		printStackTrace(System.out);
	}

	public void printStackTrace(PrintStream out) {
        out.println("com.melrinia.lisp.RunTimeException : " + getMessage());
		int size = traces.size();
		if (size == 0) {
			return;
		}

		Trace trace = (Trace) traces.elementAt(0);
        String line = String.valueOf(trace.line);
        String sourceCode = trace.sourceCode;
		
		out.println(
			" at " + trace.module + "::" + trace.function + 
            "(" + trace.sourceCode + ")");
		for (int i = 1; i < size; i++) {
			trace = (Trace) traces.elementAt(i);
            if (!Interpreter.BUILTINS.containsKey(trace.function)) {
                out.println (
                    " at " + trace.module + "::" + trace.function +
                    "(" + sourceCode + ":" + line + ")");
                line = String.valueOf(trace.line);
                sourceCode = trace.sourceCode;
            }
		}
	}
	
	public Throwable getNestedException() {
		return nestedException;
	}
	
}
