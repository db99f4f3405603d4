/*
 * Sink whose methods do nothing, returned by LogFactory when SLF4J cannot be loaded.
 */
package com.melrinia.security.core.logging;

public final class NullLogger implements LogSink {

    @Override
    public final void debug(String message) {
    }

    @Override
    public final void warn(String string) {
    }

    @Override
    public final void error(final String message, Exception exception) {
    }

}
