/*
 * Stand-in for the Java Web Start host (javax.jnlp): thrown when a JNLP service is not available,
 * which is always the case outside Web Start.
 */
package javax.jnlp;

public class UnavailableServiceException extends Exception {

    public UnavailableServiceException() {
    }

    public UnavailableServiceException(String message) {
        super(message);
    }
}
