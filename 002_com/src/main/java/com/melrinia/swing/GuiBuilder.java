/*
 * Builds Swing component trees from XMLElement descriptions: createContainer walks a panel or
 * tabpanel element, creates its layout, border and per-child constraints, and sends each leaf tag
 * through createComponent. It registers built components and actions by id with the
 * AWTEventAdapter passed down, and the same adapter reaches every nested call. Separate entry
 * points build split-pane frame sets, trees, tables, menus, toolbars and screens, and applyPattern
 * merges named view elements into a pattern element before building. Two static tables are shared
 * by every build: vars, filled by "var" elements and read when "$name" parameter values are
 * resolved, and checkboxgroups, which holds radio button groups by name. A variable therefore
 * affects only parameters read after its "var" element has been processed, and a container's own
 * layout is read before any of its children.
 */
package com.melrinia.swing;

import com.melrinia.awtx.GraphicsUtil;
import com.melrinia.awtx.ImageGlyph;
import com.melrinia.awtx.XCheckBoxMenuItem;
import com.melrinia.awtx.XItem;
import com.melrinia.awtx.event.AWTEventAdapter;
import com.melrinia.awtx.event.Adapter;
import com.melrinia.harver.comps.EngineIndicator;
import com.melrinia.harver.comps.EngineStateIndicator;
import com.melrinia.harver.comps.TimeIndicator;
import com.melrinia.harver.core.Context;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.service.PushChannelFormater;
import com.melrinia.service.TransportEngine;
import com.melrinia.swing.border.EncloseBorder;
import com.melrinia.swing.table.Table;
import com.melrinia.swing.tree.XTree;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.thesaurus.Topic;
import com.melrinia.util.ResourceManager;
import com.melrinia.util.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * <p>
 * Описание:</b> Методы из класса позволяют строить компоненты запрашиваемые
 *  интерфейсом enjine-а
 */
public class GuiBuilder {
  /**
   * The index order matches FlowLayout.LEFT, CENTER and RIGHT (0, 1, 2), so the findIdx result
   * goes straight to setAlignment.
   */
  static final String[] FLOW_LAYOUT_CONSTRAINTS = {"LEFT", "CENTER", "RIGHT"};
  /**
   * The index order equals the GridBagConstraints fill values NONE=0, BOTH=1, HORIZONTAL=2,
   * VERTICAL=3.
   */
  static final String[] FILL_CONSTRAINTS = {"NONE", "BOTH", "HORIZONTAL", "VERTICAL"};
  /**
   * GridBagConstraints anchors run from CENTER=10 to NORTHWEST=18 in this order, so
   * createGridBagLayoutConstraints adds 10 to the index; "EAST" is index 3 and becomes 13.
   */
  static final String[] ANCHOR_CONSTRAINTS = {
    "CENTER", "NORTH", "NORTHEAST", "EAST", "SOUTHEAST", "SOUTH",
    "SOUTHWEST", "WEST", "NORTHWEST"
  };
  /**
   * Subtracting 1 from the index gives GridBagConstraints.RELATIVE (-1) and REMAINDER (0); only
   * these two words map to those values.
   */
  static final String[] GRID_CONSTRAINTS = {"RELATIVE", "REMAINDER"};
  /**
   * Table column ALIGN values are matched against this array, and the index found selects the
   * entry of ALIGN_CONSTRAINTS at the same position.
   */
  static final String[] COLUMN_CONSTRAINTS = FLOW_LAYOUT_CONSTRAINTS;
  /**
   * Parallel to FLOW_LAYOUT_CONSTRAINTS: the index of "LEFT", "CENTER" or "RIGHT" gives the
   * matching SwingConstants alignment for labels and table columns.
   */
  static final int[] ALIGN_CONSTRAINTS = { SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT };
  /**
   * Same values as ALIGN_CONSTRAINTS, indexed the same way by createLink.
   */
  static final int[] SWING_CONSTANTS = {SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT};
  static final String[] SCROLLBAR_CONSTRAINTS = {"NONE", "HORIZONTAL", "VERTICAL", "BOTH"};

  /**
   * Variables from "var" elements, keyed by name; it is static and only ever added to here, so a
   * variable defined while building one form is still seen by later forms.
   */
  private static Properties vars = new Properties();

  /**
   * Supplies localized captions through getString and icon images through getImage for trees,
   * menus and buttons.
   */
  private static ResourceManager rm = ResourceManager.getManager();

  /**
   * Prepended to plain icon names before the resource manager lookup, so "save" is looked up as
   * "icon.save".
   */
  private static final String ICON_PREFIX = "icon.";

  /**
  * After a combo box selection moves the focus to the next editable text component
  * of the same focus cycle.
  */
  private static ActionListener comboBoxFocusChanger = new ActionListener () {
    public void actionPerformed(ActionEvent e) {
      // Events fired outside the event dispatch thread are ignored, so focus is moved only from
      // UI-thread selections.
      if(!EventQueue.isDispatchThread()) return;
      Component src = (Component)e.getSource();
      Container container = src.getFocusCycleRootAncestor();
      FocusTraversalPolicy ftp = container.getFocusTraversalPolicy();
      Component c = src;
      // Walks the focus traversal order from the combo onward and stops at the first editable text
      // component, or when the walk comes back around to the combo itself.
      do {
        c = ftp.getComponentAfter(container,c);
        if(c instanceof JTextComponent) {
          if(((JTextComponent)c).isEditable()){
            ((JTextComponent)c).requestFocusInWindow();
            break;
          }
        }
      } while(c != src);
    }
  };

  /**
   * Group name to ButtonGroup; being static, radio buttons with the same group attribute share one
   * group even when built in different containers or forms.
   */
  private static Hashtable checkboxgroups = new Hashtable();

 

  /**
  * Создает контейнер из XML описания.
  * @param gui тэг "form", "panel" или "tabpanel"
  * @param adapter адаптер если явно не указан, то создается  
  * @return построенный контейнер
  */
  public static Container createContainer(XMLElement gui,AWTEventAdapter adapter) {
    // Runtime failures are printed and then rethrown, so callers still receive the exception.
    try {
      // For a "form", the first panel or tabpanel child replaces gui and the other children are
      // skipped; with no such child the form element itself is built as a plain panel.
      if(gui.getName().equals("form")) { // skip possible form and save layout
        for (Enumeration gen = gui.enumerateChildren(); gen.hasMoreElements(); ) {
          XMLElement element = (XMLElement)gen.nextElement();
          String name = element.getName();
          if(name.equals("panel")||name.equals("tabpanel")) {
            gui = element;
            break;
          }
        }
      }

      // A default adapter is created only at the top call; nested calls get the same one, so every
      // id in the tree lands in a single adapter.
      if (adapter == null) adapter = new AWTEventAdapter("$");
      // Only "panel" children become tabs; an unnamed one is titled "tab" plus its index among all
      // children, so a panel at index 2 is titled "tab2".
      if(gui.getName().equals("tabpanel")) {
        Vector vtmp = gui.getChildren();
        JTabbedPane jtp = new JTabbedPane();
        for (int i = 0; i < vtmp.size(); i++) {
          XMLElement el = (XMLElement)vtmp.elementAt(i);
          if("panel".equals(el.getName())) {
            jtp.addTab(el.getStringAttribute("name","tab"+i),
                       createContainer(el,adapter));
          }
        }
        if(gui.getStringAttribute("id")!=null)
          adapter.add(gui.getStringAttribute("id"),jtp, 8);
        return jtp;
      }

      // layout stays null when there is no layout child or its name is not recognized, and a
      // JPanel with a null layout places children only by their explicit bounds.
      JComponent container = new JPanel();
      LayoutManager layout = null;
      XMLElement layoutDesc = findNode(gui, "layout");
      if (layoutDesc != null)
        layout = createLayout(layoutDesc);
      container.setLayout(layout);

      if(gui.getStringAttribute("id")!=null)
        adapter.add(gui.getStringAttribute("id"),container, 0);

      Border border = findBorder(gui);
      if (border != null)
        container.setBorder(border);

      Vector vtmp = gui.getChildren();
      for (int i = 0; i < vtmp.size(); i++) {
        Component comp = null;
        XMLElement element = (XMLElement)vtmp.elementAt(i);
        // Each child's constraints come from its own "constraints" element and are interpreted for
        // the parent's layout type, before the child itself is built.
        Object layoutConstraintObj = findLayoutConstraints(element, layout);
        String compName = element.getName();
        // A "var" adds no component; it only updates the shared vars, so it must come before the
        // parameters that refer to it.
        if (compName.equals("var")) // store var
          defun(element);
        else if (compName.equals("panel") ||
                 compName.equals("frame") ||
                 compName.equals("tabpanel"))
          comp = createContainer(element,adapter);
        else if (compName.equals("border") ||
                 compName.equals("layout") ||
                 compName.equals("constraints"))
          comp = null; // ignore
        else {
          // The adapter keeps the bare component under its id, while the container receives
          // whatever wrap returns, which may be a JScrollPane around it.
          JComponent atom = createComponent(element,adapter);
          String id = element.getStringAttribute("id");
          if(id!=null)
            adapter.add(id,atom);
          comp = wrap(atom);
        }
        // For BorderLayout the constraint is a position string, for GridBagLayout a
        // GridBagConstraints, and otherwise null.
        if(comp != null)
          container.add(comp, layoutConstraintObj);
      }
      // The background is applied after the children are added, through
      // GuiHelper.setComponentBackground.
      String bgColor = gui.getStringAttribute("background");
      if (bgColor != null)
        GuiHelper.setComponentBackground(container,GraphicsUtil.parseColor(bgColor));

      // With type "2" the whole panel is returned inside a JScrollPane; the id registered above
      // still refers to the inner panel.
      if (gui.getStringAttribute("type", "0").equals("2"))
        return new JScrollPane(container);
      return container;
    } catch (RuntimeException e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Chooses the builder by the name attribute ("flow", "border", "grid", "gridbag"); any other
   * name gives null, which leaves the container with a null layout.
   */
  private static LayoutManager createLayout(XMLElement layoutDesc) {
    if (layoutDesc.getStringAttribute("name").equals("flow"))
      return createFlowLayout(layoutDesc);
    else if(layoutDesc.getStringAttribute("name").equals("border"))
      return createBorderLayout(layoutDesc);
    else if(layoutDesc.getStringAttribute("name").equals("grid"))
      return createGridLayout(layoutDesc);
    else if(layoutDesc.getStringAttribute("name").equals("gridbag"))
      return createGridBagLayout(layoutDesc);
    return null;
  }

  /**
   * Only BorderLayout and GridBagLayout use constraint objects here; children of any other layout
   * are added with null.
   */
  private static Object createLayoutConstraints(XMLElement constraints,LayoutManager layout) {
    if(layout instanceof BorderLayout)
      return createBorderLayoutConstraints(constraints);
    else if(layout instanceof GridBagLayout)
      return createGridBagLayoutConstraints(constraints);
    return null;
  }

  /**
   * Each child is a parameter with name and value attributes, and getParam matches only its own
   * name, so one child sets at most one property and a later duplicate overrides an earlier one.
   */
  private static LayoutManager createFlowLayout(XMLElement layoutDesc) {
      FlowLayout flowLayout = new FlowLayout();
      Vector childs = layoutDesc.getChildren();
      for (int i = 0; i < childs.size(); i++) {
        XMLElement element = (XMLElement)childs.elementAt(i);
        if(getParam(element, "align") != null)
          flowLayout.setAlignment(findIdx(getParam(element, "align"), FLOW_LAYOUT_CONSTRAINTS));
        if(getParam(element, "hgap") != null)
          flowLayout.setHgap(Integer.parseInt(getParam(element, "hgap")));
        if(getParam(element, "vgap") != null)
          flowLayout.setVgap(Integer.parseInt(getParam(element, "vgap")));
      }
      return flowLayout;
  }

  /**
   * Parameters apply in document order to a GridLayout that starts at one row and zero columns;
   * since GridLayout rejects rows and columns both being zero, a rows value of 0 must come after a
   * nonzero cols parameter.
   */
  private static LayoutManager createGridLayout(XMLElement layoutDesc) {
      GridLayout gridLayout = new GridLayout();
      Vector childs = layoutDesc.getChildren();
      for (int i = 0; i < childs.size(); i++) {
        XMLElement element = (XMLElement)childs.elementAt(i);
        if(getParam(element, "hgap") != null)
          gridLayout.setHgap(Integer.parseInt(getParam(element, "hgap")));
        if(getParam(element, "vgap") != null)
          gridLayout.setVgap(Integer.parseInt(getParam(element, "vgap")));
        if(getParam(element, "cols") != null)
          gridLayout.setColumns(Integer.parseInt(getParam(element, "cols")));
        if(getParam(element, "rows") != null)
          gridLayout.setRows(Integer.parseInt(getParam(element, "rows")));
      }
      return gridLayout;
  }

  /**
   * No parameters are read; all placement comes from each child's GridBagConstraints.
   */
  private static LayoutManager createGridBagLayout(XMLElement layoutDesc) {
    return new GridBagLayout();
  }

  /**
   * Starts from the GridBagConstraints defaults and lets each parameter child override one field;
   * values pass through getParam, so "$name" references resolve.
   */
  public static Object createGridBagLayoutConstraints(XMLElement constraints) {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();

      Vector childs = constraints.getChildren();
      for (int i = 0; i < childs.size(); i++) {
        XMLElement element = (XMLElement)childs.elementAt(i);
        if (getParam(element, "ipadx") != null)
          gridBagConstraints.ipadx = Integer.parseInt(getParam(element, "ipadx"));
        if (getParam(element, "ipady") != null)
          gridBagConstraints.ipady = Integer.parseInt(getParam(element, "ipady"));
        if (getParam(element, "gridwidth") != null)
          gridBagConstraints.gridwidth = Integer.parseInt(getParam(element, "gridwidth"));
        if (getParam(element, "gridheight") != null)
          gridBagConstraints.gridheight = Integer.parseInt(getParam(element, "gridheight"));
        if (getParam(element, "weightx") != null)
          gridBagConstraints.weightx = parseDouble(getParam(element, "weightx"));
        if (getParam(element, "weighty") != null)
          gridBagConstraints.weighty = parseDouble(getParam(element, "weighty"));
        if (getParam(element, "fill") != null)
          gridBagConstraints.fill = findIdx(getParam(element, "fill"), FILL_CONSTRAINTS);
        // "NORTH" is index 1 and becomes anchor 11, GridBagConstraints.NORTH.
        if (getParam(element, "anchor") != null)
          gridBagConstraints.anchor = findIdx(getParam(element, "anchor"), ANCHOR_CONSTRAINTS)+10;
        // "RELATIVE" gives -1 and "REMAINDER" gives 0; only these two words are recognized.
        if (getParam(element, "gridx") != null)
          gridBagConstraints.gridx = findIdx(getParam(element, "gridx"), GRID_CONSTRAINTS)-1;
        if (getParam(element, "gridy") != null)
          gridBagConstraints.gridy = findIdx(getParam(element, "gridy"), GRID_CONSTRAINTS)-1;
        // The value is four space-separated integers in top, left, bottom, right order, as in "2 4
        // 2 4".
        if (getParam(element, "insets") != null)
          gridBagConstraints.insets = insetsFromString(getParam(element, "insets"));
      }
      return gridBagConstraints;
    }

  private static LayoutManager createBorderLayout(XMLElement layoutDesc) {
      BorderLayout borderLayout = new BorderLayout();
      Vector childs = layoutDesc.getChildren();
      for (int i = 0; i < childs.size(); i++) {
        XMLElement element = (XMLElement)childs.elementAt(i);
        if(getParam(element, "hgap") != null)
          borderLayout.setHgap(Integer.parseInt(getParam(element, "hgap")));
        if(getParam(element, "vgap") != null)
          borderLayout.setVgap(Integer.parseInt(getParam(element, "vgap")));
      }
      return borderLayout;
  }

  /**
   * Returns null unless this element's name attribute equals the requested name, which lets
   * callers loop over all parameter children.
   */
  private static String getParam(XMLElement element,String name) {
    if(element.getStringAttribute("name").equals(name))
      if(element.getStringAttribute("value") != null) {
        String val = element.getStringAttribute("value");
        // A single-token value beginning with "$" is replaced by that variable, and an undefined
        // variable gives an empty string, which the numeric parsers then reject.
        if (val.indexOf(" ") == -1) {
          if(val.startsWith("$"))
            return vars.getProperty(val.substring(1),"");
          return val;
        }
        // A value containing spaces is rebuilt token by token with variables replaced and a space
        // after every token, so "$pad 4" with pad=2 returns "2 4 ".
        StringTokenizer tempTok = new StringTokenizer(val, " ");
        String temp = "";
        while (tempTok.hasMoreTokens()) {
          String tempString = tempTok.nextToken();
          if(tempString.startsWith("$")) {
            tempString = vars.getProperty(tempString.substring(1),"");
          }
          temp += tempString + " ";
        }
        return temp;
      }
    return null;
  }

  /**
   * The last "pos" parameter wins, with "Center" as the default; BorderLayout compares the string
   * exactly, so values must read like "North" or "South".
   */
  private static Object createBorderLayoutConstraints(XMLElement content) {
    String pos = "Center";
    Vector childs = content.getChildren();
    for (int i = 0; i < childs.size(); i++) {
      XMLElement element = (XMLElement)childs.elementAt(i);
      if(getParam(element,"pos") != null) pos = getParam(element,"pos");
    }
    return pos;
  }

  /**
   * Case-insensitive linear search that returns the first matching index, or -1 when no entry
   * matches.
   */
  private static int findIdx(String name, String[] store) {
    int idx = -1;
    for (int i = 0; i < store.length; i++) {
      if(name.equalsIgnoreCase(store[i])) return i;
    }
    return idx;
  }

  private static double parseDouble(String num) {
    return new Double(num).doubleValue();
  }

  /**
   * Needs at least four tokens in top, left, bottom, right order; fewer throw
   * NoSuchElementException, and extra tokens are ignored.
   */
  private static Insets insetsFromString(String instring) {
    StringTokenizer stz = new StringTokenizer(instring, " ");
    return new Insets(
      Integer.parseInt(stz.nextToken()),
      Integer.parseInt(stz.nextToken()),
      Integer.parseInt(stz.nextToken()),
      Integer.parseInt(stz.nextToken()));
  }

  /**
   * Looks only at direct children and builds the first "layout" found, for elements such as ipane
   * that have no other children built.
   */
  private static LayoutManager findLayout(XMLElement content) {
    Vector childs = content.getChildren();
    for (int i = 0; i < childs.size(); i++) {
      XMLElement element = (XMLElement)childs.elementAt(i);
      if(element.getName().equals("layout")) return createLayout(element);
    }
    return null;
  }

  /**
   * A GridBagLayout child with no constraints element still gets a fresh default
   * GridBagConstraints, while other layouts get null.
   */
  private static Object findLayoutConstraints(XMLElement content, LayoutManager layout) {
    Vector childs = content.getChildren();
    for (int i = 0; i < childs.size(); i++) {
      XMLElement element = (XMLElement)childs.elementAt(i);
      if(element.getName().equals("constraints"))
        return createLayoutConstraints(element, layout);
    }
    if(layout instanceof GridBagLayout)
      return new GridBagConstraints();
    else return null;
  }

  /**
   * Only the first direct "border" child is used; createBorder returns null for names it does not
   * know.
   */
  private static Border findBorder(XMLElement content) {
    Vector childs = content.getChildren();
    for (int i = 0; i < childs.size(); i++) {
      XMLElement element = (XMLElement)childs.elementAt(i);
      if(element.getName().equals("border")) return createBorder(element);
    }
    return null;
  }

  /**
   * A later var with the same name overwrites the earlier one, and since Properties is a
   * Hashtable, a var with no name or value makes put throw NullPointerException.
   */
  private static void defun(XMLElement element) {
    String name = element.getStringAttribute("name");
    String value = element.getStringAttribute("value");
    vars.put(name,value);
  }

  /**
   * "ETCHED" gives an EncloseBorder whose enclose amount comes from a "param" named "enclose" (15
   * when its value is absent), "LOWERED" gives a lowered bevel, and "TITLED" gives a titled border
   * with an empty title.
   */
  private static Border createBorder(XMLElement element) {
    String boradName = element.getStringAttribute("name");
    Border result = null;
    if(boradName.equals("ETCHED")) {
      EncloseBorder brd = new EncloseBorder();
      for (Enumeration en = element.enumerateChildren(); en.hasMoreElements(); ) {
        XMLElement param = (XMLElement)en.nextElement();
        if(param .getName().equalsIgnoreCase("param")&&
           "enclose".equalsIgnoreCase(param.getStringAttribute("name")))
          brd.setEnclose(param.getIntAttribute("value",15));
      }
      result = brd;
    }
    else if(boradName.equals("LOWERED")) {
      result = BorderFactory.createLoweredBevelBorder();
    }
    else if(boradName.equals("TITLED")) {
      result = BorderFactory.createTitledBorder("");
    }
    return result;
  }

  /**
   * The tag is interned so that the == comparisons against string literals behave like equals;
   * unknown tags, and a null name, fall through to a button.
   */
  public static JComponent createComponent(XMLElement comp, AWTEventAdapter adapter) {
    String name = comp.getName();
    String tag = name!=null?name.intern():null;
    if (tag == "label") return createJLabel(comp);
    else if(tag == "choice") return createChoice(comp);
    else if(tag == "checkbox") return createCheckbox(comp);
    else if(tag == "textfield") return createJTextField(comp);
    else if(tag == "textarea") return createJTextArea(comp);
    else if(tag == "link") return createLink(comp,adapter);
    else if(tag == "button") return createJButton(comp,adapter);
    else if(tag == "table") return createTable(comp,adapter);
    else if(tag == "indicator") return createIndicator(comp,adapter);
    else if(tag == "frameset") {
      return createFrameSet(comp,adapter);
    } else if(tag == "ipane") return createIPane(comp);
    else if(tag == "separator") return createSeparator(comp);
    else if(tag == "image-pane") return createImagePane(comp);
    else if(tag == "list") return createList(comp);
    else return createJButton(comp,adapter);
  }

  /**
   * Only the upper-case ROWS attribute is read, and it sets the number of visible rows.
   */
  private static XList createList(XMLElement comp) {
    XList list = new XList();
    String rows = comp.getStringAttribute("ROWS");
    if (rows != null) list.setVisibleRowCount(Integer.parseInt(rows));
    return list;
  }

  /**
  * Конструирует компонент Table
  * @param tableDesc XMLElement содержащий описание содержимого таблицы
  *
  */
  public static Table createTable(XMLElement tableDesc, AWTEventAdapter adapter) {
    // The NAME attribute names the table and also keys the client properties that hold its saved
    // columns.
    Table table = new Table(tableDesc.getStringAttribute("NAME",""));

    String id = tableDesc.getStringAttribute("id");
    if(id!=null) table.setID(id);

    // Sorting is on unless sorted is given and differs from "1".
    table.setSorted(tableDesc.getStringAttribute("sorted", "1").equals("1"));
  	String autoResize = tableDesc.getStringAttribute ("autoResizeMode");
  	if (autoResize != null)
      table.setAutoResizeMode(Integer.parseInt(autoResize));
    // multipleMode "1" allows multiple interval selection; any other value, or none, allows a
    // single row.
    boolean multiple = tableDesc.getStringAttribute("multipleMode", "").equals("1");
    table.getSelectionModel().setSelectionMode(multiple?ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:ListSelectionModel.SINGLE_SELECTION);

    // A managed table collects the ids of columns marked default into a ";"-separated list, such
    // as "code;name;", which serves as the fallback column set.
    boolean managed = tableDesc.getBooleanAttribute("managed", "1","0", false);
    StringBuffer defaultColumns = null;
    if (managed) {
      defaultColumns = new StringBuffer();
      table.setManaged(true);
    }
    Vector keys = new Vector();
    for (Enumeration e = tableDesc.enumerateChildren(); e.hasMoreElements(); ) {
      Object child = e.nextElement();
      if(((XMLElement)child).getName().equals("column")) {
        String name = ((XMLElement)child).getStringAttribute("name");
        // A column without a name stops the build; its id defaults to that name.
        if(name == null) throw new RuntimeException("Не найдено название столбца в теге :" + child);
        String colId = ((XMLElement)child).getStringAttribute("id",name);

        // Without WIDTH the width is the name's length, so a column named "Price" gets 5.
        int colWidth = Integer.parseInt(((XMLElement)child).getStringAttribute("WIDTH",Integer.toString(name.length())));
        String colAlign = ((XMLElement)child).getStringAttribute("ALIGN", COLUMN_CONSTRAINTS[0]);
        int dat_col_align = ALIGN_CONSTRAINTS[2];
        // ALIGN is compared case-sensitively with LEFT, CENTER and RIGHT; it defaults to LEFT, and
        // an unmatched value leaves the column right-aligned.
        for (int i = 0; i < COLUMN_CONSTRAINTS.length; i++) {
          if(COLUMN_CONSTRAINTS[i].equals(colAlign)) {
            dat_col_align = ALIGN_CONSTRAINTS[i];
            break;
          }
        }
        String colName = ((XMLElement)child).getStringAttribute("NAME");
        ImageIcon colIcon = null;
        String icon = ((XMLElement)child).getStringAttribute("ICON");
        if (icon != null && icon.length() > 0) colIcon = new ImageIcon(getImage(icon));
        table.addColumn(colId,colName,((XMLElement)child).getStringAttribute("TYPE", "text"),colIcon,colWidth,dat_col_align);
        if (managed) {
          if (((XMLElement)child).getBooleanAttribute("default", "1","",false)) {
            defaultColumns.append(((XMLElement)child).getStringAttribute("id",name));
            defaultColumns.append(";");
          }
        }
        // REF is a thesaurus path, resolved through getObjectFromThesaurus; a formatter is added
        // only when the path resolves.
        String ref = ((XMLElement)child).getStringAttribute("REF");
        if (ref != null && ref.trim().length() > 0) {
          Thesaurus tr = getRefFromThesaurus(ref);
          if (tr != null) {
            table.addFormater(new PushChannelFormater(colId, tr));
          }
        }
      } else if(((XMLElement)child).getName().equals("index")) {
        // Index elements are only collected here and applied after every column exists, so an
        // index may name a column declared later.
        keys.add(child);
      } else if(((XMLElement)child).getName().equals("menu")) {
        table.setJPopupMenu(createPopupMenu((XMLElement)child, adapter));
      }
    }
    if (managed) {
      // The saved order under NAME+"all" is restored first and the saved column set under NAME
      // second; if either fails the default list is applied, and a failed order restore skips the
      // second call. For NAME "orders" the keys are "ordersall" and "orders".
      if (!table.restoreColumnsOrder(DocumentBrowser.getInstance().getClientProperty(tableDesc.getStringAttribute("NAME", "")+"all"))
          || !table.restoreColumns(DocumentBrowser.getInstance().getClientProperty(tableDesc.getStringAttribute("NAME", ""))))
        table.restoreColumns(defaultColumns.toString());
    }
    for (int i = 0; i < keys.size(); i++) {
      XMLElement panel = (XMLElement)keys.get(i);
      String name = panel.getStringAttribute("name");
      if(name == null) throw new RuntimeException("Не найдено название столбца в теге :" + panel);
      // Mode "DESC" in any case marks the index descending; anything else sorts ascending.
      table.addIndex(name,panel.getStringAttribute("mode", "ASC").equalsIgnoreCase("DESC"));
    }
    // If registering the table as a consumer fails, the error is dropped and the table is still
    // returned.
    try {
      DocumentBrowser.getInstance().addConsumer(table);
    } catch(Exception ex) {
    }
    return table;

  }

  /**
  * Конструирует компонент-фрэймсет,
  * @param child XMLElement содержащий информацию для построения фрэймсета:
  * <p>
  * < frameset size="50" mode="0" constraints="20%" />
  * <frame ...>...</frame>
  * </p>
  * mode - вертикальное или горизонтальное разбиение.
  */
  public static XSplitPane createFrameSet(XMLElement child, AWTEventAdapter adapter) {
    // mode "0", the default, gives a vertical split (top and bottom); any other value splits
    // horizontally.
    XSplitPane splitPane = new XSplitPane(
            child.getStringAttribute("mode","0").equals("0")?JSplitPane.VERTICAL_SPLIT:JSplitPane.HORIZONTAL_SPLIT,true
    );
    splitPane.setBorder(null);
    Vector vtmp = child.getChildren();
    double weight = 0.0;
    // Only the first two children are read; each supplies one side of the split.
    for (int i = 0; i < vtmp.size() && i < 2; i++) {
      XMLElement el = (XMLElement)vtmp.elementAt(i);
      Component comp = null;
      Vector schildren = el.getChildren();
      // A frame whose first child is a frameset nests another split pane, a single other child is
      // built by createFrame, and several children build the frame element itself as a container;
      // an empty frame adds nothing.
      if (schildren.size() != 0) {
        XMLElement relement = (XMLElement)schildren.elementAt(0);
        if(relement.getName().equals("frameset")) {
          comp = createFrameSet(relement,adapter);
        } else {
          if(schildren.size() == 1)
            comp = createFrame(relement,adapter);
          else
            comp = createContainer(el,adapter);
        }
      }
      if(comp != null) {
        if(el.getStringAttribute("name")!=null)
          adapter.add(el.getStringAttribute("name"),comp, -1);

        String weights = el.getStringAttribute("constraints");
        if(weights != null) {
          if(weights.indexOf('%') > -1) {
            if(weight == 0.0) {
              weight = Integer.parseInt(weights.substring(0,weights.indexOf('%')))/100.0;
              if (i == 1) weight = 1-weight;
            }
          }
        }

        // size is a pixel divider location and is honoured only on the first child.
        String size = el.getStringAttribute("size");
        if(size != null) {
          int size1 = Integer.parseInt(size);
          if(i == 0) {
            splitPane.setDividerLocation(size1);
          }
        }

        // JSplitPane puts the first added component on the left or top and the second on the right
        // or bottom; wrap adds scroll panes for trees, tables, text areas and lists.
        splitPane.add(wrap(comp));
      }
    }

    return splitPane;
  }

  /**
   * A "tree" element gives a JTree; anything else is built through createContainer.
   */
  public static Component createFrame(XMLElement child, AWTEventAdapter adapter) {
    if (child.getName().equals("tree")) {
      return createTree(child,adapter);
    } else {
      Component comp = createContainer(child,adapter);
      if (comp == null) {
        comp = new JPanel();
        comp.setBackground(Color.white);
      }
      return comp;
    }
  }

  public static JTree createTree(XMLElement element, AWTEventAdapter adapter) {
    // Top-level entries with a module attribute are kept only when the context has the property
    // "enable." plus that module, so module="reports" needs "enable.reports".
    Context context = DocumentBrowser.getInstance().getContext();
    Enumeration en = element.enumerateChildren();

    DefaultMutableTreeNode top = new DefaultMutableTreeNode();
    XTree tree = new XTree(top);
    // Repaints are ignored while nodes are added and turned back on once the root is set.
    tree.setIgnoreRepaint(true);
    while (en.hasMoreElements()) {
      element = (XMLElement)en.nextElement();
      if (element.getStringAttribute("module") != null) {
        if (context.getProperty("enable."+element.getStringAttribute("module")) == null) continue;
      }
      String name = element.getStringAttribute("name_n");
      // name_n is taken as literal text; otherwise the name attribute is looked up as a key
      // through the resource manager.
      String caption = name != null?name:rm.getString(element.getStringAttribute("name"));
      XItem item = new XItem(caption);
      // Top-level icons always go through the resource manager with the "icon." prefix, unlike
      // createNode, which uses getImage and only when an icon attribute exists.
      item.setIcon(rm.getImage(getClientAppletClass(),ICON_PREFIX+element.getStringAttribute("icon")).getImage());
      String action = element.getStringAttribute("action");
      // With no action attribute, the entry's name serves as its action.
      if(action == null) action = element.getStringAttribute("name");
      if(action!=null) item.addField("action",action);

      if(element.getStringAttribute("name")!=null)
        item.setReference(element.getStringAttribute("name"));
      if(element.getStringAttribute("icon")!=null)
        item.addField("icon",element.getStringAttribute("icon"));
      DefaultMutableTreeNode itemNode = new DefaultMutableTreeNode(item);
      top.add(itemNode);
      // Builds the children of this element under the node just added.
      createNode(element,tree,itemNode,adapter);
    }
    ((DefaultTreeModel)tree.getModel()).setRoot(top);
    // The tree is registered under the fixed key "tree", so two trees built with one adapter share
    // that key.
    adapter.add("tree",tree);
    tree.setIgnoreRepaint(false);
    tree.setBorder(BorderFactory.createEtchedBorder());

    return tree;
  }

  public static XTree createCustomTree(String viewName, Adapter adapter, boolean multiSelection) {
    return createCustomTree(viewName,adapter);
  }

  public static XTree createCustomTree(String viewName, Adapter adapter) {
    XTree tree = new XTree(new DefaultMutableTreeNode());
    tree.setName(viewName);
    adapter.add(viewName,tree, 12);
    return tree;
  }

  /**
   * Each child of element becomes a node under top and recurses into its own children; with top
   * null each child becomes the model root in turn, and its children are built under it.
   */
  public static void createNode( XMLElement element,
                                 final JTree tree,
                                 DefaultMutableTreeNode top,
                                 final AWTEventAdapter adapter) {
    // The same module filter as createTree applies: an element is skipped unless "enable." plus
    // its module is set in the context.
    Context context = DocumentBrowser.getInstance().getContext();
    boolean append = false;
    if(element.enumerateChildren().hasMoreElements()) {
      Enumeration autor = element.enumerateChildren();
      while (autor.hasMoreElements()) {
        element = (XMLElement)autor.nextElement();
        if (element.getStringAttribute("module") != null) {
          if (context.getProperty("enable."+element.getStringAttribute("module")) == null) continue;
        }
        String name = element.getStringAttribute("name_n");
        String caption = name != null?name:rm.getString(element.getStringAttribute("name"));
        XItem item = new XItem(caption);
        // The icon name is stored as a field, and the image is loaded through getImage, from the
        // thesaurus for "resources/" paths and from the resource manager otherwise.
        String icon = element.getStringAttribute("icon");
        if (icon != null) {
          item.addField("icon",icon);
          item.setIcon(getImage(icon));
        }
        // action falls back to name, and with neither attribute no action field is added.
        if (element.getStringAttribute("action") != null)
          item.addField("action",element.getStringAttribute("action"));
        else if (element.getStringAttribute("name") != null)
          item.addField("action",element.getStringAttribute("name"));
        if(element.getStringAttribute("name")!=null)
          item.setReference(element.getStringAttribute("name"));
        if (element.getStringAttribute("tooltip") != null)
          item.addField("tooltip",element.getStringAttribute("tooltip"));
        // altIcon is stored as a loaded Image, not as a name.
        if (element.getStringAttribute("altIcon") != null)
          item.addField("altIcon",getImage(element.getStringAttribute("altIcon")));
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
        if (top != null) {
          top.add(node);
          append = true;
        }
        else ((DefaultTreeModel)tree.getModel()).setRoot(node);
        if(element.enumerateChildren().hasMoreElements()) {
          createNode(element,tree,node,adapter);
        }
      }
    }
    ((DefaultTreeModel)tree.getModel()).reload();
    // Once any child has been appended under a parent node, the root is hidden, so the empty top
    // node made by createTree does not appear.
    if (tree.isRootVisible() && append) tree.setRootVisible(false);
  }

  /**
   * Only text, bold style and align are applied to the link.
   */
  private static LinkButton createLink(XMLElement link, AWTEventAdapter fadapter) {
    String name = link.getStringAttribute("text","");
    String action = link.getStringAttribute("action","");

    LinkButton tlLink = new LinkButton(name);
    GuiHelper.setLabelBoldFontStyle(tlLink, link);
    String align = link.getStringAttribute("align");
    // align must be LEFT, CENTER or RIGHT in any case; another value gives index -1 and throws
    // ArrayIndexOutOfBoundsException.
    if (align != null) {
      tlLink.setHorizontalAlignment(SWING_CONSTANTS[findIdx(align, FLOW_LAYOUT_CONSTRAINTS)]);
    }
    return tlLink;
  }

  public static JLabel createImPane(Image icon) {
    return createImPane(new ImageIcon(icon));
  }

  public static JLabel createImPane(ImageGlyph icon) {
    return createImPane(new ImageIcon(icon.getImage()));
  }

  /**
   * The name is loaded through ImageGlyph relative to the ClientApplet class, not through the
   * thesaurus.
   */
  public static JLabel createImPane(String icon) {
    return createImPane(getIcon(icon,false));
  }

  /**
   * Every createImPane overload ends here; the label is made opaque because a JLabel paints its
   * white background only when opaque.
   */
  public static JLabel createImPane(Icon icon) {
    JLabel imPane = new JLabel(icon);
    imPane.setOpaque(true);
    imPane.setBackground(Color.white);
    return imPane;
  }

  /**
   * A thesaurus lookup that finds nothing yields an empty ImageIcon instead of null.
   */
  private static ImageIcon getIcon(String name,boolean fromThesaurus) {
    ImageGlyph icon = fromThesaurus?getImageFromThesaurus(name):new ImageGlyph(getClientAppletClass(),name);
    return icon==null?new ImageIcon():new ImageIcon(icon.getImage());
  }

  /**
   * Names starting with "resources/" are thesaurus paths; all other names go to the resource
   * manager with the "icon." prefix.
   */
  public static Image getImage(String name) {

    if (name.startsWith("resources/")) return getImageFromThesaurus(name).getImage();
    else return rm.getImage(getClientAppletClass(),ICON_PREFIX+name).getImage();
  }

  public static JLabel createImagePane(XMLElement elm) {
    String icon = elm.getStringAttribute("src");
    // Sources starting with "rc/" are loaded relative to the ClientApplet class, and every other
    // source is read as a thesaurus path.
    JLabel imPane = new JLabel(getIcon(icon,!icon.startsWith("rc/")));
    String color = elm.getStringAttribute("color");
    imPane.setBackground(color!=null?GraphicsUtil.parseColor(color):Color.white);
    imPane.setOpaque(true);
    return imPane;
  }

  /**
   * Parses "thesaurus/topic/a/b": the first token selects the thesaurus, the second the topic, and
   * the third and fourth are joined back with "/" as the item id, so "resources/t1/a/b" asks topic
   * t1 for "a/b". Any missing level returns null, a path with exactly three segments throws
   * NoSuchElementException, and segments after the fourth are ignored.
   */
  private static Object getObjectFromThesaurus(String name) {
    StringTokenizer st = new StringTokenizer(name, "/");
    if(st.hasMoreTokens()) {
      String thesaurusId = st.nextToken();
      Thesaurus thesaurus = ThesaurusManager.getInstance().getThesaurus(thesaurusId);
      if(thesaurus == null) return null;
      else {
        if(st.hasMoreTokens()) {
          String topicId = st.nextToken();
          Topic topic = thesaurus.getTopic(topicId);
          if(topic == null) return null;
          if(st.hasMoreTokens()) {
            String token = st.nextToken();
            String itemId = token + "/" + st.nextToken();
            Object item = topic.getItem(itemId);
            if(item == null) return null;
            else return item;
          } else return null;
        } else return null;
      }
    } else return null;
  }

  private static Thesaurus getRefFromThesaurus(String name) {
    Object item = getObjectFromThesaurus(name);
    // A found item must be a Thesaurus, or the cast throws ClassCastException.
    return item==null?null:(Thesaurus)item;
  }

  private static ImageGlyph getImageFromThesaurus(String name) {
    Object item = getObjectFromThesaurus(name);
    // A found item must be an Image, which is wrapped in an ImageGlyph.
    return item==null?null:new ImageGlyph((Image)item);
  }

  private static JButton createJButton(XMLElement button, AWTEventAdapter adapter) {
    String iconFile = button.getStringAttribute("icon");
    String caption = null;
    Image img = null;
    if (iconFile  != null && iconFile.trim().length() != 0) {
      img = getImage(iconFile);
    }
    // The text attribute becomes the caption only in mode "2"; in other modes the caption comes
    // only from N_TEXT.
    String mode = button.getStringAttribute("mode", "0");
    if(mode.equals("2")) {
      caption = button.getStringAttribute("text");
    }
    if(button.getStringAttribute("N_TEXT")!=null)
      caption = button.getStringAttribute("n_text");

      Icon tempIcon = null;
      if(img != null) tempIcon = new ImageIcon(img);

      // The action command defaults to the id, which defaults to an empty string.
      final String empty = "";
      String id = button.getStringAttribute("id",empty);
      String action = id;
      if(button.getStringAttribute("action") != null)
        action = button.getStringAttribute("action");

      String longHelp = null;
      if(button.getStringAttribute("tooltip")!=null)
        longHelp = button.getStringAttribute("tooltip");

      // createAction reuses any action the adapter already has for this command, so buttons and
      // menu items with the same action share one ClientAction and its enabled state.
      ClientAction a = createAction(adapter,action,id,caption,longHelp,tempIcon);
      // As a context listener, the action is enabled or disabled by context property changes named
      // after its command.
      DocumentBrowser.getInstance().addContextListener(a);

      adapter.registerAction(action, a);

      JButton b = null;

      // Mode "3" gives a FlatButton with an empty border taken from BORDERINSETS ("top left bottom
      // right"), or 5 pixels on every side when absent.
      if(button.getStringAttribute("mode", "0").equals("3")) {
        b = new FlatButton(a,caption!=null);
        String insetsStr = button.getStringAttribute("BORDERINSETS");
        if(insetsStr != null) {
          Insets insets = insetsFromString(insetsStr);
          b.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        } else {
          b.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        }
      } else {
        b = new JButton(a);
      }
      GuiHelper.setLabelBoldFontStyle(b, button);
      // With iconposition "RIGHT" the text is placed left of the icon, which puts the icon on the
      // right.
      if(button.getStringAttribute("iconposition", "LEFT").equals("RIGHT")) {
        b.setHorizontalTextPosition(SwingConstants.LEFT);
      }
      // The button is registered under its action command, not under its id.
      adapter.add(action,b);
      return b;
  }

  private static JLabel createJLabel(XMLElement label) {
    String txt = label.getStringAttribute("text", "");
    // bold defaults to "1"; GuiHelper receives it only when multyline turns the text into HTML.
    boolean bold = label.getStringAttribute("bold", "1").equals("1");
    if(label.getStringAttribute("multyline","0").equals("1")) {
      txt = GuiHelper.textToHtml(txt,bold);
    }
    JLabel l = new JLabel(txt);
    GuiHelper.setLabelBoldFontStyle(l, label);
    // border "1" gives an etched border; otherwise a 2-by-3 pixel empty border pads the text.
    if(label.getStringAttribute("border", "0").equals("1")) {
      l.setBorder(BorderFactory.createEtchedBorder());
    } else {
      l.setBorder(BorderFactory.createEmptyBorder(2,3,2,3));
    }
    // align takes LEFT, CENTER or RIGHT in any case; other values index -1 and throw
    // ArrayIndexOutOfBoundsException.
    if(label.getStringAttribute("align") != null)
      l.setHorizontalAlignment(ALIGN_CONSTRAINTS[findIdx(label.getStringAttribute("align"), FLOW_LAYOUT_CONSTRAINTS)]);
    return l;
  }

  private static JComboBox createChoice(XMLElement choice) {
    JComboBox combo = new JComboBox();
    // Without lines, at most 7 rows show in the drop-down.
    combo.setMaximumRowCount(choice.getIntAttribute("lines",7));
    // JComboBox registers itself as a ListDataListener on its model; removing it stops the combo
    // from reacting to the model's data events.
    combo.getModel().removeListDataListener(combo);
    // After an action the shared listener moves focus to the next editable text component.
    combo.addActionListener(comboBoxFocusChanger);
    // cols sets a prototype of that many "X" characters, so cols=4 sizes the box for "XXXX"; 0
    // keeps the default sizing.
    int cols = choice.getIntAttribute("cols", 0);
    if (cols != 0) {
      char[] colsStr = new char[cols];
      for (int i = 0; i < cols; i++) colsStr[i] = 'X';
      combo.setPrototypeDisplayValue(new String(colsStr));
    }
    return combo;
  }

  private static  JSeparator createSeparator(XMLElement item) {
    // Only the exact value "VERTICAL" gives a vertical separator.
    return new JSeparator(item.getStringAttribute("orientation", "HORIZONTAL").equals("VERTICAL")?
                          SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
  }

  private static JToggleButton createCheckbox( XMLElement checkBox) {
    JToggleButton checkbox = null;
    String group = checkBox.getStringAttribute("group");
    // A group attribute makes a JRadioButton joined to the shared ButtonGroup of that name,
    // created on first use.
    if(group != null) {
      checkbox = new JRadioButton();
      ButtonGroup cbgroup = (ButtonGroup)checkboxgroups.get(group);
      if(cbgroup == null) cbgroup = new ButtonGroup();
      cbgroup.add(checkbox);
      checkboxgroups.put(group,cbgroup);
    } else {
      checkbox = new JCheckBox();
    }

    if(checkBox.getStringAttribute("text") != null) {
      checkbox.setText(checkBox.getStringAttribute("text"));
    }

    // bold defaults to "1"; any other value switches the font to plain.
    if(!"1".equals(checkBox.getStringAttribute("bold","1"))){
      checkbox.setFont(checkbox.getFont().deriveFont(Font.PLAIN));
    }

    String backgroundColor = checkBox.getStringAttribute("background");
    if (backgroundColor != null) GuiHelper.setComponentBackground(checkbox,GraphicsUtil.parseColor(backgroundColor));
    
    return checkbox;
  }

  private static JTextArea createJTextArea(XMLElement textarea) {
    JTextArea area = new JTextArea();
    int rows = textarea.getIntAttribute("rows",0);
    // cols is scaled by convertColumns, so cols=30 becomes 20 columns.
    int cols = convertColumns(textarea.getIntAttribute("cols",0));
    area.setRows(rows);
    area.setColumns(cols);
    area.setLineWrap(textarea.getStringAttribute("autoWrap", "0").equals("1"));
    // Word-boundary wrapping takes effect only when autoWrap "1" has enabled line wrap.
    area.setWrapStyleWord(true);
    area.setEditable(textarea.getStringAttribute("editable","1").equals("1"));
    area.setAutoscrolls(true);
    area.setMargin(new Insets(0,3,0,0));
    return area;
  }

  private static JTextField createJTextField(XMLElement textfield) {
    JTextField fld;

    // echoChar makes a JPasswordField that masks input with the first character of the attribute.
    if(textfield.getStringAttribute("echoChar")!=null) {
      fld = new JPasswordField();
      ((JPasswordField)fld).setEchoChar(textfield.getStringAttribute("echoChar").charAt(0));
    } else
      fld = new MelriniaTextField();
    int cols2 = Integer.parseInt(textfield.getStringAttribute("cols","0"));
    // cols defaults to 0, which lets the field size from its text; a negative value is rejected by
    // JTextField.
    fld.setColumns(Integer.parseInt(textfield.getStringAttribute("cols","0")));
    fld.setEditable(textfield.getStringAttribute("editable","1").equals("1"));
    return fld;
  }

  /**
   * Two thirds of the requested columns with integer division and a floor of 2: 10 gives 6, and 0
   * or 1 gives 2.
   */
  private static int convertColumns(int cols) {
    return Math.max(2,(cols*2)/3);
  }

  private static JComponent createIndicator( XMLElement indikator,
                                             final AWTEventAdapter adapter) {
    // type "engine" gives a progress bar; every other type gives a label-based status field.
    if(indikator.getStringAttribute("type","").equals("engine"))
      return createLoadIndicator(indikator);
    else return createStatusBar(indikator);
  }

  private static JComponent createStatusBar( XMLElement indikator) {
    JLabel component = new JLabel();
    // width fixes the preferred width and sets the height to 13 pixels.
    if(indikator.getStringAttribute("width")!=null) {
      Dimension dimension   = component.getPreferredSize();
      dimension.width  = Integer.parseInt(indikator.getStringAttribute("width"));
      dimension.height=13;
      component.setPreferredSize(dimension);
    }
    // rows sets a 30-pixel width and 16 pixels per row, replacing any width set above; rows=2
    // gives 30 by 32.
    if(indikator.getStringAttribute("rows")!=null) {
      Dimension dimension   = new Dimension(30,13);
      dimension.height  = 16*Integer.parseInt(indikator.getStringAttribute("rows"));
      component.setPreferredSize(dimension);
      component.setVerticalAlignment(SwingConstants.TOP);
    }
    // "engine-status" labels follow TransportEngine property changes; "time" labels are driven by
    // a TimeIndicator, every 60000 ms unless delay is set, seeded with the login time when one
    // exists.
    if(indikator.getStringAttribute("type","").equals("engine-status")) {
      TransportEngine.getInstance().addPropertyChangeListener(
              new EngineStateIndicator(component));

    } else if(indikator.getStringAttribute("type","").equals("time")){
      final TimeIndicator ind =
              new TimeIndicator(component,Integer.parseInt(indikator.getStringAttribute("delay","60000")));
      String time = DocumentBrowser.getInstance().getLoginTime();
      if(time!=null&&time.trim().length()!=0)
        ind.setTime(time);
      ind.start();
    }
    component.setFont(component.getFont().deriveFont(Font.PLAIN));
    return component;
  }

  /**
   * min and max set the bar's range, and an EngineIndicator with a delay of 20 unless given
   * listens to TransportEngine property changes.
   */
  private static JComponent createLoadIndicator( XMLElement indikator) {
    JProgressBar component = new JProgressBar();
    if(indikator.getStringAttribute("min")!=null)
      component.setMinimum(Integer.parseInt(indikator.getStringAttribute("min")));

    if(indikator.getStringAttribute("max")!=null)
      component.setMaximum(Integer.parseInt(indikator.getStringAttribute("max")));

    if(indikator.getStringAttribute("width")!=null) {
      Dimension dimension   = component.getPreferredSize();
      dimension.width  = Integer.parseInt(indikator.getStringAttribute("width"));
      component.setPreferredSize(dimension);
    }

    EngineIndicator ind =
            new EngineIndicator(component,Integer.parseInt(indikator.getStringAttribute("delay","20")));
    TransportEngine.getInstance().addPropertyChangeListener(ind);
    // The bar starts empty whatever range was set.
    component.setValue(0);
    return component;
  }

  /**
   * Only the layout is read from the element; the panel is returned without children.
   */
  private static JPanel createIPane(XMLElement ipane) {
    JPanel result = new JPanel();
    result.setLayout(findLayout(ipane));
    return result;
  }

  /**
   * Wraps a single named view into a table and applies the pattern with no suffix.
   */
  public static XMLElement applyPattern(XMLElement source,String viewName,XMLElement view) {
    Hashtable vues = new Hashtable();
    vues.put(viewName,view);
    return applyPattern(source, vues,null);
  }

  /**
   * Copies the source recursively into new elements; a "view" child whose name plus suffix key is
   * in vues is replaced by that stored element, with its own first child patterned and added to
   * it. With suffix "edit", a view named "main" looks up "main-edit".
   */
  public static XMLElement applyPattern(XMLElement source, Hashtable vues,String suffix) {
    XMLElement result = new XMLElement();
    String keySuffix;
    if(suffix == null) keySuffix = "";
    else keySuffix = "-" + suffix;
    result.setName(source.getName());
    // The copy receives every attribute of the source as a string.
    result = processDiff(result,source);

    for (Enumeration gen = source.enumerateChildren(); gen.hasMoreElements(); ) {
      XMLElement next = (XMLElement)gen.nextElement();
      if(next.getName().equals("view")) {
        if(vues.containsKey(next.getStringAttribute("name", "")+keySuffix)) {
          XMLElement view = (XMLElement)vues.get(next.getStringAttribute("name", "")+keySuffix);
          if(next.enumerateChildren().hasMoreElements())
            view.addChild(applyPattern((XMLElement)next.getChildren().elementAt(0),vues,suffix));
          result.addChild(view);
        } else {
          // Views with no match are copied like ordinary elements; leaves without children are
          // added as the same objects, not copies.
          if(next.enumerateChildren().hasMoreElements())
            result.addChild(applyPattern(next,vues,suffix)); else result.addChild(next);
        }
      } else {
        if(next.enumerateChildren().hasMoreElements())
          result.addChild(applyPattern(next, vues,suffix));  else result.addChild(next);
      }
    }
    return result;
  }

  /**
   * Copies each attribute of sample onto source by name, overwriting existing values, and returns
   * source.
   */
  private static XMLElement processDiff(XMLElement source,XMLElement sample) {
    for (Enumeration gen = sample.enumerateAttributeNames(); gen.hasMoreElements(); ) {
      String name = (String)gen.nextElement();
      source.setAttribute(name,sample.getStringAttribute(name));
    }
    return source;
  }

  /**
   * Maps each named view to its first child; a named view with no children throws
   * ArrayIndexOutOfBoundsException, and a repeated name keeps the later view.
   */
  public static Hashtable getViews(XMLElement master) {
    Hashtable vues = new Hashtable();
    for (Enumeration gen = master.enumerateChildren(); gen.hasMoreElements(); ) {
      XMLElement next = (XMLElement)gen.nextElement();
      if(next.getName().equals("view")) {
        if(next.getStringAttribute("name") != null) {
          vues.put(next.getStringAttribute("name"), next.getChildren().elementAt(0));
        }
      }
    }
    return vues;
  }

  public static JMenuBar createMenuBar(XMLElement source) {
    return createMenuBar(source,new AWTEventAdapter("menubar"));
  }

  public static JMenuBar createMenuBar(XMLElement source,AWTEventAdapter adapter) {
    // Only a "menubar" root is accepted.
    if(!source.getName().equals("menubar")) throw new IllegalArgumentException("Not a MenuBar desc");
    JMenuBar result = new JMenuBar();
    Vector vchild = source.getChildren();
    for (int i = 0; i < vchild.size(); i++) {
      XMLElement next = (XMLElement)vchild.elementAt(i);
      JMenu temp = null;
      if(next.getName().equals("menu")) temp = createMenu(next,adapter);
      // A non-menu child is skipped.
      if(temp != null) result.add(temp);
    }
    return result;
  }

  private static JMenu createMenu(XMLElement source,AWTEventAdapter adapter) {
    if(!source.getName().equals("menu"))
      throw new IllegalArgumentException("Not a Menu desc");
    JMenu result = null;
    // The caption is the name looked up through the resource manager, while the component name
    // keeps the raw name so setMenuBarItemEnabled can find the menu.
    result = new JMenu(rm.getString(source.getStringAttribute("name", "")));
    result.setName(source.getStringAttribute("name", ""));
    if(source.getStringAttribute("action") != null)
      adapter.add(source.getStringAttribute("action"),result, 8);
    // Any exception while registering the menu as a context listener is ignored.
    try {DocumentBrowser.getInstance().addContextListener((PropertyChangeListener)result);} catch(Exception ex) {}
    Vector vchild = source.getChildren();
    for (int i = 0; i < vchild.size(); i++) {
      XMLElement next = (XMLElement)vchild.elementAt(i);
      JMenuItem temp = null;
      if(next.getName().equals("item")) {
        temp = createMenuItem(next,adapter);
        // createMenuItem returns null for items of disabled modules, and those are skipped.
        if(temp==null) continue;
        if(next.getStringAttribute("action")!=null)
          adapter.add(next.getStringAttribute("action"),temp, 8);
      } else if(next.getName().equals("menu")) {
        temp = createMenu(next,adapter);
      } else if(next.getName().equals("separator")) {
        // Type "line" draws a light gray line across the middle of a 3-pixel-high panel that takes
        // the menu's background; other separators use the standard one.
        if("line".equals(next.getStringAttribute("type", ""))) {
          JPanel tempPanel = new JPanel(){
                  public void paint(Graphics g) {
                    super.paint(g);
                    g.setColor(Color.lightGray);
                    g.drawLine(0, getHeight()/2, getWidth(), getHeight()/2);
                  }
          };
          tempPanel.setPreferredSize(new Dimension(0,3));
          tempPanel.setBackground(result.getBackground());
          result.add(tempPanel);
        } else result.addSeparator();

      }
      if(temp!=null) result.add(temp);
    }
    return result;
  }

  /**
   * Same structure as createMenu for popup menus such as table menus, except that every separator
   * is the standard kind.
   */
  private static JPopupMenu createPopupMenu(XMLElement source,AWTEventAdapter adapter) {
    if(!source.getName().equals("menu"))
      throw new IllegalArgumentException("Not a Menu desc");
    JPopupMenu result = null;
    result = new JPopupMenu(rm.getString(source.getStringAttribute("name", "")));
    result.setName(source.getStringAttribute("name", ""));
    if(source.getStringAttribute("action") != null)
      adapter.add(source.getStringAttribute("action"),result, 8);
    try {DocumentBrowser.getInstance().addContextListener((PropertyChangeListener)result);} catch(Exception ex) {}
    Vector vchild = source.getChildren();
    for (int i = 0; i < vchild.size(); i++) {
      XMLElement next = (XMLElement)vchild.elementAt(i);
      JMenuItem temp = null;
      if(next.getName().equals("item")) {
        temp = createMenuItem(next,adapter);
        if(temp==null) continue;
        if(next.getStringAttribute("action")!=null)
          adapter.add(next.getStringAttribute("action"),temp, 8);
      } else if(next.getName().equals("menu")) {
        temp = createMenu(next,adapter);
      } else if(next.getName().equals("separator")) {
        result.addSeparator();
      }
      if(temp!=null) result.add(temp);
    }
    return result;
  }

  static JMenuItem createMenuItem(XMLElement source,Adapter adapter) {
    if(! source.getName().equals("item"))
      throw new IllegalArgumentException("Not a MenuItem desc");
    // Items with a module attribute return null unless the context has "enable." plus that module.
    Context context = DocumentBrowser.getInstance().getContext();
    if (source.getStringAttribute("module") != null) {
        if (context.getProperty("enable."+source.getStringAttribute("module")) == null) return null;
    }
    JMenuItem result = null;
    String caption = rm.getString(source.getStringAttribute("name", ""));

    String action = source.getStringAttribute("action");
    // Type "check_box" gives a check box item; any other type gives a plain item.
    if ("check_box".equals(source.getStringAttribute("type", ""))) result = createCheckBoxenuItem(adapter,caption,action);
    else result = createMenuItem(adapter,caption,action);

    return result;

  }

  /**
   * The item is built from the shared action, so its caption and enabled state follow that action.
   */
  public static JMenuItem createMenuItem( Adapter adapter, String caption, String action) {
    ClientAction a = createAction(adapter,action,null,caption,null,null);
    DocumentBrowser.getInstance().addContextListener(a);
    adapter.registerAction(action, a);
    JMenuItem item = new JMenuItem(a);
    adapter.add(action,item);
    return item;
  }

  /**
   * The XCheckBoxMenuItem receives only the caption, while the ClientAction is still registered
   * with the adapter and the context under the same command.
   */
  static JMenuItem createCheckBoxenuItem( Adapter adapter, String caption, String action) {
    ClientAction a = createAction(adapter,action,null,caption,null,null);
    DocumentBrowser.getInstance().addContextListener(a);
    adapter.registerAction(action, a);
    XCheckBoxMenuItem item = new XCheckBoxMenuItem(caption);
    adapter.add(action,item);
    return item;
  }

  public static JPanel createScreen(XMLElement source, AWTEventAdapter adapter) {
    JPanel result = new JPanel();
    result.setLayout(new BorderLayout());

    Enumeration gen = source.enumerateChildren();
    // Only the first child is read, as a frameset; build errors are printed and leave the panel
    // empty, and a screen with no children throws IllegalArgumentException.
    if(gen.hasMoreElements()) {
      try {
        XMLElement firstElement = (XMLElement)gen.nextElement();
        XSplitPane screenSplitPane = createFrameSet(firstElement,adapter);
        result.add(screenSplitPane,"Center");
        if(firstElement.getStringAttribute("name")!=null)
          adapter.add(firstElement.getStringAttribute("name"),screenSplitPane, 8);
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    } else throw new IllegalArgumentException("Screen definition is empty");
    return result;
  }

  public static Toolbar createToolBar(XMLElement desc, AWTEventAdapter adapter) {
    // layout "border" gives a BorderLayout toolbar with 3 and 2 pixel gaps whose elements keep
    // their align; otherwise orientation and align default to "NORTH" and "LEFT".
    boolean b = desc.getStringAttribute("layout","").equals("border");
    Toolbar tmpBar = null;
    if(b)
      tmpBar = new Toolbar(new BorderLayout(3, 2));
    else
      tmpBar = new Toolbar(desc.getStringAttribute("orientation", "NORTH"), desc.getStringAttribute("align", "LEFT"));
    DocumentBrowser.getInstance().addContextListener(tmpBar);
    boolean bordered = desc.getStringAttribute("border", "0").equals("1");
    if(bordered) {
      Border brd = BorderFactory.createEtchedBorder();
      tmpBar.setBorder(brd);
    }
    Component tmpChild = null;
    Vector childs = desc.getChildren();
    for (int i = 0; i < childs.size(); i++) {
      XMLElement child = (XMLElement)childs.elementAt(i);
      tmpChild = null;
      String name = child.getStringAttribute("name", "");
      String tag = child.getName();
      if(tag.equals("panel")) {
        tmpChild = createContainer(child, adapter);
        // After a panel child is built, every component the adapter enumerates is passed to the
        // toolbar as an inner element under its adapter name.
        Enumeration compr = adapter.elements();
        while (compr.hasMoreElements()) {
          Component tmpComp = (Component)compr.nextElement();
          tmpBar.addInnerElement(tmpComp, adapter.getCompName(tmpComp));
        }
        tmpBar.addElement(tmpChild, name);
      } else if(tag.equals("border")) {
        // A border child applies the first "border" element of the toolbar description, not
        // necessarily this one.
        Border brd = findBorder(desc);
        if(brd!=null)
          tmpBar.setBorder(brd);
      } else {
        tmpChild = createComponent(child, adapter);
        if(b) {
          tmpBar.addElement(tmpChild,name,child.getStringAttribute("align",""));
        } else {
           // separators get a fixed height
          if (tmpChild instanceof JSeparator) {
           // Separators in a non-border toolbar are given a 13-pixel preferred height.
           Dimension currDimension = (tmpChild.getPreferredSize());
           currDimension.height = 13;
            ((JSeparator)tmpChild).setPreferredSize(currDimension);
          }
          tmpBar.addElement(tmpChild, name);
        }
      }
    }
    return tmpBar;
  }

  private static XMLElement findNode( XMLElement source,
                                    String subNode)
  {
    XMLElement result = null;
    // getNodes may return null, which is treated as no match; otherwise the first match is
    // returned.
    Enumeration gen = source.getNodes(subNode);
    if(gen!=null && gen.hasMoreElements()) result = (XMLElement)gen.nextElement();
    return result;
  }

  /**
   * Carries its command in ACTION_COMMAND_KEY and does nothing when performed; a property change
   * named after the command enables it for the value "enable" and disables it for any other value.
   */
  public static class ClientAction extends AbstractAction implements PropertyChangeListener {
    private Adapter adapterRef;
    private String actionCommand;
    public ClientAction(Adapter adapter, String actionCommand) {
      adapterRef = adapter;
      this.actionCommand = actionCommand;
      putValue(ACTION_COMMAND_KEY,actionCommand);
    }
    public void setIcon(Icon icon) {
      putValue(SMALL_ICON,icon);
    }

    public void setName(String name) {
      putValue(NAME,name);
    }

    public void setTooltip(String longHelp) {
      putValue(SHORT_DESCRIPTION,longHelp);
    }

    public void setId(String id) {
      putValue("ID",id);
    }

    public String getId(String string) {
      return (String)getValue("ID");
    }

    public void actionPerformed(ActionEvent e) {
      // in subclasses - implement action
    }

    public void propertyChange(PropertyChangeEvent evt) {
      if(actionCommand!=null&&actionCommand.equals(evt.getPropertyName())) {
        setEnabled("enable".equals(evt.getNewValue()));
      }
    }
  }

  /**
   * A found action must be a ClientAction, or the cast throws; only non-null arguments are
   * applied, so a later call with a null icon keeps the icon from an earlier call while a non-null
   * caption replaces the earlier one.
   */
  public static ClientAction createAction( Adapter adapter,
                                                  String action,
                                                  String id,
                                                  String name,
                                                  String tooltip,
                                                  Icon icon)
  {
    ClientAction resultAction = (ClientAction)adapter.findAction(action);
    if(resultAction == null) {
      resultAction = new ClientAction(adapter,action);
    }
    if(id!=null) resultAction.setId(id);
    if(name!=null) resultAction.setName(name);
    if(tooltip!=null) resultAction.setTooltip(tooltip);
    if(icon!=null) resultAction.setIcon(icon);
    return resultAction;
  }

  /**
   * Trees, tables, text areas and lists go into a JScrollPane; anything else is returned
   * unchanged.
   */
  public static Component wrap(Component comp) {
    Component result = comp;
    if(comp instanceof JTree ||
       comp instanceof JTable ||
       comp instanceof JTextArea ||
       comp instanceof JList)
    {
      JScrollPane pane = new JScrollPane(comp);
      if (comp instanceof JTextArea) {
        Dimension d = comp.getPreferredSize();
        // A text area's preferred size becomes the pane's minimum, which keeps it from shrinking
        // below that size.
        pane.setMinimumSize(d);
      }
      // A plain panel fills the lower-right corner where the two scroll bars meet.
      pane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JPanel());
      if (comp instanceof JList) pane.setBorder(BorderFactory.createEtchedBorder());
      return pane;
    }
    return result;
  }

  /**
   * Builds an empty XTree whose root is a blank node, with an etched border.
   */
  public static JComponent makeTree(int unused) {
    DefaultMutableTreeNode top = new DefaultMutableTreeNode();
    XTree tree = new XTree(top);
    ((DefaultTreeModel)tree.getModel()).setRoot(top);
    tree.setBorder(BorderFactory.createEtchedBorder());
    return tree;
  }

  /**
  * Установить доступность по стандартному id компонента.
  * @param menuBar
  * @param id код компонента
  * @param enable доступность true | false.
  */
  public static void setMenuBarItemEnabled(JMenuBar menuBar , String id, boolean enable) {
      // A menu whose name equals id is toggled as a whole without searching its items; otherwise
      // its items are searched recursively.
      if (id == null) return;
      int nb = menuBar.getMenuCount();
      for (int i = 0; i < nb; i++) {
          JMenu menu = menuBar.getMenu(i);
          if (id.equals(menu.getName()))
            menu.setEnabled(enable);
          else setMenuItemEnabled(menu, id, enable);
      }
  }

  private static void setMenuItemEnabled(JMenu menu, String id, boolean enable) {
      if(id == null) return;
      int ni = menu.getItemCount();
      for (int i = 0; i < ni; i++) {
          JMenuItem menuItem = menu.getItem(i);
          // JMenu.getItem returns null for entries that are not menu items, such as separators and
          // the line panels, so those are skipped.
          if(menuItem == null) continue;
          if (id.equals(menuItem.getName()))
            menuItem.setEnabled(enable);
          else if (menuItem instanceof JMenu) {
            setMenuItemEnabled((JMenu) menuItem, id, enable);
          }
      }
  }
  

  static Class classFor(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exc) {
      // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError with the
      // original exception as its cause.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exc);
    }
  }

  /**
   * Cached result of getClientAppletClass, used as the base class for loading icon resources.
   */
  static Class clientAppletClass;
  /** 
   * Lazily resolves the ClientApplet class used to load icon resources.
   */
  private static Class getClientAppletClass() {
    if (clientAppletClass == null) {
      return clientAppletClass = classFor("com.melrinia.harver.ClientApplet");
    } else {
      return clientAppletClass;
    }
  }
}
