/*
 * Checks the sorting, row lookup, editability and row state of the grid model on a small table
 * with a NAME column and a SUM column.
 */
package com.melrinia.grid;

import static org.junit.jupiter.api.Assertions.*;

import com.melrinia.awtx.XItem;
import org.junit.jupiter.api.Test;

class ObjectTableModelTest {

    /**
     * Rows are found by the key passed to the constructor, which getRow(String) uses.
     */
    private static XItem row(String key, String name, String sum) {
        XItem item = new XItem(name, (Object) key);
        item.addField("NAME", name);
        item.addField("SUM", sum);
        return item;
    }

    private static ObjectTableModel model(XItem... rows) {
        ObjectTableModel m = new ObjectTableModel();
        // NAME is column 0 and SUM is column 1; sorting must be turned on for the header clicks to
        // act.
        m.addColumn("NAME", "name", "text", 100, 0);
        m.addColumn("SUM", "sum", "text", 80, 1);
        m.setSortEnabled(true);
        m.addRows(rows);
        return m;
    }

    @Test
    void headerClicksCycleTheSortAndRowsAreFoundByKey() {
        XItem beta = row("r1", "Beta", "20"), alpha = row("r2", "Alpha", "10"), gamma = row("r3", "Gamma", "30");
        ObjectTableModel m = model(beta, alpha, gamma);

        // Clicks on one header go ascending, then descending, then back to no sort, with no keys
        // left.
        m.cycleSortAt(0);
        assertEquals(ObjectTableModel.SORT_ASC, m.getSortState(0));
        assertEquals("Alpha", m.getValueAt(0, 0));
        assertEquals("Gamma", m.getValueAt(2, 0));
        m.cycleSortAt(0);
        assertEquals("Gamma", m.getValueAt(0, 0));
        m.cycleSortAt(0);
        assertEquals(ObjectTableModel.SORT_NONE, m.getSortState(0));
        assertEquals(0, m.getSortKeys().length);

        m.applySort(1, ObjectTableModel.SORT_ASC);
        m.applySort(0, ObjectTableModel.SORT_DESC);
        // The keys come back NAME then SUM, though SUM was sorted first.
        assertArrayEquals(new String[] {"NAME", "SUM"}, m.getSortKeys());
        assertSame(alpha, m.getRow("r2"));
        // After the descending sort on NAME, Gamma is the first row.
        assertSame(gamma, m.getRow(0));
    }

    @Test
    void filteredRecordsAreIncludedAgainWhenFiltersAreReset() {
        XItem beta = row("r1", "Beta", "20"), alpha = row("r2", "Alpha", "10");
        ObjectTableModel m = model(beta, alpha);
        m.setCellEditable("r1", "SUM", false);
        m.setRowEditable(beta, false);
        assertFalse(m.isRowEditable(beta));
        assertTrue(m.isRowEditable(alpha));

        // Clearing the filters makes beta editable again, but the cell lock set by key and column
        // name stays.
        m.clearFilters();
        assertTrue(m.isRowEditable(beta));
        assertFalse(m.isCellEditable(m.indexOfRow(beta), 1));
    }

    @Test
    void noSelectedRowHasTheDefaultStateAndIsEditable() {
        XItem beta = row("r1", "Beta", "20");
        ObjectTableModel m = model(beta);
        m.setRowState(beta, 1);
        assertEquals(1, m.getRowStateAt(0));
        // -1 stands for no selected row: it reports state 0 and counts as editable.
        assertEquals(0, m.getRowStateAt(-1));
        assertTrue(m.isRowEditableAt(-1));
    }
}
