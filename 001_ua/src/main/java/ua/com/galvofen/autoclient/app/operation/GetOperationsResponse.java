/*
 * Holds a list of Operation records, read through getOperations.
 */
package ua.com.galvofen.autoclient.app.operation;

import java.util.List;

public class GetOperationsResponse {
    private List<Operation> operations;

    public List<Operation> getOperations() {
        return operations;
    }
}
