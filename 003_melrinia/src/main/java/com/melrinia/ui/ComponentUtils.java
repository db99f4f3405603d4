/*
 * Static helpers that drive Swing and AWT components for the rest of the program. They write
 * values into components and read them back by testing the runtime type. They also turn simple
 * inline markup into HTML label text, build menus and trees from slash-separated paths and XML
 * item descriptions, and create frames, dialogs, buttons and message boxes tied to
 * DocumentBrowser. Written text flows from setComponentValue through setFormattedText,
 * decorateText and toHtmlMarkup, while getValue reads values back and getPlainText peels off up to
 * two outer tags. Tree operations share findNodeByPath, findNode and findNodeDeep, which match
 * DefaultMutableTreeNode children by the getReference value of their XItem user objects. The class
 * has no fields, so all state lives in the components it is handed and in the singletons it calls.
 */
package com.melrinia.ui;

import com.melrinia.awtx.GraphicsUtil;
import com.melrinia.awtx.MessageDialog;
import com.melrinia.awtx.XItem;
import com.melrinia.awtx.XTheme;
import com.melrinia.swing.GuiBuilder;
import com.melrinia.util.ResourceManager;
import com.melrinia.awtx.events.ComponentEventBinder;
import com.melrinia.grid.ObjectTableModel;
import com.melrinia.grid.RecordTable;
import com.melrinia.grid.SearchDialog;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.harver.core.EditorForm;
import com.melrinia.security.KeyStoreRegistry;
import com.melrinia.security.UsbTokenEngine;
import com.melrinia.security.token.TokenDeviceMonitor;
import com.melrinia.tree.ItemTree;
import com.melrinia.util.ArrayEnumerator;
import com.melrinia.util.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.BreakIterator;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Вспомогательный класс, выполняющий всю "грязную работу" с компонентами UI.
 */
public final class ComponentUtils {

    /**
     * The private constructor keeps the class a pure holder of static methods.
     */
    private ComponentUtils() {
    }

    /**
     * Writes data into a component chosen by its runtime type. Component types not listed here,
     * and data of a type a branch does not handle, are ignored without error. The append flag
     * matters only for combo boxes, where it adds the item before selecting it, and for ItemList,
     * where it adds an item instead of selecting one.
     */
    public static void setComponentValue(Component component,
                                         Object data,
                                         boolean append) {
        // Text components take the String itself or the first element of an Enumeration; any other
        // data, null included, empties them.
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText(toPlainString(data));
        } else if (component instanceof JProgressBar) {
            final JProgressBar progressBar = (JProgressBar) component;
            // Only the bar's string changes; its numeric value is untouched.
            progressBar.setString(toPlainString(data));
        } else if (component instanceof JLabel) {
            final JLabel label = (JLabel) component;
            // A String is decorated like any label caption, an Image becomes the icon and leaves
            // the current text as it is, and other data changes nothing.
            if (data instanceof String) {
                setFormattedText(label, (String) data);
            } else if (data instanceof Image) {
                label.setIcon(new ImageIcon((Image) data));
            }
        } else if (component instanceof JToggleButton) {
            boolean selectedState;
            final JToggleButton cb = (JToggleButton) component;
            if (data instanceof Boolean) {
                selectedState = ((Boolean) data).booleanValue();
            } else if (data instanceof String) {
                String blValue = (String) data;
                if ("true".equalsIgnoreCase(blValue) ||
                        "false".equalsIgnoreCase(blValue)) {
                    selectedState = Boolean.valueOf(blValue).booleanValue();
                } else if ("1".equals(blValue)) {
                    selectedState = true;
                } else if ("0".equals(blValue)) {
                    selectedState = false;
                } else {
                    setFormattedText(cb, (String) data);
                    return;
                }
            } else {
                // Неизвестный тип данных
                return;
            }
            // Returning early when the state already matches keeps the model untouched unless the
            // selection really changes.
            if (cb.isSelected() == selectedState) {
                // Значение не изменилось
                return;
            }
            cb.getModel().setSelected(selectedState);
        } else if (component instanceof JButton) {
            // Data must be a String or null here; null ends up as an empty caption through
            // decorateText.
            setFormattedText(component, (String) data);
        } else if (component instanceof JComboBox) {
            final JComboBox combo = (JComboBox) component;
            // A Vector is turned into its Enumeration so both kinds of collection fill the list,
            // while any other object is treated as one item to select. A combo given the Vector
            // [a, b] ends with a and b appended and b selected.
            if (data instanceof Vector) {
                data = ((Vector) data).elements();
            }
            if (data instanceof Enumeration) {
                fillComboBox(combo, (Enumeration) data);
            } else {
                selectComboItem(combo, data, append);
            }
        } else if (component instanceof ItemList) {
            final ItemList list = (ItemList) component;
            // For an ItemList the data must be a String key; it is wrapped in a new XItem when
            // appending and used as the lookup key otherwise.
            final String vKey = (String) data;
            if (append) {
                list.addItem(new XItem(vKey));
            } else {
                list.selectByKey(vKey);
            }
        }
    }

    /**
     * Если <code>component</code> является комбобоксом
     * и выбранный элемент существует,
     * возвращает объект java.lang.Integer с индексом выбранного элемента.
     */
    public static Integer getComboSelectedIndex(Component component) {
        if (component instanceof JComboBox) {
            int idx = ((JComboBox) component).getSelectedIndex();
            // -1 is Swing's value for no selection, so it comes back as null instead of a number.
            if (idx != -1) {
                return new Integer(idx);
            }
        }
        return null;
    }

    /**
     * Если <code>component</code> является комбобоксом,
     * выбирает элемент с индексом <code>idx</code>.
     */
    public static void setComboSelectedIndex(Component component, int idx) {
        // An index of -1 clears the selection; JComboBox rejects any other index outside the item
        // range with an IllegalArgumentException.
        if (component instanceof JComboBox) {
            ((JComboBox) component).setSelectedIndex(idx);
        }
    }

    /**
     * The component's current text is handed to decorateText, so a caption that already contains
     * <b> keeps new text bold. That current text must not be null. Components other than labels
     * and buttons are left unchanged.
     */
    public static void setFormattedText(Component component, String data) {
        if (component instanceof JLabel) {
            final JLabel label = (JLabel) component;
            label.setText(decorateText(data, label.getText()));
        } else if (component instanceof AbstractButton) {
            final AbstractButton bt = (AbstractButton) component;
            bt.setText(decorateText(data, bt.getText()));
        }
    }

    /**
     * Reading an Enumeration consumes its first element, which must be a String; an empty
     * Enumeration or any type other than String gives "".
     */
    private static String toPlainString(Object data) {
        String valueStr = "";
        if (data instanceof Enumeration) {
            final Enumeration en = (Enumeration) data;
            if (en.hasMoreElements()) {
                valueStr = (String) en.nextElement();
            }
        } else if (data instanceof String) {
            valueStr = (String) data;
        }
        return valueStr;
    }

    /**
     * Decides whether text needs HTML wrapping and returns it, wrapped or not. Text that already
     * starts with <html> is kept as is. Otherwise it is wrapped when the previous text held <b>,
     * or when the new text holds <p>, <br> or, for plain Strings only, a $color( directive.
     * Example: previous "<html><b>Total</b></html>" and new "Sum" give "<html><b>Sum</b></html>",
     * while "a<br>b" under a plain caption gives "<html>a<br>b</html>".
     */
    private static String decorateText(Object data, String initial) {
        String strValue;
        final boolean explicitBold = initial.indexOf("<b>") > -1;
        if (data instanceof Enumeration) {
            final Enumeration en = (Enumeration) data;
            // The Enumeration must have at least one element, since nextElement throws
            // NoSuchElementException on an empty one.
            strValue = (String) en.nextElement();
            if (strValue == null) {
                strValue = "";
            }
            // Попытка установки разметки
            if (!strValue.startsWith("<html>") &&
                    (explicitBold ||
                            strValue.indexOf("<p>") != -1 ||
                            strValue.indexOf("<br>") != -1)) {
                // Оборачиваем в HTML-разметку
                strValue = toHtmlMarkup(strValue, explicitBold);
            }
        } else {
            strValue = (String) data;
            if (strValue == null) {
                strValue = "";
            }
            // Unlike the Enumeration branch, a $color( directive alone is enough to force HTML
            // here.
            if (!strValue.startsWith("<html>") &&
                    (explicitBold ||
                            strValue.indexOf("<p>") != -1 ||
                            strValue.indexOf("<br>") != -1 ||
                            strValue.indexOf("$color(") > -1)) {
                // Оборачиваем в HTML-разметку
                strValue = toHtmlMarkup(strValue, explicitBold);
            }
        }
        return strValue;
    }

    /**
     * Builds the HTML in steps. The color inside the first $color(...) is taken, and every
     * $color(...) whose argument holds only letters, digits, underscores, commas and spaces is
     * removed. The text is then wrapped in b, then font, then html. Example: "Sum $color(255,0,0)"
     * with boldText true gives "<html><font color=\"#ff0000\"><b>Sum </b></font></html>". A
     * $color( must be followed by ')' somewhere, or substring throws.
     */
    static String toHtmlMarkup(String s, boolean boldText) {
        String hexColor = null;

        int colorIdx = s.indexOf("$color(");
        if (colorIdx > -1) {
            // 7 is the length of "$color(", so the expression starts right after the opening
            // bracket and stops at the first ')' after it.
            String colorExpr =
                    s.substring(colorIdx + 7,
                            s.indexOf(')', colorIdx));
            // Убираем $color() из значения
            s = s.replaceAll("\\$color\\(([\\w, ]*)\\)", "");
            Color cl = parseColor(colorExpr);
            // An unparsable comma form gives null and leaves the text without a font tag; a hex
            // form that Color.decode rejects throws instead.
            if (cl != null) {
                hexColor = toHexColor(cl);
            }
        }

        if (boldText) {
            s = wrapTag(s, "b", null);
        }

        if (hexColor != null) {
            s = wrapTag(s, "font", "color=\"" + hexColor + "\"");
        }

        return wrapTag(s, "html", null);
    }

    /**
     * Formats each channel as two lowercase hex digits: Color(10, 200, 5) becomes "0a", "c8" and
     * "05", joined as "#0ac805".
     */
    private static String toHexColor(Color cl) {
        return "#" +
                padLeft(Integer.toHexString(cl.getRed()), 2, '0') +
                padLeft(Integer.toHexString(cl.getGreen()), 2, '0') +
                padLeft(Integer.toHexString(cl.getBlue()), 2, '0');
    }

    /**
     * Pads on the left up to size and never truncates; null or already long strings come back
     * unchanged. So padLeft("a", 2, '0') is "0a" and padLeft("ff", 2, '0') is "ff".
     */
    private static String padLeft(String s, int size, char p) {
        if (s == null || s.length() >= size) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int size_ = size - s.length();
        while (size_-- > 0) {
            sb.append(p);
        }
        sb.append(s);
        return sb.toString();
    }

    /**
     * Produces one element with optional attributes, e.g. wrapTag("x", "font",
     * "color=\"#ff0000\"") gives <font color="#ff0000">x</font>. The text is inserted without
     * escaping.
     */
    public static String wrapTag(String text, String tag, String props) {
        return "<" + tag + (props != null ? " " + props : "") + ">" +
                text + "</" + tag + ">";
    }

    /**
     * Only labels yield text; any other component gives null. Up to two outer tags are removed, so
     * "<html><b>Total</b></html>" reads back as "Total", but a three-level caption from
     * toHtmlMarkup keeps its inner markup. The label text must not be null.
     */
    public static String getPlainText(Component component) {
        String s = null;
        if (component instanceof JLabel) {
            final JLabel label = (JLabel) component;
            s = label.getText();
            s = stripTags(s);
        }
        return s;
    }

    /**
     * The second pass runs only when the first removed something, which limits stripping to two
     * nesting levels.
     */
    private static String stripTags(String s) {
        final String stripped = stripOuterTag(s);
        if (stripped.equals(s)) {
            return s;
        }
        return stripOuterTag(stripped);
    }

    /**
     * Treats everything between the leading '<' and the first '>' as the tag name and cuts up to
     * the last matching close tag, so "<b>x</b>" becomes "x". For a tag with attributes such as
     * <font color="#ff0000">, the close tag is searched as "</font color=...>", and the string
     * stays as it was.
     */
    private static String stripOuterTag(String s) {
        if (s.startsWith("<")) {
            int i = s.indexOf(">");
            if (i != -1) {
                final String tag = s.substring(1, i);
                if (tag.length() != 0) {
                    final int eidx = s.lastIndexOf("</" + tag + ">");
                    if (eidx != -1) {
                        s = s.substring(i + 1, eidx);
                    }
                }
            }
        }
        return s;
    }

    /**
     * The model must be a DefaultComboBoxModel. With append the item is added first, even if an
     * equal item is already present, so the lookup below finds it. Otherwise a missing item is
     * shown only in the editor of an editable combo, and a non-editable combo is left unchanged.
     */
    private static void selectComboItem(final JComboBox combo,
                                        final Object item,
                                        final boolean append) {
        final DefaultComboBoxModel model =
                (DefaultComboBoxModel) combo.getModel();
        if (append) {
            model.addElement(item);
        }
        if (model.getIndexOf(item) != -1) {
            model.setSelectedItem(item);
        } else if (combo.isEditable()) {
            combo.getEditor().setItem(item);
        }
    }

    /**
     * Appends to whatever the list already holds and selects the last element added. An empty
     * Enumeration adds nothing and sets the selection to null. The model must implement
     * MutableComboBoxModel.
     */
    private static void fillComboBox(final JComboBox combo,
                                     final Enumeration elems) {
        final MutableComboBoxModel model =
                (MutableComboBoxModel) combo.getModel();
        Object lastElem = null;
        while (elems.hasMoreElements()) {
            lastElem = elems.nextElement();
            model.addElement(lastElem);
        }
        // Выбирается последний добавленный элемент
        model.setSelectedItem(lastElem);
    }

    public static Component wrapInScrollPane(Component component) {
        return new JScrollPane(component);
    }

    /**
     * Возвращает значение компонента в зависимости от его типа.
     *
     * @param component компонент
     * @param all       для комбобокса: если true, возвращаются все элементы списка,
     *                  иначе - выбранный элемент
     * @return значение компонента либо null для неподдерживаемых компонентов
     */
    public static Object getValue(Component component, boolean all) {
        // FormattedField is tested before the general text branch, so its getCleanText result
        // wins. All text values are trimmed of leading and trailing blanks.
        if (component instanceof FormattedField) {
            return ((FormattedField) component).getCleanText().trim();
        }
        if (component instanceof JTextComponent) {
            return ((JTextComponent) component).getText().trim();
        }
        if (component instanceof JLabel) {
            return getPlainText(component);
        }
        // Check boxes and radio buttons report their selection as a Boolean; other toggle buttons
        // fall through to null.
        if (component instanceof JCheckBox) {
            return ((JCheckBox) component).isSelected() ? Boolean.TRUE :
                    Boolean.FALSE;
        }
        if (component instanceof JRadioButton) {
            return ((JRadioButton) component).isSelected() ? Boolean.TRUE :
                    Boolean.FALSE;
        }
        if (component instanceof JComboBox) {
            return getComboValue((JComboBox) component, all);
        }
        if (component instanceof JButton) {
            return ((JButton) component).getText();
        }

        // Record tables, item trees and ItemList return their current record or item; everything
        // else returns null.
        if (component instanceof RecordTable) {
            return ((RecordTable) component).getLeadRecord();
        }
        if (component instanceof ItemTree) {
            final ItemTree tree = (ItemTree) component;
            return tree.getSelectedItem();
        } else if (component instanceof ItemList) {
            ItemList list = (ItemList) component;
            return list.getSelectedItem();
        }
        return null;
    }

    /**
     * With all set, the items are copied into an array in list order and wrapped in an
     * ArrayEnumerator; an empty combo gives an empty array. Without it, a combo with no selected
     * index returns getSelectedItem if editable, which can be typed text not in the list, and ""
     * if not.
     */
    private static Object getComboValue(final JComboBox combo,
                                        final boolean all) {
        Object value;
        if (all) {
            int count = combo.getItemCount();
            final Object[] items = new Object[combo.getItemCount()];
            if (count > 0) {
                int i;
                for (i = 0; i < count; i++) {
                    items[i] = combo.getItemAt(i);
                }
            }
            value = new ArrayEnumerator(items);
        } else {
            if (combo.getSelectedIndex() == -1) {
                return combo.isEditable() ? combo.getSelectedItem() : "";
            }
            value = combo.getSelectedItem();
        }
        return value;
    }

    /**
     * Resets a component by type. Combos lose all items, text is emptied with the caret at 0,
     * check boxes and radio buttons are unselected, and lists and tables have their rows removed.
     * Lists need a DefaultListModel and tables an ObjectTableModel, or the cast fails; unlisted
     * types are left as they are.
     */
    public static void clearComponent(Component component) {
        if (component instanceof JScrollPane) {
            final JScrollPane scrollPane = (JScrollPane) component;
            scrollPane.getViewport().getView();
        } else if (component instanceof JComboBox) {
            final JComboBox combo = (JComboBox) component;
            combo.removeAllItems();
        } else if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText("");
            ((JTextComponent) component).setCaretPosition(0);
        } else if (component instanceof JCheckBox) {
            ((JCheckBox) component).setSelected(false);
        } else if (component instanceof JRadioButton) {
            ((JRadioButton) component).getModel().setSelected(false);
        } else if (component instanceof JList) {
            DefaultListModel model =
                    (DefaultListModel) ((JList) component).getModel();
            model.removeAllElements();
        } else if (component instanceof JTable) {
            ObjectTableModel model =
                    (ObjectTableModel) ((JTable) component).getModel();
            model.clearRows();
        }
    }

    /**
     * Walks the form adapter's elements and clears each one that is a JComponent through
     * clearComponent; other objects in the enumeration are skipped.
     */
    public static void clearFormFields(final EditorForm form) {
        Enumeration objIter = form.getAdapter().elements();
        while (objIter.hasMoreElements()) {
            final Object obj = objIter.nextElement();
            if (obj instanceof JComponent) {
                clearComponent((JComponent) obj);
            }
        }
    }

    /**
     * After GraphicsUtil.centerWindow positions the window, a screen exactly 600 pixels high moves
     * it to y = 0, keeping its x. Any other height, such as 768, keeps the position centerWindow
     * gave.
     */
    public static void placeAtTop(Window window) {
        GraphicsUtil.centerWindow(window);
        int hTheme = Toolkit.getDefaultToolkit().getScreenSize().height;
        if (hTheme == 600) {
            Point p = window.getLocation();
            window.setLocation(p.x, 0);
        }
    }

    /**
     * Adds a menu entry and returns it, or returns null when the bar is null, the parent path is
     * not found, or title is "-". A null parent makes a top-level menu. Otherwise parent is a
     * slash path: its first segment names a top-level menu and its later segments name nested
     * submenus. Every menu's name is set to its action string, so paths use action names, not
     * titles. For example, "file/export" finds the top menu named "file" and, inside it, the
     * submenu named "export".
     */
    public static JMenuItem addMenuItem(ComponentEventBinder adapter,
                                        JMenuBar toolBar,
                                        String parent,
                                        String title,
                                        String action, boolean isMenu) {
        if (toolBar == null) {
            return null;
        }
        JMenuItem item = null;
        // Список элементов пути
        final Vector pathParts = new Vector();
        // Если вершина, то без рекурсивного вызова
        if (parent == null) {
            // Вершинный пункт меню
            item = new JMenu(title);
            item.setName(action);
            adapter.register(action, item, 8);
            toolBar.add((JMenu) item);
        } else {
            // Парсим путь пункта меню
            final StringTokenizer slashTok =
                    new StringTokenizer(parent, "/");
            while (slashTok.hasMoreTokens()) {
                pathParts.addElement(slashTok.nextToken());
            }
            // The enumerator is shared: the first segment is taken here, and findMenu consumes the
            // rest, one per nesting level.
            final ArrayEnumerator pref = new ArrayEnumerator(pathParts);
            JMenu parentMenuItem = null;
            // Парент
            final String root = (String) pref.nextElement();
            // Поиск РУТ пункта
            final int count = toolBar.getMenuCount();
            // Only the first top-level menu with that name is searched, and every menu compared
            // before it must have a non-null name.
            for (int z = 0; z < count; z++) {
                if (toolBar.getMenu(z).getName().equals(root)) {
                    parentMenuItem = findMenu(toolBar.getMenu(z), pref);
                    break;
                }
            }
            if (parentMenuItem != null) {
                // A "-" title adds a separator to the resolved menu and returns null.
                if ("-".equals(title)) {
                    parentMenuItem.addSeparator();
                } else {
                    if (isMenu) {
                        // A submenu enables or disables itself on DocumentBrowser context events.
                        // It reacts when the property name equals its action command, which, with
                        // none set, is its text (the title). A new value of "enable" enables it
                        // and any other value disables it. Unlike leaf items, it is not registered
                        // with the adapter.
                        item = new JMenu(title);
                        final JMenu actionMenu = (JMenu) item;
                        DocumentBrowser.getInstance().addContextListener(
                                new PropertyChangeListener() {
                                    public void propertyChange(
                                            PropertyChangeEvent e) {
                                        String act = actionMenu.getActionCommand();
                                        if (act != null
                                                && act.equals(e.getPropertyName())) {
                                            if ("enable".equals(e.getNewValue())) {
                                                actionMenu.setEnabled(true);
                                            } else {
                                                actionMenu.setEnabled(false);
                                            }
                                        }
                                    }
                                });
                    } else {
                        item = GuiBuilder.createMenuItem(adapter, title, action);
                        item.setActionCommand(action);
                        adapter.register(action, item, 8);
                    }
                    // Naming by action is what lets later calls to findMenu reach this submenu
                    // through a path.
                    item.setName(action);
                    parentMenuItem.add(item);
                }
            }
        }
        return item;
    }

    /**
     * Descends one path segment per level, comparing only JMenu children by name and taking the
     * first match. With no segments left, the current menu is the answer; a segment that matches
     * nothing gives null. Child menus compared must have non-null names.
     */
    private static JMenu findMenu(final JMenu menu,
                                  final ArrayEnumerator pref) {
        final int count = menu.getItemCount();
        if (!pref.hasMoreElements()) {
            return menu;
        }
        final String root = (String) pref.nextElement();
        for (int i = 0; i < count; i++) {
            Component comp = menu.getItem(i);
            if (comp instanceof JMenu) {
                if (((JMenu) comp).getName().equals(root) &&
                        !pref.hasMoreElements()) {
                    return (JMenu) comp;
                } else if (((JMenu) comp).getName().equals(root)) {
                    return findMenu((JMenu) comp, pref);
                }
            }
        }
        return null;
    }

    /**
     * Same as addTreeItemWithAlt with no alternate icon.
     */
    public static void addTreeItem(ComponentEventBinder adapter,
                                   JTree tree,
                                   String parent,
                                   String title,
                                   String action,
                                   String module,
                                   String icon) {
        addTreeItemWithAlt(adapter, tree, parent, title, action, module, icon,
                null);
    }

    /**
     * Adds one XML-described item under the root when parent is null, or under the node reached by
     * the slash path of references. When the path does not resolve, nothing is added and nothing
     * is reported. The tree must use a DefaultTreeModel whose root is a DefaultMutableTreeNode.
     */
    public static void addTreeItemWithAlt(ComponentEventBinder adapter,
                                          JTree tree,
                                          String parent,
                                          String title,
                                          String action,
                                          String module,
                                          String icon,
                                          String altIcon) {
        final DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
        final DefaultMutableTreeNode treeRoot =
                (DefaultMutableTreeNode) treeModel.getRoot();

        if (parent == null) {
            final XMLElement item = buildMenuItemXml(title, action, module, icon, altIcon);
            GuiBuilder.createNode(item, tree, treeRoot, adapter);
        } else {
            DefaultMutableTreeNode pnode = findNodeByPath(treeRoot, parent);
            if (pnode != null) {
                final XMLElement item = buildMenuItemXml(title, action, module, icon, altIcon);
                GuiBuilder.createNode(item, tree, pnode, adapter);
            }
        }
    }

    /**
     * Wraps the single node in a Vector and adds it through addTreeNodes.
     */
    public static void addTreeNode(ComponentEventBinder listener,
                                   JTree tree,
                                   XItem parent,
                                   XItem node) {
        Vector nodes = new Vector();
        nodes.add(node);
        addTreeNodes(listener, tree, parent, nodes);
    }

    /**
     * Adds each XItem in nodes, in order, under the direct child of the root whose reference
     * matches parent. Because findNode returns its starting node when nothing matches, a null or
     * unmatched parent puts the new nodes straight under the root.
     */
    public static void addTreeNodes(ComponentEventBinder listener,
                                    JTree tree,
                                    XItem parent,
                                    Vector nodes) {
        DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode treeRoot =
                (DefaultMutableTreeNode) treeModel.getRoot();

        treeRoot = findNode(treeRoot, parent);

        for (Iterator i = nodes.iterator(); i.hasNext();) {
            final XMLElement item = buildTreeItemXml((XItem) i.next());
            GuiBuilder.createNode(item, tree, treeRoot, listener);
        }
    }

    /**
     * The title becomes name_n and the action becomes name; module and altIcon are set only when
     * non-null, while icon is always set.
     */
    private static XMLElement buildMenuItemXml(String title,
                                               String action,
                                               String module,
                                               String icon,
                                               String altIcon) {
        final XMLElement item = new XMLElement();
        item.setName("item");
        item.setAttribute("name_n", title);
        if (module != null) {
            item.setAttribute("module", module);
        }
        item.setAttribute("name", action);
        item.setAttribute("icon", icon);
        if (altIcon != null) {
            item.setAttribute("altIcon", altIcon);
        }
        // The item is wrapped in a "w" element before it is handed to
        // GuiBuilder.createNode.
        final XMLElement w = new XMLElement();
        w.setName("w");
        w.addChild(item);
        return w;
    }

    /**
     * Converts an XItem into the same wrapped item element as buildMenuItemXml. The label becomes
     * name_n, the fields module, action, itemIcon and altIcon are copied when present, and ID
     * becomes name. If an autowrap field is set, the label is rebuilt as HTML with <br> line
     * breaks and also stored as the tooltip.
     */
    private static XMLElement buildTreeItemXml(XItem nodeData) {
        final XMLElement item = new XMLElement();
        item.setName("item");

        String displayName = nodeData.getLabel();
        Object autowrap = nodeData.getField("autowrap");
        // Перенос длинного имени по словам с разбивкой через <br>
        if (displayName != null && autowrap != null) {
            final String text = displayName;
            // autowrap must be a String holding a decimal integer; otherwise the cast or parseInt
            // throws.
            int width = Integer.parseInt((String) autowrap);
            BreakIterator wordIterator = BreakIterator.getLineInstance();
            wordIterator.setText(text);
            int start = wordIterator.first();
            int count = 0;
            int end;
            StringBuffer sb = new StringBuffer("<html>");
            // Флаг для вставки разрывов строк
            boolean needBreak = false;
            // Each line-break segment is appended with an extra space, and count grows by its
            // length plus one; when a segment pushes count past width, the next segment starts
            // after <br>. For "Annual sales report" and width 10, "Annual " gives count 8 and
            // "sales " gives 15, which is over 10, so count resets before "report". The result is
            // "<html>Annual  sales  <br>report </html>". A line can run past width because the
            // break comes after the segment that crossed it.
            for (end = wordIterator.next();
                 end != BreakIterator.DONE;
                 end = wordIterator.next()) {
                if (needBreak) {
                    sb.append("<br>");
                    needBreak = false;
                }
                count += end - start + 1;
                sb.append(text.substring(start, end)).append(" ");
                if (count > width) {
                    // Переходим на другую строку если длина текста вышла за пределы
                    count = 0;
                    needBreak = true;
                }
                start = end;
            }
            sb.append("</html>");
            displayName = sb.toString();
            // Only wrapped labels get a tooltip here.
            item.setAttribute("tooltip", displayName);
        }
        item.setAttribute("name_n", displayName);

        Object vObj = nodeData.getField("module");
        if (vObj != null) {
            item.setAttribute("module", vObj);
        }
        vObj = nodeData.getField("action");
        if (vObj != null) {
            item.setAttribute("action", vObj);
        }
        // ID is set unconditionally, unlike the optional fields around it.
        item.setAttribute("name", nodeData.getField("ID"));
        vObj = nodeData.getField("itemIcon");
        if (vObj != null) {
            item.setAttribute("icon", vObj);
        }
        // Установка альтернативной иконки
        vObj = nodeData.getField("altIcon");
        if (vObj != null) {
            item.setAttribute("altIcon", vObj);
        }

        final XMLElement w = new XMLElement();
        w.setName("w");
        w.addChild(item);
        return w;
    }

    /**
     * Walks the slash path from the root, at each level taking the first child whose XItem
     * reference equals the segment; a segment that matches no child gives null. "reports/monthly"
     * reaches the child "monthly" of the top-level node "reports", and a path with no segments
     * returns the root. User objects must be XItem or null.
     */
    private static DefaultMutableTreeNode findNodeByPath(final DefaultMutableTreeNode treeRoot,
                                                         String parent) {
        DefaultMutableTreeNode result = treeRoot;
        // Парсим путь пункта меню
        StringTokenizer slashTok = new StringTokenizer(parent, "/");
        while (result != null && slashTok.hasMoreTokens()) {
            String name = slashTok.nextToken();

            boolean found = false;
            for (Enumeration en = result.children();
                 en.hasMoreElements();) {
                DefaultMutableTreeNode child =
                        (DefaultMutableTreeNode) en.nextElement();
                XItem node =
                        (XItem) child.getUserObject();
                if (node != null && name.equals(node.getReference())) {
                    result = child;
                    found = true;
                    break;
                }
            }
            if (!found) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Searches only the root's direct children.
     */
    private static DefaultMutableTreeNode findNode(final DefaultMutableTreeNode treeRoot,
                                                   final XItem nodeData) {
        return findNodeDeep(treeRoot, nodeData, false);
    }

    /**
     * Searches depth-first in child order: each child is compared by reference and, in deep mode,
     * its subtree is searched before the next sibling. It never returns null: when nothing
     * matches, the starting node comes back. That is why the recursive result is checked against
     * the reference again, and why removeTreeNode compares its result with the root. A null
     * nodeData returns the starting node at once.
     */
    private static DefaultMutableTreeNode findNodeDeep(final DefaultMutableTreeNode treeRoot,
                                                       final XItem nodeData,
                                                       boolean deep) {
        DefaultMutableTreeNode result = treeRoot;
        if (nodeData == null) {
            return treeRoot;
        }
        for (Enumeration entries = result.children();
             entries.hasMoreElements();) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) entries.nextElement();
            XItem childData = (XItem) child.getUserObject();
            if (childData != null && nodeData.getReference().equals(childData.getReference())) {
                result = child;
                break;
            } else if (child.children().hasMoreElements() && deep) {
                DefaultMutableTreeNode childResult = findNodeDeep(child, nodeData, deep);
                XItem childDataRes = (XItem) childResult.getUserObject();
                if (nodeData.getReference().equals(childDataRes.getReference())) {
                    result = childResult;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Null arguments do nothing. The node is found anywhere in the tree; a result equal to the
     * root means no match, so nothing is removed, but the structure-changed event on the root is
     * still sent.
     */
    public static void removeTreeNode(ItemTree tree,
                                      XItem node) {
        if (node == null || tree == null) {
            return;
        }
        final DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode) tree.getModel().getRoot();
        DefaultMutableTreeNode delNode = findNodeDeep(treeRoot, node, true);
        if (delNode != null && delNode != treeRoot) {
            treeModel.removeNodeFromParent(delNode);
        }
        treeModel.nodeStructureChanged(treeRoot);
    }

    /**
     * Moves only children of the root. Any deeper node, and a node that is not found (the search
     * then returns the root, whose parent is null), fail the parent test and stay put. "down"
     * swaps with the next sibling and any other direction with the previous one. At either end
     * there is no sibling, so nothing happens. direction must not be null.
     */
    public static void moveTreeNode(ItemTree tree,
                                    XItem node,
                                    String direction) {
        if (node == null || tree == null) {
            return;
        }
        DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode) tree.getModel().getRoot();
        DefaultMutableTreeNode moveNode = findNodeDeep(treeRoot, node, true);
        if (moveNode.getParent() != treeRoot) {
            return;
        }
        if (direction.equals("down")) {
            swapNodes(tree, moveNode, (DefaultMutableTreeNode)
                    treeRoot.getChildAfter(moveNode));
        } else {
            swapNodes(tree, moveNode, (DefaultMutableTreeNode)
                    treeRoot.getChildBefore(moveNode));
        }
    }

    /**
     * Swaps the user objects rather than the nodes, so each node's children stay where they were
     * and only the data trades places. Moving B down in [A, B, C] leaves the nodes in order but
     * with data A, C, B. The whole tree is then reported as changed, and the second node, which
     * now holds the moved data, is selected.
     */
    private static void swapNodes(ItemTree tree,
                                  DefaultMutableTreeNode firstNode,
                                  DefaultMutableTreeNode secondNode) {
        if (firstNode != null && secondNode != null) {
            final Object nodeData1 = firstNode.getUserObject();
            final Object nodeData2 = secondNode.getUserObject();
            firstNode.setUserObject(nodeData2);
            secondNode.setUserObject(nodeData1);
            DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode) tree.getModel().getRoot();
            ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(treeRoot);
            tree.setSelectionPath(new TreePath(secondNode.getPath()));
        }
    }

    /**
     * Text components stay enabled and only stop accepting edits; every other component is enabled
     * or disabled.
     */
    public static void setEditableOrEnabled(Component component,
                                            boolean enabled) {
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setEditable(enabled);
        } else {
            component.setEnabled(enabled);
        }
    }

    public static void setEnabledState(Component component,
                                       boolean enabled) {
        component.setEnabled(enabled);
    }

    /**
     * Non-tabbed components are ignored; an index outside the tab range makes JTabbedPane throw
     * IndexOutOfBoundsException.
     */
    public static void setTabEnabled(Component component,
                                     int tabIndex,
                                     boolean enable) {
        if (component instanceof JTabbedPane) {
            ((JTabbedPane) component).setEnabledAt(tabIndex, enable);
        }
    }

    /**
     * Non-tabbed components are ignored; -1 is accepted and leaves no tab selected.
     */
    public static void selectTab(Component component, int tabIndex) {
        if (component instanceof JTabbedPane) {
            ((JTabbedPane) component).setSelectedIndex(tabIndex);
        }
    }

    /**
     * The frame is packed to the content's preferred size and registered with DocumentBrowser as a
     * root frame, but not shown; the caller makes it visible. rs controls resizing.
     */
    public static JFrame createFrame(String title, JPanel content, boolean rs) {
        final JFrame frame = new JFrame(title);

        frame.setContentPane(content);
        frame.setResizable(rs);
        frame.pack();
        frame.setBackground(XTheme.getTheme().getWindowBackground());

        DocumentBrowser.getInstance().registerRootFrame(frame);
        return frame;
    }

    /**
     * Builds a modeless dialog owned by parent, packed and registered with DocumentBrowser, but
     * not yet visible. Only windowClosing does anything: token polling always stops, and the
     * browser is disposed when the key store is not of type "FILE" and the token has no open
     * session. After the listener runs, the dialog's default close operation applies.
     */
    public static JDialog createDialog(String title,
                                       JFrame parent,
                                       JPanel content,
                                       boolean rs) {
        final JDialog dialog = new JDialog(parent);
        dialog.setTitle(title);

        dialog.setContentPane(content);
        dialog.setResizable(rs);
        dialog.pack();
        dialog.setBackground(XTheme.getTheme().getWindowBackground());

        dialog.addWindowListener(new WindowListener() {
            public void windowActivated(java.awt.event.WindowEvent e) {
            }

            public void windowClosed(java.awt.event.WindowEvent e) {
            }

            public void windowDeactivated(
                    java.awt.event.WindowEvent e) {
            }

            public void windowDeiconified(
                    java.awt.event.WindowEvent e) {
            }

            public void windowIconified(
                    java.awt.event.WindowEvent e) {
            }

            public void windowOpened(java.awt.event.WindowEvent e) {
            }

            public void windowClosing(
                    java.awt.event.WindowEvent e) {
                TokenDeviceMonitor.getInstance().stopPolling();
                // Any key store type other than "FILE" is cast to UsbTokenEngine, so such a store
                // must be one.
                if (!KeyStoreRegistry.getKeyStore().getType().equals("FILE") &&
                        !((UsbTokenEngine) KeyStoreRegistry.getKeyStore()).
                                getToken().getLoginContext()
                                .isSessionOpened()) {
                    DocumentBrowser.getInstance().dispose(true);
                }
            }
        });

        DocumentBrowser.getInstance().registerFrame(dialog);
        return dialog;
    }

    /**
     * Accepts any object; only AWT components change visibility.
     */
    public static void showComponent(Object component) {
        setVisibleIfComponent(component, true);
    }

    public static void hideComponent(Object component) {
        setVisibleIfComponent(component, false);
    }

    public static void removeComponent(Container container,
                                       Component component) {
        container.remove(component);
    }

    public static void setVisibleIfComponent(Object component,
                                             boolean visible) {
        if (component instanceof Component) {
            ((Component) component).setVisible(visible);
        }
    }

    /**
     * For Swing components the cursor is set on the root pane so it covers the whole window; a
     * JComponent not yet in a window has no root pane, and nothing changes. Plain AWT components
     * get the cursor themselves. Pair this with showDefaultCursor on the same component.
     */
    public static void showWaitCursor(Component component) {
        if (component instanceof JComponent) {
            JRootPane rp = ((JComponent) component).getRootPane();
            if (rp != null) {
                rp.setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        } else {
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

    }

    /**
     * Mirrors showWaitCursor, restoring the default cursor on the same target.
     */
    public static void showDefaultCursor(Component component) {
        if (component instanceof JComponent) {
            JRootPane rp = ((JComponent) component).getRootPane();
            if (rp != null) {
                rp.setCursor(Cursor.getDefaultCursor());
            }
        } else {
            component.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Отображение сообщения.
     * Заголовок выбирается по текущей локали.
     */
    public static void showInfoMessage(String text) {
        // The locale string is expected as language_country, e.g. "uk_UA", which becomes
        // Locale("uk", "UA"); null falls back to "ru_RU". "uk_UA" selects the Ukrainian title and
        // every other locale the Russian one. A string shorter than three characters makes
        // substring throw.
        String locale = DocumentBrowser.getInstance().getCurrentLocale();

        if (locale == null) {
            locale = "ru_RU";
        }
        MessageDialog.showMessageDialog(null,
                locale.equals("uk_UA") ?
                        "Повідомлення" : "Сообщение",
                text,
                2, new Locale(locale.substring(0, 2), locale.substring(3)));
    }

    /**
     * Отображение предупреждения.
     * Заголовок выбирается по текущей локали.
     */
    public static void showWarningMessage(Window parent, String text) {
        // Same locale handling as showInfoMessage, but owned by the given parent window.
        String locale = DocumentBrowser.getInstance().getCurrentLocale();

        if (locale == null) {
            locale = "ru_RU";
        }
        MessageDialog.showMessageDialog(parent,
                locale.equals("uk_UA") ?
                        "Попередження" : "Предупреждение",
                text,
                1, new Locale(locale.substring(0, 2), locale.substring(3)));
    }

    /**
     * Отображение ошибки.
     * Заголовок выбирается по текущей локали.
     */
    public static void showErrorMessage(Window parent, String text) {
        // Same locale rules as the two methods above; only the title pair and the type code
        // differ.
        String locale = DocumentBrowser.getInstance().getCurrentLocale();

        if (locale == null) {
            locale = "ru_RU";
        }
        MessageDialog.showMessageDialog(parent,
                locale.equals("uk_UA") ?
                        "Помилка" : "Ошибка",
                text,
                0, new Locale(locale.substring(0, 2), locale.substring(3)));
    }

    /**
     * Colours the component itself, whatever its type, then recurses only into children that are
     * JPanels; labels, buttons and other children keep their own background.
     */
    public static void setBackgroundRecursive(Component component,
                                              Color bgColor) {
        component.setBackground(bgColor);
        if (component instanceof JPanel) {
            Component[] comps = ((JPanel) component).getComponents();
            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof JPanel) {
                    setBackgroundRecursive(comps[i], bgColor);
                }
            }
        }
    }

    public static void removeAllComponents(Container container) {
        container.removeAll();
    }

    /**
     * A JTree is wrapped in a new JScrollPane, and the pane is what gets added, so removing it
     * later through removeComponent needs that pane, not the tree.
     */
    public static void addComponent(Container container,
                                    Component component,
                                    Object constraint) {
        if (component instanceof JTree) {
            component = new JScrollPane(component);
        }
        container.add(component, constraint);
    }

    public static void setLayoutManager(Container container,
                                        LayoutManager layoutManager) {
        container.setLayout(layoutManager);
    }

    public static LayoutManager createBorderLayout() {
        return new BorderLayout();
    }

    public static void invalidateComponent(Component component) {
        component.invalidate();
    }

    public static void validateComponent(Component component) {
        component.validate();
    }

    public static void repaintComponent(Component component) {
        component.repaint();
    }

    public static void setFrameTitle(JFrame frame,
                                     String title) {
        frame.setTitle(title);
    }

    public static void setFrameIcon(JFrame frame,
                                    Image icon) {
        frame.setIconImage(icon);
    }

    public static String getFrameTitle(JFrame frame) {
        return frame.getTitle();
    }

    public static Object getFromStore(OverflowToolBar bar,
                                      String title) {
        return bar.getButton(title);
    }

    public static void putIntoStore(OverflowToolBar bar,
                                    JComponent button,
                                    String title) {
        bar.addButton(button, title);
    }

    /**
     * Frames are disposed and dialogs only hidden, so a dialog can be shown again; other windows
     * are left open.
     */
    public static void disposeWindow(Window window) {
        if (window instanceof Frame) {
            window.dispose();
        }
        if (window instanceof Dialog) {
            window.setVisible(false);
        }
    }

    /**
     * Disposes any kind of window.
     */
    public static void disposeWindowOnly(Window window) {
        window.dispose();
    }

    /**
     * Text areas get a FormattedDocumentFilter built with their current line-wrap flag, which
     * requires a PlainDocument. FormattedField takes the format directly, and other text
     * components are unchanged. The flag is passed by value, so a later change to line wrap does
     * not reach the installed filter.
     */
    public static void setTextFormat(JTextComponent textField,
                                     Format format) {
        if (textField instanceof JTextArea) {
            PlainDocument pd = (PlainDocument) textField.getDocument();
            pd.setDocumentFilter(new FormattedDocumentFilter
                    (0,
                            ((JTextArea) textField).getLineWrap(),
                            format));
        } else if (textField instanceof FormattedField) {
            ((FormattedField) textField).setFormat(format);
        }
    }

    /**
     * The action is created first, registered as a DocumentBrowser context listener and with the
     * adapter, and the button is built from it. The adapter thus ends up with two registrations
     * under the same action name. The icon name must resolve in ResourceManager. Text sits below
     * the icon with a 5-pixel empty border, and when action is null, text also becomes the action
     * command.
     */
    public static JButton createButton(ComponentEventBinder adapter,
                                       String text,
                                       String action,
                                       String icon,
                                       String selectedIcon) {
        Image buttonIcon = ResourceManager.getManager().getImage(icon).getImage();
        GuiBuilder.ClientAction button2ButtonAdapter = GuiBuilder.createAction(adapter,
                action, text, text, selectedIcon,
                buttonIcon != null ?
                        new ImageIcon(buttonIcon) : null);
        DocumentBrowser.getInstance().addContextListener(
                button2ButtonAdapter);
        adapter.register(action, button2ButtonAdapter);

        JButton button = new FlatButton(button2ButtonAdapter);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        // Отступ на 5 пикселов вокруг содержимого кнопки
        button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        button.setName(text);
        if (action == null) {
            button.setActionCommand(text);
        }
        adapter.register(action, button);
        return button;
    }

    public static void clearStore(OverflowToolBar storeMI) {
        storeMI.removeAll();
    }

    /**
     * Removes children directly from the root node, which fires no TreeModelEvent, so a tree on
     * screen is not told of the change by this call.
     */
    public static void clearTree(JTree component) {
        getTreeRoot(component).removeAllChildren();
    }

    private static DefaultMutableTreeNode getTreeRoot(JTree component) {
        return (DefaultMutableTreeNode) getTreeModel(component).getRoot();
    }

    private static DefaultTreeModel getTreeModel(JTree component) {
        return (DefaultTreeModel) component.getModel();
    }

    /**
     * Removing from the last index down keeps each remaining index valid while the bar shrinks.
     */
    public static void clearMenuBar(JMenuBar menuBar) {
        int i = menuBar.getMenuCount();
        while (i > 0) {
            --i;
            menuBar.remove(i);
        }
    }

    public static JMenuBar createMenuBar() {
        return new JMenuBar();
    }

    public static void setMenuBar(JFrame frame, JMenuBar menuBar) {
        frame.setJMenuBar(menuBar);
    }

    /**
     * Item trees and record tables look the value up themselves; other components give null.
     */
    public static XItem getTreeItem(Component tree,
                                            Object nodeData) {
        if (tree instanceof ItemTree) {
            return ((ItemTree) tree).findItem(nodeData);
        } else if (tree instanceof RecordTable) {
            return ((RecordTable) tree).findRecord(nodeData);
        }
        return null;
    }

    /**
     * Shallow variant: each step is searched only among the direct children of the node reached so
     * far.
     */
    public static XItem setFontStyleByPath(Component tree,
                                                   Vector treeSteps,
                                                   int value) {
        return setFontStyleAtPath(tree, treeSteps, value, false);
    }

    /**
     * Follows treeSteps from the root, looking up each XItem under the node reached so far,
     * directly (deep false) or anywhere below (deep true). The last node reached gets a fontStyle
     * field holding value as a decimal string, e.g. 1 becomes "1", and the model is told so the
     * row repaints. The return value is that node's data. An empty list, a node without data or a
     * component that is not an ItemTree gives null.
     */
    public static XItem setFontStyleAtPath(Component tree,
                                                   Vector treeSteps,
                                                   int value,
                                                   boolean deep) {
        DefaultMutableTreeNode currentNode = null;
        XItem path = null;
        if (tree instanceof ItemTree) {
            final ItemTree newTree = (ItemTree) tree;
            DefaultMutableTreeNode treeRoot =
                    (DefaultMutableTreeNode) newTree.
                            getModel().getRoot();

            for (int i = 0; i < treeSteps.size(); i++) {
                path = (XItem) treeSteps.elementAt(i);
                currentNode = deep ? findNodeDeep(treeRoot, path, deep) : findNode(treeRoot, path);
                // Если путь не найден возвращаем null
                if (currentNode == null ||
                        currentNode.getUserObject() == null) {
                    return null;
                }
                // Устанавливаем значение рута
                treeRoot = currentNode;
            }

            if (currentNode != null &&
                    currentNode.getUserObject() != null) {
                path = (XItem) currentNode.getUserObject();
                path.addField("fontStyle",
                        String.valueOf(value));
                final DefaultTreeModel treeModel =
                        (DefaultTreeModel) newTree.getModel();
                treeModel.nodeChanged(currentNode);
            } else {
                path = null;
            }
        }
        return path;
    }

    public static XItem setFontStyle(Component tree,
                                             XItem nodeData,
                                             int value) {
        return setFontStyleOf(tree, nodeData, value, false);
    }

    /**
     * Record tables pass the item and value to the model's setRowState. Item trees store value as
     * the fontStyle field of the matching node and repaint it. The given nodeData is returned as
     * is in every case, null included.
     */
    public static XItem setFontStyleOf(Component tree,
                                               XItem nodeData,
                                               int value,
                                               boolean deep) {
        if (tree instanceof RecordTable) {
            final RecordTable recordTable = (RecordTable) tree;
            final ObjectTableModel model =
                    (ObjectTableModel) recordTable.getModel();
            model.setRowState(nodeData, value);
        } else if (tree instanceof ItemTree) {
            final ItemTree newTree = (ItemTree) tree;
            final DefaultMutableTreeNode currentNode;
            if (nodeData == null) {
                return nodeData;
            }

            currentNode = deep ? findNodeDeep((DefaultMutableTreeNode) newTree.getModel().getRoot(), nodeData, deep) :
                    findNode((DefaultMutableTreeNode) newTree.getModel().getRoot(),
                            nodeData);
            if (currentNode != null &&
                    currentNode.getUserObject() != null) {
                final XItem nodeItem = (XItem) currentNode.getUserObject();
                nodeItem.addField("fontStyle",
                        String.valueOf(value));
                final DefaultTreeModel treeModel =
                        (DefaultTreeModel) newTree.getModel();
                treeModel.nodeChanged(currentNode);
            }
            return nodeData;
        }
        return nodeData;
    }

    /**
     * Returns whatever the table model's getRowState reports for the item, the read counterpart of
     * the setRowState call in setFontStyleOf.
     */
    public static int indexOfItem(final RecordTable recordTable,
                                  final XItem nodeData) {
        final ObjectTableModel model =
                (ObjectTableModel) recordTable.getModel();
        return model.getRowState(nodeData);
    }

    /**
     * Only the root's direct children are searched, and the given path object is returned
     * unchanged.
     */
    public static XItem expandOrCollapseNode(Component tree,
                                                     XItem path,
                                                     boolean collapse) {
        if (tree instanceof ItemTree) {
            final ItemTree newTree = (ItemTree) tree;
            final DefaultMutableTreeNode itemNode =
                    findNode((DefaultMutableTreeNode) newTree.getModel().getRoot(), path);
            if (itemNode != null) {
                TreePath treePath = new TreePath(itemNode.getPath());
                if (collapse) {
                    newTree.collapsePath(treePath);
                } else {
                    newTree.expandPath(treePath);
                }
            }
        }
        return path;
    }

    public static boolean isVisibleComponent(final JComponent component) {
        return component.isVisible();
    }

    public static boolean isEnabledComponent(final JComponent component) {
        return component.isEnabled();
    }

    /**
     * A window is its own window; anything else gets its nearest Window ancestor, or null when it
     * is not inside one.
     */
    public static Window getWindowOf(Component comp) {
        if (comp instanceof Window) {
            return (Window) comp;
        }
        return SwingUtilities.getWindowAncestor(comp);
    }

    /**
     * Hides the window, then releases its resources with dispose.
     */
    public static void closeWindow(Window window) {
        window.hide();
        window.dispose();
    }

    /**
     * Parses either "r,g,b" or hex. The comma form is split on commas and spaces and needs three
     * integers from 0 to 255: "255, 128,0" gives Color(255, 128, 0), while "300,0,0" or "10,20"
     * give null, and tokens after the third are ignored. Any other string gets a leading '#' if it
     * lacks one and goes to Color.decode. So "ff0000" is red, and text that is not a number throws
     * NumberFormatException.
     */
    public static Color parseColor(String rgb) {
        if (rgb == null) {
            return null;
        }
        if (rgb.indexOf(',') > -1) {
            int r = -1;
            int g = -1;
            int b = -1;
            try {
                final StringTokenizer tok =
                        new StringTokenizer(rgb, ", ");
                if (tok.hasMoreTokens()) {
                    r = Integer.parseInt(tok.nextToken());
                    if (tok.hasMoreTokens()) {
                        g = Integer.parseInt(tok.nextToken());
                        if (tok.hasMoreTokens()) {
                            b = Integer.parseInt(tok.nextToken());
                        }
                    }
                }
            } catch (NumberFormatException e) {
                // ignored
            }
            // A token that fails to parse leaves its channel and the ones after it at -1, so this
            // test also turns parse errors into null.
            if (r <= -1 || r >= 256 ||
                    g <= -1 || g >= 256 ||
                    b <= -1 || b >= 256) {
                return null;
            }
            return new Color(r, g, b);
        }
        if (!rgb.startsWith("#")) {
            rgb = "#" + rgb;
        }
        return Color.decode(rgb);
    }

    /**
     * Возвращает хэш-таблицу следующих свойств рабочего стола:
     * - ширина экрана;
     * - высота экрана;
     *
     * @return хэш-таблица с размерами экрана
     */
    public static Hashtable getScreenSizeInfo() {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        Hashtable result = new Hashtable();
        result.put("width", new Integer(size.width));
        result.put("height", new Integer(size.height));
        return result;
    }

    /**
     * Nothing happens when the boldness already matches. Otherwise the whole style is replaced
     * with BOLD or PLAIN, so an italic font loses its italics. The component must have a font.
     */
    public static void setBoldFont(Component comp, boolean bold) {
        final Font font = comp.getFont();
        if (font.isBold() == bold) {
            // Никаких изменений
            return;
        }
        comp.setFont(font.deriveFont(bold ? Font.BOLD : Font.PLAIN));
    }

    /**
     * Only removes bold: a missing "bold" attribute counts as "0" and clears bold, while "1"
     * leaves the current font untouched rather than making it bold.
     */
    public static void applyBoldAttribute(Component comp, XMLElement viewNode) {
        final boolean bold =
                "1".equals(viewNode.getStringAttribute("bold", "0"));
        if (!bold) {
            // Снимаем полужирное начертание, если атрибут не задан
            setBoldFont(comp, bold);
        }
    }

    /**
     * Applies only to FormattedField: a 12-point plain font in the logical default family (null
     * name) and black from parseColor("0,0,0").
     */
    public static void setDefaultLabelFont(Component label) {
        if (label instanceof FormattedField) {
            final FormattedField formatField = (FormattedField) label;
            formatField.setFont(new Font(null,
                    Font.PLAIN, 12));
            formatField.setForeground(parseColor("0,0,0"));
        }
    }

    /**
     * Hint style for FormattedField: 12-point italic in grey 128,128,128.
     */
    public static void setHintLabelFont(Component label) {
        if (label instanceof FormattedField) {
            final FormattedField formatField = (FormattedField) label;
            formatField.setFont(new Font(null,
                    Font.ITALIC, 12));
            formatField.setForeground(parseColor("128,128,128"));
        }
    }

    /**
     * A null tooltip leaves any existing one in place, so this method cannot clear a tooltip.
     */
    public static void setTooltip(JComponent component, String tooltip) {
        if (tooltip != null) {

            component.setToolTipText(tooltip);
        }
    }

    /**
     * Walks the slash path of references from the root. A segment that matches no child is
     * skipped, and the next segment is searched under the same node: for "a/x/b" with no x, b is
     * looked for under a. The last node reached is expanded and added to the existing selection
     * rather than replacing it. A null path does nothing; an empty one acts on the root.
     */
    public static void expandToPath(JTree tree, String path) {
        if (path == null) {
            return;
        }

        DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();

        // Парсим путь пункта меню
        StringTokenizer slashTok = new StringTokenizer(path, "/");
        while (slashTok.hasMoreTokens()) {
            String name = slashTok.nextToken();

            // Поиск указанного потомка
            Enumeration entries = treeRoot.children();
            while (entries.hasMoreElements()) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) entries.nextElement();
                XItem childNode = (XItem) child.getUserObject();
                if (childNode != null && name.equals(childNode.getReference())) {
                    // Продолжаем в потомке
                    treeRoot = child;
                    break;
                }
            }
        }

        // Раскрываем последний узел пути
        TreePath treePath = new TreePath(treeRoot.getPath());
        tree.expandPath(treePath);
        tree.addSelectionPath(treePath);
    }

    /**
     * Joins the references of the selected path's nodes with "/", skipping nodes without data. A
     * data-less root followed by "reports" and "monthly" gives "reports/monthly", the form
     * expandToPath and getPathItems read back. Returns null when nothing is selected.
     */
    public static String getSelectedPath(JTree tree) {
        final TreePath selPath = tree.getSelectionPath();
        if (selPath == null) {
            return null;
        }
        final Object[] pathItems = selPath.getPath();
        final StringBuffer sb = new StringBuffer();
        DefaultMutableTreeNode node;
        XItem data;
        for (int i = 0; i < pathItems.length; i++) {
            node = (DefaultMutableTreeNode) pathItems[i];
            data = (XItem) node.getUserObject();
            if (data != null) {
                sb.append(data.getReference());
                if (i < pathItems.length - 1) {
                    sb.append("/");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same walk as expandToPath, but collects the matched XItems in path order. Unmatched segments
     * are skipped, and a null path gives an empty Vector. Every child visited must carry an XItem
     * user object.
     */
    public static Vector getPathItems(ItemTree tree, String path) {
        Vector treePath = new Vector();
        if (path == null) {
            return treePath;
        }

        DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();

        // Парсим путь пункта меню
        StringTokenizer slashTok = new StringTokenizer(path, "/");
        while (slashTok.hasMoreTokens()) {
            String name = slashTok.nextToken();

            // Поиск указанного потомка
            Enumeration entries = treeRoot.children();
            while (entries.hasMoreElements()) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) entries.nextElement();
                XItem childNode = (XItem) child.getUserObject();
                if (name.equals(childNode.getReference())) {
                    // Продолжаем в потомке
                    treeRoot = child;
                    treePath.addElement(childNode);
                    break;
                }
            }
        }

        return treePath;
    }

    /**
     * A null or hidden parent is replaced by DocumentBrowser's main frame; the other arguments go
     * to MessageDialog unchanged.
     */
    public static void showMessage(Component message, String text,
                                   String messageShow, int type, Locale locale) {
        if (message == null || !message.isShowing()) {
            message = DocumentBrowser.getInstance().getMainFrame();
        }

        MessageDialog.showMessageDialog(message, text, messageShow, type, locale);

    }

    /**
     * Null is ignored; otherwise focus is requested as usual.
     */
    public static void requestFocusSafe(Component comp) {
        if (comp == null) {
            return;
        }
        comp.requestFocus();
    }

    /**
     * Lets the user pick a single directory, not a file; cancelling, closing the chooser or an
     * error returns null.
     */
    public static File chooseFile(Component component, String title) {
        final JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(title);
        if (chooser.showOpenDialog(component) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }

    /**
     * Null when no tab is selected.
     */
    public static String getSelectedTabTitle(final JTabbedPane tabbedPane) {
        int tabidx = tabbedPane.getSelectedIndex();
        if (tabidx != -1) {
            return tabbedPane.getTitleAt(tabidx);
        }
        return null;
    }

    public static int getHeightOf(final Component component) {
        return component.getHeight();
    }

    /**
     * Applies only to FlatButton, and null values pass through as null. Each non-null string goes
     * straight to Color.decode, so it needs a prefix such as "#ff0000" or "0xff0000". Unlike
     * parseColor, no '#' is added, so "ff0000" throws NumberFormatException.
     */
    public static void setColors(Component component, String background, String foreground,
                                 String rollover, String pressed) {
        if (component instanceof FlatButton) {
            FlatButton fb = (FlatButton) component;
            fb.setColors(background == null ? null : Color.decode(background),
                    foreground == null ? null : Color.decode(foreground),
                    rollover == null ? null : Color.decode(rollover),
                    pressed == null ? null : Color.decode(pressed));
        }
    }

    /**
     * Only FlatButton takes the state; other components are ignored.
     */
    public static void setSelectedState(Component component, boolean selected) {
        if (component instanceof FlatButton) {
            FlatButton fb = (FlatButton) component;
            fb.setSelected(selected);
        }
    }

    public static void showDialog(RecordTable table, JFrame frame) {
        showDialogModal(table, frame, true);
    }

    /**
     * Creates a search dialog over the table, positions it with placeAtTop and shows it; with
     * modal true, show blocks until the dialog closes.
     */
    public static void showDialogModal(RecordTable table, JFrame frame, boolean modal) {
        SearchDialog dlg = new SearchDialog(frame, table, modal);
        placeAtTop(dlg);
        dlg.show();
    }

    /**
     * Поиск компонента по имени
     * @param cont контейнер, в котором выполняется поиск
     * @param name имя искомого компонента
     * @return найденный компонент либо <code>null</code>
     */
    public static Container findContainerByName(final Object cont, final String name) {
        // Searches depth-first, in pre-order: the object itself is tested before its children, and
        // the first container in child order whose name equals the given name wins. Non-containers
        // and a null name yield null.
        if (!(cont instanceof Container)) {
            return null;
        }

        Container container = (Container) cont;

        if (container.getName() != null && container.getName().equals(name)) {
            return container;
        }

        final Component[] comp = container.getComponents();
        for (Component component : comp) {
            final Container found = findContainerByName(component, name);
            if (found != null) {
                return found;
            }
        }

        return null;
    }
}
