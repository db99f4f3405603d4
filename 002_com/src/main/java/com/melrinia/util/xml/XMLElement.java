package com.melrinia.util.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * XML element tree with its parser and writer: the NanoXML Lite element, whose parse errors
 * are reported as {@link XMLParseException} and whose parsed children are of this class.
 */
public class XMLElement extends nanoxml.XMLElement
{
	/**
	 * Kept so that elements the parser creates get the same entity table and flags as this one.
	 */
	private final Hashtable entities;
	private final boolean skipLeadingWhitespace;
	private final boolean ignoreCase;

	public XMLElement()
	{
		this(new Hashtable(), false, true, true);
	}

	public XMLElement(boolean skipLeadingWhitespace)
	{
		this(new Hashtable(), skipLeadingWhitespace, true, true);
	}

	public XMLElement(String name)
	{
		this();
		setName(name);
	}

	public XMLElement(String name, boolean skipLeadingWhitespace)
	{
		this(skipLeadingWhitespace);
		setName(name);
	}

	protected XMLElement(Hashtable entities, boolean skipLeadingWhitespace, boolean fillBasicConversionTable,
			boolean ignoreCase)
	{
		super(entities, skipLeadingWhitespace, fillBasicConversionTable, ignoreCase);
		this.entities = entities;
		this.skipLeadingWhitespace = skipLeadingWhitespace;
		this.ignoreCase = ignoreCase;
	}

	protected nanoxml.XMLElement createAnotherElement()
	{
		// The entity table is shared and already filled by the first element, so children don't
		// fill it again. Every parsed child is of this class, which the casts below rely on.
		return new XMLElement(entities, skipLeadingWhitespace, false, ignoreCase);
	}

	public void parseFromReader(Reader reader, int startingLineNr) throws IOException, XMLParseException
	{
		try {
			super.parseFromReader(reader, startingLineNr);
		}
		catch (XMLParseException e) {
			throw e;
		}
		catch (nanoxml.XMLParseException e) {
			throw new XMLParseException(e);
		}
	}

	/** Reads a whole document and returns its root element. */
	public static XMLElement read(Reader reader) throws IOException, XMLParseException
	{
		XMLElement root = new XMLElement();
		root.parseFromReader(reader);
		return root;
	}

	/** The children with the given name, in document order. */
	public Enumeration getNodes(String name)
	{
		Vector result = new Vector();
		for (Enumeration e = enumerateChildren(); e.hasMoreElements();) {
			XMLElement child = (XMLElement) e.nextElement();
			// Exact name match; a null name throws NullPointerException. The result is a snapshot,
			// empty when no child matches.
			if (name.equals(child.getName())) {
				result.addElement(child);
			}
		}
		return result.elements();
	}

	/** The first child with the given name, or null. */
	public XMLElement getSingleNode(String name)
	{
		Enumeration e = getNodes(name);
		return e.hasMoreElements() ? (XMLElement) e.nextElement() : null;
	}

	/** Interns the name, text and attribute values of this element and of its descendants. */
	public void intern()
	{
		if (getName() != null) {
			setName(getName().intern());
		}
		if (getContent() != null) {
			setContent(getContent().intern());
		}
		for (Enumeration e = enumerateAttributeNames(); e.hasMoreElements();) {
			String attribute = (String) e.nextElement();
			Object value = getAttribute(attribute);
			// Values that aren't Strings are left as they are.
			if (value instanceof String) {
				setAttribute(attribute, ((String) value).intern());
			}
		}
		// Recurses through the whole subtree. A child that isn't of this class throws
		// ClassCastException.
		for (Enumeration e = enumerateChildren(); e.hasMoreElements();) {
			((XMLElement) e.nextElement()).intern();
		}
	}
}
