/*
 * Package-private PKIXLogger that forwards each call unchanged to the SLF4J logger named after the
 * given class, at the same level and with the same exception.
 */
package com.melrinia.security.pkix.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class Slf4jPKIXLogger implements PKIXLogger{
    private final Logger logger; 
    
    Slf4jPKIXLogger(Class<?> clazz){
        // Requires SLF4J on the classpath; PKIXLoggerFactory creates this only after finding it.
        logger = LoggerFactory.getLogger(clazz);
    }
    
    @Override
    public final void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public final void warn(String msg) {
        logger.warn(msg);
    }
    
    @Override
    public final void info(String msg) {
        logger.info(msg);
    }
    
    @Override
    public final void error(String msg, Exception ex) {
        logger.error(msg, ex);
    }

    @Override
    public final void warn(String msg, Exception e) {
        logger.warn(msg, e);
    }

    @Override
    public final void error(String msg) {
        logger.error(msg);
    }
}
