/*
 * Window showing one account statement: a header row with incoming balance and last date, a
 * scrollable operations table, and a one-row totals table below it. The constructor builds
 * everything once; refresh swaps in new rows and totals while keeping the selected operation by
 * id. The totals columns follow the operations column widths through syncColumnWidths, which
 * ColumnChangeListener calls on each column change.
 */
package com.melrinia.ticker.monitor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.b.http.Message;
import com.melrinia.swing.format.ValueFormatter;
import com.melrinia.ticker.dialogs.TableSupport;
import com.melrinia.ticker.table.DataRecord;
import com.melrinia.ticker.table.RowCellRenderer;
import com.melrinia.ticker.table.TickerColumn;
import com.melrinia.ticker.table.TickerColumnModel;
import com.melrinia.ticker.table.TickerTable;
import com.melrinia.ticker.table.TickerTableModel;

public class OperationsDialog extends JFrame {
  private static String operationsKey = "Operations";
  private static String totalKey = "Total";

  /**
   * operationsTable, operationsModel, totalModel and info are package-visible because
   * SelectionHandler reads them on every selection change.
   */
  TickerTable operationsTable;
  private TickerTable totalTable;
  TickerTableModel operationsModel;
  TotalTableModel totalModel;

  OperationHeader info;

  private ResourceBundle messages;

  public OperationsDialog(OperationHeader info, ArrayList data) {
    super();
    // Bundle path is derived from the package, e.g. com/melrinia/ticker/monitor/rc/OpersDialog.
    messages =
      ResourceBundle.getBundle(
          OperationsDialog.class.
          getPackage().getName().replaceAll("\\.", "/")+"/rc/OpersDialog");
    this.info = info;
    buildLayout(info, data);
  }

  /**
   * OperationsManager calls this with a freshly loaded statement; it replaces header, rows and
   * totals without rebuilding the window.
   */
  public final void refresh(OperationHeader info, ArrayList data) {
    this.info = info;
    TickerTableModel model =
      (TickerTableModel) operationsTable.getModel();
    TotalTableModel totalModel =
      (TotalTableModel) totalTable.getModel();
    //Save selection
    int selectedRow = operationsTable.getSelectedRow();
    DataRecord oldSelection = null;
    // The record is kept rather than the row index, because new data can reorder rows. Ids are
    // content hashes, so the matching row can be found again after setRows.
    if (selectedRow != -1)
      oldSelection = model.getRow(selectedRow);

    //Refresh
    model.setRows(data);
    totalModel.update(info, data.size(), countVisible(data));

    //Restore selection
    if (oldSelection == null)
      return;
    Object id = oldSelection.getId();
    ListSelectionModel selModel =
      operationsTable.getSelectionModel();
    List rows = model.getRows();
    for (int i = 0; i < rows.size(); i++) {
      DataRecord row = (DataRecord) rows.get(i);
      Object rowId = row.getId();
      if (id.equals(rowId)) {
        // Reselecting fires SelectionHandler, which stops the matching new record and rewrites the
        // info cell. If no row has the old id, nothing is reselected.
        selModel.setSelectionInterval(i, i);
        break;
      }
    }
  }
  
  private void buildLayout(OperationHeader info, ArrayList data) {
    //Init dialog
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    SimpleDateFormat titleFormat = new SimpleDateFormat("dd.MM.yyyy");
    Date today = new Date();
    // The bundle's title pattern receives the account value AC as argument 0 and today's date,
    // formatted day.month.year, as argument 1.
    setTitle(MessageFormat.format(messages.getString("dialogTitle"),
                                  info.getValue("AC"),
                                  titleFormat.format(today)));
    setSize(700, 500);
    setIconImage(
      Message.iconFor("gui/rc/fullTicker.gif").getImage());
    Message.placeNearDialog(this);

    //Layout
    JPanel content = new JPanel();
    setContentPane(content);
    content.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    //Header panel
    JPanel headerPanel = new JPanel(new GridBagLayout());
    JLabel label =
      new JLabel(messages.getString("incomingRemainder"));
    // Header row: each label gets fresh constraints. The two middle cells share the spare width,
    // which pushes the first pair left and the last pair right, and REMAINDER on the last label
    // ends the row.
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 6, 5, 4);
    headerPanel.add(label, c);
    label = new JLabel(info.getIncomingBalance());
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1.0;
    c.insets = new Insets(5, 4, 5, 4);
    headerPanel.add(label, c);
    label = new JLabel(messages.getString("lastDate"));
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1.0;
    c.insets = new Insets(5, 4, 5, 4);
    headerPanel.add(label, c);
    // The cast to String holds because OperationHeader keeps every non-amount value as raw text.
    label = new JLabel((String) info.getValue("LOD"));
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.EAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.insets = new Insets(5, 4, 5, 6);
    headerPanel.add(label, c);

    c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    content.add(headerPanel, c);

    //Operations & Total panels
    JPanel tablePanel = new JPanel(new GridBagLayout());

    XmlElement operModel = TableSupport.loadTable(operationsKey,
                                     OperationsDialog.class);
    operationsTable = new TickerTable(operModel);
    RowCellRenderer renderer = new RowCellRenderer(ValueFormatter.create());
    TickerColumnModel columnModel = (TickerColumnModel) operationsTable.getColumnModel();
    List columns = columnModel.getAllColumns();
    for (Iterator it = columns.iterator(); it.hasNext(); ) {
      TickerColumn column = (TickerColumn) it.next();
      column.setCellRenderer(renderer);
    }
    operationsModel = (TickerTableModel) operationsTable.getModel();
    operationsModel.setRows(data);
    operationsTable.getSelectionModel().
      addListSelectionListener(new SelectionHandler(this));

    JScrollPane tab =
      TableSupport.createScrollPane(operationsTable);
      
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTH;
    c.insets = new Insets(0, 4, 0, 4);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    c.weighty = 1.0;
    tablePanel.add(tab, c);

    XmlElement totModel = TableSupport.loadTable(totalKey,
                                     OperationsDialog.class);
    totalTable = new TickerTable(totModel);
    columnModel = (TickerColumnModel) totalTable.getColumnModel();
    columns = columnModel.getAllColumns();
    for (Iterator it = columns.iterator(); it.hasNext(); ) {
      TickerColumn column = (TickerColumn) it.next();
      // Each totals column gets its own OperationCellRenderer, which hands the HashMap info cell
      // to the two-line renderer.
      column.setCellRenderer(new OperationCellRenderer());
    }

    totalModel = new TotalTableModel();
    // countVisible runs over the same list the operations model just received, so the counts match
    // the rows shown.
    totalModel.update(info, data.size(), countVisible(data));
    totalTable.setModel(totalModel);
    // Disabled so the totals row cannot be selected or edited.
    totalTable.setEnabled(false);
    ((TickerColumnModel)
     operationsTable.getColumnModel()).addColumnModelListener(
       new ColumnChangeListener(this));
    // Initial width sync; later column changes in the operations table reach syncColumnWidths
    // through the ColumnChangeListener added just above.
    syncColumnWidths();

    //Init total panel scroll pane
    JScrollPane totalPane = new ClippedScrollPane(this,
      totalTable,
      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    );
    // Height is fixed at 19 pixels. The width read here is the pane's current width, 0 before
    // layout, and the HORIZONTAL fill below stretches it.
    Dimension pref = new Dimension(totalPane.getWidth(), 19);
    totalPane.setMinimumSize(pref);
    totalPane.setPreferredSize(pref);
    totalPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER,
                        new BorderedPanel(this));
    JScrollBar verticalScrollBar = totalPane.getVerticalScrollBar();
    verticalScrollBar.setUI(new VScrollbarLayout());
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.SOUTH;
    c.insets = new Insets(0, 4, 4, 4);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    tablePanel.add(totalPane, c);

    c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.SOUTH;
    c.weighty = 1.0;
    c.weightx = 1.0;
    content.add(tablePanel, c);
  }

  /**
   * Counts records not yet stopped. Example: 5 records with 2 stopped give 3. Every element must
   * be an OperationRecord or the cast throws.
   */
  static int countVisible(ArrayList data) {
    int totalCount = data.size();
    for (int i = 0; i < data.size(); i++) {
      OperationRecord oper = (OperationRecord) data.get(i);
      if (oper.isStopped())
        totalCount--;
    }
    return totalCount;
  }

  /**
   * Copies the widths of the first four operations columns onto the totals columns and gives the
   * fifth whatever width remains. Example: a total width of 700 with first widths 100, 120, 90 and
   * 90 leaves 300 for the fifth. This needs at least four columns in the operations model and five
   * in the totals model.
   */
  final void syncColumnWidths() {
    JTableHeader header = totalTable.getTableHeader();
    TickerColumnModel columnModel1 =
      (TickerColumnModel) operationsTable.getColumnModel();
    TickerColumnModel columnModel3 =
      (TickerColumnModel) totalTable.getColumnModel();
    int totalWidth = columnModel1.getTotalColumnWidth();
    int occupied = 0;
    for (int col = 0; col < 4; col++) {
      TableColumn column1 = columnModel1.getColumn(col);
      TableColumn column3 = columnModel3.getColumn(col);
      int width = column1.getWidth();
      column3.setWidth(width);
      occupied += width;
      // Marking the column as resizing and sending columnMarginChanged makes JTable lay out again
      // around that column, as during a header drag, instead of recomputing widths from preferred
      // widths.
      header.setResizingColumn(column3);
      totalTable.columnMarginChanged(new ChangeEvent(totalTable));
    }
    TableColumn column5 = columnModel3.getColumn(4);
    column5.setWidth(totalWidth-occupied);
    header.setResizingColumn(column5);
    totalTable.columnMarginChanged(new ChangeEvent(totalTable));
  }

  public void dispose() {
    // Calls TableSupport.saveIfDirty before the frame is released; this also runs when the window
    // is closed, since the close operation is DISPOSE_ON_CLOSE.
    TableSupport.saveIfDirty();
    super.dispose();
  }
}
