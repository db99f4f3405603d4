/*
 * Common view of one item's result: an error message and the field it concerns.
 */
package ua.com.galvofen.autoclient.app.dto;

public interface SingleItemResponse {
    String getErrorMessage();
    String getErrorField();
}
