package com.melrinia.security.file.melrinia;

import java.util.Hashtable;

/**
 * Node of a key file body (the XML inside the key store container): the NanoXML Lite element.
 * {@link ConfigNode} and {@link KeyStoreNode} are this node under the names their readers use.
 */
public class XmlNode extends nanoxml.XMLElement
{
	final Hashtable entities;
	final boolean skipLeadingWhitespace;
	final boolean ignoreCase;

	/**
	 * The basic entities are always filled and case is always ignored; only whitespace skipping is
	 * up to the caller.
	 */
	public XmlNode(boolean skipLeadingWhitespace)
	{
		this(new Hashtable(), skipLeadingWhitespace, true, true);
	}

	XmlNode(Hashtable entities, boolean skipLeadingWhitespace, boolean fillBasicConversionTable,
			boolean ignoreCase)
	{
		super(entities, skipLeadingWhitespace, fillBasicConversionTable, ignoreCase);
		this.entities = entities;
		this.skipLeadingWhitespace = skipLeadingWhitespace;
		this.ignoreCase = ignoreCase;
	}

	/**
	 * Child nodes share this node's entity table and flags, and do not refill the basic entities.
	 */
	protected nanoxml.XMLElement createAnotherElement()
	{
		return new XmlNode(entities, skipLeadingWhitespace, false, ignoreCase);
	}

	public String getAttribute(String name)
	{
		return getStringAttribute(name);
	}

	/**
	 * The default is returned only when the attribute is absent.
	 */
	public String getAttributeOrDefault(String name, String defaultValue)
	{
		return getStringAttribute(name, defaultValue);
	}
}
