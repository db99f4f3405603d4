package ua.com.galvofen.autoclient.app;

/**
 * Thrown when a key cannot be opened with the given password; the client offers another try.
 */
public class PasswordException extends RuntimeException {

    public PasswordException(String message, Throwable cause) {
        // cause may be null, as when the bank just refuses the login.
        super(message, cause);
    }
}
