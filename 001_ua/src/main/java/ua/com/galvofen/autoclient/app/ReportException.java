/*
 * Checked exception that carries only a message.
 */
package ua.com.galvofen.autoclient.app;

public final class ReportException extends Exception {

    public ReportException(final String message) {
        super(message);
    }
}
