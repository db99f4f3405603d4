package com.melrinia.ticker.table;

import com.melrinia.swing.format.ValueFormatter;
import com.melrinia.ticker.support.TickerUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Custom cell renderer. Depending on object passed as cell value can render it as icon, as text
 * label or as multiline text area.
 */
public final class RowCellRenderer implements TableCellRenderer {

  /** Value formatter to use for storage data formatting. */
  private ValueFormatter formatter;

  /** Colors, used to render table cells. */
  private Color highlightColor = new Color(230, 230, 230);

  /**
   * Selected rows use the same blue for both stripe kinds unless the look and feel supplies both
   * colours.
   */
  private Color selectedHighlightColor = new Color(185, 215, 246);

  private Color selectionColor = new Color(185, 215, 246);

  /** Cell renderers. */
  private TableCellRenderer defaultRenderer = new DefaultTableCellRenderer(), textRenderer = new WrappingCellRenderer();

  /** Renderer to show icons in the cells. */
  private TableCellRenderer iconRenderer = new IconCellRenderer();

  /**
   * Creates renderer. Specified formatter will be used to format data.
   */
  public RowCellRenderer(ValueFormatter formatter) {

    this.formatter = formatter;

    // Try to get nice colors from the native look and feel,
    // but if they are not available, use the defaults
    Color highlight = UIManager.getColor("Table.rowHighlightBackground");
    if (highlight != null) {
      highlightColor = highlight;
    }

    Color rowHighlightSelection = UIManager
        .getColor("Table.rowHighlightSelectionBackground");
    if (rowHighlightSelection != null) {
      selectedHighlightColor = rowHighlightSelection;
    }

    Color selectionBackground = UIManager.getColor("Table.selectionBackground");
    if (selectionBackground != null) {
      selectionColor = selectionBackground;
    }
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int rowIndex, int colIndex) {

    Component component;
    TickerTableModel model = (TickerTableModel)table.getModel();
    TickerColumnModel columnModel = (TickerColumnModel)table.getColumnModel();
    TickerColumn column = (TickerColumn)columnModel.getColumn(colIndex);

    Color foreground = Color.black;

    if (value instanceof Image) {
      // IconRenderer
      ImageIcon icon = new ImageIcon((Image)value);
      JLabel label = (JLabel)iconRenderer.getTableCellRendererComponent(table, icon,
          isSelected, hasFocus, rowIndex, colIndex);
      label.setBorder(new EmptyBorder(2, 0, 0, 0));
      component = label;

    } else {
      // TextRenderer
      String text;

      // format
      if (value instanceof java.math.BigDecimal) {
        // Amounts use the ticker format; any other value goes through the formatter and is
        // trimmed.
        text = TickerUtils.formatAmount((java.math.BigDecimal)value);
      } else {
        text = formatter.format2(value, null).trim();
      }

      if (column.isMultiline()) {
        // JTextArea
        JTextArea textArea = (JTextArea)textRenderer.getTableCellRendererComponent(table,
            text, isSelected, hasFocus, rowIndex, colIndex);
        textArea.setForeground(foreground);
        // Resets the UI on every call, so the text area uses the basic UI rather than the
        // look-and-feel one.
        textArea.setUI(new BasicTextAreaUI());
        component = textArea;

      } else {
        // JLabel
        JLabel label = (JLabel)defaultRenderer.getTableCellRendererComponent(table, text,
            isSelected, hasFocus, rowIndex, colIndex);
        label.setHorizontalAlignment(column.getAlign());
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setForeground(foreground);
        label.setBorder(new EmptyBorder(0, 2, 0, 2));
        component = label;
      }

    }

    // handle font
    DataRecord data = model.getRow(rowIndex);
    // Active records are shown in bold.
    component.setFont(component.getFont().deriveFont(
        data.getActive() ? Font.BOLD : Font.PLAIN));

    // handle background colors
    boolean highlighted = (rowIndex % 2) == 1;
    Color bgColor;

    if (isSelected) bgColor = highlighted ? selectionColor : selectedHighlightColor;
    else
      bgColor = highlighted ? highlightColor : Color.white;

    // set colors
    component.setBackground(bgColor);

    // check height for large icons
    ((TickerTable)table).setCellHeight(rowIndex, colIndex, component.getPreferredSize().height);

    return component;
  }

}
