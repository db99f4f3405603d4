package com.melrinia.grid;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.jupiter.api.Test;

class RecordTableTest {

    @Test
    void pushChannelInsertsUpdatesAndDeletesRecordsForItsOwner() {
        RecordTable table = new RecordTable("accounts");
        table.defineColumnValues("NAME", "Name", "text", 100, 0);
        table.defineColumnValues("SUM", "Sum", "decimal-number", 80, 1);
        ObjectTableModel model = table.getRecordModel();

        // Inserts are held until flushBuffer, so the model stays empty meanwhile.
        table.prepareBuffer();
        table.push("I\taccounts.r1\tNAME=Beta;SUM=20.50", "ch");
        table.push("I\taccounts.r2\tNAME=Alpha;SUM=10", "ch");
        assertTrue(table.hasBufferedData());
        assertEquals(0, model.getRowCount());
        table.flushBuffer();
        assertEquals(2, model.getRowCount());
        // The decimal column keeps the scale from the text: 20.50, not 20.5.
        assertEquals(new BigDecimal("20.50"), model.getRow("r1").getField("SUM"));

        // After the flush, the update reaches the model at once.
        table.push("U\taccounts.r1\tSUM=30", "ch");
        assertEquals(new BigDecimal("30"), model.getRow("r1").getField("SUM"));

        // Once ch owns the table, a delete from another channel is dropped and that channel cannot
        // release it.
        assertTrue(table.setOwner("ch"));
        table.push("D\taccounts.r2", "other");
        assertEquals(2, model.getRowCount());
        assertFalse(table.release("other"));
        table.push("D\taccounts.r2", "ch");
        assertEquals(1, model.getRowCount());
        assertNull(model.getRow("r2"));
    }

    @Test
    void updateWithAnEmptyFieldStillAppliesTheLaterFields() {
        RecordTable table = new RecordTable("accounts");
        table.defineColumnValues("NAME", "Name", "text", 100, 0);
        table.defineColumnValues("SUM", "Sum", "decimal-number", 80, 1);
        table.push("I\taccounts.r1\tNAME=Beta;SUM=20.50", "ch");

        // NAME is empty, yet the SUM after it must still be applied.
        table.push("U\taccounts.r1\tNAME=;SUM=30", "ch");
        assertEquals(new BigDecimal("30"), table.getRecordModel().getRow("r1").getField("SUM"));
    }

    @Test
    void dateCellTextFollowsANewlySetDateFormat() {
        ValueFormats formats = ValueFormats.createDefault();
        // The calendar counts months from 0, so month 1 is February; the default format is
        // day.month.year.
        Date day = new GregorianCalendar(2020, 1, 1).getTime();
        assertEquals("01.02.2020", formats.formatValue(day, null));
        formats.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
        assertEquals("2020-02-01", formats.formatValue(day, null));
    }

    @Test
    void columnDefinedWithAWidthTakesThatWidth() {
        RecordTable table = new RecordTable("accounts");
        table.defineColumn("NAME", 120);
        assertEquals(120, table.getRecordModel().getWidth(0));
        // The given width reaches both the model and the Swing column's preferred width.
        assertEquals(120, table.getColumnModel().getColumn(0).getPreferredWidth());
    }

    @Test
    void filteredSelectionStillReportsTheSelectedRowAndEnterActsOnIt() {
        RecordTable table = new RecordTable("accounts");
        table.defineColumnValues("NAME", "Name", "text", 100, 0);
        table.push("I\taccounts.r1\tNAME=Beta", "ch");
        table.push("I\taccounts.r2\tNAME=Alpha", "ch");
        // Selection is made with filtering on, and the listeners must still get the record.
        table.setFilteredSelection(true);
        List<Object> selected = new ArrayList<>();
        List<String> actions = new ArrayList<>();
        table.addItemListener(e -> selected.add(e.getItem()));
        table.addActionListener(e -> actions.add(e.getActionCommand()));

        // Rows keep their insert order, so row 1 is r2.
        table.selectRow(1);
        // The action behind Enter is called with a null event, so it must work without one.
        table.getActionMap().get("selectRow").actionPerformed(null);
        assertEquals(List.of(table.findRecord("r2")), selected);
        assertEquals(List.of("r2"), actions);
    }
}
