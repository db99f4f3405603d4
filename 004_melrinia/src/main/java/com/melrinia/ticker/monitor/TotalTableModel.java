/*
 * One-row, five-column model for the totals line. Column 1 holds the bundle's total label, columns
 * 2 and 3 the debit and credit volumes, and column 4 a HashMap whose keys 1 and 2 hold two
 * formatted info strings. update sets all of them; updateInfo rewrites only the info cell.
 */
package com.melrinia.ticker.monitor;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class TotalTableModel
  extends AbstractTableModel
  implements TableModelListener
{
  private HashMap infoValues;
  private ResourceBundle messages;

  private Object[] rowValues;

  public TotalTableModel() { 
    super();
    this.infoValues = new HashMap();

    messages =
      ResourceBundle.getBundle(
          TotalTableModel.class.
          getPackage().getName().replaceAll("\\.", "/")+"/rc/TotalTableModel");

    rowValues = new Object[] {
      "", messages.getString("total"), "", "", ""
    };
  }

  public int getColumnCount() {
    return 5;
  }

  public int getRowCount() {
    return 1;
  }

  public Object getValueAt(int r, int c) {
    // Index 5 and above reads as an empty string; a negative index throws.
    if (c < 5)
      return rowValues[c];
    return "";
  }

  public void tableChanged(TableModelEvent e) {
    fireTableChanged(e);
  }

  public final void
    update(OperationHeader header,
           int totalCount, int visibleCount)
  {
    rowValues[2] = header.getDebitVolume();
    rowValues[3] = header.getCreditVolume();
    updateInfo(header.getOutgoingBalance(), totalCount, visibleCount);
  }

  public final void updateInfo(String outgoing,
                               int totalCount, int visibleCount)
  {
    String info1 = MessageFormat.format(
      messages.getString("info1"), outgoing
    );
    // The info2 pattern gets totalCount as argument 0 and visibleCount as argument 1, for example
    // 5 and 3.
    String info2 = MessageFormat.format(
      messages.getString("info2"),
      new Integer(totalCount), new Integer(visibleCount)
    );
    infoValues.put("1", info1);
    infoValues.put("2", info2);
    // The same map instance is reused and updated in place on each call.
    rowValues[4] = infoValues;
    fireTableDataChanged();
  }
}
