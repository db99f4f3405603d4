/*
 * Carries one numeric document status code and exposes it read-only through getCode.
 */
package ua.com.galvofen.autoclient.app.dto;

public class DocumentStatus {
    private int code;

    public int getCode() {
        return code;
    }
}
