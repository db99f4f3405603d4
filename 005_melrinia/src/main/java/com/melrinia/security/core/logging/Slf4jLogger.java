/*
 * Forwards sink calls to an SLF4J Logger named after the given class.
 */
package com.melrinia.security.core.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Package-private, so only this package can build it, and LogFactory does so only after finding
 * SLF4J loadable.
 */
final class Slf4jLogger implements LogSink {

    private final Logger logger;

    Slf4jLogger(Class classname) {
        logger = LoggerFactory.getLogger(classname);
    }

    @Override
    public final void debug(String message) {
        logger.debug(message);
    }

    @Override
    public final void warn(String message) {
        logger.warn(message);
    }

    @Override
    public final void error(final String message, Exception exception) {
        logger.warn(message, exception);
    }
}
