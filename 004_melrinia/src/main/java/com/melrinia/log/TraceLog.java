package com.melrinia.log;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * A log written to a stream: one dated line per message, and the stack trace of exceptions.
 */
public final class TraceLog {

    private PrintStream out;

    private DateFormat dateFormat;

    public TraceLog(OutputStream out) {
        // With autoflush on, each println reaches the stream at once.
        this.out = new PrintStream(out, true);
    }

    public final void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Both methods lock the same monitor, so a date prefix and its message are never split by
     * another thread's output.
     */
    public final synchronized void writeChunks(String message) {
        if (dateFormat != null)
            out.print(dateFormat.format(new Date()) + " ");
        out.println(message);
    }

    public final synchronized void logThrowable(Throwable e) {
        if (dateFormat != null)
            out.print(dateFormat.format(new Date()) + " ");
        e.printStackTrace(out);
    }
}
