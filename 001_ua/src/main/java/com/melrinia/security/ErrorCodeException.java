/*
 * Unchecked exception that carries an integer error code and builds its message from that code on
 * each getMessage call instead of storing text. The super constructor gets no message, so the
 * switch below is the only source of one. A listed code returns its fixed key string, and any
 * other code returns a text with the number appended.
 */
package com.melrinia.security;

public class ErrorCodeException
        extends RuntimeException {
    /**
     * Read only by getMessage; any int is accepted, including codes with no matching case.
     */
    private final int errorCode;

    public ErrorCodeException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    /**
     * Overriding here also changes what getLocalizedMessage and toString show, since by default
     * they go through getMessage.
     */
    @Override
    public String getMessage() {
        String message;
        switch (errorCode) {
            // Codes fall in the 100s, 200s and 300s, and each case ends with break so exactly one
            // string is chosen; for example, 202 yields APP_ERROR_INVALID_PIN.
            case 100:
                message = "APP_ERROR_TITLE";
                break;
            case 101:
                message = "APP_ERROR_UNDEFINED_ALG_ID";
                break;
            case 102:
                message = "APP_ERROR_SAME_KEY_NAMES";
                break;
            case 200:
                message = "APP_ERROR_TOO_SHORT_PIN";
                break;
            case 201:
                message = "APP_ERROR_TOO_SHORT_PUK";
                break;
            case 202:
                message = "APP_ERROR_INVALID_PIN";
                break;
            case 203:
                message = "APP_ERROR_INVALID_PUK";
                break;
            case 204:
                message = "APP_ERROR_TOO_LONG_DEVICE_NAME";
                break;
            case 205:
                message = "APP_ERROR_TOO_SHORT_DEVICE_NAME";
                break;
            case 206:
                message = "APP_ERROR_TOO_LONG_KEY_NAME";
                break;
            case 207:
                message = "APP_ERROR_TOO_SHORT_KEY_NAME";
                break;
            case 208:
                message = "APP_ERROR_DEVICE_BLOCKED";
                break;
            case 209:
                message = "APP_ERROR_DEVICE_COMPLETELY_BLOCKED";
                break;
            case 210:
                message = "APP_ERROR_DEVICE_NOT_CONNECTED";
                break;
            case 211:
                message = "APP_ERROR_NO_KEYS_STORED";
                break;
            case 212:
                message = "APP_ERROR_TOO_MANY_KEYS_GENERATED";
                break;
            case 213:
                message = "APP_ERROR_VENDOR_ERROR";
                break;
            case 214:
                message = "APP_ERROR_GENERATE_KEY_PROHIBITED";
                break;
            case 300:
                message = "APP_ERROR_FILE_INVALID_PASSWORD";
                break;
            case 301:
                message = "APP_ERROR_FILE_UNDEFINED_TYPE";
                break;
            case 302:
                message = "APP_ERROR_FILE_INVALID_PATH";
                break;
            case 303:
                message = "APP_ERROR_FILE_BROKEN";
                break;
            case 304:
                message = "APP_ERROR_FILE_SAVE_FILE";
                break;
            case 305:
                message = "APP_ERROR_FILE_DUBLICATE_NAME";
                break;
            // Fallback for any unlisted code: 42 yields "UNKNOWN ERROR code = 42". A code needs
            // its own case to map to a key.
            default:
                message = "UNKNOWN ERROR code = " + errorCode;

        }
        return message;

    }
}
