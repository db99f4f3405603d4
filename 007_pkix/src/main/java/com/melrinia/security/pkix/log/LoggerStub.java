package com.melrinia.security.pkix.log;

/**
 * Discards every call; PKIXLoggerFactory returns it when SLF4J is not on the classpath.
 */
final class LoggerStub implements PKIXLogger {
    /**
     * Every method is empty, so messages and exceptions passed in produce no output at all.
     */
    @Override
    public final void debug(String msg) {}

    @Override
    public final void warn(String msg) {}

    @Override
    public final void warn(String msg, Exception e) {}

    @Override
    public final void info(String msg) {}

    @Override
    public final void error(String msg) {}

    @Override
    public final void error(String msg, Exception ex) {}
}
