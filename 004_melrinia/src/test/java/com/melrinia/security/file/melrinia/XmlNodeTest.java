/*
 * Tests XmlNode and its subclasses on one key file body: parsing it, walking it by child and
 * attribute, writing it out and parsing it again, and refusing a body whose tags do not close. The
 * tests share only the BODY constant and build fresh nodes each time, so they do not depend on one
 * another.
 */
package com.melrinia.security.file.melrinia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import org.junit.jupiter.api.Test;

class XmlNodeTest {

    /**
     * One KeyStore root holding one Entry; the Entry's children are System and then Key, and Key
     * nests an algorithm element with one param.
     */
    private static final String BODY =
            "<KeyStore Version=\"2.06\"><Entry version=\"206\" alias=\"main\" created=\"01.02.2020 10:30\">"
            + "<System id=\"7\"/><Key id=\"12345\" encoded=\"A1B2\">"
            + "<algorithm name=\"DSTU 4145-2002\"><param name=\"isONB\" value=\"false\"/></algorithm>"
            + "</Key></Entry></KeyStore>";

    @Test
    void keyFileBodyIsWalkedAndWrittenBack() throws Exception {
        XmlNode keystore = new XmlNode(true);
        keystore.parseFromReader(new BufferedReader(new StringReader(BODY)));
        // The first child of the root is the Entry, since it is the root's only child.
        XmlNode entry = (XmlNode) keystore.enumerateChildren().nextElement();
        assertEquals("main", entry.getAttribute("alias"));
        // Children come back in document order, so the first child of the Entry is System, not
        // Key.
        XmlNode system = (XmlNode) entry.enumerateChildren().nextElement();
        assertEquals("7", system.getAttributeOrDefault("id", "-1"));
        // An attribute the element lacks gives back the default that was passed in.
        assertEquals("", system.getAttributeOrDefault("name", ""));

        StringWriter out = new StringWriter();
        keystore.write(out);
        XmlNode again = new XmlNode(true);
        again.parseString(out.toString());
        assertEquals("2.06", again.getAttribute("Version"));
        // countChildren counts direct children only, so the one Entry gives 1 even though it holds
        // nested elements.
        assertEquals(1, again.countChildren());
    }

    @Test
    void readerNamesGiveNodesOfTheirOwnKind() throws Exception {
        ConfigNode root = new ConfigNode(true);
        root.read(new BufferedReader(new StringReader(BODY)), 1);
        ConfigNode entry = (ConfigNode) root.children().nextElement();
        assertEquals(206, entry.getAttribute("version", 201));
        assertEquals("-", entry.getAttribute("comment", "-"));

        KeyStoreNode ks = new KeyStoreNode(true);
        ks.read(new BufferedReader(new StringReader(BODY)));
        Enumeration e = ks.enumerateChildren();
        // KeyStoreNode overrides createAnotherElement, so the parser builds each child as a
        // KeyStoreNode too.
        assertTrue(e.nextElement() instanceof KeyStoreNode);
    }

    @Test
    void malformedBodyGivesTheParseException() {
        // The Entry is never closed before the KeyStore end tag, so parsing throws the parser's
        // own exception type.
        assertThrows(nanoxml.XMLParseException.class,
                () -> new XmlNode(true).parseString("<KeyStore><Entry alias=\"main\"></KeyStore>"));
    }
}
