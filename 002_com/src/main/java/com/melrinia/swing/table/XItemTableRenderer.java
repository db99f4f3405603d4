package com.melrinia.swing.table;

import com.melrinia.awtx.ColorObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer of base uia XTable
 */
public class XItemTableRenderer implements TableCellRenderer {
  /** Цвет фона нечётной строки таблицы */
  private Color rowHighlightBackground = new Color(230, 230, 230);
  /** Цвет фона выделенной чётной строки таблицы */
  private Color rowHighlightSelectionBackground = new Color(185, 215, 246);
  /** Цвет фона выделенной нечётной строки таблицы */
  private Color rowSelectionBackground = new Color(185, 215, 246);
  /** Цвет фона строки под указателем мыши в таблице */
  private Color rowRolloverBackground = new Color(218, 234, 251);
  /** Цвет фона выделенной строки под указателем мыши в таблице */
  private Color rowRolloverSelectionBackground = new Color(197, 220, 247);

  /** Форматтер данных, используемый при отображении текстовых данных (строк), однотипный для всех ячеек таблицы */
  private ColumnFormatterFactory formatter;
  /** Рендерер для отображения текстовых данных */
  private TableCellRenderer label;
  /** Рендерер для отображения изображений */
  private TableCellRenderer icon;
  /** Рендерер для отображения чекбоксов */
  private TableCellRenderer checkbox;
  /** Рендерер для отображения многострочного текста */
  private TableCellRenderer textarea;

  /**
   * Constructor
   * @param formatter - фабрика форматтеров для отображения данных
   */
  public XItemTableRenderer(ColumnFormatterFactory formatter) {
    // One instance of each delegate is shared by every cell, so each call must set all state it
    // relies on, since values left from the previous cell carry over.
    label = new DefaultTableCellRenderer();
    icon = new IconRenderer();
    checkbox = new BooleanRenderer();
    textarea = new TextAreaRenderer();

    this.formatter = formatter;

    // Look-and-feel colours override the built-in defaults only when the key is defined; a missing
    // key keeps the RGB value set above.
    Color aux = UIManager.getColor("Table.rowHighlightBackground");
    if (aux != null) {
      rowHighlightBackground = aux;
    }
    aux = UIManager.getColor("Table.rowHighlightSelectionBackground");
    if (aux != null) {
      rowHighlightSelectionBackground = aux;
    }
    aux = UIManager.getColor("Table.selectionBackground");
    if (aux != null) {
      rowSelectionBackground = aux;
    }
  }

  
  ///////////////
  // Overrides //
  ///////////////

  /**
   * Gets the data for the requested cell and calls the appropriate renderer.
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
    int styleSize;
    boolean editable;
    JComponent component;

    // The table must use an XItemTableModel, otherwise this cast throws ClassCastException on the
    // first paint.
    XItemTableModel csModel = (XItemTableModel) table.getModel();
    editable = csModel.isEnabled(rowIndex);
    // The row style is passed to Font.deriveFont(int), so it must be a Font style value such as
    // PLAIN, BOLD or ITALIC.
    styleSize = csModel.getStyle(rowIndex);

    String type = null;
    Color color = Color.black;
    // A ColorObject is unwrapped into colour, type and inner value; a null colour keeps black, and
    // a plain value has no type, so it gets the default format.
    if (value instanceof ColorObject) {
      if (((ColorObject) value).getColor() != null) {
        color = ((ColorObject) value).getColor();
      }
      type = ((ColorObject) value).getType();
      value = ((ColorObject) value).getObj();
    }

    // Images and Booleans are checked before the type, so "multiline-text" only applies to other
    // values, which TextAreaRenderer casts to String.
    if (value instanceof Image) {
      component = (JComponent) icon.getTableCellRendererComponent(table,
              new ImageIcon((Image) value), isSelected, hasFocus, rowIndex, vColIndex);
    } else if (value instanceof Boolean) {
      component = (JComponent) checkbox.getTableCellRendererComponent(table,
              value, isSelected, hasFocus, rowIndex, vColIndex);
    } else if ("multiline-text".equalsIgnoreCase(type)) {
      component = (JComponent) textarea.getTableCellRendererComponent(table,
              value, isSelected, hasFocus, rowIndex, vColIndex);
    } else {
      JLabel tempLbl;

      // Only the label branch is formatted; the foreground colour from ColorObject is likewise
      // applied only here.
      value = formatter.format(value, type);

      tempLbl =
              (JLabel) label.getTableCellRendererComponent(table, value,
                      isSelected, hasFocus, rowIndex, vColIndex);
      tempLbl.setForeground(color);
      tempLbl.setHorizontalAlignment(csModel.getColumnAlign(table.getColumnModel().getColumn(vColIndex).
              getModelIndex()));
      component = tempLbl;
    }
    component.setEnabled(editable);
    
    Font font = component.getFont();      
    // The font is derived only when the style differs, to avoid creating a new Font for every cell
    // painted.
    if (font.getStyle() != styleSize) {
      font = font.deriveFont(styleSize);
      component.setFont(font);
    }

    boolean rolloverCell = (csModel.getRolloverRowIndex() == rowIndex);

    Color c;
    // Rows 1, 3, 5 count as odd; row 0 is even.
    boolean oddLine = rowIndex % 2 == 1;

      if (isSelected) {
         if (rolloverCell) {
             c = rowRolloverSelectionBackground;
         } else {
             // A selected row under the mouse takes the rollover-selection colour before the
             // odd/even choice.
             c = oddLine? rowSelectionBackground : rowHighlightSelectionBackground;
         }
      } else {
        // The row's own "backgroundColor" field applies only to unselected even rows; odd rows
        // always use the stripe colour.
        Color backgroundColor = (Color) csModel.getRow(rowIndex).getField("backgroundColor");

        if (backgroundColor == null) {
          backgroundColor = Color.white;
        }

        if (rolloverCell) {
            c = rowRolloverBackground;
        } else {
            c = oddLine? rowHighlightBackground : backgroundColor;
        }
     }
    // The background is set last and overrides whatever the delegate renderer chose from the
    // selection state.
    component.setBackground(c);
    return component;
  }


  //////////////////
  // Вспомогалка  //
  /**
   * A subclass of JTextArea that sets it size, foreground color and background color
   * based on whether or not the row is selected.
   *
   * !!! Attention: TEXT ONLY!
   */
  static class TextAreaRenderer extends JTextArea implements TableCellRenderer {

    public TextAreaRenderer() {
      super();
      this.setWrapStyleWord(true);
      this.setLineWrap(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int col) {
      if (isSelected) {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      } else {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }

      // Changing the row height while rendering makes each row grow or shrink to fit the wrapped
      // text; the check avoids resizing when the height already matches.
      this.setFont(table.getFont().deriveFont(((XItemTableModel) table.getModel()).getStyle(row)));
      setText((String) value);
      setSize(table.getCellRect(row, col, false).width, Short.MAX_VALUE);
      int cellHegth = (int) this.getPreferredSize().getHeight();
      if (table.getRowHeight(row) != cellHegth) {
        table.setRowHeight(row, cellHegth);
      }
      return this;
    }
  }

  /**
   * A subclass of JCheckBox that sets its foreground color and background color
   * based on whether or not the row is selected.
   */
  static class BooleanRenderer extends JCheckBox implements TableCellRenderer {

    public BooleanRenderer() {
      super();
      this.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int col) {
      if (isSelected) {
        setForeground(table.getSelectionForeground());
        super.setBackground(table.getSelectionBackground());
      } else {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      // A null value shows as unchecked.
      setSelected((value != null && ((Boolean) value).booleanValue()));
      return this;
    }
  }

  /**
   * Renders Icon values centered in the cell.
   */
  static class IconRenderer extends DefaultTableCellRenderer {
    public IconRenderer() {
      super();
      this.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setValue(Object value) {
      // Anything that is not an Icon leaves the cell blank, not showing text.
      setIcon((value instanceof Icon) ? (Icon) value : null);
    }
  }
}
