/*
 * Checks XmlElement on a profile and on a server reply. It covers path lookups with attribute
 * filters, writing out and reading back, trimming of text by normalize, finding children by tag,
 * and the parse error raised for bad XML.
 */
package com.melrinia.codec.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import org.junit.jupiter.api.Test;

class XmlElementTest {

    /**
     * A small profile with two params and one table, used by the lookups below.
     */
    private static final String PROFILE =
            "<profile><params>"
            + "<param NAME=\"showBallon\" VALUE=\"true\"/>"
            + "<param NAME=\"refreshPeriod\" VALUE=\"5\"/>"
            + "</params><table ID=\"accounts\"><column ID=\"NUMBER\" VISIBLE=\"1\"/></table></profile>";

    @Test
    void profileSettingsAreFoundChangedAndWrittenBack() throws Exception {
        XmlElement users = new XmlElement();
        users.read(new StringReader(PROFILE));
        XmlElement params = users.select("params");
        // Paths of the form name[@ATTR=value] select by attribute. A missing match gives null from
        // find and selectElement, as the DWIDTH and letters lookups show.
        assertEquals(5, params.find("param[@NAME=refreshPeriod]").getIntValue("VALUE"));
        assertEquals("true", params.findElement("param[@NAME=showBallon]").getAttribute("VALUE"));
        assertNull(params.find("param[@NAME=DWIDTH]"));
        assertNotNull(users.selectElement("table[@ID=accounts]").selectElement("column[@ID=NUMBER]"));
        assertNull(users.selectElement("table[@ID=letters]"));

        // Changing VALUE here must show up as 2, not 5, after the document is written and parsed
        // again.
        params.select("param[@NAME=refreshPeriod]").put("VALUE", "2");
        StringWriter out = new StringWriter();
        users.write(out);
        XmlElement again = XmlElement.parse(new StringReader(out.toString()));
        assertEquals(2, again.find("params").find("param[@NAME=refreshPeriod]").getIntValue("VALUE"));
    }

    @Test
    void serverReplyIsNormalizedAndReadByChildName() throws Exception {
        XmlElement reply = new XmlElement();
        reply.load(new StringReader("<reply>\n <letter><ID> 4 </ID><ATTACH>a.txt\n</ATTACH></letter>\n"
                + " <letter><ID>5</ID></letter>\n <header><IB> 10.50 </IB></header>\n</reply>"));
        // After normalize, text loses its surrounding spaces and line breaks: " 4 " reads as "4",
        // "a.txt\n" as "a.txt" and " 10.50 " as "10.50".
        reply.normalize();
        Enumeration letters = reply.getChildren("letter");
        XmlElement first = (XmlElement) letters.nextElement();
        assertEquals("4", ((XmlElement) first.getChildren("ID").nextElement()).getText());
        // childrenByName and getChildren both reach children by tag name.
        assertEquals("a.txt", ((XmlElement) first.childrenByName("ATTACH").nextElement()).getText());
        assertTrue(letters.hasMoreElements());
        XmlElement ib = (XmlElement) reply.getElement("header").children().nextElement();
        assertEquals("10.50", ib.getValue());
    }

    @Test
    void malformedDocumentGivesTheParseException() {
        // The unclosed params element must raise NanoXML's XMLParseException and not some other
        // error.
        assertThrows(nanoxml.XMLParseException.class, () -> new XmlElement().parse("<profile><params></profile>"));
    }
}
