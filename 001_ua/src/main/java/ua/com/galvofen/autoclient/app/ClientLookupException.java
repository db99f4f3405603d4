/*
 * Unchecked, non-extendable exception with only a message, thrown when a client directory cannot
 * be resolved.
 */
package ua.com.galvofen.autoclient.app;

public final class ClientLookupException extends RuntimeException {
    public ClientLookupException(String message) {
        super(message);
    }
}
