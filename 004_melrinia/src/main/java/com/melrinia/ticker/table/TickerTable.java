package com.melrinia.ticker.table;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.swing.MelriniaTableViewportUI;
import com.melrinia.swing.format.ValueFormatter;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;

/**
 * Custom JTable with "rows with several lines" and "rows with icons" support.
 */
public final class TickerTable extends JTable {

  /** Model for the table. */
  private TickerTableModel model;

  /** Preferred sizes of rendered cells, stored per row index. */
  private Hashtable cellWidths = new Hashtable();

  /**
   * Creates table, using resource from XML file.
   */
  public TickerTable(XmlElement resource) {

    // The ID attribute of the XML element becomes the component name.
    setName(resource.getAttribute("ID"));
    setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Columns come from TickerColumnModel and its visible list, not from the table model.
    setAutoCreateColumnsFromModel(false);

    RowCellRenderer cellRenderer = new RowCellRenderer(ValueFormatter.create());

    TickerColumnModel columnModel = new TickerColumnModel(resource);
    this.model = new TickerTableModel(columnModel);

    setColumnModel(columnModel);

    // All columns, including hidden ones, get the shared renderer, so showing a column later needs
    // no extra setup.
    Iterator iter = columnModel.getAllColumns().iterator();
    while (iter.hasNext()) {
      TickerColumn column = (TickerColumn)iter.next();
      column.setCellRenderer(cellRenderer);
    }

    setModel(model);
    setColumnSelectionAllowed(false);

    // Clicking the header changes the sort columns and re-sorts the rows.
    MouseAdapter headerListener = model.createHeaderListener();
    JTableHeader header = getTableHeader();
    header.addMouseListener(headerListener);

    setIntercellSpacing(new Dimension(1, 0));
    setShowHorizontalLines(false);
    // Fixes the header height at 20 pixels and keeps its current width.
    header.setPreferredSize(new Dimension(header.getWidth(), 20));
    header.setDefaultRenderer(new HeaderRenderer());
  }

  /**
   * Table columns may resize incorrectly in auto resize mode. The code below fixes this
   * (last column alters it's width a bit, table lays out correctly).
   * 
   * @see javax.swing.JTable#doLayout()
   */
  public void doLayout() {

    // Nothing to do when the columns already fill the table exactly.
    if ((getWidth() - columnModel.getTotalColumnWidth()) == 0) { return; }

    super.doLayout();

    // If rounding left a gap, lays out again with the last column as the resizing column, so it
    // absorbs the leftover pixels.
    if (((getWidth() - columnModel.getTotalColumnWidth()) != 0)
        && (columnModel.getColumnCount() > 0)) {
      getTableHeader().setResizingColumn(
          columnModel.getColumn(columnModel.getColumnCount() - 1));
      super.doLayout();
      // Clears the resizing column so that user drags are not affected.
      getTableHeader().setResizingColumn(null);
    }
  }

  /**
   * Configures scroll pane.
   * 
   * @see javax.swing.JTable#configureEnclosingScrollPane()
   */
  protected void configureEnclosingScrollPane() {

    Container p = getParent();
    if (p instanceof JViewport) {
      Container gp = p.getParent();
      if (gp instanceof JScrollPane) {
        // Make certain we are the viewPort's view and not,
        // for
        // example, the rowHeaderView of the scrollPane -
        // an implementor of fixed columns might do this.
        JScrollPane scrollPane = (JScrollPane)gp;

        JViewport viewport = scrollPane.getViewport();
        // Installs the custom viewport UI before the view check below, so it applies even when
        // this table is not the viewport's view.
        viewport.setUI(new MelriniaTableViewportUI());

        if ((viewport == null) || (viewport.getView() != this)) { return; }
        scrollPane.setColumnHeaderView(getTableHeader());

        Border border = scrollPane.getBorder();
        // Replaces only look-and-feel or missing borders, so a border set by the caller is kept.
        if ((border == null) || (border instanceof UIResource)) {
          scrollPane
              .setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
        }
      }
    }
  }

  /** Returns the largest stored cell size in the row, ignoring the given column. */
  public int getCellHeight(int rowIndex, int colIndex) {

    // Rows with no stored sizes report 0.
    CellHeightMap map = (CellHeightMap)cellWidths.get(new Integer(rowIndex));
    if (map == null) { return 0; }

    int maxHeight = 0;
    // Excludes the column being rendered, so a cell's own previous height cannot hold the row at
    // its old size.
    for (int i = 0; i < getColumnCount(); i++) {
      if (i != colIndex) {
        int curHeight = map.getHeight(i);
        if (curHeight > maxHeight) {
          maxHeight = curHeight;
        }
      }
    }
    return maxHeight;
  }

  /**
   * Stores a cell's preferred height for a row index, creating that row's map on first use.
   */
  public void setCellHeight(int rowIndex, int colIndex, int height) {

    Integer key = new Integer(rowIndex);
    CellHeightMap map = (CellHeightMap)cellWidths.get(key);
    if (map == null) {
      map = new CellHeightMap(this);
      cellWidths.put(key, map);
    }

    map.setHeight(colIndex, height);
  }

}
