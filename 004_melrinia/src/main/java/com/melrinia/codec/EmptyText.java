package com.melrinia.codec;

/**
 * Object whose string form is <code>null</code>.
 */
public final class EmptyText {

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Callers get null where most toString results are never null, so string concatenation
        // shows "null".
        return null;
    }
}
