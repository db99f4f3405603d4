/*
 * Mutable bean for one turnover record: a numeric id, description and reference text, and integer
 * status and priority, each with a final getter and setter.
 */
package ua.com.galvofen.autoclient.app.turnover;

public final class TurnoverRecord {

    /**
     * Primitive fields start at 0, so a record whose setId, setStatus or setPriority was never
     * called reads back 0 rather than null.
     */
    private long id;

    private String description;

    private String reference;

    /**
     * Setters store any int without a range check.
     */
    private int status;

    private int priority;


    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getReference() {
        return reference;
    }

    public final void setReference(String reference) {
        this.reference = reference;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

}
