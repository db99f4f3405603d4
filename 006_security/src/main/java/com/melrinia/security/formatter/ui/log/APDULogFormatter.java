/*
 * Formats each log record as its bare message text followed by a newline, with no level, time or
 * source.
 */
package com.melrinia.security.formatter.ui.log;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class APDULogFormatter extends Formatter {
    public APDULogFormatter() {
        super();
    }

    @Override
    public String format(LogRecord record) {
        return record.getMessage() + "\n";
    }

}
