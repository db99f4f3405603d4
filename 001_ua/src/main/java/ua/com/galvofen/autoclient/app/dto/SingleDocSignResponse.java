/*
 * Outcome of signing one document: an error message and a status. It stores no field name, so
 * getErrorField always returns null.
 */
package ua.com.galvofen.autoclient.app.dto;

public class SingleDocSignResponse implements SingleItemResponse {
    private String errorMessage;
    private DocumentStatus status;

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getErrorField() {
        return null;
    }

    public DocumentStatus getStatus() {
        return status;
    }
}
