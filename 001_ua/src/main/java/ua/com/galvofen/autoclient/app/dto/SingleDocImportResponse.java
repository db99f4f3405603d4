/*
 * Outcome of importing one document: a numeric id, a DocumentStatus, and an error message together
 * with the field that error names, the last two served through SingleItemResponse.
 */
package ua.com.galvofen.autoclient.app.dto;

public class SingleDocImportResponse implements SingleItemResponse {
    private long id;
    private DocumentStatus status;
    private String errorMessage;
    private String errorField;

    public long getId() {
        return id;
    }

    public DocumentStatus getStatus() {
        return status;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getErrorField() {
        return errorField;
    }
}
