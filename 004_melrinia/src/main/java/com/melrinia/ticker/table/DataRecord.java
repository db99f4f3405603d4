/*
 * Serves as the base for table rows: subclasses fill the shared fields map by name, getField reads
 * it back, and each record also carries an active flag and an abstract ID. readAttribute lets
 * subclasses pull one child text out of an XML element.
 */
package com.melrinia.ticker.table;

import com.melrinia.codec.xml.XmlElement;

import java.util.Enumeration;
import java.util.HashMap;

public abstract class DataRecord {
    /**
     * Maps field names to values; a name that was never put reads as null.
     */
    protected HashMap fields = new HashMap();
    private boolean active = false;

    public abstract Object getId();

    public final boolean getActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final Object getField(String fieldName) {
        return this.fields.get(fieldName);
    }

    public String toString() {
        return this.fields.toString();
    }

    // Text of the first child element with the given name, or null if there is none.
    protected static String readAttribute(XmlElement element, String name) {
        Enumeration children;
        return (children = element.getChildren(name)).hasMoreElements() ? ((XmlElement)children.nextElement()).getText() : null;
    }
}
