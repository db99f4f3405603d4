/*
 * Result of a group document import: one error message for the whole operation and a list of
 * SingleDocImportResponse items, both served through GroupOperationResponseBody.
 */
package ua.com.galvofen.autoclient.app.dto;

import java.util.List;

public class DocumentsImportResponseBody implements GroupOperationResponseBody<SingleDocImportResponse> {
    private List<SingleDocImportResponse> innerResponses;
    private String errorMessage;

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public List<SingleDocImportResponse> getInnerResponses() {
        return innerResponses;
    }
}
