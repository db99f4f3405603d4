/*
 * Checks the XMLElement reader on a key store document: walking entries by name, reading
 * attributes with and without defaults, and writing then re-reading. It also round-trips params
 * through Utils into Properties and expects XMLParseException for malformed input.
 */
package com.melrinia.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.melrinia.util.Utils;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class XMLElementTest {

    private static final String KEY_STORE =
            "<KeyStore>\n"
            + " <Entry version=\"206\" alias=\"main\" created=\"01.02.2020 10:30\">\n"
            + "  <System id=\"7\" name=\"bank\"/>\n"
            + "  <Key id=\"12345\" encoded=\"A1B2\"><algorithm name=\"GOST R 34.10-2001\"/></Key>\n"
            + " </Entry>\n"
            + " <Entry alias=\"second\"><System id=\"8\"/><Key id=\"2\"/></Entry>\n"
            + "</KeyStore>";

    @Test
    void keyStoreBodyIsReadWalkedAndWrittenBack() throws Exception {
        XMLElement root = XMLElement.read(new StringReader(KEY_STORE));
        assertEquals("KeyStore", root.getName());
        // getNodes yields the Entry children in document order; the test takes both and then
        // expects none left.
        Enumeration entries = root.getNodes("Entry");
        XMLElement entry = (XMLElement) entries.nextElement();
        assertEquals("main", entry.getStringAttribute("alias"));
        // The default "-1" would be returned only for a missing attribute, so "7" comes back here.
        assertEquals("7", entry.getSingleNode("System").getStringAttribute("id", "-1"));
        assertEquals("GOST R 34.10-2001",
                entry.getSingleNode("Key").getSingleNode("algorithm").getStringAttribute("name"));
        // A child name that is absent gives null, not an exception.
        assertNull(entry.getSingleNode("Crypto"));
        assertEquals("second", ((XMLElement) entries.nextElement()).getStringAttribute("alias"));
        assertFalse(entries.hasMoreElements());

        StringWriter out = new StringWriter();
        root.write(out);
        // Re-reading the written text checks that attributes and nested children survive
        // serialisation.
        XMLElement again = XMLElement.read(new StringReader(out.toString()));
        XMLElement key = again.getSingleNode("Entry").getSingleNode("Key");
        assertEquals("A1B2", key.getStringAttribute("encoded"));
        // Children created while parsing are XMLElement instances, so callers can cast them.
        assertTrue(key.getSingleNode("algorithm") instanceof XMLElement);
    }

    @Test
    void paramsSettingsRoundTripThroughUtils() throws Exception {
        XMLElement params = new XMLElement("params");
        params.addChild(Utils.createParam("host", "localhost"));
        params.addChild(Utils.createParam("port", "8443"));
        StringWriter out = new StringWriter();
        params.write(out);

        XMLElement read = new XMLElement();
        // parseString fills an empty element in place, the alternative to the static read.
        read.parseString(out.toString());
        Properties props = Utils.collectParams(read);
        assertEquals("localhost", props.getProperty("host"));
        assertEquals("8443", props.getProperty("port"));
    }

    @Test
    void malformedDocumentGivesTheParseException() {
        XMLParseException e = assertThrows(XMLParseException.class,
                () -> XMLElement.read(new StringReader("<KeyStore><Entry alias=\"x\"></KeyStore>")));
        assertTrue(e.getMessage().contains("Entry"), e.getMessage());
        // An attribute with no value is rejected too.
        assertThrows(XMLParseException.class, () -> new XMLElement().parseString("<a b=></a>"));
    }
}
