/*
 * Bundles the inputs for signing one document: its id, the signature bytes and a timestamp string.
 * The fields are final, but the array is stored and returned as passed in, so anyone holding it
 * can still change its contents.
 */
package ua.com.galvofen.autoclient.app.dto;

public class SingleDocSignParams {
    private final long docId;
    private final byte[] signature;
    private final String timestamp;

    public SingleDocSignParams(long docId, byte[] signature, String timestamp) {
        this.docId = docId;
        this.signature = signature;
        this.timestamp = timestamp;
    }

    public long getDocId() {
        return docId;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
