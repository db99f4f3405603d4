/*
 * Renders a map cell as two labels whose text comes from the map's keys 1 and 2; one instance is
 * reused for every cell it paints.
 */
package com.melrinia.ticker.monitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class TwoLineCellRenderer extends JPanel
                                       implements TableCellRenderer
{
  private JLabel topLabel;
  private JLabel bottomLabel;

  /**
   * Repaint is skipped because the table only stamps this component's painting into cells, the
   * same approach DefaultTableCellRenderer takes.
   */
  public final void repaint(long tm, int x, int y,
                             int width, int height)
  {
    // Repaint requests are ignored.
  }

  public final void repaint(Rectangle r) {
    // Repaint requests are ignored.
  }

  public TwoLineCellRenderer() {
    super();
    setBackground(Color.WHITE);
    setOpaque(true);
    setLayout(new GridBagLayout());

    topLabel = new JLabel();
    bottomLabel = new JLabel();
    // With default relative grid positions both labels land in one row. The first, anchored west
    // with weight 1, takes the spare width, and the second sits at the east edge.
    GridBagConstraints cs = new GridBagConstraints();
    cs.anchor = GridBagConstraints.WEST;
    cs.weightx = 1.0;
    add(topLabel, cs);
    cs = new GridBagConstraints();
    cs.anchor = GridBagConstraints.EAST;
    add(bottomLabel, cs);
  }

  public final Component
    getTableCellRendererComponent(JTable table, Object value,
                                  boolean isSelected, boolean hasFocus,
                                  int row, int column)
  {
    // The value must be a HashMap; a missing key sets null text.
    HashMap map = (HashMap) value;
    String topText = (String) map.get("1");
    String bottomText = (String) map.get("2");
    topLabel.setText(topText);
    bottomLabel.setText(bottomText);

    return this;
  }
}
