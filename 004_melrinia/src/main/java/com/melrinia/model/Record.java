/*
 * Serializable value object holding one label string, fixed at construction and exposed through
 * getLabel.
 */
package com.melrinia.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public final class Record implements Serializable {

    private String label;

    public Record(String label) {
        new Hashtable();
        new SimpleDateFormat("dd.MM.yyyy HH:mm");
        this.label = label;
        new Hashtable();
    }

    public final String getLabel() {
        return label;
    }
}
