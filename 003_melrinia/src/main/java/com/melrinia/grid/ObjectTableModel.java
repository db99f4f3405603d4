/*
 * Holds XItem rows for a Swing table, with columns described by parallel arrays of field names,
 * column names, titles, widths and model indices that addColumn grows together. Sorting goes
 * through an ItemCollator whose keys are field names, each with a descending flag. applySort
 * rewrites those keys and sorts the row list in place, and each row mutation re-sorts before
 * firing a table event. Per-row state and editability share one map keyed by the XItem, while
 * per-cell editability uses the same map under string keys made from a row reference plus a field
 * name. lock and unlock give clearRows a single-owner critical section.
 */
package com.melrinia.grid;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.table.AbstractTableModel;

import com.melrinia.awtx.ColorObject;
import com.melrinia.swing.table.ItemCollator;
import com.melrinia.awtx.XItem;

/**
 * Table model over a list of XItem rows. Each column maps to a field name; an empty field
 * name shows the row's own value. It listens to every attached row so a change to a displayed
 * field repaints the table.
 */
public class ObjectTableModel extends AbstractTableModel implements
        PropertyChangeListener {
    /**
     * Sort states produced by nextSortState and getSortState. ASC and DESC map to the collator's
     * descending flag, and SORT_NONE means the field is not a sort key at all.
     */
    public static final int SORT_DESC = -1;

    public static final int SORT_NONE = 0;

    public static final int SORT_ASC = 1;

    private String[] fieldNames;

    private String[] titles;

    private String[] columnNames;

    private int[] widths;

    private int[] modelIndices;

    /**
     * False by default, so applySort, clearSortKeys and sortRows do nothing until setSortEnabled
     * or setSortEnabledSilently turns it on.
     */
    private boolean sortEnabled;

    /**
     * Maps each row's reference to the row for getRow(Object). Being a WeakHashMap, an entry can
     * vanish once its key object is no longer strongly reachable elsewhere.
     */
    private WeakHashMap rowsByKey = new WeakHashMap();

    /**
     * Values are RowState objects. Keys are either XItem rows, for state and row editability, or
     * strings of reference plus field name, for cell editability.
     */
    private Map rowStates = new Hashtable();

    private ItemCollator sorter = new ItemCollator();

    private ArrayList rows = new ArrayList();

    /**
     * Thread that currently holds lock(), or null when the lock is free. It is only read and
     * written inside the model's monitor.
     */
    private Thread lockOwner;

    public ObjectTableModel() {
        this.fieldNames = new String[0];
        this.titles = new String[0];
        this.widths = new int[0];
        this.modelIndices = new int[0];
        // Column names go through the setter while the other arrays are assigned directly. All
        // five arrays start empty so addColumn can append to them.
        this.setColumnNames(new String[0]);
    }

    /**
     * Column count follows fieldNames. Titles are not checked against it, and widths and model
     * indices start at zero for every column.
     */
    public ObjectTableModel(String[] fieldNames, String[] columnNames,
            String[] titles) {
        if (fieldNames.length != columnNames.length)
            throw new IllegalArgumentException("Incorrect column specification");

        // Copies are stored, so later changes to the caller's arrays do not reach the model.
        this.setColumnNames(columnNames.clone());
        this.fieldNames = fieldNames.clone();
        this.titles = titles.clone();
        this.widths = new int[fieldNames.length];
        this.modelIndices = new int[fieldNames.length];
    }

    public void addColumn(String fieldName, String columnName, String title,
            int width, int modelIndex) {
        this.setColumnNames(appendString(this.getColumnNames(), columnName));
        this.fieldNames = appendString(this.fieldNames, fieldName);
        this.titles = appendString(titles, title);
        this.widths = appendInt(widths, width);
        this.modelIndices = appendInt(modelIndices, modelIndex);
        // A structure event rather than a data event, since the column count changes.
        fireTableStructureChanged();
    }

    /**
     * Looks up by row reference, not by position. An int argument picks the positional overload
     * further down instead.
     */
    public XItem getRow(Object key) {
        return (XItem) rowsByKey.get(key);
    }

    /**
     * Returns a new array one element longer, with item last. The source array is untouched, which
     * is why callers reassign their field.
     */
    private String[] appendString(String[] source, String item) {
        String[] result = new String[source.length + 1];
        System.arraycopy(source, 0, result, 0, source.length);
        result[source.length] = item;

        return result;
    }

    private int[] appendInt(int[] source, int item) {
        int[] result = new int[source.length + 1];
        System.arraycopy(source, 0, result, 0, source.length);
        result[source.length] = item;

        return result;
    }

    public Class getColumnClass(int columnIndex) {
        // Every column reports ColorObject, so renderers and editors are chosen for that class
        // regardless of the field's actual values.
        return ColorObject.class;
    }

    protected Object getFieldValue(Object row, int column) {
        Object result = null;

        XItem rowItem = (XItem) row;
        if (rowItem != null) {
            String field = fieldNames[column];
            // An empty field name selects the row's label; for example, a column added with field
            // "" shows getLabel() for each row.
            if (field.length() == 0)
                result = rowItem.getLabel();
            else
                result = rowItem.getField(field);
        }
        return result;

    }

    public String getTitle(int column) {
        return titles[column];
    }

    public String getTitleForField(String field) {
        int idx = indexOfField(field);
        if (idx == -1)
            return null;

        return titles[idx];
    }

    public String getFieldName(int column) {
        return fieldNames[column];
    }

    public int indexOfField(String fieldName) {
        int result = -1;
        for (int j = 0; j < fieldNames.length; j++)
            if (fieldNames[j].equals(fieldName)) {
                result = j;
                break;
            }

        return result;
    }

    public void setRowState(XItem row, int state) {
        // Fetches or creates the entry and then puts it back, so the first call stores a new
        // RowState whose editable flag starts true. A row's state and its editability share one
        // object.
        RowState rowState = (RowState) rowStates.get(row);
        if (rowState == null)
            rowState = new RowState();
        rowState.state = state;
        rowStates.put(row, rowState);
    }

    public void setRowEditable(XItem row, boolean editable) {
        RowState rowState = (RowState) rowStates.get(row);
        if (rowState == null)
            rowState = new RowState();
        rowState.editable = editable;
        rowStates.put(row, rowState);
    }

    /**
     * Includes every row again that setRowEditable marked as excluded.
     */
    public void clearFilters() {
        // Only entries keyed by XItem are reset. Cell entries keyed by strings keep their editable
        // flags, and each row's state value is left unchanged.
        for (Iterator i = rowStates.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getKey() instanceof XItem)
                ((RowState) entry.getValue()).editable = true;
        }
        fireTableDataChanged();
    }

    public void setCellEditable(String keyField, String field, boolean editable) {
        // The key is the plain concatenation of the two strings, so it must match the row
        // reference plus field name built by isCellEditable. For example, reference "42" and field
        // "price" give "42price".
        RowState rowState = (RowState) rowStates.get(keyField + field);
        if (rowState == null)
            rowState = new RowState();
        rowState.editable = editable;
        rowStates.put(keyField + field, rowState);
    }

    public int getRowStateAt(int row) {
        return getRowState(getRow(row));
    }

    public int getRowState(XItem row) {
        RowState rowState = row == null ? null : (RowState) rowStates.get(row);
        // A row with no recorded state, or no row (getRow gives null out of range), reports 0.
        return rowState == null ? 0 : rowState.state;
    }

    public boolean isRowEditableAt(int row) {
        return isRowEditable(getRow(row));
    }

    public boolean isRowEditable(XItem row) {
        RowState rowState = row == null ? null : (RowState) rowStates.get(row);
        // Rows are editable unless they were marked otherwise; no row (out of range) counts as editable.
        return rowState == null ? true : rowState.editable;
    }

    public int getModelIndex(int column) {
        return modelIndices[column];
    }

    public int getWidth(int column) {
        return widths[column];
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public void cycleSortAt(int column) {
        // Like HeaderClickHandler's Ctrl-click path: the column moves to the front of the sort
        // keys with its next state, and the other keys stay.
        if (sortEnabled)
            applySort(column, nextSortState(column));
    }

    public int nextSortState(int column) {
        int sortState = getSortState(column);
        // Any state outside the three constants falls through and yields SORT_NONE.
        int result = SORT_NONE;
        switch (sortState) {
        case SORT_ASC:
            result = SORT_DESC;
            break;
        case SORT_NONE:
            result = SORT_ASC;
            break;
        case SORT_DESC:
            result = SORT_NONE;
            break;
        }

        return result;
    }

    public void applySort(int column, int sortState) {
        if (sortEnabled) {
            updateSortKeys(column, sortState);
            sortRows();
            fireTableDataChanged();
        }
    }

    public void clearSortKeys() {
        if (sortEnabled)
            sorter.setIndices(new String[0], new boolean[0]);
    }

    protected void sortRows() {
        if (sortEnabled) {
            // With no keys, rows keep their insertion order. Collections.sort is stable, so rows
            // the collator treats as equal also keep their relative order.
            if (sorter.getIndices().length == 0)
                return;

            Collections.sort(rows, sorter);
        }
    }

    /**
     * Rebuilds the collator's keys so the given column becomes the primary key, keeping the other
     * keys in their old order. SORT_NONE removes the column's key instead.
     */
    public void updateSortKeys(int columnIndex, int sortState) {
        String[] keys = sorter.getIndices();
        boolean[] directions = sorter.getIndicesDescending();
        String fieldName = getFieldName(columnIndex);
        int fieldIndex = -1;
        for (int i = 0; fieldIndex == -1 && i < keys.length; i++)
            if (keys[i].equals(fieldName)) {
                fieldIndex = i;
                break;
            }

        int oldSize = keys.length;
        boolean setUnsorted = (sortState == ObjectTableModel.SORT_NONE);
        int newSize;
        // New length: a key already present keeps the same size, or shrinks by one when unsorting.
        // An absent key grows the list by one, unless unsorting.
        if (fieldIndex > -1)
            if (setUnsorted)
                newSize = Math.max(0, oldSize - 1);
            else
                newSize = oldSize;
        else if (setUnsorted)
            newSize = oldSize;
        else
            newSize = oldSize + 1;
        String[] newKeys = new String[newSize];
        boolean[] newDirections = new boolean[newSize];
        if (newSize > 0) {
            boolean desc = ObjectTableModel.SORT_DESC == sortState;
            if (!setUnsorted) {
                // Slot 0 holds the chosen field. For example, keys [a, b] with flags [false,
                // true], and column b set ascending, give [b, a] with [false, false].
                newKeys[0] = fieldIndex == -1 ? fieldName : keys[fieldIndex];
                newDirections[0] = desc;
            }
            // The remaining keys are copied after slot 0 in their old order, skipping the chosen
            // field. When unsorting they start at slot 0, so removing b from [a, b] gives [a].
            int start = setUnsorted ? 0 : 1;
            for (int j = 0; j < keys.length; j++) {
                if (j != fieldIndex) {
                    newKeys[start] = keys[j];
                    newDirections[start] = directions[j];
                    start++;
                }
            }
        }
        sorter.setIndices(newKeys, newDirections);
    }

    public int getPrimarySortIndex() {
        // Returns the column whose field is the first sort key. It gives -1 when sorting is off,
        // when there are no keys, or when that field has no column.
        if (sortEnabled) {
            String[] keys = sorter.getIndices();
            if (keys.length > 0)
                return indexOfField(keys[0]);
        }
        return -1;
    }

    public int getSortState(int column) {
        // Reads the collator even when sorting is disabled, so keys set earlier still report their
        // state.
        String fieldName = getFieldName(column);
        String[] keys = sorter.getIndices();
        for (int i = 0; i < keys.length; i++)
            if (fieldName.equals(keys[i]))
                return sorter.getIndicesDescending()[i] ? SORT_DESC : SORT_ASC;
        return SORT_NONE;
    }

    public int getSortKeyIndex(String fieldName) {
        int result = -1;
        if (sortEnabled) {
            String[] keys = sorter.getIndices();
            if (keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i].equals(fieldName)) {
                        result = i;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
        // Turning sorting on re-sorts with whatever keys the collator already holds. Turning it
        // off leaves the current row order as it is.
        sortRows();
        fireTableDataChanged();
    }

    public void setSortEnabledSilently(boolean sortEnabled) {
        // Skips re-sorting and the table event, so callers must refresh the table themselves.
        this.sortEnabled = sortEnabled;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The event's new value is taken as the changed field's name. Only fields that back a
        // column cause a full data-changed event.
        if ("field".equals(evt.getPropertyName())
                && indexOfField((String) evt.getNewValue()) != -1)
            fireTableDataChanged();
    }

    public String[] getSortKeys() {
        // Returns a copy, so callers cannot alter the collator's keys through it.
        return sorter.getIndices().clone();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Throws for an index outside the row list. Cells with no recorded entry are editable.
        XItem row = (XItem) rows.get(rowIndex);

        RowState rowState = (RowState) rowStates.get(row.getReference()
                + getFieldName(columnIndex));
        return rowState == null ? true : rowState.editable;
    }

    private static class RowState {
        int state;

        boolean editable = true;
    }

    public final int getColumnCount() {
        return columnNames != null ? columnNames.length : 0;
    }

    public final String getColumnName(int i) {
        // Out-of-range indices and a missing name array yield null rather than an exception.
        return columnNames != null && i > -1 && i < columnNames.length ? columnNames[i]
                : null;
    }

    public final void setColumnNames(String[] names) {
        columnNames = names;
    }

    public final String[] getColumnNames() {
        return columnNames;
    }

    public final XItem getRow(int rowIndex) {
        // Returns null for negative or too-large indices. getRowStateAt, isRowEditableAt and
        // HeaderClickHandler rely on this when no row is selected.
        if (rowIndex >= 0 && getRowCount() != 0 && rowIndex < getRowCount()) {
            return (XItem) rows.get(rowIndex);
        }

        return null;
    }

    public final int getRowCount() {
        return rows.size();
    }

    public final Collection getRows() {
        // A shallow copy: the list is new but holds the same row objects.
        return (Collection) rows.clone();
    }

    public final Collection selectRows(int[] selection) {
        ArrayList sel = new ArrayList(selection.length);
        // Indices are resolved against the current row order, and an index out of range throws.
        for (int i = 0; i < selection.length; i++)
            sel.add(rows.get(selection[i]));

        return sel;
    }

    public final Object getValueAt(int rowIndex, int columnIndex) {
        return getFieldValue(rows.get(rowIndex), columnIndex);
    }

    /**
     * Удаляет все строки из модели.
     */
    public void clearRows() {
        // Locked, so another thread calling lock() waits until the rows, states and key map are
        // all cleared.
        lock();
        try {
            // Listeners are detached before the list is emptied, because afterwards the rows could
            // no longer be reached.
            detachRows(this.rows);
            this.rows.clear();
            this.rowStates.clear();
            this.rowsByKey.clear();
            sortRows();
            fireTableDataChanged();
        } finally {
            unlock();
        }
    }

    /**
     * Добавляет указанную строку к модели. Размер модели автоматически
     * увеличивается. Изменения таблицы передаются всем слушателям
     * TableModelListener.
     */
    public final void addRow(XItem data) {
        insertRow(data, this.rows.size());
    }

    /**
     * Вставляет указанную строку в модель по указанному индексу. Размер модели
     * автоматически увеличивается. Изменения таблицы передаются всем слушателям
     * TableModelListener.
     */
    public final void insertRow(XItem data, int index) {
        // The index only matters while there are no sort keys; otherwise sortRows moves the new
        // row at once.
        attachRow(data, index);
        sortRows();
        fireTableDataChanged();
    }

    /**
     * Добавляет указанный набор строк к модели. Размер модели автоматически
     * увеличивается. Изменения таблицы передаются всем слушателям
     * TableModelListener.
     */
    public final void addRows(XItem[] data) {
        // Stops at the first null element, so rows after a null are not added. Sorting and the
        // table event happen once for the whole batch.
        for (int i = 0; i < data.length && data[i] != null; i++) {
            attachRow(data[i], this.rows.size());
        }
        sortRows();
        fireTableDataChanged();
    }

    private void attachRow(XItem data, int index) {
        // Registers this model so property changes on the row reach propertyChange.
        data.addPropertyChangeListener(this);
        this.rows.add(index, data);
        this.rowsByKey.put(data.getReference(), data);
        Object fontStyle = data.getField("fontStyle");
        // A row whose fontStyle field is "bold" starts with row state 1.
        if ("bold".equals(fontStyle)) {
            this.setRowState(data, 1);
        }
    }

    /**
     * Возвращает индекс указанной строки, если строка не найдена, то -1.
     */
    public final int indexOfRow(Object row) {
        return this.rows.indexOf(row);
    }

    /**
     * Удаляет указанные строки таблицы.
     * 
     * @return коллекция удаленных строк.
     */
    public final Collection removeRowsAt(int[] rowIndices) {
        // Rows are resolved to objects first, because removing by index one at a time would shift
        // the positions that the later indices refer to.
        Collection rs = selectRows(rowIndices);
        this.removeRowCollection(rs);

        return rs;
    }

    /**
     * 
     * Удаляет указанную коллекцию строк из таблицы.
     * 
     * @return true если хотя бы одна строка была удалена, иначе false.
     */
    public final boolean removeRowCollection(Collection rows) {
        boolean r = false;
        // Rows not in the model are skipped. Re-sorting and the event happen once after all
        // removals, even when nothing was removed.
        for (Iterator i = rows.iterator(); i.hasNext();) {
            XItem data = (XItem) i.next();
            int idx = this.rows.indexOf(data);
            if (idx != -1) {
                this.removeRowAt(idx);
                r = true;
            }
        }
        sortRows();
        fireTableDataChanged();

        return r;
    }

    /**
     * Удаляет строку с указанным индексом из модели.
     * 
     * @return удаленный объект.
     */
    public final Object extractRow(int rowIndex) {
        XItem data = this.removeRowAt(rowIndex);
        sortRows();
        fireTableDataChanged();

        return data;
    }

    /**
     * Удаляет указанную строку из таблицы.
     * 
     * @return true если строка была удалена, иначе false.
     */
    public final boolean removeRow(Object row) {
        int idx = this.rows.indexOf(row);
        boolean result = idx != -1;
        if (result)
            this.extractRow(idx);
        return result;
    }

    private XItem removeRowAt(int index) {
        // Undoes attachRow: it drops the listener, the reference mapping, the row state, and the
        // cell entries for every field name the row has at removal time. Cell entries for fields
        // the row no longer has stay in the map.
        XItem data = (XItem) this.rows.remove(index);
        data.removePropertyChangeListener(this);
        this.rowsByKey.remove(data.getReference());
        this.rowStates.remove(data);
        String[] pks = data.getFieldNames();
        for (int i = 0; i < pks.length; i++) {
            rowStates.remove(data.getReference() + pks[i]);
        }
        return data;
    }

    /**
     * Only detaches listeners; clearRows empties the maps itself.
     */
    private void detachRows(Collection data) {
        for (Iterator i = data.iterator(); i.hasNext();) {
            ((XItem) i.next()).removePropertyChangeListener(this);
        }
    }

    /**
     * Перехватывает критическую секцию для текущего потока. Метод не возвращает
     * управления до тех пор, пока другой поток держит модель.
     * <p>
     * NOTE: не проверяется завершение других потоков без перехвата данной
     * блокировки, что в теории может привлечь к исчерпыванию ресурсов JVM.
     */
    public synchronized void lock() {
        try {
            // The owner may call lock again and simply stays owner, so a single unlock releases it
            // however many lock calls came before.
            if (this.lockOwner != null && this.lockOwner != Thread.currentThread()) {
                // wait releases the monitor until unlock calls notifyAll. The recursive call then
                // re-checks ownership, since another waiting thread may have taken the lock first.
                this.wait();
                this.lock();
            } else {
                this.lockOwner = Thread.currentThread();
            }
        } catch (InterruptedException e) {
            // The interrupt is turned into an unchecked exception, and the thread's interrupted
            // status is not restored.
            throw new RuntimeException("Interrupted attempt to aquire lock");
        }
    }

    /**
     * Освобождает захваченную критическую секцию.
     */
    public synchronized void unlock() {
        // Only the owning thread may release the lock. Any other caller, including one that never
        // locked, gets a RuntimeException.
        if (this.lockOwner == Thread.currentThread()) {
            this.lockOwner = null;
            this.notifyAll();
        } else {
            throw new RuntimeException("Incorrect lock state");
        }
    }

    public void setValueAt(Object value, int row, int col) {
        // Writes through to the row by field name and fires no table event here.
        XItem rowItem = (XItem) rows.get(row);
        rowItem.addField(fieldNames[col], value);
    }

    public ItemCollator getSorter() {
        // Returns the live collator, so key changes made through it bypass sortEnabled and take
        // effect only at the next sortRows.
        return sorter;
    }

}
