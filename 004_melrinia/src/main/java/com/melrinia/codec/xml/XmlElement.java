/*
 * Extends the NanoXML Lite element with alias methods and a one-step "name[@ATTR=value]" lookup.
 * The constructor keeps the entity table and parse flags so that createAnotherElement, which the
 * parser calls for each child, builds children of this class with the same settings. The casts in
 * normalize, getChildren and find depend on that. Lookups by name go through getChildren, and
 * every path-style method delegates to find.
 */
package com.melrinia.codec.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * XML element of the ticker's settings, profiles and server replies: the NanoXML Lite element
 * with lookups by child name and by "name[@ATTR=value]" paths.
 */
public class XmlElement extends nanoxml.XMLElement {

    /**
     * The same table object is handed to every child created while parsing.
     */
    private final Hashtable entities;
    private final boolean skipLeadingWhitespace;
    private final boolean ignoreCase;

    public XmlElement() {
        // Default settings: leading whitespace is kept, the basic entity table is filled and the
        // ignore-case flag is on.
        this(new Hashtable(), false, true, true);
    }

    public XmlElement(String name) {
        this();
        setName(name);
    }

    protected XmlElement(Hashtable entities, boolean skipLeadingWhitespace,
            boolean fillBasicConversionTable, boolean ignoreCase) {
        super(entities, skipLeadingWhitespace, fillBasicConversionTable, ignoreCase);
        this.entities = entities;
        this.skipLeadingWhitespace = skipLeadingWhitespace;
        this.ignoreCase = ignoreCase;
    }

    protected nanoxml.XMLElement createAnotherElement() {
        // Children pass false for filling the conversion table because they reuse the root's
        // table, which the root filled when it was created.
        return new XmlElement(entities, skipLeadingWhitespace, false, ignoreCase);
    }

    /** Reads a whole document and returns its root element. */
    public static XmlElement parse(Reader reader) throws IOException {
        XmlElement root = new XmlElement();
        root.parseFromReader(reader);
        return root;
    }

    public void parse(String xml) {
        parseString(xml);
    }

    public void read(Reader reader) throws IOException {
        parseFromReader(reader);
    }

    public void load(Reader reader) throws IOException {
        parseFromReader(reader);
    }

    /** Trims the text of this element and of all its descendants. */
    public void normalize() {
        // Content is null when the element has no text, hence the check before trimming.
        if (getContent() != null) {
            setContent(getContent().trim());
        }
        for (Enumeration e = enumerateChildren(); e.hasMoreElements();) {
            ((XmlElement) e.nextElement()).normalize();
        }
    }

    public Enumeration children() {
        return enumerateChildren();
    }

    /** The children with the given name, in document order. */
    public Enumeration getChildren(String name) {
        // Matches are copied into a new Vector, so the returned enumeration is a snapshot that
        // later addChild calls do not change. The name is compared exactly and must not be null,
        // because it is the receiver of equals.
        Vector result = new Vector();
        for (Enumeration e = enumerateChildren(); e.hasMoreElements();) {
            XmlElement child = (XmlElement) e.nextElement();
            if (name.equals(child.getName())) {
                result.addElement(child);
            }
        }
        return result.elements();
    }

    public Enumeration getElements(String name) {
        return getChildren(name);
    }

    public Enumeration childrenByName(String name) {
        return getChildren(name);
    }

    /**
     * The first child that matches the path "name" or "name[@ATTR=value]", or null.
     */
    public XmlElement find(String path) {
        // Example: "Entry[@ALIAS=main]" gives name "Entry", condition "ALIAS=main", attribute
        // "ALIAS" and value "main". A path without a trailing "]" is taken whole as the child
        // name.
        String name = path;
        String attribute = null;
        String value = null;
        int bracket = path.indexOf("[@");
        if (bracket >= 0 && path.endsWith("]")) {
            name = path.substring(0, bracket);
            String condition = path.substring(bracket + 2, path.length() - 1);
            // The condition must contain '='. The value is taken literally, so quotes written
            // around it become part of it.
            int eq = condition.indexOf('=');
            attribute = condition.substring(0, eq);
            value = condition.substring(eq + 1);
        }
        for (Enumeration e = getChildren(name); e.hasMoreElements();) {
            XmlElement child = (XmlElement) e.nextElement();
            // A child that lacks the attribute yields null, which never equals the value, so the
            // loop skips it; without a condition the first child with the name is returned.
            if (attribute == null || value.equals(child.getStringAttribute(attribute))) {
                return child;
            }
        }
        return null;
    }

    /**
     * Alias of find, as are the four methods after it.
     */
    public XmlElement findElement(String path) {
        return find(path);
    }

    public XmlElement select(String path) {
        return find(path);
    }

    public XmlElement selectElement(String path) {
        return find(path);
    }

    public XmlElement getElement(String path) {
        return find(path);
    }

    public XmlElement getChild(String path) {
        return find(path);
    }

    public void addElement(XmlElement child) {
        addChild(child);
    }

    public String getAttribute(String name) {
        return getStringAttribute(name);
    }

    public String get(String attribute) {
        return getStringAttribute(attribute);
    }

    public void put(String attribute, String value) {
        setAttribute(attribute, value);
    }

    public int getIntValue(String attribute) {
        return getIntAttribute(attribute);
    }

    /**
     * Null for an element without text, like getValue.
     */
    public String getText() {
        return getContent();
    }

    public String getValue() {
        return getContent();
    }
}
