package com.melrinia.swing.table;

import com.melrinia.awtx.XItem;

import java.util.Locale;

/**
 * Collator for table entries values.
 * Values that are {@link com.melrinia.awtx.XItem XItem} objects are collated by the values of
 * their fields selected by the indices, or by their labels when no indices are set.
 */
public class ItemCollator extends ObjectCollator {

    private String[] indices = new String[0];
    private boolean[] indicesDescending = new boolean[0];

    public ItemCollator() {
        super();
    }

    public ItemCollator(Locale locale) {
        super(locale);
    }


    public String[] getIndices() {
        return indices;
    }

    public boolean[] getIndicesDescending() {
        return indicesDescending;
    }

    /**
     * Set indices of sorting properties and its ascending/descending flags.<br>
     * <b>Note:</b> lengths of both parameters must be the same.
     *
     * @param indices           indices of sorting columns
     * @param indicesDescending ascending/descending flags
     * @throws IllegalArgumentException in case of lengths of parameters are not equal.
     */
    public void setIndices(String[] indices, boolean[] indicesDescending) {

        // Null arguments are treated as empty arrays, so indices alone null with non-empty flags
        // still fails the length check.
        if (indices == null) {
            indices = new String[0];
        }
        if (indicesDescending == null) {
            indicesDescending = new boolean[0];
        }
        if (indices.length != indicesDescending.length) {
            throw new IllegalArgumentException("indices and indicesDescending must be same length");
        }
        // The arrays are stored without copying, so later changes by the caller affect sorting.
        this.indices = indices;
        this.indicesDescending = indicesDescending;
    }

    public int compare(Object object1, Object object2) {
        if (object1 == null && object2 == null) {
            return 0;
        }
        if (object1 == null) {
            // Null sorts before non-null in ascending order, and the order flips when descending
            // is applied.
            return applyDescending(-1);
        }
        if (object2 == null) {
            return applyDescending(1);
        }
        if (object1 instanceof XItem) {
            if (object2 instanceof XItem) {
                return compare((XItem) object1, (XItem) object2);
            }
            // When only one side is an XItem, it is compared by its label against the other value.
            return compare(((XItem) object1).getLabel(), object2);
        }

        if (object2 instanceof XItem) {
            return compare(object1, ((XItem) object2).getLabel());
        }
        return super.compare(object1, object2);
    }

    /**
     * Compares two {@link com.melrinia.awtx.XItem XItem} objects by the fields selected by the indices.
     *
     * @param item1 first item in the collation
     * @param item2 second item in the collation
     * @return a negative value if {@code item1 < item2}, zero
     *         if {@code item1 == item2} and a positive value if {@code item1 > item2}
     */
    int compare(XItem item1, XItem item2) {
        // With no indices set, items are compared by their labels.
        if (indices.length == 0) {
            return compare((Object) item1.getLabel(), (Object) item2.getLabel());
        }
        // The shared descending flag is temporarily set per index and then restored, so this
        // method is not thread-safe. An exception thrown by the field compare leaves the flag
        // changed.
        boolean currentDescending = descending;
        int result = 0;
        for (int i = 0; i < indices.length; i++) {
            // Null or empty indices are skipped, so an array holding only such entries makes all
            // items equal.
            if (indices[i] == null || indices[i].length() == 0) {
                continue;
            }
            descending = indicesDescending[i];
            result = compare(item1.getField(indices[i]), item2.getField(indices[i]));
            descending = currentDescending;
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

}
