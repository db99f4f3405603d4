package com.melrinia.grid;

import java.util.Hashtable;

/**
 * Column layout of the record tables, kept per table name: the column identifiers in view order,
 * their widths and the sort keys.
 */
public class ColumnSettings
{
    private static final ColumnSettings instance = new ColumnSettings();

    private final Hashtable settings = new Hashtable();

    public static ColumnSettings getInstance()
    {
        return instance;
    }

    public void saveColumns(String tableName, String[] columnNames, int[] widths,
                            com.melrinia.swing.table.ItemCollator sorter)
    {
        // Stored as one array per table name. Saving again under the same name replaces it, and a
        // null name throws.
        settings.put(tableName, new Object[] {columnNames, widths, sorter.getIndices(),
            sorter.getIndicesDescending()});
    }
}
