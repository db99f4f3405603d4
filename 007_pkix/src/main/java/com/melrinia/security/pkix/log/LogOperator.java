/*
 * Logs the start and end of one named operation to an SLF4J logger. startOperation first logs a
 * fresh operation id, then both calls log OPERATION and STATUS pairs.
 */
package com.melrinia.security.pkix.log;

import org.slf4j.Logger;

public class LogOperator {
    private final Logger logger;
    
    private final LogValue operation;
    private String operationId;
    
    public LogOperator(LogValue operation, Logger logger) {
        this.operation = operation;
        this.logger = logger;
    }
    
    public void startOperation() {
        // The id is the time in milliseconds in hex, a dash, and the thread id in hex; for
        // example, 255 ms on thread 10 gives "ff-a".
        operationId = Long.toHexString(System.currentTimeMillis()) + "-" + 
                Long.toHexString(Thread.currentThread().getId());
                
        logger.info(new LogParam(LogKey.OPID, operationId).toString() + ", ");
        LogParam op = new LogParam(LogKey.OPERATION, operation);
        LogParam status = new LogParam(LogKey.STATUS, "START");
        logger.info(LogParam.print(op, status));
    }
    
    public void endOperation() {
        LogParam op = new LogParam(LogKey.OPERATION, operation);
        LogParam status = new LogParam(LogKey.STATUS, "END");
        logger.info(LogParam.print(op, status));
    }
}
