package ua.com.galvofen.autoclient.app.dto;

import java.util.List;

/**
 * Common shape of group responses, where T is the per-item result type.
 */
public interface GroupOperationResponseBody<T> {
    /**
     * Сообщение об ошибке групповой операции.
     */
    String getErrorMessage();

    /**
     * Per-item results; may be null when the body lacks them.
     */
    List<T> getInnerResponses();
}
