/*
 * Checked exception for input that cannot be read into a bean, optionally wrapping the underlying
 * cause.
 */
package ua.com.galvofen.autoclient.format;

public class BeanReadingException extends Exception {

    public BeanReadingException(String message) {
        super(message);
    }

    public BeanReadingException(String message, Throwable cause) {
        super(message, cause);
    }

}
