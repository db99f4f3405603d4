/*
 * Base class that obtains a sink from LogFactory for the subclass's given class and offers final
 * debug and warn helpers.
 */
package com.melrinia.security.core.logging;

public class Loggable {
	
    private final LogSink logger;

    protected Loggable(Class clazz) {
        this.logger = LogFactory.create(clazz);
    }

    protected final void debug(String message) {
        logger.debug(message);
    }

    protected final void warn(String message) {
        logger.warn(message);
    }

    
}
