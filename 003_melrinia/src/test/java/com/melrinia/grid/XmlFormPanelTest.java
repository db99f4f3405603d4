/*
 * Builds an XmlFormPanel from a message with a title, a captioned table and a separator. It then
 * double-clicks a table cell and checks that the panel reports that cell as selected and fires the
 * cell's id as the action command.
 */
package com.melrinia.grid;

import static org.junit.jupiter.api.Assertions.*;

import com.melrinia.util.xml.XMLElement;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JPanel;
import org.junit.jupiter.api.Test;

class XmlFormPanelTest {

    private static final String FORM =
            "<message><title>Statement</title>"
            + "<table><caption>Accounts</caption>"
            + "<tr_head><th>Account</th><th>Sum</th></tr_head>"
            + "<tr><td id=\"acc1\">26001</td><td>10.00</td></tr>"
            + "<tr><td id=\"acc2\">26002</td><td>20.00</td></tr>"
            + "</table><separator/></message>";

    @Test
    void formDescriptionBecomesTitleAndTableWhoseCellsFireTheirIds() {
        XMLElement message = new XMLElement();
        message.parseString(FORM);
        XmlFormPanel form = new XmlFormPanel(message);
        List<String> commands = new ArrayList<>();
        form.addActionListener(e -> commands.add(e.getActionCommand()));

        // The panel scrolls its content; the first component of the view is the title label.
        JPanel body = (JPanel) form.getViewport().getView();
        assertTrue(((JLabel) body.getComponent(0)).getText().contains("Statement"));
        Component table = null;
        // The table component is found by class name; if several match, the last one wins.
        for (Component c : body.getComponents()) {
            if (c.getClass().getName().endsWith("TablePanel")) {
                table = c;
            }
        }
        assertNotNull(table);
        table.getPreferredSize();

        // A row is taken as the font height plus 4 px, so y = rowHeight + 3 lies 3 px into the
        // second row band. The assertion expects that band to hold 26002, whose id is acc2.
        int rowHeight = table.getFontMetrics(table.getFont()).getHeight() + 4;
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 3, rowHeight + 3, 2, false));
        assertEquals("26002", form.getSelectedCell().getLabel());
        assertEquals(List.of("acc2"), commands);
    }
}
