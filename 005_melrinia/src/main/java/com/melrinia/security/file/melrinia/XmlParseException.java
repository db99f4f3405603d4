package com.melrinia.security.file.melrinia;

/**
 * This exception is thrown when an error occurs while parsing an XML definition.
 */
public final class XmlParseException extends RuntimeException {

    /**
     * Creates a new XML parse error exception.
     *
     * @param nodeName the element name, or <em>null</em> when the error concerns the XML
     *            definition as a whole.
     * @param line the error line.
     * @param cause the error description.
     */
    public XmlParseException(String nodeName, int line, String cause) {
        // A null nodeName makes the message refer to the whole XML definition instead of a named
        // element.
        super("XML Parse Exception during parsing of "
            + ((nodeName == null)? "the XML definition" : "a " + nodeName + " element")
            + " at line " + line + ": " + cause);
    }

}
