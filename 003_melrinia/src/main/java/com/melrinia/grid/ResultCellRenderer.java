/*
 * Picks a cell renderer for each value of an ObjectTableModel-backed table, then styles the
 * returned component from row state. A value wrapped in a ColorObject supplies a text colour and a
 * format key. Images go to an icon renderer, Booleans to a check box, and columns titled
 * "combobox" to a coloured label; everything else is formatted by ValueFormats into a plain label.
 * After that choice the cell's enabled flag, font style, striped or selected background and
 * overflow tooltip are set, so they apply to whichever renderer was used.
 */
package com.melrinia.grid;

import com.melrinia.awtx.ColorObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ResultCellRenderer implements TableCellRenderer {    

    /**
     * These are defaults for the striping and selection colours; the constructor replaces each one
     * with the look-and-feel value when the UIManager has one.
     */
    private Color rowColor = new Color(230, 230, 230);
    private Color selectedRowColor = new Color(185, 215,246);
    private Color selectionColor = new Color(185, 215,246);

    private ValueFormats formatter;
    private TableCellRenderer defaultRenderer;
    /**
     * Each sub-renderer is a single shared instance, so its state is rewritten on every call.
     */
    private TableCellRenderer iconRenderer;
    private TableCellRenderer checkBoxRenderer;
    private TableCellRenderer comboRenderer;

    public ResultCellRenderer(ValueFormats f) {
        defaultRenderer = new DefaultTableCellRenderer();
        iconRenderer = new IconCellRenderer();
        checkBoxRenderer = new CheckBoxCellRenderer();
        comboRenderer = new ComboCellRenderer();
        formatter = f;

        Color rhbg = UIManager.getColor("Table.rowHighlightBackground");
        if (rhbg != null)
            rowColor = rhbg;
        rhbg = UIManager.getColor("Table.rowHighlightSelectionBackground");
        if (rhbg != null)
            selectedRowColor = rhbg;
        rhbg = UIManager.getColor("Table.selectionBackground");
        if (rhbg != null)
            selectionColor = rhbg;
    }

    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {    	    	
        Component cell;

        ObjectTableModel tableModel = (ObjectTableModel)table.getModel();

        boolean e = tableModel.isRowEditableAt(row);
        // The row state is used directly as a Font style value for the cell.
        int fontStyle = tableModel.getRowStateAt(row);

        // Стандартный цвет текста
        Color colorText = Color.black;
        // формат значений по-умолчанию
        String format = null;
        
        
        // ColorObject is unwrapped first, so the type checks below see the inner value; a null
        // colour keeps black text.
        if (value instanceof ColorObject) {
            if(((ColorObject)value).getColor() != null)
            	colorText = ((ColorObject)value).getColor();
            format = ((ColorObject)value).getType();
            value = ((ColorObject)value).getObj();
        }

        
        
        // The title is fetched up front: a column titled "combobox" (any case) gets the combo
        // renderer, coloured with the ColorObject's colour, but only after the Image and Boolean
        // checks.
        String title = ((ObjectTableModel)table.getModel()).getTitle(column);
        if (value instanceof Image) {
            cell = iconRenderer.getTableCellRendererComponent(table, new ImageIcon((Image)value), 
                    isSelected, hasFocus, row, column);
        } 
        else if(value instanceof Boolean){
        	cell = checkBoxRenderer.getTableCellRendererComponent(table, value,
        			isSelected, hasFocus, row, column);
        } else if("combobox".equalsIgnoreCase(title)) {
        	((ComboCellRenderer)comboRenderer).setColor(colorText);
            cell = comboRenderer.getTableCellRendererComponent(table, value, 
                    isSelected, hasFocus, row, column);

        } else {
            // The format taken from a ColorObject, or null, tells ValueFormats how to turn the
            // value into text.
            String v = formatter.formatValue(value, format);
            JLabel label = (JLabel) defaultRenderer
                    .getTableCellRendererComponent(table, v,
                    isSelected, hasFocus,
                    row, column);
            //Стилизуем ячейку
            label.setForeground(colorText);
             
            // The alignment passed in is whatever the model's getModelIndex returns for this
            // column's model index.
            label.setHorizontalAlignment(tableModel.getModelIndex(table.getColumnModel().getColumn(column).getModelIndex()));  
           
            cell = label;

        }
        // Non-editable rows render disabled, whichever renderer produced the cell.
        cell.setEnabled(e);

        Font f = cell.getFont();

        // A new font is derived only when the style differs, so unchanged cells keep their
        // existing Font.
        if (f.getStyle() != fontStyle) {
            f = f.deriveFont(fontStyle);
            cell.setFont(f);
        }


        // Striping example: for row 3, 3 % 2 == 1, so it is odd and unselected it gets rowColor,
        // while row 4 gets white. Selected odd rows use selectionColor and selected even rows use
        // selectedRowColor.
        boolean oddRow = (row % 2) == 1;


        Color cellBackground;

        
        if (isSelected) {
        	
            cellBackground = oddRow ? selectionColor : selectedRowColor;
        } else {
            // A row's own backgroundColor field overrides the striping, but only when the row is
            // not selected.
            Color def = (Color) tableModel.getRow(row).
            	getField("backgroundColor");
            
            if (def != null) {
                cellBackground = def;
            } else {
                cellBackground = oddRow ? rowColor : Color.white;
            }
        }

        cell.setBackground(cellBackground);
       

        // Only labels get tooltips; the check box keeps whatever tooltip it already had.
        if (cell instanceof JLabel) {
            JLabel l = (JLabel) cell;
            int finalWidth = table.getColumnModel().getColumn(column).
                    getWidth();
            // если строка не вмещается в колонку, тогда добавляем tooltip
            if (finalWidth > 0 &&
                    l.getFontMetrics(l.getFont()).stringWidth(l.getText()) > finalWidth) {
                // The tooltip shows the unwrapped value's own text, not the formatted text, when
                // the rendered text is wider than the column, e.g. 140 px in a 100 px column.
                l.setToolTipText(value.toString());
            } else {
                l.setToolTipText(null);
            }
        }
                
        return cell;
    }

    
    /**
     * Вспомогательный класс для отрисовки ячейки с ComboBox.
     * Необходим для того, чтобы иметь возможность окрасить
     * текст ComboBox.
     */
    protected static class ComboCellRenderer extends DefaultTableCellRenderer{
    	/**
    	 * This is set by the outer renderer just before each use, so it carries the current cell's
    	 * ColorObject colour.
    	 */
    	private Color color = Color.BLACK;
    	
    	public void setColor(Color color) {
			this.color = color;
		}
    	
    	@Override
    	public Component getTableCellRendererComponent(JTable table,
    			Object value, boolean isSelected, boolean hasFocus, int row,
    			int column) {
    		// A plain font is forced on every call because the outer renderer may have made this
    		// shared instance bold or italic for a previous row.
    		setFont(getFont().deriveFont(Font.PLAIN));
    		setForeground(color);
    		setBackground(table.getBackground());
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
			return this;
    	}
    }
    
    static class CheckBoxCellRenderer extends JCheckBox implements
	TableCellRenderer
	{
		public CheckBoxCellRenderer() { setHorizontalAlignment(CENTER); }
		public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				// здесь используется правильный цвет фона таблицы
				setBackground(table.getBackground());
			}
			// A null value renders unchecked.
			setSelected((value != null && ((Boolean)value).booleanValue()));
			return this;
		}
	}


    static class IconCellRenderer extends DefaultTableCellRenderer {
        public IconCellRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        @Override
        public void setValue(Object value) {
            // Anything that is not an Icon clears the icon; no text is set, so the cell shows only
            // the image.
            setIcon(value instanceof Icon ? (Icon) value : null);
        }
    }

}
