package com.melrinia.swing.table;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Collator for table values: strings by the locale's collation, numbers by value, other
 * comparable values by their own order and anything else by its text. Null sorts first.
 * With {@link #descending} set, every result is reversed.
 */
public class ObjectCollator implements Comparator {

    protected boolean descending = false;
    private Collator collator;

    public ObjectCollator() {
        this(Locale.getDefault());
    }

    public ObjectCollator(Locale locale) {
        // The collator is fixed at construction, so a later change of the default locale doesn't
        // affect it.
        collator = Collator.getInstance(locale);
    }

    public boolean isDescending() {
        return descending;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    protected int applyDescending(int result) {
        return descending ? -result : result;
    }

    public int compare(Object object1, Object object2) {
        if (object1 == null && object2 == null) {
            return 0;
        }
        if (object1 == null) {
            // Null sorts first when ascending. Descending reverses this, so nulls then go last.
            return applyDescending(-1);
        }
        if (object2 == null) {
            return applyDescending(1);
        }
        if (object1 instanceof Number && object2 instanceof Number) {
            // Compared through their text, so Integer 2 and Double 2.5 compare by value. A NaN or
            // infinite Double throws NumberFormatException.
            return applyDescending(new BigDecimal(object1.toString()).compareTo(new BigDecimal(object2.toString())));
        }
        // If either side is a String, both compare as text: 10 against "9" compares "10" with "9".
        if (object1 instanceof String || object2 instanceof String) {
            return applyDescending(collator.compare(object1.toString(), object2.toString()));
        }
        // Only when object2 is of object1's class, so compareTo never gets a foreign type.
        if (object1 instanceof Comparable && object1.getClass().isInstance(object2)) {
            return applyDescending(((Comparable) object1).compareTo(object2));
        }
        return applyDescending(collator.compare(object1.toString(), object2.toString()));
    }
}
