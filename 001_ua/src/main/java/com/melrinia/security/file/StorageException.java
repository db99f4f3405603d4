package com.melrinia.security.file;

import com.melrinia.security.ErrorCodeException;

/**
 * <p>
 * The StorageException exception is thrown if an operation with a file
 * encountered an I/O problem or an authorization problem.
 * 
 */
public final class StorageException extends ErrorCodeException {

    /**
     * Creates a new StorageException with the specific error code.
     * 
     * @param code
     *            int error code.
     */
    public StorageException(int code) {
        // The code is kept by the base class, which also builds the message returned below.
        super(code);
    }


     /**
      * Gets of detailed information about the exception.
      * 
      * @return String detailed information about the exception.
      */
     @Override
     public final String getMessage() {
    	return super.getMessage();
     }
}
