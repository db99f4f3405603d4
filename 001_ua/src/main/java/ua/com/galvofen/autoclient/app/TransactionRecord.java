/*
 * Record that has an id, a type and a status code, and can be rendered as iBank2 text.
 */
package ua.com.galvofen.autoclient.app;

@SuppressWarnings("unused")
public interface TransactionRecord {

    long getId();

    void setId(long id);

    String toIBank2(final boolean update107Document);

    String getType();

    Integer getStatusCode();

    void setStatusCode(final Integer statusCode);
}
