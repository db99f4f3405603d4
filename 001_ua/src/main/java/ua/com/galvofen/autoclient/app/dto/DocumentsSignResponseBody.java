/*
 * Result of a group document signing: one error message for the whole operation and a list of
 * SingleDocSignResponse items, both served through GroupOperationResponseBody.
 */
package ua.com.galvofen.autoclient.app.dto;

import java.util.List;

public class DocumentsSignResponseBody implements GroupOperationResponseBody<SingleDocSignResponse> {
    private List<SingleDocSignResponse> innerResponses;
    private String errorMessage;

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public List<SingleDocSignResponse> getInnerResponses() {
        return innerResponses;
    }
}
