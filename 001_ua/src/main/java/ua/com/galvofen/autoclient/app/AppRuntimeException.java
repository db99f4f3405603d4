/*
 * Unchecked exception that carries only a message, with no cause.
 */
package ua.com.galvofen.autoclient.app;

public class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(String message) {
        super(message);
    }
}
