/*
 * Logging interface of the package: debug and info take text, and warn and error optionally take
 * an exception too.
 */
package com.melrinia.security.pkix.log;

public interface PKIXLogger {
    void debug(String msg);

    void warn(String msg);
    
    void warn(String msg, Exception e);

    void info(String msg);

    void error(String msg);

    void error(String msg, Exception ex);
}
