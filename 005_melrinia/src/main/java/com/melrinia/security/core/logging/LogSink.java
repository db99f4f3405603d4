/*
 * Logging target returned by LogFactory; implementations either forward messages or drop them.
 */
package com.melrinia.security.core.logging;

public interface LogSink {

    void debug(String message);

    void warn(String message);

    void error(String message, Exception exception);

}
