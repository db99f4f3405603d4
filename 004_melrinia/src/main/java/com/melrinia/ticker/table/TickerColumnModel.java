/*
 * Keeps three column lists. allColumns is built once from the XML definition in order.
 * visibleColumns replaces DefaultTableColumnModel's own storage for every count, lookup, move and
 * enumeration. sortedColumns is edited by header clicks and read by the row comparator. Model
 * indexes follow definition order, so getColumnIdentifier resolves them through allColumns even
 * when columns are hidden; hiding a column also drops it from the sort list, and showing it again
 * tries to restore its original position.
 */
package com.melrinia.ticker.table;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.b.http.Message;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/** Table column model keeping all, visible and sorted columns. */
public final class TickerColumnModel extends DefaultTableColumnModel {

  /** All the columns for the table (including invisible). */
  private ArrayList allColumns = new ArrayList();

  /** The visible columns. */
  private ArrayList visibleColumns = new ArrayList();

  /** Sorted columns. */
  private ArrayList sortedColumns = new ArrayList();

  /**
   * Creates and fills up the model from XML ticker definition.
   */
  public TickerColumnModel(XmlElement resource) {

    loadColumns(resource);
  }

  /**
   * Loads table columns from XmlElement definition, sets up column model.
   */
  private void loadColumns(XmlElement resource) {

    // Columns
    int index = 0;
    // Each column child gets its position among all children as its model index, whether or not it
    // is visible.
    Enumeration columns = resource.getChildren("column");
    while (columns.hasMoreElements()) {
      XmlElement col = (XmlElement)columns.nextElement();

      // ID
      String colID = col.getAttribute("ID");

      // Header
      Object header = col.getAttribute("NAME");
      String sHeader = (String)header;
      // For a value such as "icon:x.gif", the part after the first colon becomes an icon path
      // under gui/rc/; without a colon the whole value is used as the path.
      if (sHeader.startsWith("icon")) {
        sHeader = sHeader.substring(sHeader.indexOf(":") + 1);
        header = Message.iconFor("gui/rc/" + sHeader);
      }

      // Visibility
      boolean visible = col.getBooleanAttribute("VISIBLE", "1", "0", true);

      // required flag
      boolean bRequired = col.getBooleanAttribute("REQUIRED", "1", "0", false);

      // Multiline support
      boolean multiline = col.getBooleanAttribute("MULTILINE", "1", "0", false);

      // Resizable
      boolean bResizable = col.getBooleanAttribute("RESIZABLE", "1", "0", true);

      // Movable
      boolean bMovable = col.getBooleanAttribute("MOVABLE", "1", "0", true);

      // Width
      int width = col.getIntAttribute("WIDTH", 0);

      // Style
      int nAlign;
      // Only "center" and "right", in any case, change the alignment; anything else, including a
      // missing attribute, gives LEFT.
      String sAlign = col.getAttribute("ALIGN");
      if ("center".equalsIgnoreCase(sAlign)) {
        nAlign = SwingConstants.CENTER;
      } else if ("right".equalsIgnoreCase(sAlign)) {
        nAlign = SwingConstants.RIGHT;
      } else {
        nAlign = SwingConstants.LEFT;
      }

      // Create column and add in to the collection
      TickerColumn column = new TickerColumn(index++, colID, header, width, nAlign);
      column.setRequired(bRequired);
      column.setMultiline(multiline);
      column.setResizable(bResizable);
      column.setMovable(bMovable);
      // Every column is kept in allColumns, but only visible ones are registered through
      // addColumn.
      allColumns.add(column);

      if (visible) {
        addColumn(column);
      }
    }
  }

  public void addColumn(TableColumn aColumn) {

    if (aColumn == null) { throw new IllegalArgumentException("Object is null"); }

    // New columns are always appended; resetting totalColumnWidth drops the cached width, and the
    // event reports the new last index.
    visibleColumns.add(aColumn);
    aColumn.addPropertyChangeListener(this);
    totalColumnWidth = -1;

    // Post columns added event.
    fireColumnAdded(new TableColumnModelEvent(this, 0, getColumnCount() - 1));
  }

  public int getColumnCount() {

    return visibleColumns.size();
  }

  public void setColumnVisible(String colID, boolean bVisible) {

    TickerColumn column = null;
    for (Iterator i = allColumns.iterator(); i.hasNext();) {
      TickerColumn c = (TickerColumn)i.next();
      if (c.getIdentifier().equals(colID)) {
        column = c;
        break;
      }
    }

    if (bVisible) {
      int modelIndex = column.getModelIndex();
      addColumn(column);
      int count = getColumnCount();
      // A re-shown column is appended, then moved back to its model index: with 0 and 2 shown,
      // re-showing 1 gives [0,2,1], then moving 2 to 1 gives [0,1,2]. moveColumn may still keep it
      // in place for non-movable columns.
      if (modelIndex < count) {
        moveColumn(count - 1, modelIndex);
      }
    } else {
      removeColumn(column);
    }
  }

  public List getAllColumns() {

    return allColumns;
  }

  public String getColumnIdentifier(int modelIndex) {

    // Indexes allColumns, so the argument is the definition order, not a view position.
    TickerColumn column = (TickerColumn)(allColumns.get(modelIndex));
    return (String)(column.getIdentifier());
  }

  public TableColumn getColumn(int columnIndex) {

    return (TickerColumn)visibleColumns.get(columnIndex);
  }

  public boolean isColumnVisible(TickerColumn column) {

    return visibleColumns.contains(column);
  }

  public int getColumnIndex(Object identifier) {

    int cnt = 0;
    TickerColumn column;
    for (Iterator iter = visibleColumns.iterator(); iter.hasNext();) {
      column = (TickerColumn)iter.next();
      if (column.getIdentifier().equals(identifier)) { return cnt; }
      cnt++;
    }
    // Only visible columns are searched, so a hidden identifier also throws.
    throw new IllegalArgumentException("Identifier not found");
  }

  public void removeColumn(TableColumn column) {

    int columnIndex;
    if ((columnIndex = visibleColumns.indexOf(column)) != -1) {
      if (selectionModel != null) {
        selectionModel.removeIndexInterval(columnIndex, columnIndex);
      }
      column.removePropertyChangeListener(this);
      visibleColumns.remove(columnIndex);
      // Hidden columns leave the sort list, so the comparator and header indicators only see
      // visible columns.
      if (sortedColumns.contains(column)) {
        sortedColumns.remove(column);
      }
      totalColumnWidth = -1;

      // Post columns removed event.
      fireColumnRemoved(new TableColumnModelEvent(this, columnIndex, 0));
    }
  }

  public void moveColumn(int columnIndex, int newIndex) {

    // Check arguments
    if ((columnIndex < 0) || (columnIndex >= getColumnCount())
        || (newIndex < 0) || (newIndex >= getColumnCount())) { throw new IllegalArgumentException(
        "moveColumn() - Index out of range"); }

    // Movable check
    TickerColumn column = (TickerColumn)visibleColumns.get(columnIndex), c;
    // A non-movable column at the target stops the move without any event; a non-movable source
    // turns into an in-place move that still fires an event.
    if (columnIndex != newIndex) {
      c = (TickerColumn)visibleColumns.get(newIndex);
      if (!c.isMovable()) return;
    }
    if (!column.isMovable()) newIndex = columnIndex;

    // If the columns have been moved
    if (columnIndex != newIndex) {
      visibleColumns.remove(columnIndex);
      // The selection state is read before the interval is removed, then restored at the new
      // index.
      boolean selected = selectionModel.isSelectedIndex(columnIndex);
      selectionModel.removeIndexInterval(columnIndex, columnIndex);
      visibleColumns.add(newIndex, column);
      selectionModel.insertIndexInterval(newIndex, 1, true);
      if (selected) {
        selectionModel.addSelectionInterval(newIndex, newIndex);
      } else {
        selectionModel.removeSelectionInterval(newIndex, newIndex);
      }

      // Post columns moved event.
      fireColumnMoved(new TableColumnModelEvent(this, columnIndex, newIndex));
    } else {
      // Column stays in place, still notify listeners
      fireColumnMoved(new TableColumnModelEvent(this, columnIndex, newIndex));
    }
  }

  public Enumeration getColumns() {

    Vector v = new Vector(visibleColumns);
    return v.elements();
  }

  public ArrayList getSortedColumns() {

    // Returns the live list, which the header listener edits in place; its last element is the
    // primary sort key.
    return sortedColumns;
  }

}
