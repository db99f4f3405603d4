/*
 * Lets the user show and hide table columns from a popup menu with one check item for each column
 * id that has ColumnData. The popup and its shared item listener are created on the first
 * showPopupMenu; refereshMenuItems rebuilds the items in the table's column id order. Toggling an
 * item calls setColumnVisible, which puts the column back into the item model beside its nearest
 * visible neighbour or removes it, flips its visibility flag and saves the table properties. A
 * custom item UI paints the check icon, the optional column icon and the name.
 */
package com.melrinia.swing.table;

import com.melrinia.plaf.MelriniaMenuItemUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class TableColumnManager {
    private Table table;
    private JPopupMenu menu;
    private ItemListener itemListener;
    /**
     * Column id to ColumnData, shared with the table; a column's visibility flag lives here, not
     * in the model.
     */
    private Hashtable columnData;
    /**
     * Full column order, hidden columns included; it fixes both the menu order and where a
     * re-shown column is inserted.
     */
    private Vector columnIds;
    private XItemTableModel model;

    public TableColumnManager(Table table) {
        this.table = table;
        model = table.getItemModel();
        columnData = table.getColumnData();
        columnIds = table.getcolumnIds();
    }

    /**
     * Places the popup so its right edge lines up with the invoker's right edge, at height y.
     */
    public void showPopupMenu(Component invoker, int y) {
        if (menu == null) {
            menu = new JPopupMenu();
            itemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    ColumnCheckMenuItem menuItem = (ColumnCheckMenuItem) ie.getSource();
                    // Hiding the only shown column is refused by reselecting the item, so the
                    // table keeps at least one column.
                    if ((table.getColumnCount() == 1) && (menuItem.getData().isVisible())) {
                        menuItem.setSelected(true);
                        return;
                    }
                    setColumnVisible(menuItem.getData());
                }
            };
            // Must come after menu and itemListener are set: refereshMenuItems does nothing while
            // menu is null and attaches itemListener to every item.
            refereshMenuItems();
        }
        Dimension menuSize = menu.getPreferredSize();
        menu.show(invoker, invoker.getWidth() - menuSize.width, y);
    }

    private void setColumnVisible(ColumnData aData) {
        if (aData.isVisible() == false) {
            int index;
            String lastId;
            ColumnData lastData;
            int size = columnData.size();
            int curIndex = columnIds.indexOf(aData.getId());

            // Look for the nearest visible column: one after it takes the new column's place,
            // one before it gets the new column inserted right after
            for (int i = curIndex, j = curIndex; ; i++, j--) {
                if ((i >= 0) && (i < size)) {
                    lastId = (String) columnIds.get(i);
                    lastData = (ColumnData) columnData.get(lastId);
                    if ((lastData != null) && lastData.isVisible()) {
                        index = model.getColumnById(lastId);
                        break;
                    }
                }
                if ((j >= 0) && (j < size)) {
                    lastId = (String) columnIds.get(j);
                    lastData = (ColumnData) columnData.get(lastId);
                    if ((lastData != null) && lastData.isVisible()) {
                        index = model.getColumnById(lastId) + 1;
                        break;
                    }
                }
            }
            model.addColumn(
                    aData.getId(), aData.getName(), aData.getType(), aData.getIcon(),
                    aData.getWidth(), aData.getAlign(), index);
        } else {
            table.getItemModel().removeColumn(aData.getId());
        }
        // The flag flips only after the model change, so the search above still sees this column
        // as hidden.
        aData.setVisible(!aData.isVisible());
        // Persists the new visibility set right after each toggle.
        table.saveProperties();
    }

    public void refereshMenuItems() {
        ColumnCheckMenuItem menuItem;

        if (menu != null) {
            // Clears the old items first so repeated refreshes do not stack duplicates.
            menu.removeAll();
            ColumnData colData;
            for (Iterator it = columnIds.iterator(); it.hasNext();) {
                colData = (ColumnData) columnData.get(it.next());
                // Ids with no ColumnData get no menu item.
                if (colData != null) {
                    menuItem = new ColumnCheckMenuItem(colData);
                    menuItem.addItemListener(itemListener);
                    menuItem.setUI(new ColumnCheckBoxMenuItemUI());
                    menu.add(menuItem);
                }
            }
        }
    }

    private static class ColumnCheckMenuItem extends JCheckBoxMenuItem {
        private ColumnData data;

        public ColumnCheckMenuItem(ColumnData aData) {
            data = aData;
            setText(data.getName());
            setIcon(data.getIcon());
            // Set before any listener is attached, so building the item never toggles a column.
            setSelected(data.isVisible());
            setBorder(null);
        }

        protected void processMouseEvent(MouseEvent me) {
            // A Ctrl-release toggles the item without passing the event on to the normal release
            // handling, so several columns can be switched with Ctrl held.
            if ((me.getID() == MouseEvent.MOUSE_RELEASED) && ((me.getModifiers() & InputEvent.CTRL_MASK) != 0)) {
                setSelected(!isSelected());
            } else {
                super.processMouseEvent(me);
            }
        }

        public ColumnData getData() {
            return data;
        }

        public String toString() {
            return getText();
        }
    }

    private static class ColumnCheckBoxMenuItemUI extends MelriniaMenuItemUI {
        private final static Color SELECTED_ITEM_COLOR = new Color(0xB5D3F7);
        /**
         * One static rectangle shared by every item, reset with setBounds on each paint.
         */
        private static Rectangle textRect = new Rectangle(0, 0);

        protected void paintMenuItem(Graphics g, JComponent c,
                                     Icon checkIcon, Icon arrowIcon,
                                     Color background, Color foreground,
                                     int defaultTextIconGap) {
            ColumnCheckMenuItem mi = (ColumnCheckMenuItem) c;
            ColumnData mData = mi.getData();
            Insets menuItemInsets = mi.getInsets();

            final int x = 0;
            final int y = 0;
            final int width = mi.getWidth();
            final int height = mi.getHeight();

            paintBackground(g, mi);

            // The checkIcon parameter is not used; the icon always comes from
            // MelriniaMenuItemUI.getCheckIcon(false).
            Icon iCheckIcon = MelriniaMenuItemUI.getCheckIcon(false);
            Color oldColor = g.getColor();
            // Centres the icon, then raises it 3 pixels, never above the top: height 20 and icon
            // 10 give (20 - 10) / 2 - 3 = 2.
            iCheckIcon.paintIcon(c, g, x, y + Math.max(0, (mi.getHeight() - iCheckIcon.getIconHeight()) / 2 - 3));
            g.setColor(oldColor);
            int nextXPosition = x + iCheckIcon.getIconWidth();            

            Icon icon = mData.getIcon();
            if (icon != null) {
                icon.paintIcon(c, g, nextXPosition , y);
                nextXPosition += icon.getIconWidth();
            } else {
                // Without a column icon the text starts 2 pixels after the check icon.
                nextXPosition += 2;
            }

            Font oldFont = g.getFont();
            g.setFont(c.getFont());

            String text = mData.getName();            
            if (text != null) {
                g.setColor(foreground);
                textRect.setBounds(nextXPosition, y, width - (nextXPosition - menuItemInsets.top), height);
                // An HTML view stored on the component paints itself into textRect; plain text is
                // drawn at the font ascent so its baseline sits inside the row.
                View v = (View) c.getClientProperty(BasicHTML.propertyKey);
                if (v != null) {
                    v.paint(g, textRect);
                } else {
                    FontMetrics fm = g.getFontMetrics();
                    g.drawString(text, textRect.x, textRect.y + fm.getAscent());
                }
                g.setColor(oldColor);
            }
            g.setFont(oldFont);
        }

        private void paintBackground(Graphics g, JMenuItem menuItem) {
            int width = menuItem.getWidth();
            int height = menuItem.getHeight();
            ButtonModel model = menuItem.getModel();
            
            // Armed items get a fixed light blue; all others use the look-and-feel's
            // MenuBar.background.
            if (model.isArmed()) {
                g.setColor(SELECTED_ITEM_COLOR);
            } else {
                g.setColor(UIManager.getColor("MenuBar.background"));
            }
            g.fillRect(0, 0, width, height);
        }
    }
}
