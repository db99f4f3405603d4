/*
 * Base for classes that log under their own class: the protected constructor obtains a PKIXLogger
 * from the factory, and the protected methods forward to it.
 */
package com.melrinia.security.pkix.log;

public class DebugLogger {

    private final PKIXLogger logger;

    protected DebugLogger(Class<?> clazz) {
        logger = PKIXLoggerFactory.getLogger(clazz);
    }

    protected void debug(String content) {
        logger.debug(content);
    }

    protected void warn(String content) {
        logger.warn(content);
    }

    protected void info(String content) {
        logger.info(content);
    }

    protected void error(String content, Exception e) {
        logger.error(content, e);
    }
}
