/*
 * Picks the logger implementation once, at class initialisation: if the SLF4J factory class loads,
 * getLogger returns an SLF4J-backed logger, otherwise a LoggerStub.
 */
package com.melrinia.security.pkix.log;

public final class PKIXLoggerFactory {
    
    // SLF4J is used only when it is present on the classpath
    private static boolean slf4jAvailable = false;
    static {
        try {
            Class.forName("org.slf4j.LoggerFactory");
            slf4jAvailable = true;
        } catch (ClassNotFoundException cnf) {
            slf4jAvailable = false;
        }
    }
    
    private PKIXLoggerFactory(){}

    public static PKIXLogger getLogger(Class<?> clazz) {
        if (slf4jAvailable) {
           return new Slf4jPKIXLogger(clazz);
        }
        return new LoggerStub();
    }
}
