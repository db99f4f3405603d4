/*
 * Table model over a list of XItem rows that can keep them ordered by several columns at once.
 * Column metadata lives in parallel arrays (ids, labels, types, icons, widths, aligns), and
 * addColumn and removeColumn keep them in step. Rows enter and leave through addXItem and
 * removeXItem, which also register the model as each item's property listener and maintain a map
 * from reference to item. Per-item font style and enabled state live in a separate weak map. While
 * the sorted flag is on, an ItemCollator holds the ordered sort fields, and every row change
 * re-sorts before listeners are notified.
 */
package com.melrinia.swing.table;

import com.melrinia.awtx.XItem;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * <p> Таблица с сортировкой </p>
 * 
 */
public class XItemTableModel extends AbstractTableModel implements
	PropertyChangeListener {
    /**
     * A header click cycles a column through these states: NOT_SORTED, then SORTED_ASCENDING, then
     * SORTED_DESCENDING, then back to NOT_SORTED.
     */
    public static final int SORTED_DESCENDING = -1;

    public static final int NOT_SORTED = 0;

    public static final int SORTED_ASCENDING = 1;

    /**
     * Field id per column; an empty id shows the item's label instead of a field value.
     */
    private String[] columnIds;

    private String[] types;

    private String[] columnNames;

    private Icon[] icons;

    private int[] widths;

    private int[] aligns;

    /**
     * While false, sort(), both sort(int) overloads and clearSortIndices do nothing.
     */
    private boolean sorted;

    private int rolloverRowIndex = -1;

    /**
     * Maps each row's getReference() value to the row for lookup(); the keys are weakly held.
     */
    private WeakHashMap lookupTable = new WeakHashMap();

    /**
     * Per-item State; an item with no entry counts as plain and enabled.
     */
    private Map states = Collections.synchronizedMap(new WeakHashMap());

    private ItemCollator collator = new ItemCollator();

    /**
     * Rows in display order; sort() reorders this list in place.
     */
    private ArrayList index = new ArrayList();

    /** Creates new XItemTableModel */
    public XItemTableModel() {
	columnIds = new String[] {
	    
	};
	types = new String[] {
	    
	};
	icons = new Icon[] {
	    
	};
	widths = new int[] {
	    
	};
	aligns = new int[] {
	    
	};
	setColumnNames(new String[] {
	    
	});
    }

    public XItemTableModel(String[] fields, String[] labels, String[] types,
	    Icon[] icons) throws CloneNotSupportedException {
	// Only fields and labels are checked for equal length; types and icons are taken as given, and
	// widths and aligns start as zero for every column.
	if (fields.length != labels.length)
	    throw new IllegalArgumentException("Incorrect column specification");
	// Copies the caller's arrays so later changes to them do not alter the model.
	setColumnNames(labels.clone());
	columnIds = fields.clone();
	this.types = types.clone();
	this.icons = icons.clone();
	widths = new int[fields.length];
	aligns = new int[fields.length];
    }

    public void addColumn(String fieldId, String label, String type, Icon icon,
	    int width, int align, int pos) {
	// Every column array gets its new entry at the same position (-1 appends), which keeps the
	// arrays aligned.
	setColumnNames(addToArray(getColumnNames(), label, pos));
	columnIds = addToArray(columnIds, fieldId, pos);
	types = addToArray(types, type, pos);
	icons = addToArray(icons, icon, pos);
	widths = addToArray(widths, width, pos);
	aligns = addToArray(aligns, align, pos);
	fireTableStructureChanged();
    }

    public void addColumn(String fieldId, String label, String type, Icon icon,
	    int width, int align) {
	addColumn(fieldId, label, type, icon, width, align, -1);
    }

    public void removeColumn(String fieldId) {
	// col is the position of fieldId, and all six arrays drop that same position.
	int col = getColumnById(fieldId);
	setColumnNames(removeFromArray(getColumnNames(), col));
	columnIds = removeFromArray(columnIds, col);
	types = removeFromArray(types, col);
	icons = removeFromArray(icons, col);
	widths = removeFromArray(widths, col);
	aligns = removeFromArray(aligns, col);
	fireTableStructureChanged();
    }

    public XItem lookup(Object lookup) {
	return (XItem) lookupTable.get(lookup);
    }

    private String[] addToArray(String[] array, String obj, int pos) {
	String[] newArray = new String[array.length + 1];
	// pos -1 appends; otherwise entries from pos onward shift right by one, so inserting x at 1
	// into [a,b,c] gives [a,x,b,c].
	if (pos == -1) {
	    System.arraycopy(array, 0, newArray, 0, array.length);
	    newArray[array.length] = obj;
	} else {
	    System.arraycopy(array, 0, newArray, 0, pos);
	    newArray[pos] = obj;
	    System.arraycopy(array, pos, newArray, pos + 1, array.length - pos);
	}
	return newArray;
    }

    private String[] removeFromArray(String[] array, int pos) {
	String[] newArray = new String[array.length - 1];
	// Removing the only entry returns an empty array without copying; removing position 1 from
	// [a,b,c] gives [a,c].
	if (newArray.length > 0) {
	    System.arraycopy(array, 0, newArray, 0, pos);
	    System.arraycopy(array, pos + 1, newArray, pos, array.length - pos - 1);
	}
	return newArray;
    }

    private Icon[] addToArray(Icon[] array, Icon obj, int pos) {
	Icon[] newArray = new Icon[array.length + 1];
	if (pos == -1) {
	    System.arraycopy(array, 0, newArray, 0, array.length);
	    newArray[array.length] = obj;
	} else {
	    System.arraycopy(array, 0, newArray, 0, pos);
	    newArray[pos] = obj;
	    System.arraycopy(array, pos, newArray, pos + 1, array.length - pos);
	}
	return newArray;
    }

    private Icon[] removeFromArray(Icon[] array, int pos) {
	Icon[] newArray = new Icon[array.length - 1];
	if (newArray.length > 0) {
	    System.arraycopy(array, 0, newArray, 0, pos);
	    System.arraycopy(array, pos + 1, newArray, pos, array.length - pos - 1);
	}
	return newArray;
    }

    private int[] addToArray(int[] array, int obj, int pos) {
	int[] newArray = new int[array.length + 1];
	if (pos == -1) {
	    System.arraycopy(array, 0, newArray, 0, array.length);
	    newArray[array.length] = obj;
	} else {
	    System.arraycopy(array, 0, newArray, 0, pos);
	    newArray[pos] = obj;
	    System.arraycopy(array, pos, newArray, pos + 1, array.length - pos);
	}
	return newArray;
    }

    private int[] removeFromArray(int[] array, int pos) {
	int[] newArray = new int[array.length - 1];
	if (newArray.length > 0) {
	    System.arraycopy(array, 0, newArray, 0, pos);
	    System.arraycopy(array, pos + 1, newArray, pos, array.length - pos - 1);
	}
	return newArray;
    }

    private static Class colorObjectClass;

    public Class getColumnClass(int columnIndex) {
	// Every column reports ColorObject as its class; the class is resolved by name once and cached
	// in a static field.
	return colorObjectClass == null ? (colorObjectClass = classForName("com.melrinia.awtx.ColorObject"))
		: colorObjectClass;
    }

    //returns string OR ColorObject
    protected Object getColumnValue(Object rowObj, int column) {
	Object result = null;
	XItem xitem = (XItem) rowObj;
	if (xitem != null) {
	    String colId = columnIds[column];
	    // An empty column id yields the item's label; otherwise the result is the field's coloured
	    // value.
	    if (colId.length() == 0)
		result = xitem.getLabel();
	    else {
		result = xitem.getColorField(colId);
	    }
	}

	return result;
    }

    public String getColumnType(int col) {
	return types[col];
    }

    public String getColumnType(String field) {
	int col = getColumnById(field);
	return col == -1 ? null : types[col];
    }

    public String getColumnId(int col) {
	return columnIds[col];
    }

    public int getColumnById(String field) {
	for (int i = 0; i < columnIds.length; i++)
	    if (columnIds[i].equals(field))
		return i;
	return -1;
    }

    public void setFontStyle(XItem item, int style) {
	// Reads the state, creates it if absent and stores it back, so setting the style keeps any
	// enabled flag set earlier.
	State state = (State) states.get(item);
	if (state == null)
	    state = new State();
	state.style = style;
	states.put(item, state);
    }

    public void setEnabled(XItem item, boolean enabled) {
	State state = (State) states.get(item);
	if (state == null)
	    state = new State();
	state.enabled = enabled;
	states.put(item, state);
    }

    public int getStyle(int rowIndex) {
	return getStyle(getRow(rowIndex));
    }

    public int getStyle(XItem item) {
	State state = (State) states.get(item);
	return state == null ? Font.PLAIN : state.style;
    }

    public boolean isEnabled(int rowIndex) {
	return isEnabled(getRow(rowIndex));
    }

    public boolean isEnabled(XItem item) {
	State state = (State) states.get(item);
	return state == null ? true : state.enabled;
    }

    public int getColumnWidth(int col) {
	return widths[col];
    }

    public int getColumnAlign(int col) {
	return aligns[col];
    }

    public String[] getColumnIds() {
	return columnIds;
    }
    
    /**
     * Advances the column one step in its sort cycle and re-sorts; nothing happens while sorting
     * is off.
     */
    public void sort(int column) {
	if (sorted)
	    sort(column, getNextSortState(column));
    }

    /**
     * For example, a descending column returns NOT_SORTED, which updateSortedState treats as
     * removing that column's key.
     */
    public int getNextSortState(int column) {
	int oldState = getColumnSortState(column);
	int newState = 0;
	switch (oldState) {
	case NOT_SORTED:
	    newState = SORTED_ASCENDING;
	    break;
	case SORTED_ASCENDING:
	    newState = SORTED_DESCENDING;
	    break;
	case SORTED_DESCENDING:
	    newState = NOT_SORTED;
	    break;
	}
	return newState;
    }

    public void sort(int column, int newState) {
	if (sorted) {
	    updateSortedState(column, newState);
	    sort();
	    fireTableDataChanged();
	}
    }

    public void clearSortIndices() {
	if (sorted)
	    collator.setIndices(new String[0], new boolean[0]);
    }

    protected void sort() {
	if (sorted) {
	    // With no sort keys the rows keep their current order, so clearing all keys does not
	    // restore insertion order.
	    if (collator.getIndices().length == 0)
		return;
	    Collections.sort(index, collator);
	}
    }

    /**
     * Rebuilds the collator's key list so the changed column becomes the primary key, the other
     * keys keep their relative order, and a NOT_SORTED column is dropped. Starting from keys
     * [a,b]: setting b descending gives [b desc, a], adding c gives [c, a, b], and clearing a
     * gives [b]. Clearing a column that is not a key leaves the list as it is.
     */
    public void updateSortedState(int col, int newState) {
	String[] oldIndices = collator.getIndices();
	boolean[] oldDescending = collator.getIndicesDescending();
	String field = getColumnId(col);

	int index = -1;
	for (int i = 0; index == -1 && i < oldIndices.length; i++) {
	    if (oldIndices[i].equals(field)) {
		index = i;
		break;
	    }
	}
	int oldSize = oldIndices.length;
	boolean remove = newState == 0;
	// An existing key is kept (same size) or dropped (size-1); a new key is added (size+1) or, on
	// removal, ignored (same size).
	int newSize = index > -1 ? remove ? Math.max(0, oldSize - 1)
		: oldSize : remove ? oldSize : oldSize + 1;
	String[] newIndices = new String[newSize];
	boolean[] newDescending = new boolean[newSize];
	if (newSize > 0) {
	    boolean descending = SORTED_DESCENDING == newState;
	    if (!remove) {
		newIndices[0] = (index == -1) ? field : oldIndices[index];
		newDescending[0] = descending;
	    }
	    int j = remove ? 0 : 1;
	    for (int i = 0; i < oldIndices.length; i++) {
		if (i == index)
		    continue;
		newIndices[j] = oldIndices[i];
		newDescending[j] = oldDescending[i];
		j++;
	    }
	}
	collator.setIndices(newIndices, newDescending);
    }

    /**
     * Column of the primary (first) sort key, or -1 when sorting is off or there are no keys.
     */
    public int getActiveSortColumn() {
	if (sorted) {
	    String[] indices = collator.getIndices();
	    if (indices.length > 0)
		return getColumnById(indices[0]);
	}
	return -1;
    }

    /**
     * Reads the direction from the collator even while sorting is off.
     */
    public int getColumnSortState(int col) {
	String field = getColumnId(col);
	String[] indices = collator.getIndices();
	for (int i = 0; i < indices.length; i++)
	    if (field.equals(indices[i]))
		return collator.getIndicesDescending()[i] ? SORTED_DESCENDING
			: SORTED_ASCENDING;
	return NOT_SORTED;
    }

    /**
     * Position of the field in the key list, 0 for the primary key.
     */
    public int getSortingOrder(String field) {
	if (sorted) {
	    String[] indices = collator.getIndices();
	    if (indices.length > 0) {
		for (int i = 0; i < indices.length; i++)
		    if (indices[i].equals(field))
			return i;
	    }
	}
	return -1;
    }

    public boolean isSorted() {
	return sorted;
    }

    public void setSorted(boolean sorted) {
	this.sorted = sorted;
	sort();
	fireTableDataChanged();
    }

    public int getRolloverRowIndex() {
	return rolloverRowIndex;
    }

    public void setRolloverRowIndex(int rolloverRowIndex) {
	this.rolloverRowIndex = rolloverRowIndex;
    }

    public void propertyChange(PropertyChangeEvent evt) {
	// The new value is read as a field id, and only a change to a displayed column triggers a full
	// refresh.
	if ("field".equals(evt.getPropertyName())) {
	    if (getColumnById((String) evt.getNewValue()) != -1)
		fireTableDataChanged();
	}
    }

    /**
     * Returns a copy, so callers cannot change the collator's key order through it.
     */
    public String[] getIndices() throws CloneNotSupportedException {
	return collator.getIndices().clone();
    }

    //***************************************************************
    // ---- AbstractTableModel and TableModel methods --------------
    //***************************************************************

    public boolean isCellEditable(int row, int col) {
	return false;
    }

    public final int getColumnCount() {
	return columnNames != null ? columnNames.length : 0;
    }

    public final String getColumnName(int index) {
	return (columnNames != null && index > -1 && index < columnNames.length) ? columnNames[index]
		: null;
    }

    public final void setColumnNames(String[] columnnames) {
	columnNames = columnnames;
    }

    public final String[] getColumnNames() {
	return columnNames;
    }

    public final Icon[] getIcons() {
	return icons;
    }

    public final void setColumnWidth(int column, int width) {
	if (column > -1 && column < widths.length) {
	    widths[column] = width;
	}
    }

    public final XItem getRow(int index) {
	XItem row = null;
	// Out-of-range indexes, including -1 for no selection, return null instead of throwing.
	if ((index >= 0) && (getRowCount() != 0) && (index < getRowCount())) {
	    row = (XItem)this.index.get(index);
	}
	return row;
    }

    public final int getRowCount() {
	return index.size();
    }

    public final Collection getRows() {
	// Shallow copy: reordering it does not affect the model, but the items themselves are shared.
	return (Collection) index.clone();
    }

    public final Collection getRows(int[] rows) {
	Collection result = new ArrayList(rows.length);
	for (int i = 0; i < rows.length; i++)
	    result.add(index.get(rows[i]));
	return result;
    }

    public final Object getValueAt(int row, int col) {
	return getColumnValue(index.get(row), col);
    }

    public void clear() {
	// Holds the model lock, so another thread calling lock() waits until the list is emptied and
	// listeners are told.
	lock();
	try {
	    // Detaches the model from every item before dropping them, so they stop notifying it.
	    removeXItemPropertyChangeListener(index);
	    index.clear();
	    lookupTable.clear();
	    sort();
	    fireTableDataChanged();
	} finally {
	    unlock();
	}
    }

    public final void addRow(XItem row) {
	addXItem(row);
	// Each add re-sorts the whole list, so while keys exist a new row lands at its sorted position
	// rather than at the end.
	sort();
	fireTableDataChanged();
    }

    public final void addRows(Collection rows) {
	Iterator iter = rows.iterator();
	while (iter.hasNext())
	    addXItem((XItem) iter.next());
	// Adds every row first, then sorts and notifies once for the whole batch.
	sort();
	fireTableDataChanged();
    }

    private void addXItem(XItem item) {
	item.addPropertyChangeListener(this);
	index.add(item);
	lookupTable.put(item.getReference(), item);
	// A "fontStyle" field equal to "bold" marks the row bold as it is inserted.
	if ("bold".equals(item.getField("fontStyle"))) {
	    setFontStyle(item, Font.BOLD);
	}
    }

    public final int indexOf(Object row) {
	return index.indexOf(row);
    }

    public final Collection remove(int[] rows) {
	// Items are collected before anything is removed, because each removal would shift the later
	// row positions.
	Collection result = getRows(rows);
	removeAll(result);
	return result;
    }

    public final boolean removeAll(Collection items) {
	Iterator iter = items.iterator();
	boolean atLeastOneRemoved = false;
	while (iter.hasNext()) {
	    XItem item = (XItem) iter.next();
	    int row = index.indexOf(item);
	    if (row != -1) {
		removeXItem(row);
		atLeastOneRemoved = true;
	    }
	}
	sort();
	fireTableDataChanged();
	return atLeastOneRemoved;
    }

    public final Object removeRow(int row) {
	Object result = removeXItem(row);
	sort();
	fireTableRowsDeleted(row, row);
	return result;
    }

    public final boolean remove(Object row) {
	int ind = index.indexOf(row);
	boolean removed = ind != -1;
	if (removed)
	    removeRow(ind);
	return removed;
    }

    private XItem removeXItem(int row) {
	// Undoes what addXItem set up: the listener, the lookup entry and the per-item state.
	XItem item = (XItem) index.remove(row);
	item.removePropertyChangeListener(this);
	lookupTable.remove(item.getReference());
	states.remove(item);
	return item;
    }

    private void removeXItemPropertyChangeListener(Collection col) {
	Iterator iter = col.iterator();
	while (iter.hasNext()) {
	    XItem item = (XItem) iter.next();
	    item.removePropertyChangeListener(this);
	}
    }

    private Thread current;

    /**
     * Ownership is per thread: any other thread waits and retries until the owner calls unlock.
     * The owner may call lock again without blocking, but a single unlock releases the lock. An
     * interrupt surfaces as a RuntimeException.
     */
    public synchronized void lock() {
	try {
	    if (current != null && current != Thread.currentThread()) {
		wait();
		lock();
	    } else {
		current = Thread.currentThread();
	    }
	} catch (InterruptedException e) {
	    throw new RuntimeException("Interrupted attempt to aquire lock");
	}
    }

    public synchronized void unlock() {
	// Only the owning thread may release the lock; any other caller, or a call when the lock is
	// free, gets a RuntimeException.
	if (current == Thread.currentThread()) {
	    current = null;
	    notifyAll();
	} else {
	    throw new RuntimeException("Incorrect lock state");
	}
    }

    private static class State {
	int style;

	boolean enabled = true;
    }
    
    
    /**
     * A missing class surfaces as a NoClassDefFoundError whose cause is the lookup failure.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }	
    
}
