/*
 * Adapts the nanoxml-based XmlNode to the names the key store reader uses. read parses the reader
 * from the given line number, getAttribute returns a string or int attribute with a fallback, and
 * children enumerates the sub-nodes.
 */
package com.melrinia.security.file.melrinia;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Node of a key file body as the key store reader names it: the key file {@link XmlNode}.
 */
public class ConfigNode extends XmlNode {

	public ConfigNode(boolean skipLeadingWhitespace) {
		// Root nodes start with an empty entity table, the basic conversion table filled and names
		// compared without case.
		this(new Hashtable(), skipLeadingWhitespace, true, true);
	}

	ConfigNode(Hashtable entities, boolean skipLeadingWhitespace, boolean fillBasicConversionTable,
			boolean ignoreCase) {
		super(entities, skipLeadingWhitespace, fillBasicConversionTable, ignoreCase);
	}

	protected nanoxml.XMLElement createAnotherElement() {
		// Children share the parent's entity table and flags but skip refilling the conversion
		// table, and they are ConfigNode instances as well.
		return new ConfigNode(entities, skipLeadingWhitespace, false, ignoreCase);
	}

	public void read(Reader reader, int startingLineNr) throws IOException {
		parseFromReader(reader, startingLineNr);
	}

	public String getAttribute(String name, String defaultValue) {
		return getStringAttribute(name, defaultValue);
	}

	public int getAttribute(String name, int defaultValue) {
		return getIntAttribute(name, defaultValue);
	}

	public Enumeration children() {
		return enumerateChildren();
	}
}
