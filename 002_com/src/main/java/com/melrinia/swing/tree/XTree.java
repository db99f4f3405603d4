package com.melrinia.swing.tree;

import com.melrinia.awtx.XItem;
import com.melrinia.awtx.event.Adapter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree for base uia XTree
 */
public class XTree extends JTree {
  /**
   * Constructor of a tree with an empty root node
   */

  public XTree() {
    super(new DefaultMutableTreeNode());
    init();
  }

  /**
   * Constructor
   * @param value Базовые данные для дерева
   */
  public XTree(final Object value[]) {
    super(value);
    init();
  }

  /**
   * Constructor
   * @param hashtable Данные для дерева в виде структуры ХеШ
   */
  public XTree(Hashtable hashtable) {
    super(hashtable);
    init();
  }

  /**
   * Constructor
   * @param vector Данные в виде вектора
   */
  public XTree(Vector vector) {
    super(vector);
    init();
  }

  /**
   * Constructor
   * @param treemodel Модель дерева
   */
  public XTree(TreeModel treemodel) {
    super(treemodel);
    init();
  }

  /**
   * Constructor
   * @param treenode Корневой узел дерева
   */
  public XTree(TreeNode treenode) {
    super(treenode);
    init();
  }

  /**
   * Constructor
   * @param treenode Корневой узел дерева
   * @param flag Определять ли листья по признаку allowsChildren
   */
  public XTree(TreeNode treenode, boolean flag) {
    super(treenode, flag);
    init();
  }

  /**
   * Инициализация параметров дерева
   */
  private void init() {
    this.setAutoscrolls(true);
    this.setEditable(false);
    this.setExpandsSelectedPaths(true);
    this.putClientProperty("JTree.lineStyle", "None");
    this.setShowsRootHandles(true);
    this.setCellRenderer(new XItemTreeRenderer());
    // Trees start in single selection; setMultipleMode can widen it.
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  }

  /**
   * Gets the item that contains this reference
   *
   * @param obj the value to match
   * @return the item, <code>null</code> if not found
   */
  public XItem getItem(Object obj) {
    if (obj == null) {
      return null;
    }
    // The model root must be a DefaultMutableTreeNode, and every user object an XItem or null, or
    // the casts fail.
    return getItem(obj, (DefaultMutableTreeNode) this.getModel().getRoot());
  }

  /**
   * Рекурсивный поиск узла по ссылке XItem
   * @param obj - требуемое для поиска значение
   * @param dmtn - стартовый элемент для просмотра
   * @return
   * найденное поле XItem
   */
  private XItem getItem(Object obj, DefaultMutableTreeNode dmtn) {
    // Children are searched before the node itself, so the deepest match on the first branch wins.
    Enumeration en = dmtn.children();
    while (en.hasMoreElements()) {
      XItem result = getItem(obj, (DefaultMutableTreeNode) en.nextElement());
      if (result != null) {
        return result;
      }
    }

    XItem xItem = (XItem) dmtn.getUserObject();
    if (xItem != null && obj.equals(xItem.getReference())) {
      return xItem;
    }
    return null;
  }

  /**
   * Making string value of an expression.
   * <p/>
   * for XItem (and only for XItem) return label
   *
   * @param obj - object to make a string representation
   * @return !null string representation
   */
  public String convertValueToText(Object obj, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    Object userObject = obj instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) obj).getUserObject() : obj;
    if (userObject instanceof XItem) {
      obj = ((XItem) userObject).getLabel();
    }
    return super.convertValueToText(obj, sel, expanded, leaf, row, hasFocus);
  }

  /**
   * Adds an item to the tree at the root level.
   *
   * @param item the item to be added, must not be <code>null</code>.
   * @return <code>item</code>
   */
  public XItem add(XItem item) {
    DefaultTreeModel treeModel = (DefaultTreeModel) this.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
    root.add(new DefaultMutableTreeNode(item));
    // reload() rebuilds the whole view, collapsing expanded nodes, because the node was added
    // directly instead of through the model.
    treeModel.reload();
    if (isRootVisible()) {
      // After the first root-level item the empty root is hidden so items appear as top-level
      // entries.
      setRootVisible(false);
    }
    return item;
  }

  /**
   * Adds a XItem "item" to another XItem "parent".
   *
   * @param parent the XItem that is a parent of the given XItem "item".
   * @param item   the new XItem to be added to the XItem "parent".
   * @return <code>item</code>, <code>null</code> if the parent was not found.
   */
  public XItem add(XItem parent, XItem item) {
    DefaultTreeModel treeModel = (DefaultTreeModel) this.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
    return addRecursively(root, parent, item) ? item : null;
  }

  /**
   * Впихнуть то, что нужно
   * @param root - положение, куда нужно впихнуть
   * @param parent - куда впихнуть
   * @param item - что впихнуть
   * @return если удалось
   */
  private boolean addRecursively(DefaultMutableTreeNode root, XItem parent, XItem item) {
    Enumeration en = root.children();
    while (en.hasMoreElements()) {
      DefaultMutableTreeNode dmtn = ((DefaultMutableTreeNode) en.nextElement());
      Object userObject = dmtn.getUserObject();
      if (userObject != null && userObject instanceof XItem) {
        // The first node equal to parent, in depth-first order, receives the item; the root itself
        // is never compared.
        if (userObject.equals(parent)) {
          // The node is inserted through the model so listeners see the new child.
          ((DefaultTreeModel) getModel()).insertNodeInto(new DefaultMutableTreeNode(item), dmtn, dmtn.getChildCount());
          return true;
        }
      }
      if (addRecursively(dmtn, parent, item)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Collapses or expands an XItem.
   *
   * @param item      the item to be collapsed or expanded.
   * @param bCollapse if <code>true</code> the XItem will be collapsed, else expanded.
   * @return <code>item</code>, <code>null</code> if the item was not found.
   */
  public XItem setCollapsed(XItem item, boolean bCollapse) {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
    DefaultMutableTreeNode item1 = getNode(root, item);
    if (item1 != null) {
      ArrayList objs = new ArrayList();
      // Walks up to the root, inserting at the front so the path runs from the root to the node.
      while (item1 != null) {
        objs.add(0, item1);
        item1 = (DefaultMutableTreeNode) item1.getParent();
      }
      TreePath treePath = new TreePath(objs.toArray());
      if (bCollapse) {
        collapsePath(treePath);
      } else {
        expandPath(treePath);
      }
      return item;
    } else {
      return null;
    }
  }

  /**
   * Search of a node containing the value of item
   *
   * @param node - where to look for
   * @param item - what to look for
   * @return null if no node is found or a node
   */
  private DefaultMutableTreeNode getNode(DefaultMutableTreeNode node, XItem item) {
    Object userObject = node.getUserObject();
    // Uses equals on the item, unlike getItem(Object), which compares references.
    if (userObject != null && userObject.equals(item)) {
      return node;
    } else {
      Enumeration en = node.children();
      while (en.hasMoreElements()) {
        DefaultMutableTreeNode tempNode = getNode((DefaultMutableTreeNode) en.nextElement(), item);
        if (tempNode != null) {
          return tempNode;
        }
      }
    }
    return null;
  }

  /**
   * Gets all items of the tree.
   *
   * @return an array of all items (including hierarchical items).
   */
  public XItem[] getItems() {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
    Object[] oo = getItems(root).toArray();
    XItem[] xi = new XItem[oo.length];
    // Copies into a typed array, since toArray() returns Object[]; the root's user object is
    // included if not null.
    System.arraycopy(oo, 0, xi, 0, oo.length);
    return xi;
  }

  /**
   * Helper method for getItems()
   *
   * @param node the node whose user object and descendants' user objects are collected
   * @return an ArrayList of the non-null user objects
   */
  private ArrayList getItems(DefaultMutableTreeNode node) {
    ArrayList itemList = new ArrayList();
    Object userObject = node.getUserObject();
    if (userObject != null) {
      itemList.add(userObject);
    }
    Enumeration en = node.children();
    while (en.hasMoreElements()) {
      itemList.addAll(getItems((DefaultMutableTreeNode) en.nextElement()));
    }
    return itemList;
  }

  /**
   * Sets the "autoWrapEnabled" client property and switches to variable row heights.
   *
   * @param bEnabled the value of the "autoWrapEnabled" property.
   */
  public void setAutoWrapEnabled(boolean bEnabled) {
    // A row height of 0 lets each row take its renderer's preferred height, needed for wrapped
    // text.
    this.setRowHeight(0);
    this.putClientProperty("autoWrapEnabled", new Boolean(bEnabled));
  }

  /**
   * Does nothing.
   *
   * @param al the listener
   */
  public void removeActionListener(Adapter al) {
  }

  /**
   * Gets the item from the user object of the current lead selection path.
   *
   * @return the item, <code>null</code> if nothing is selected.
   */
  public XItem getCurrent() {
    TreePath selPath = getSelectionModel().getLeadSelectionPath();
    if (selPath == null) {
      return null;
    }
    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) selPath.getLastPathComponent();
    return (XItem) dmtn.getUserObject();
  }

  /**
   * Selects the first root-level node whose item has the same label as the given item.
   *
   * @param item the XItem that is to be selected. Must not be <code>null</code>.
   */
  public void setCurrent(XItem item) {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
    Enumeration en = root.children();
    while (en.hasMoreElements()) {
      DefaultMutableTreeNode next = (DefaultMutableTreeNode) en.nextElement();
      XItem xitem = (XItem) next.getUserObject();
      if (xitem != null) {
        // Matches by label only and only among direct children of the root; deeper items are never
        // selected.
        if (item.getLabel().equals(xitem.getLabel())) {
          getSelectionModel().setSelectionPath(new TreePath(next.getPath()));
          break;
        }
      }
    }
  }

  /**
   * Gets the items of the selected tree nodes in an array.
   *
   * @return an array with all the selected items, <code>null</code> if nothing is selected.
   */
  public XItem[] getSelected() {
    TreePath[] path = getSelectionModel().getSelectionPaths();
    if (path == null) {
      return null;
    }
    // Assumes the selection count equals the number of returned paths.
    int s = getSelectionModel().getSelectionCount();
    XItem[] xitem = new XItem[s];
    for (int counter = 0; counter < s; counter++) {
      DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) path[counter].getLastPathComponent();
      xitem[counter] = (XItem) dmtn.getUserObject();
    }
    return xitem;
  }

  /**
   * Switches the multiple mode on or off.
   *
   * @param bEnable if <code>true</code>, multiple selection is enabled; if
   *                <code>false</code>, multiple selection is disabled (single selection only).
   */
  public void setMultipleMode(boolean bEnable) {
    if (bEnable) {
      getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    } else {
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }
  }

  /**
   * Gets the supplied XItem together with all its descendants.
   *
   * @param item the item whose subtree is collected.
   * @return an array of items.
   */
  public XItem[] getChildren(XItem item) {
    // If the item is not in the tree, getNode returns null and getItems throws
    // NullPointerException; the item itself is in the result.
    DefaultMutableTreeNode node = getNode((DefaultMutableTreeNode) getModel().getRoot(), item);
    Object[] objs = getItems(node).toArray();
    XItem[] xItems = new XItem[objs.length];
    System.arraycopy(objs, 0, xItems, 0, objs.length);
    return xItems;
  }

  /**
   * Gets the number of direct children of this item.
   *
   * @param item the item from which the amount of children should be determined.
   * @return the number of sub-items.
   */
  public int getChildCount(XItem item) {
    // An item not in the tree causes a NullPointerException.
    return getNode((DefaultMutableTreeNode) getModel().getRoot(), item).getChildCount();
  }

  /**
   * Returns whether the specified item hasChildren or not.
   *
   * @param item the item whose children existence must be checked.
   * @return <code>true</code> if item hasChildren; else <code>false</code>.
   */
  public boolean hasChildren(XItem item) {
    return (getChildCount(item) > 0);
  }

}
