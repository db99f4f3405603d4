/*
 * Static helpers that let callers drive Swing components generically, choosing behaviour by
 * runtime type checks. Values are pushed into and read out of components. Label text is turned
 * into HTML when it carries bold, paragraph, line-break or color markers. Menus, tree nodes and
 * toolbar buttons are built from slash-separated paths or XMLElement definitions and handed to
 * GuiBuilder. Tree nodes are found by matching each path segment against the XItem reference
 * stored as the node's user object. Dialogs and frames take their locale and registration from the
 * DocumentBrowser singleton, and the only shared static state is the lazily loaded
 * clientAppletClass used to find icons.
 */
package com.melrinia.swing;

import com.melrinia.awtx.GraphicsUtil;
import com.melrinia.awtx.ImageGlyph;
import com.melrinia.awtx.MessageDialog;
import com.melrinia.awtx.XCheckBoxMenuItem;
import com.melrinia.awtx.XItem;
import com.melrinia.awtx.XTheme;
import com.melrinia.awtx.event.AWTEventAdapter;
import com.melrinia.awtx.event.Adapter;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.harver.core.EditorForm;
import com.melrinia.swing.table.Table;
import com.melrinia.swing.table.XItemTableModel;
import com.melrinia.swing.tree.XTree;
import com.melrinia.util.ArrayEnumerator;
import com.melrinia.util.ResourceManager;
import com.melrinia.util.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.BreakIterator;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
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
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class GuiHelper {
    /**
     * Pushes a value into whichever component type it is given; non-matching types are ignored.
     * The addToList flag means "add" for combo boxes and lists, and "select" when false.
     */
    public static void setValue(Component component, Object value, boolean addToList) {
        // Text components and progress bars get the first element of an Enumeration or the String
        // itself, and any other value becomes an empty string (see convertValueToText). JCheckBox
        // and JRadioButton extend JToggleButton, so they take the boolean branch below rather than
        // the caption branch used for JButton.
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText(convertValueToText(value));
        } else if (component instanceof JProgressBar) {
            ((JProgressBar) component).setString(convertValueToText(value));
        } else if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            // A String goes through setLabelText so HTML markers are honoured, and an Image
            // becomes the label's icon. Any other value leaves the label unchanged.
            if (value instanceof String)
                setLabelText(label, (String) value);
            else if (value instanceof Image)
                label.setIcon(new ImageIcon((Image) value));
        } else if (component instanceof JToggleButton) {
            JToggleButton toggleButton = (JToggleButton) component;
            boolean select;
            // A Boolean sets the selection directly. A String is parsed case-insensitively as
            // true/false, and "1" means selected while "0" or empty means unselected. Any other
            // string becomes the new caption: "Save" sets the button text and leaves the selection
            // alone. Values that are neither Boolean nor String are ignored.
            if (value instanceof Boolean)
                select = ((Boolean) value).booleanValue();
            else if (value instanceof String) {
                String strValue = (String) value;
                if ("true".equalsIgnoreCase(strValue) || "false".equalsIgnoreCase(strValue))
                    select = new Boolean((String) value).booleanValue();
                else if ("1".equals(strValue))
                    select = true;
                else if ("0".equals(strValue) || "".equals(strValue))
                    select = false;
                else {
                    setLabelText(toggleButton, strValue);
                    return;
                }
            } else return;

            // Returns early when the selection already matches, so the model is touched only for a
            // real change.
            if (toggleButton.isSelected() == select) return;
            // Setting the model's selection changes the state without simulating a click, so
            // action listeners are not invoked.
            toggleButton.getModel().setSelected(select);
        } else if (component instanceof JButton) {
            JButton button = (JButton) component;
            // Buttons take the value as a caption through setLabelText, so the same bold and HTML
            // handling applies. The value is cast to String, so a non-String value throws
            // ClassCastException.
            setLabelText(component, (String) value);
        } else if (component instanceof JComboBox) {
            JComboBox combo = (JComboBox) component;
            // A Vector is turned into an Enumeration so that both reach setValuesToChoice, which
            // appends every element and selects the last one. A single String is either added and
            // selected, or only selected, depending on addToList.
            if (value instanceof Vector) value = ((Vector) value).elements();
            if (value instanceof Enumeration)
                setValuesToChoice(combo, (Enumeration) value);
            else
                setValueToChoice(combo, (String) value, addToList);
        } else if (component instanceof XList) {
            XList list = (XList) component;
            String listValue = (String) value;
            // With addToList true the string is appended as a new XItem; otherwise an existing item
            // with that value is selected.
            if (addToList) {
                list.addXItem(new XItem(listValue));
            } else {
                list.setSelectedXItem(listValue);
            }
        }
    }

    /**
     * Only JLabel and AbstractButton are handled; other components are left unchanged. The current
     * text is passed along so that prepareLabel can see whether it already contains a bold tag and
     * keep the new text bold.
     */
    public static void setLabelText(Component component, String text) {
        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            label.setText(prepareLabel(text, label.getText()));
        } else if (component instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) component;
            button.setText(prepareLabel(text, button.getText()));
        }
    }

    /**
     * Returns the first element of a non-empty Enumeration, which consumes it and casts it to
     * String. A String is returned as is, and anything else, including null, gives an empty
     * string.
     */
    private static String convertValueToText(Object value) {
        String text = "";
        if (value instanceof Enumeration) {
            Enumeration enumValue = (Enumeration) value;
            if (enumValue.hasMoreElements())
                text = (String) enumValue.nextElement();
        } else if (value instanceof String)
            text = (String) value;
        return text;

    }

    /**
     * againBold comes from the old text: if it contained "<b>", the new text is also made bold.
     * Text that already starts with "<html>" is kept unchanged. For example, old text
     * "<html><b>A</b></html>" and new text "B" yield "<html><b>B</b></html>".
     */
    private static String prepareLabel(Object value, String text) {
        boolean againBold = text.indexOf("<b>") > -1;

        String res = "";
        String color = "";
        if (value instanceof Enumeration) {
            // Only the first element is used. nextElement is called without checking
            // hasMoreElements, so an empty Enumeration throws NoSuchElementException. Unlike the
            // String branch, this branch does not convert text because of a "$color(" marker.
            res = (String) ((Enumeration) value).nextElement();
            if (res == null) res = "";
            if (!res.startsWith("<html>") && (againBold || res.indexOf("<p>") != -1 || res.indexOf("<br>") != -1)) {
                res = textToHtml(res, againBold);
            }
        } else {
            res = (String) value;
            if (res == null) res = "";
            // In this branch a "$color(" marker also triggers HTML conversion, even when there is
            // no bold, paragraph or line-break marker.
            if (!res.startsWith("<html>") && (againBold || res.indexOf("<p>") != -1 || res.indexOf("<br>") != -1 || res.indexOf("$color(") > -1))
                res = textToHtml(res, againBold);
        }
        return res;
    }

    /**
     * Only the first $color(...) marker supplies the colour, but replaceAll strips every marker
     * whose content is word characters, commas and spaces. Example: "Total $color(255,0,0)" gives
     * colorStr "255,0,0", which parses to red and encodes as "#ff0000". The result is <html><font
     * color="#ff0000">Total </font></html>. Bold, when requested, sits inside the font tag.
     */
    static String textToHtml(String text, boolean makeBold) {
        String color = null;
        int start = text.indexOf("$color(");
        if (start > -1) {
            // A marker without a closing parenthesis leaves end at -1, so substring throws
            // StringIndexOutOfBoundsException.
            int end = text.indexOf(')', start);
            String colorStr = text.substring(start + 7, end);
            text = text.replaceAll("\\$color\\(([\\w, ]*)\\)", "");
            // If parseColor returns null, only the font tag is dropped; the marker text has
            // already been removed.
            Color c = parseColor(colorStr);
            if (c != null)
                color = encodeColor(c);
        }
        String res = text;
        if (makeBold) res = wrapWithTag(res, "b", null);
        if (color != null)
            res = wrapWithTag(res, "font", "color=\"" + color + "\"");

        return wrapWithTag(res, "html", null);
    }

    /**
     * Each channel is padded to two lowercase hex digits, and alpha is ignored. For example,
     * Color(10, 200, 5) gives "#0ac805".
     */
    private static String encodeColor(Color c) {
        return "#" + pad(Integer.toHexString(c.getRed()), 2, '0') +
                pad(Integer.toHexString(c.getGreen()), 2, '0') +
                pad(Integer.toHexString(c.getBlue()), 2, '0');
    }

    /**
     * Left-pads s with c up to len characters. Null, or a string already at least len long, is
     * returned unchanged. pad("a", 2, '0') gives "0a".
     */
    private static String pad(String s, int len, char c) {
        if (s != null && s.length() < len) {
            StringBuffer res = new StringBuffer();
            int zet = len - s.length();
            for (int i = 0; i < zet; i++) {
                res.append(c);
            }
            res.append(s);
            return res.toString();
        }
        return s;
    }

    /**
     * prop is inserted after a single space inside the opening tag, and s is inserted as given.
     * For example, wrapWithTag("x", "font", "color=\"#f00\"") gives <font color="#f00">x</font>.
     */
    public static String wrapWithTag(String s, String tag, String prop) {
        return
                "<" + tag +
                        (prop != null ? " " + prop : "") +
                ">" + s + "</" + tag + ">";
    }

    /**
     * Strips up to two outer tags so that text produced by textToHtml reads back as plain text:
     * "<html><b>Hi</b></html>" becomes "Hi". Components that are not labels give null.
     */
    public static String getLabelText(Component component) {
        if (component instanceof JLabel)
            return unwrapTaggedText(((JLabel) component).getText());

        return null;
    }

    /**
     * If the first pass changes nothing, the text had no matching outer tag and is returned as is.
     * Otherwise a second pass removes one more level, so a third level of nesting stays.
     */
    private static String unwrapTaggedText(String text) {
        String res = unwrapTag(text);
        if (res.equals(text))
            return text;
        else return unwrapTag(res);
    }

    /**
     * The closing tag is found with lastIndexOf, so inner tags of the same name stay intact, and
     * anything after the closing tag is dropped: "<b>x</b>y" becomes "x". Text without a leading
     * "<" is returned unchanged.
     */
    private static String unwrapTag(String text) {
        if (text.startsWith("<")) {
            int startEnd = text.indexOf(">");
            if (startEnd != -1) {
                // The tag name is everything between "<" and the first ">". A tag with attributes,
                // such as <font color="#f00">, therefore finds no matching close tag and is kept.
                String tagName = text.substring(1, startEnd);
                if (tagName.length() != 0) {
                    int firstEnd = text.lastIndexOf("</" + tagName + ">");
                    if (firstEnd != -1)
                        return text.substring(startEnd + 1, firstEnd);
                }
            }
        }
        return text;
    }

    /**
     * The cast requires a DefaultComboBoxModel; any other model throws ClassCastException. With
     * addToList the value is appended even if it is already present and then selected. Without it,
     * the value is selected only if it is already in the list, so an unknown value leaves the
     * selection unchanged.
     */
    private static void setValueToChoice(JComboBox choice, String value, boolean addToList) {
        DefaultComboBoxModel cbmodel = (DefaultComboBoxModel) choice.getModel();
        if (addToList) {
            cbmodel.addElement(value);
        }
        if (cbmodel.getIndexOf(value) != -1)
            cbmodel.setSelectedItem(value);
    }

    /**
     * Existing items are kept, every element is appended, and the last element becomes selected.
     * An empty Enumeration leaves val null, so null is passed to setSelectedItem.
     */
    private static void setValuesToChoice(JComboBox choice, Enumeration values) {
        MutableComboBoxModel cbmodel = (MutableComboBoxModel) choice.getModel();
        Object val = null;
        while (values.hasMoreElements()) {
            val = values.nextElement();
            cbmodel.addElement(val);
        }
        cbmodel.setSelectedItem(val);
    }

    public static Component wrapWithScrollPane(Component component) {
        return new JScrollPane(component);
    }

    /**
     * Text values are trimmed. MelriniaTextField is checked before JTextComponent so its unformatted
     * text is returned instead of the displayed text. Unsupported components give null.
     */
    public static Object getValue(Component component, boolean allValues) {
        Object result = null;
        if (component instanceof MelriniaTextField) {
            result = ((MelriniaTextField) component).getCleanText().trim();
        } else if (component instanceof JTextComponent) {
            result = ((JTextComponent) component).getText().trim();
        } else if (component instanceof JLabel) {
            result = getLabelText(component);
        } else if (component instanceof JCheckBox) {
            result = new Boolean(((JCheckBox) component).isSelected());
        } else if (component instanceof JRadioButton) {
            result = new Boolean(((JRadioButton) component).isSelected());
        } else if (component instanceof JComboBox) {
            // With allValues, a combo box yields an enumeration over all of its items instead of
            // the selected item.
            result = getValueFromChoice((JComboBox) component, allValues);
        } else if (component instanceof JButton) {
            result = ((JButton) component).getText();
        } else if (component instanceof Table) {
            result = ((Table) component).getCurrent();
        } else if (component instanceof XTree) {
            result = ((XTree) component).getCurrent();
        } else if (component instanceof XList) {
            result = ((XList) component).getSelectedXitem();
        }
        return result;
    }

    /**
     * With allValues, every item is copied into an array wrapped in an ArrayEnumerator; an empty
     * combo box gives an empty enumerator rather than null. Otherwise the result is the selected
     * item, or null when nothing is selected.
     */
    private static Object getValueFromChoice(JComboBox choice, boolean allValues) {
        Object result = null;
        if (allValues) {
            int len = choice.getItemCount();
            Object[] values = new Object[choice.getItemCount()];
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    values[i] = choice.getItemAt(i);
                }
            }
            result = new ArrayEnumerator(values);
        } else if (choice.getSelectedItem() != null) {
            result = choice.getSelectedItem();
        }
        return result;
    }

    /**
     * The checks are independent ifs, so every reset that applies to the component runs. The caret
     * goes back to 0 after the text is cleared. Lists must use DefaultListModel and tables
     * XItemTableModel, or the casts throw ClassCastException.
     */
    public static void clearField(Component comp) {
        if (comp instanceof JComboBox) ((JComboBox) comp).removeAllItems();
        if (comp instanceof JTextComponent) {
            ((JTextComponent) comp).setText("");
            ((JTextComponent) comp).setCaretPosition(0);
        }
        if (comp instanceof JCheckBox) ((JCheckBox) comp).setSelected(false);
        if (comp instanceof JRadioButton) ((JRadioButton) comp).getModel().setSelected(false);
        if (comp instanceof JList)
            ((DefaultListModel) ((JList) comp).getModel()).removeAllElements();
        if (comp instanceof JTable)
            ((XItemTableModel) ((JTable) comp).getModel()).clear();
    }

    public static void clearFields(EditorForm editorForm) {
        // Walks every element registered in the form's adapter and clears the JComponents; entries
        // that are not components are skipped.
        Enumeration en = editorForm.getAdapter().elements();
        while (en.hasMoreElements()) {
            Object o = en.nextElement();
            if (o instanceof JComponent) {
                clearField((JComponent) o);
            }
        }
    }

    /**
     * After centring, a window on a screen exactly 600 pixels tall is moved to the top edge and
     * keeps its centred x. For example, on an 800x600 screen, a window centred at (100, 50) ends
     * at (100, 0).
     */
    public static void centerWindow(Window window) {
        GraphicsUtil.centerWindow(window);
        if (Toolkit.getDefaultToolkit().getScreenSize().height == 600)
            window.setLocation(window.getLocation().x, 0);
    }

    /**
     * location is a slash path of component names. The first segment picks a top-level menu by
     * getName, and findMenu resolves the rest. A null location creates a new top-level menu named
     * value and registers it with the adapter. nameRes "-" adds a separator and returns null.
     * popup true adds a submenu whose enabled state follows DocumentBrowser context events;
     * otherwise a GuiBuilder item is registered under value. The method returns null when the
     * menubar is null or the path is not found.
     */
    public static JMenuItem addMenu(AWTEventAdapter adapter, JMenuBar menubar, String location, String nameRes, String value, boolean popup) {
        if (menubar == null) return null;
        JMenu menu = null;
        JMenuItem current = null;
        Vector vector = new Vector();
        if (location != null) {
            StringTokenizer tokenizer = new StringTokenizer(location, "/");
            while (tokenizer.hasMoreTokens()) {
                vector.addElement(tokenizer.nextToken());
            }
            ArrayEnumerator enu = new ArrayEnumerator(vector);
            String name = (String) enu.nextElement();

            int cntMenu = menubar.getMenuCount();
            for (int i = 0; i < cntMenu; i++) {
                // Top-level menus are compared by component name, not by visible label, so menus
                // meant to be found must have their name set.
                if (menubar.getMenu(i).getName().equals(name)) {
                    menu = findMenu(menubar.getMenu(i), enu);
                    break;
                }
            }
            if (menu != null) {
                if ("-".equals(nameRes)) {
                    menu.addSeparator();
                } else {
                    if (popup) {
                        final JMenu me = new JMenu(nameRes);
                        DocumentBrowser browser = DocumentBrowser.getInstance();
                        // No action command is set on this submenu, so getActionCommand falls back
                        // to its text, nameRes. A context property with that name enables the
                        // submenu when its new value is "enable" and disables it for any other
                        // value.
                        browser.addContextListener(new PropertyChangeListener() {
                                public void propertyChange(PropertyChangeEvent evt) {
                                    String action = me.getActionCommand();
                                    if (action != null && action.equals(evt.getPropertyName())) {
                                        me.setEnabled("enable".equals(evt.getNewValue()));
                                    }
                                }
                            });
                        current = me;
                    } else {
                        current = GuiBuilder.createMenuItem(adapter, nameRes, value);
                        current.setActionCommand(value);
                        adapter.add(value, current, 8);
                    }
                    // The component name is set to value so that later addMenu and findMenu calls
                    // can locate this entry by name.
                    current.setName(value);
                    menu.add(current);
                    return current;
                }
            }
        } else {
            menu = new JMenu(nameRes);
            menu.setName(value);
            adapter.add(value, menu, 8);
            menubar.add(menu);
            return menu;
        }
        return null;
    }

    /**
     * Consumes one path segment per level; when no segments remain, the current menu is the
     * target. Only JMenu children are considered, matched by name. A match on the last segment is
     * returned, and an earlier match recurses. Example: for "file/recent", addMenu consumes
     * "file", then findMenu finds the child named "recent" and returns it. A segment with no match
     * gives null.
     */
    private static JMenu findMenu(JMenu menu, ArrayEnumerator enumerator) {
        JMenu res = null;
        int cntElems = menu.getItemCount();
        if (!enumerator.hasMoreElements()) return menu;
        String name = (String) enumerator.nextElement();
        for (int i = 0; i < cntElems; i++) {
            JMenuItem item = menu.getItem(i);
            if (item instanceof JMenu) {
                if (item.getName().equals(name) && !enumerator.hasMoreElements()) {
                    return (JMenu) item;
                } else if (item.getName().equals(name))
                    return findMenu((JMenu) item, enumerator);
            }
        }
        return res;
    }

    public static void addNode(final AWTEventAdapter adapter, final JTree tree, final String path, final String name_n, final String name, final String module, final String icon) {
        // Same as the full form, without an alternate icon.
        addNode(adapter, tree, path, name_n, name, module, icon, null);
    }

    /**
     * Builds a one-item XMLElement definition and lets GuiBuilder create the node. It goes under
     * the root when path is null, or under the node found by a slash path of references; an
     * unmatched path adds nothing. Off the event thread, invokeAndWait waits for completion. On
     * the event thread the work is queued with invokeLater, because invokeAndWait cannot be called
     * from that thread. Failures of the dispatch are printed and rethrown wrapped in
     * RuntimeException.
     */
    public static void addNode(final AWTEventAdapter adapter, final JTree tree, final String path, final String name_n, final String name, final String module, final String icon, final String altIcon) {
        try {
            Runnable runnable =
                    new Runnable() {
                        public void run() {
                            DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
                            DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
                            if (path == null) {
                                GuiBuilder.createNode(makeNodeDef(name_n, name, module, icon, altIcon), tree, root, adapter);
                            } else {
                                DefaultMutableTreeNode parentNode = findNode(root, path);
                                if (parentNode != null) {
                                    GuiBuilder.createNode(makeNodeDef(name_n, name, module, icon, altIcon), tree, parentNode, adapter);
                                }
                            }
                        }
                    };
            if (EventQueue.isDispatchThread())
                EventQueue.invokeLater(runnable);
            else
                EventQueue.invokeAndWait(runnable);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static void addNode(AWTEventAdapter adapter, JTree tree, final XItem path, final XItem value) {
        // Wraps the single item in a Vector and delegates to addNodes.
        Vector vector = new Vector();
        vector.add(value);
        addNodes(adapter, tree, path, vector);
    }

    /**
     * path is matched only among the root's direct children, by reference, and a null path means
     * the root. When no child matches, findNode returns the root, so the items are added at the
     * top level. Unlike the String-path addNode, this runs on the calling thread.
     */
    public static void addNodes(AWTEventAdapter adapter, JTree tree, final XItem path, Vector values) {
        DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        DefaultMutableTreeNode node = findNode(root, path);
        for (Enumeration enu = values.elements(); enu.hasMoreElements();) {
            XItem xItem = (XItem) enu.nextElement();
            GuiBuilder.createNode(makeNodeDef(xItem), tree, node, adapter);
        }
    }

    /**
     * Produces a wrapper element named "w" with one "item" child carrying name_n, name and icon.
     * module and altIcon are added only when non-null. This wrapper is the shape
     * GuiBuilder.createNode receives from both overloads.
     */
    private static XMLElement makeNodeDef(String name_n, String name, String module, String icon, String altIcon) {
        XMLElement element = new XMLElement();
        element.setName("item");
        element.setAttribute("name_n", name_n);
        if (module != null)
            element.setAttribute("module", module);
        element.setAttribute("name", name);
        element.setAttribute("icon", icon);
        if (altIcon != null)
            element.setAttribute("altIcon", altIcon);

        XMLElement container = new XMLElement();
        container.setName("w");
        container.addChild(element);
        return container;
    }

    /**
     * Maps XItem fields onto item attributes: the label to name_n, ID to name and itemIcon to
     * icon. module, action and altIcon are added when present.
     */
    private static XMLElement makeNodeDef(XItem xItem) {
        XMLElement element = new XMLElement();
        element.setName("item");
        String label = xItem.getLabel();
        Object autowrap = xItem.getField("autowrap");
        // Without an autowrap field, the label is used unchanged and no tooltip is set. With one,
        // the label is rewrapped into HTML and also becomes the tooltip.
        if (label != null && autowrap != null) {
            String labelText = label;
            // autowrap must hold a decimal string; a non-numeric value throws
            // NumberFormatException.
            int autowrapSize = Integer.parseInt((String) autowrap);
            BreakIterator breakItr = BreakIterator.getLineInstance();
            breakItr.setText(labelText);
            int prev = 0;
            int curr = breakItr.first();
            int curLineSize = 0;
            StringBuffer buffer = new StringBuffer("<html>");
            boolean addBreak = false;
            // Each line-break segment (a word with its trailing spaces) adds its length plus one
            // to the running count and is appended followed by a space. Once the count exceeds
            // autowrap, a <br> is emitted before the next segment. Example: autowrap 8 and "alpha
            // beta gamma" give counts 7, then 13, which passes 8, then a break. The result is
            // "<html>alpha  beta  <br>gamma </html>".
            for (curr = breakItr.next(); curr != BreakIterator.DONE; curr = breakItr.next()) {
                if (addBreak) {
                    buffer.append("<br>");
                    addBreak = false;
                }
                curLineSize += (curr - prev + 1);
                buffer.append(labelText.substring(prev, curr)).append(" ");
                if (curLineSize > autowrapSize) {
                    curLineSize = 0;
                    addBreak = true;
                }
                prev = curr;
            }
            buffer.append("</html>");
            label = buffer.toString();
            element.setAttribute("tooltip", label);
        }
        element.setAttribute("name_n", label);
        Object module = xItem.getField("module");
        if (module != null)
            element.setAttribute("module", module);

        Object action = xItem.getField("action");
        if (action != null)
            element.setAttribute("action", action);
        element.setAttribute("name", xItem.getField("ID"));
        Object icon = xItem.getField("itemIcon");
        if (icon != null)
            element.setAttribute("icon", icon);
        Object altIcon = xItem.getField("altIcon");
        if (altIcon != null)
            element.setAttribute("altIcon", altIcon);

        XMLElement container = new XMLElement();
        container.setName("w");
        container.addChild(element);
        return container;
    }

    /**
     * Descends one level per slash segment, matching it against each child's XItem reference; the
     * first match wins and children without a user object are skipped. Any unmatched segment
     * yields null, and a path with no segments returns the root.
     */
    private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode root, String path) {
        DefaultMutableTreeNode res = root;
        boolean find;
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        while (res != null && tokenizer.hasMoreTokens()) {
            String name_n = tokenizer.nextToken();

            find = false;
            for (Enumeration enu = res.children(); enu.hasMoreElements(); ) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) enu.nextElement();
                XItem xItem = (XItem) node.getUserObject();
                if (xItem != null && name_n.equals(xItem.getReference())) {
                    res = node;
                    find = true;
                    break;
                }
            }
            if (!find) res = null;
        }
        return res;
    }

    private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode root, XItem xItem) {
        return findNode(root, xItem, false);
    }

    /**
     * A null item returns the root. Children are checked in order, and with recurse any child that
     * has children is searched depth first. A recursive result is accepted only if its reference
     * matches, because the recursive call returns its own start node when nothing matches. With no
     * match anywhere, the start node itself is returned.
     */
    private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode root, XItem xItem, boolean recurse) {
        DefaultMutableTreeNode res = root;
        if (xItem == null) return root;
        for (Enumeration enu = res.children(); enu.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enu.nextElement();
            XItem xItem1 = (XItem) node.getUserObject();
            if (xItem1 != null && xItem.getReference().equals(xItem1.getReference())) {
                res = node;
                break;
            } else if (node.children().hasMoreElements() && recurse) {
                DefaultMutableTreeNode node2 = findNode(node, xItem, recurse);
                XItem xItem2 = (XItem) node2.getUserObject();
                if (xItem.getReference().equals(xItem2.getReference())) {
                    res = node2;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Text components use setEditable, so their text stays selectable while read-only; every other
     * component falls back to setEnabled.
     */
    public static void setComponentEditable(Component comp, boolean flag) {
        if (comp instanceof JTextComponent)
            ((JTextComponent) comp).setEditable(flag);
        else
            comp.setEnabled(flag);
    }

    public static void setComponentEnabled(Component component, boolean enabled) {
        component.setEnabled(enabled);
    }

    /**
     * Components other than JTabbedPane are ignored, and an index outside the tab range makes
     * JTabbedPane throw.
     */
    public static void setTabEnabled(Component comp, int tab, boolean enabled) {
        if (comp instanceof JTabbedPane)
            ((JTabbedPane) comp).setEnabledAt(tab, enabled);
    }

    public static void setCurrentTab(Component comp, int tab) {
        if (comp instanceof JTabbedPane)
            ((JTabbedPane) comp).setSelectedIndex(tab);
    }

    /**
     * The frame is packed around the panel, then given the theme's control background and
     * registered with DocumentBrowser as a root frame. It is returned hidden, so the caller
     * decides when to show it; flag controls resizability.
     */
    public static JFrame makeRootFrame(String title, JPanel panel, boolean flag) {
        JFrame frame = new JFrame(title);
        frame.setContentPane(panel);
        frame.setResizable(flag);
        frame.pack();
        frame.setBackground(XTheme.getTheme().getControl());
        DocumentBrowser.getInstance().registerRootFrame(frame);
        return frame;
    }

    public static JDialog makeUserDialog(String title, JFrame owner, JPanel panel, boolean flag) {
        return makeUserDialog(title, owner, panel, flag, false);
    }

    /**
     * Modality is set before pack and before the dialog is shown, so a modal dialog blocks the
     * caller when made visible. The dialog is registered through registerFrame rather than
     * registerRootFrame.
     */
    public static JDialog makeUserDialog(String title, JFrame owner, JPanel panel, boolean flag, boolean modal) {
        JDialog frame = new JDialog(owner);
        frame.setTitle(title);
        frame.setContentPane(panel);
        frame.setResizable(flag);
        frame.setModal(modal);
        frame.pack();
        frame.setBackground(XTheme.getTheme().getControl());
        DocumentBrowser.getInstance().registerFrame(frame);
        return frame;
    }

    public static void showComponent(Object o) {
        setComponentVisible(o, true);
    }

    public static void hideComponent(Object o) {
        setComponentVisible(o, false);
    }

    public static void removeComponent(Container container, Component component) {
        container.remove(component);
    }

    public static void setComponentVisible(Object o, boolean flag) {
        // Objects that are not Components are ignored, so showComponent and hideComponent accept
        // any Object.
        if (o instanceof Component) {
            ((Component) o).setVisible(flag);
        }
    }

    /**
     * For Swing components the cursor goes on the root pane so it covers the whole window; a
     * component not yet in a root pane is left unchanged. Other AWT components get the cursor
     * directly.
     */
    public static void setWaitCursor(Component component) {
        if (component instanceof JComponent) {
            JRootPane rp = ((JComponent) component).getRootPane();
            if (rp != null) {
                rp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        } else {
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    /**
     * Mirrors setWaitCursor and restores the default cursor on the same target.
     */
    public static void setNormalCursor(Component component) {
        if (component instanceof JComponent) {
            JRootPane rp = ((JComponent) component).getRootPane();
            if (rp != null) {
                rp.setCursor(Cursor.getDefaultCursor());
            }
        } else {
            component.setCursor(Cursor.getDefaultCursor());
        }
    }

    public static void showAlarmDialog(String text) {
        // The locale comes from DocumentBrowser and defaults to "ru_RU". The title is Ukrainian
        // for "uk_UA" and Russian otherwise. The locale string is split into its first two
        // characters and everything after the third, so it must be at least three characters long.
        // The dialog has no owner, and 2 is passed as MessageDialog's message type.
        String locStr = DocumentBrowser.getInstance().getCurrentLocale();
        if (locStr == null) locStr = "ru_RU";
        MessageDialog.showMessageDialog(null, locStr.equals("uk_UA") ? "Пов_домлення" : "Сообщение", text, 2, new Locale(locStr.substring(0, 2), locStr.substring(3)));
    }

    public static void showWarnDialog(Window owner, String text) {
        // Same locale handling as showAlarmDialog, with the given owner and message type 1.
        String locStr = DocumentBrowser.getInstance().getCurrentLocale();
        if (locStr == null) locStr = "ru_RU";
        MessageDialog.showMessageDialog(owner, locStr.equals("uk_UA") ? "Попередження" : "Предупреждение", text, 1, new Locale(locStr.substring(0, 2), locStr.substring(3)));
    }

    public static void showErrDialog(Window owner, String text) {
        // Same locale handling as showAlarmDialog, with the given owner and message type 0.
        String locStr = DocumentBrowser.getInstance().getCurrentLocale();
        if (locStr == null) locStr = "ru_RU";
        MessageDialog.showMessageDialog(owner, locStr.equals("uk_UA") ? "Помилка" : "Ошибка", text, 0, new Locale(locStr.substring(0, 2), locStr.substring(3)));
    }

    /**
     * Recurses only into nested JPanels; other children, such as buttons, keep their own
     * background.
     */
    public static void setComponentBackground(Component component, Color color) {
        component.setBackground(color);

        if (component instanceof JPanel) {
            Component[] components = ((JPanel) component).getComponents();
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof JPanel)
                    setComponentBackground(components[i], color);
            }
        }

    }

    public static void removeAllFromContainer(Container container) {
        container.removeAll();
    }

    /**
     * A JTree is wrapped in a new JScrollPane first, so the container holds the scroll pane, not
     * the tree. obj is the layout constraint.
     */
    public static void addCompToContainer(Container container, Component component, Object obj) {
        if (component instanceof JTree) {
            component = new JScrollPane(component);
        }
        container.add(component, obj);
    }

    public static void setLayoutToContainer(Container container, LayoutManager layout) {
        container.setLayout(layout);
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

    public static void setFrameTitle(Window window, String title) {
        if (window instanceof Frame) ((Frame) window).setTitle(title);
        else if (window instanceof Dialog) ((Dialog) window).setTitle(title);
    }

    public static void setFrameIcon(Window window, Image img) {
        if (window instanceof Frame) ((Frame) window).setIconImage(img);
    }

    public static void setFrameIconByName(Window window, String name) {
        // clientAppletClass is loaded on first use and cached in the static field; loadClass
        // throws NoClassDefFoundError if the class is absent. The icon is looked up under "icon."
        // plus the name, and only Frame windows receive it (see setFrameIcon).
        Image img = ResourceManager.getManager().getImage(clientAppletClass != null ? clientAppletClass : (clientAppletClass = loadClass("com.melrinia.harver.ClientApplet")), "icon." + name).getImage();
        setFrameIcon(window, img);
    }

    public static String getFrameTitle(JFrame frame) {
        return frame.getTitle();
    }

    public static Object getToolBarElement(Toolbar toolbar, String name) {
        return toolbar.getElement(name);
    }

    public static void addToolBarElement(Toolbar toolbar, Component component, String name) {
        toolbar.addElement(component, name);
    }

    /**
     * Frames are disposed, but dialogs are only hidden, so a dialog passed here can be shown
     * again.
     */
    public static void disposeFrame(Window window) {
        if (window instanceof Frame) {
            ((Frame) window).dispose();
        }
        if (window instanceof Dialog) {
            ((Dialog) window).setVisible(false);
        }
    }

    public static void disposeWindow(Window window) {
        window.dispose();
    }

    /**
     * A JTextArea gets a TextAreaFilter built from the format and its current line-wrap setting,
     * and its document must be a PlainDocument. The wrap value is passed as a plain boolean, so
     * changing line wrap later does not reach the filter. MelriniaTextField stores the format
     * itself, and other text components are left unchanged.
     */
    public static void setTextComponentFormat(JTextComponent textComponent, Format format) {
        if (textComponent instanceof JTextArea)
            ((PlainDocument) textComponent.getDocument()).setDocumentFilter(
                    new TextAreaFilter(0, ((JTextArea) textComponent).getLineWrap(), format));
        else if (textComponent instanceof MelriniaTextField) {
            ((MelriniaTextField) textComponent).setFormat(format);
        }
    }

    /**
     * Builds a ClientAction through GuiBuilder from menu, comp, menuTip and the icon, which is
     * included only when "icon." plus iconFile resolves to an image. The action is added as a
     * DocumentBrowser context listener so context changes reach it. It is also registered with the
     * adapter under actionName, and the button is a FlatButton with a 5-pixel empty border.
     */
    public static JButton createToolBarButton(AWTEventAdapter adapter, String comp, String menu, String iconFile, String menuTip
    ) {
        String actionName = menu;
        ImageGlyph image = ResourceManager.getManager().getImage(clientAppletClass != null ? clientAppletClass : (clientAppletClass = loadClass("com.melrinia.harver.ClientApplet")), "icon." + iconFile);
        GuiBuilder.ClientAction action = GuiBuilder.createAction(adapter, actionName, comp, comp, menuTip, image != null && image.getImage() != null ? new ImageIcon(image.getImage()) : null);
        DocumentBrowser browser = DocumentBrowser.getInstance();
        browser.addContextListener(action);
        adapter.registerAction(actionName, action);
        JButton button = new FlatButton(action);
        button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // When menu is null the action name is null too, so comp becomes the button's action
        // command.
        if (menu == null) button.setActionCommand(comp);
        adapter.add(actionName, button);
        return button;
    }

    public static void removeAllToolBarElements(Toolbar toolbar) {
        toolbar.removeAll();
    }

    public static void clearTree(JTree tree) {
        // Children are removed from the root node itself, not through the model, so no tree-model
        // event is fired here.
        DefaultMutableTreeNode root = getRootNode(tree);
        root.removeAllChildren();
    }

    private static DefaultMutableTreeNode getRootNode(JTree tree) {
        return (DefaultMutableTreeNode) getTreeModel(tree).getRoot();
    }

    private static DefaultTreeModel getTreeModel(JTree tree) {
        return (DefaultTreeModel) tree.getModel();
    }

    public static void clearMenuBar(JMenuBar menuBar) {
        // Removes from the last index down so the remaining indices stay valid; with 3 menus it
        // removes 2, then 1, then 0.
        for (int i = menuBar.getMenuCount(); i > 0;) {
            menuBar.remove(--i);
        }
    }

    public static JMenuBar createMenuBar() {
        return new JMenuBar();
    }

    public static void setFrameMenuBar(JFrame frame, JMenuBar menuBar) {
        frame.setJMenuBar(menuBar);
    }

    public static XItem getXListItem(Component component, Object value) {
        // Delegates the lookup to XTree or Table; any other component gives null.
        if (component instanceof XTree) {
            XTree tree = (XTree) component;
            return tree.getItem(value);
        } else if (component instanceof Table) {
            Table table = (Table) component;
            return table.getItem(value);
        }
        return null;
    }

    public static XItem setXListFontStyle(Component component, Vector path, int fontStyle) {
        return setXListFontStyle(component, path, fontStyle, false);
    }

    /**
     * path lists XItems from the top level down, and each is looked up among the children of the
     * node matched before it, recursively if recurse is set. A missing step, an empty path or a
     * component other than XTree gives null. The matched node's own XItem gets a "fontStyle" field
     * holding the style number as text. nodeChanged is then queued on the event thread so the node
     * is rendered again.
     */
    public static XItem setXListFontStyle(Component component, Vector path, int fontStyle, boolean recurse) {
        DefaultMutableTreeNode node = null;
        XItem res = null;
        if (component instanceof XTree) {
            final XTree list = (XTree) component;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) list.getModel().getRoot();
            for (int i = 0; i < path.size(); i++) {
                XItem xItem = (XItem) path.elementAt(i);
                node = recurse ? findNode(root, xItem, recurse) : findNode(root, xItem);
                if (node == null || node.getUserObject() == null) {
                    return null;
                } else {
                    root = node;
                }
            }
            if (node != null && node.getUserObject() != null) {
                res = (XItem) node.getUserObject();
                res.addField("fontStyle", String.valueOf(fontStyle));
                final DefaultMutableTreeNode node1 = node;
                Runnable run = new Runnable() {
                        public void run() {
                            ((DefaultTreeModel) list.getModel()).nodeChanged(node1);
                        }
                    };
                EventQueue.invokeLater(run);
            }
        }
        return res;
    }

    public static XItem setXListFontStyle(Component component, XItem xItem, int fontStyle) {
        return setXListFontStyle(component, xItem, fontStyle, false);
    }

    /**
     * For a Table the style is handed to XItemTableModel.setFontStyle. For an XTree the node is
     * found as in findNode, and its own XItem, not the argument, gets the "fontStyle" field before
     * nodeChanged is queued. The argument is returned in every case, including null.
     */
    public static XItem setXListFontStyle(Component component, XItem xItem, int fontStyle, boolean recurse) {
        if (component instanceof Table) {
            Table table = (Table) component;
            XItemTableModel model = (XItemTableModel) table.getModel();
            model.setFontStyle(xItem, fontStyle);
        } else if (component instanceof XTree) {
            final XTree list = (XTree) component;
            if (xItem == null) return xItem;
            final DefaultMutableTreeNode node = recurse ? findNode((DefaultMutableTreeNode) list.getModel().getRoot(), xItem, recurse) : findNode((DefaultMutableTreeNode) list.getModel().getRoot(), xItem);
            if (node != null && node.getUserObject() != null) {
                XItem xItem1 = (XItem) node.getUserObject();
                xItem1.addField("fontStyle", String.valueOf(fontStyle));
                Runnable runner = new Runnable() {
                        public void run() {
                            DefaultTreeModel treeModel = (DefaultTreeModel) list.getModel();
                            treeModel.nodeChanged(node);
                        }
                    };
                EventQueue.invokeLater(runner);
            }
        }
        return xItem;
    }

    /**
     * flag true collapses and false expands. The node is searched only among the root's direct
     * children, and findNode falls back to the root when nothing matches.
     */
    public static XItem setCollapsed(Component component, XItem xItem, boolean flag) {
        if (component instanceof XTree) {
            XTree xTree = (XTree) component;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) xTree.getModel().getRoot();
            DefaultMutableTreeNode node = findNode(root, xItem);
            if (node != null) {
                TreePath path = new TreePath(node.getPath());
                if (flag)
                    xTree.collapsePath(path);
                else
                    xTree.expandPath(path);
            }
        }
        return xItem;
    }

    /**
     * The column id is turned into an index, the name is written into the array from
     * getColumnNames, and a structure change is fired so the header is rebuilt. An index at or
     * past the array length is ignored.
     */
    public static void setTableColumnName(Table table, String col_n, String newName) {
        XItemTableModel model = table.getItemModel();
        int col = model.getColumnById(col_n);
        String[] names = model.getColumnNames();
        if (col < names.length) {
            names[col] = newName;
            model.fireTableStructureChanged();
        }
    }

    public static boolean isVisible(JComponent component) {
        return component.isVisible();
    }

    public static boolean isEnabled(JComponent component) {
        return component.isEnabled();
    }

    /**
     * Returns the component itself when it is already a Window; otherwise it returns the nearest
     * Window ancestor, or null when there is none.
     */
    public static Window getParentFrame(Component component) {
        if (component instanceof Window) return (Window) component;
        return SwingUtilities.getWindowAncestor(component);
    }

    public static void closeWindow(Window frame) {
        // hide is the older form of setVisible(false); dispose then releases the window's native
        // resources.
        frame.hide();
        frame.dispose();
    }

    /**
     * Two formats are accepted. The first is comma-separated decimals "r,g,b" with optional
     * spaces; a missing or non-numeric part leaves -1, and that or an out-of-range value such as
     * "255,0,300" gives null. The second is a hex string with or without "#", passed to
     * Color.decode, which throws NumberFormatException on bad input. Extra decimal parts after the
     * third are ignored.
     */
    public static Color parseColor(String colorStr) {
        if (colorStr == null) return null;
        if (colorStr.indexOf(',') > -1) {
            int r = -1, g = -1, b = -1;
            try {
                StringTokenizer st = new StringTokenizer(colorStr, ", ");
                if (st.hasMoreTokens()) {
                    r = Integer.parseInt(st.nextToken());
                    if (st.hasMoreTokens()) {
                        g = Integer.parseInt(st.nextToken());
                        if (st.hasMoreTokens()) {
                            b = Integer.parseInt(st.nextToken());
                        }
                    }
                }
            } catch (NumberFormatException nfe) {
            }
            if (r > -1 && r < 256 && g > -1 && g < 256 && b > -1 && b < 256) {
                return new Color(r, g, b);
            }
            return null;
        } else {
            // "ff0000" becomes "#ff0000" so that Color.decode reads it as hex and returns red.
            if (!colorStr.startsWith("#")) colorStr = "#" + colorStr;
            return Color.decode(colorStr);
        }
    }

    /**
     * Returns a Hashtable with Integer entries "width" and "height" for the default screen.
     */
    public static Hashtable getScreenSize() {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Hashtable res = new Hashtable();
        res.put("width", new Integer(dim.width));
        res.put("height", new Integer(dim.height));
        return res;
    }

    /**
     * Returns early when the bold state already matches. deriveFont with a style keeps the font's
     * family and size.
     */
    public static void setLabelBoldFontStyle(Component component, boolean flag) {
        Font font = component.getFont();
        if (font.isBold() == flag) return;
        component.setFont(font.deriveFont(flag ? Font.BOLD : Font.PLAIN));

    }

    public static void setLabelBoldFontStyle(Component component, XMLElement desc) {
        // The "bold" attribute defaults to "1". Only an explicit value other than "1" clears bold,
        // and this overload never turns bold on.
        String bold = desc.getStringAttribute("bold", "1");
        boolean isBold = "1".equals(bold);
        if (!isBold) setLabelBoldFontStyle(component, isBold);
    }

    public static void setTooltip(JComponent component, String text) {
        // A null text leaves any existing tooltip in place rather than clearing it.
        if (text != null) component.setToolTipText(text);
    }

    /**
     * Walks the slash path from the root by reference. An unmatched segment leaves the walk at the
     * last matched node, and later segments continue from there. The deepest matched node is
     * expanded and added to the current selection, which keeps any existing selected paths.
     */
    public static void selectTreeNode(JTree tree, String path) {
        if (path == null) return;
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        while (tokenizer.hasMoreTokens()) {
            String name_n = tokenizer.nextToken();
            for (Enumeration en = root.children(); en.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
                XItem item = (XItem) node.getUserObject();
                if (item != null && name_n.equals(item.getReference())) {
                    root = node;
                    break;
                }
            }
        }
        TreePath treePath = new TreePath(root.getPath());
        tree.expandPath(treePath);
        tree.addSelectionPath(treePath);
        getSelectedTreePath(tree);
    }

    /**
     * Joins the references of the lead selection path with "/", and nodes without an XItem
     * contribute nothing. For example, a root with no user object, then A, then B gives "A/B".
     * Returns null when nothing is selected.
     */
    public static String getSelectedTreePath(JTree tree) {
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null) return null;
        Object[] path = treePath.getPath();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < path.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[i];
            XItem xItem = (XItem) node.getUserObject();
            if (xItem != null) {
                buffer.append(xItem.getReference());
                if (i < path.length - 1) buffer.append("/");
            }
        }
        return buffer.toString();
    }

    /**
     * Uses the same walk as selectTreeNode but collects each matched XItem in order; "a/b" with
     * both present yields [itemA, itemB]. A null path or unmatched segments add nothing.
     */
    public static Vector getTreeNodes(XTree tree, String path) {
        Vector res = new Vector();
        if (path == null) return res;
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        while (tokenizer.hasMoreTokens()) {
            String name_n = tokenizer.nextToken();
            for (Enumeration en = root.children(); en.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
                XItem item = (XItem) node.getUserObject();
                if (name_n.equals(item.getReference())) {
                    root = node;
                    res.addElement(item);
                    break;
                }
            }
        }
        return res;
    }

    public static void showMessageDialog(Component owner, String text, String title, int msgtype, Locale locale) {
        // An owner that is null or not currently showing is replaced with DocumentBrowser's main
        // frame before the dialog opens.
        if (owner == null || !owner.isShowing())
            owner = DocumentBrowser.getInstance().getMainFrame();
        MessageDialog.showMessageDialog(owner, text, title, msgtype, locale);
    }

    public static void requestFocus(Component c) {
        if (c == null) return;
        c.requestFocus();
    }


    public static File showFolderChooser(Component parent, String title) {
        // Allows a single directory to be selected; returns null when the user cancels or the
        // dialog closes in error.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(title);
        int rc = fileChooser.showOpenDialog(parent);
        if (rc == JFileChooser.APPROVE_OPTION) return fileChooser.getSelectedFile();
        return null;
    }

    public static String getCurrentPanelName(JTabbedPane tab) {
        // Returns the selected tab's title, or null when no tab is selected (index -1).
        int index = tab.getSelectedIndex();
        return index != -1 ? tab.getTitleAt(index) : null;
    }

    public static int getComponentHeight(Component component) {
        return component.getHeight();
    }

    public static void setToolbarButtonColors(Component component, String bgColor, String pressedColor, String selectedColor) {
        // Each non-null string goes through Color.decode and so must be a number it accepts, such
        // as "#rrggbb"; null passes through as null. Components that are not FlatButtons are
        // ignored.
        if (component instanceof FlatButton) {
            FlatButton b = (FlatButton) component;
            b.setButtonColors(
                bgColor == null ? null : Color.decode(bgColor),
                pressedColor == null ? null : Color.decode(pressedColor),
                selectedColor == null ? null : Color.decode(selectedColor)
            );
        }
    }

    public static void setButtonIcon(JButton button, String iconFile) {
        Icon icon = null;
        String iconRef = null;
        // A null or blank name leaves the icon unchanged, as does a name GuiBuilder cannot turn
        // into an image.
        if (iconFile != null && iconFile.trim().length() != 0) {
            Image image = GuiBuilder.getImage(iconFile);
            if (image != null)
                button.setIcon(new ImageIcon(image));
        }
    }

    public static void setMenuItemEnabled(JMenuItem menuItem, boolean enabled) {
        menuItem.setEnabled(enabled);
    }

    public static void setMenuItemText(JMenuItem menuItem, String text) {
        // An XCheckBoxMenuItem also receives the text through setLabelText, and setText is then
        // applied to every kind of item.
        if (menuItem instanceof XCheckBoxMenuItem) {
            ((XCheckBoxMenuItem) menuItem).setLabelText(text);
        } else {
            menuItem.setText(text);
        }
        menuItem.setText(text);
    }

    public static String getMenuItemText(JMenuItem menuItem) {
        if (menuItem instanceof XCheckBoxMenuItem) {
            return ((XCheckBoxMenuItem) menuItem).getText();
        } else {
            return menuItem.getText();
        }
    }

    public static void setMenuItemSelected(XCheckBoxMenuItem menuItem, boolean selected) {
        // The selection lives on the embedded check box returned by getCheckBox, not on the menu
        // item's own model.
        menuItem.getCheckBox().setSelected(selected);
    }

    public static boolean isMenuItemSelected (XCheckBoxMenuItem menuItem) {
        return menuItem.getCheckBox().isSelected();
    }

    public static void insertToMenu(Adapter adapter, JMenu menu, XMLElement element, int index) {
        // A negative index counts from the end: with 5 items, -1 becomes 4 and inserts before the
        // last item.
        if (index < 0) index = menu.getItemCount() + index;
        menu.insert(GuiBuilder.createMenuItem(element, adapter), index);
    }

    public static void removeFromMenu(Adapter adapter, JMenu menu, int from, int to) {
        // A negative to counts from the end, as in insertToMenu. Items shift down after each
        // removal, so the item at from is removed to-from+1 times, and its adapter entry is
        // re-registered as "EMPTY" first. Example: with items 0 to 5, from 2 and to -2 give to 4,
        // which removes original items 2, 3 and 4.
        if (to < 0) to = menu.getItemCount() + to;
        for (int i = from; i <= to; i++) {
            adapter.add(adapter.getCompName(menu.getItem(from)), "EMPTY", -1);
            menu.remove(from);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause, so
     * callers need no checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Class used to look up icon resources through ResourceManager; setFrameIconByName or
     * createToolBarButton fills it on first use.
     */
    static Class clientAppletClass;
}
