package com.melrinia.util.xml;

/**
 * Thrown when an XML document given to {@link XMLElement} is not well formed.
 */
public class XMLParseException extends nanoxml.XMLParseException
{
	XMLParseException(nanoxml.XMLParseException cause)
	{
		super(null, cause.getLineNr(), cause.getMessage());
		initCause(cause);
	}

	public String getMessage()
	{
		return getCause().getMessage();
	}
}
