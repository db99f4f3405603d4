package com.melrinia.tree;

import com.melrinia.awtx.XItem;
import com.melrinia.awtx.events.ComponentEventBinder;
import com.melrinia.util.Utils;
import com.melrinia.xmldata.ItemCollection;
import com.melrinia.xmldata.ItemRegistry;
import com.melrinia.xmldata.TreeItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Виджет дерева объектов.
 * <p>
 * Принимает множество объектов типа XItem и строит из них
 * дерево с корневым узлом, который становится невидимым при добавлении
 * первого объекта.
 * 
 * @see com.melrinia.awtx.XItem
 * */
public class ItemTree extends JTree {

	/**
	 * Инициализирует виджет дерева.
	 * */
	public ItemTree() {
		// The root starts empty and stays visible until addItem hides it after the first child is
		// added.
		super(new DefaultMutableTreeNode());
		initTree();
	}

	/**
	 * Инициализирует виджет дерева.
	 * */
	public ItemTree(Object[] value) {
		super(value);
		initTree();
	}

	/**
	 * Инициализирует виджет дерева.
	 * */
	public ItemTree(Hashtable value) {
		super(value);
		initTree();
	}

	/**
	 * Инициализирует виджет дерева.
	 * */
	public ItemTree(Vector value) {
		super(value);
		initTree();
	}

	/**
	 * Инициализирует виджет дерева.
	 * */
	public ItemTree(TreeModel newModel) {
		super(newModel);
		initTree();
	}

	/**
	 * Инициализирует виджет дерева.
	 * */
	public ItemTree(TreeNode root) {
		super(root);
		initTree();
	}

	/**
	 * Инициализирует виджет дерева.
	 * */
	public ItemTree(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
		initTree();
	}

	/**
	 * Инициализирует виджет дерева.
	 * */
	private void initTree() {
		setAutoscrolls(true);
		setEditable(false);
		setExpandsSelectedPaths(true);
		putClientProperty("JTree.lineStyle", "None");

		setShowsRootHandles(true);

		setCellRenderer(new ItemCellRenderer());

		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Возвращает итем по его идентификатору.
	 * */
	public XItem findItem(Object id) {
		if (id == null)
			return null;

		return findItemInSubtree(id, (DefaultMutableTreeNode) getModel().getRoot());
	}

	/**
	 * Ищет узел по его идентификатору.
	 * */
	private XItem findItemInSubtree(Object id, DefaultMutableTreeNode node) {
		// Children are searched before the node itself, depth first, so a deeper match with the
		// same id wins over this node.
		Enumeration children = node.children();
		DefaultMutableTreeNode child = null;

		while (children.hasMoreElements()) {
			child = (DefaultMutableTreeNode) children.nextElement();

			XItem targetNode = findItemInSubtree(id, child);

			if (targetNode != null)
				return targetNode;
		}

		XItem nodeItem = (XItem) node.getUserObject();

		// The root holds no XItem, so nodeItem may be null; every other user object must be a
		// XItem or the cast above fails.
		if (nodeItem != null && id.equals(nodeItem.getReference()))
			return nodeItem;

		return null;
	}

	/**
	 * Возвращает текстовое представление элемента дерева.
	 * 
	 * @param value		значение ячейки
	 * @param selected	выбрана или нет
	 * @param expanded	развернутая или нет
	 * @param leaf		лист?
	 * @param row		индекс строки
	 * @param hasFocus	есть фокус?
	 * */
	@Override
	public String convertValueToText(Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Object nodeObject = (value instanceof DefaultMutableTreeNode) ? 
				((DefaultMutableTreeNode)value).getUserObject() : value;
		
		if(nodeObject instanceof XItem) {
			value = ((XItem)nodeObject).getLabel();
		}
	
		return super.convertValueToText(value, selected, expanded, leaf, row,
				hasFocus);
	}

	/**
	 * Добавляет в дерево узел.
	 * 
	 * @param item - добавляемый узел.
	 * 
	 * @return item - добавленный узел.
	 * */
	public XItem addItem(XItem item) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);

		((DefaultMutableTreeNode) model.getRoot()).add(node);
		// reload() refreshes the whole model, which also collapses every expanded path.
		model.reload();

		if (isRootVisible())
			setRootVisible(false);

		return item;
	}

	/**
	 * Строит деревом из множества узлов.
	 * 
	 * @param items	узлы
	 * @param parent	родительский узел
	 * */
	public void buildTree(Vector items, DefaultMutableTreeNode parent) {
    DefaultTreeModel model = (DefaultTreeModel)getModel();
    
    if(parent == null) {
      parent = (DefaultMutableTreeNode) model.getRoot();
    }

    // Existing children are dropped first, so calling this again rebuilds the subtree instead of
    // appending duplicates.
    parent.removeAllChildren();
    
    for(int i = 0; i < items.size(); i++) {
      DefaultMutableTreeNode item  = new DefaultMutableTreeNode(items.get(i));
      
      parent.add(item);
  
      // A "children" property that is an empty Vector gets a placeholder child, so the node shows
      // as expandable; a null property gives a plain leaf.
      Vector children = (Vector) ((XItem)items.get(i)).getField("children");
      
      if(children != null) {
        if(children.size() > 0)
          buildTree(children, item);
        else
          item.add(new DefaultMutableTreeNode());
      }
    }

    model.nodeStructureChanged(parent);
  }

	/**
	 * Добавляет дочерний узел к родительскому, если родительский объект
	 * находится среди узлов первого уровня дерева.
	 * 
	 * @param parent - родительский объект.
	 * @param child - добавляемый объект.
	 * 
	 * @return child - если узел добавлен и null - если родитель не найден
	 * */
	public XItem addChild(XItem parent, XItem child) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		DefaultMutableTreeNode tmpNode = null;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		// Only first-level nodes are checked, so a parent found deeper is reported as not found
		// and null is returned.
		Enumeration children = root.children();

		while (children.hasMoreElements()) {
			tmpNode = (DefaultMutableTreeNode) children.nextElement();

			Object obj = tmpNode.getUserObject();

			if (obj != null && 	obj instanceof XItem && obj.equals(parent)) {
				model.insertNodeInto(new DefaultMutableTreeNode(child), tmpNode, tmpNode.getChildCount());

				return child;
			}
		}

		return null;
	}

	/**
	 * Сворачивает или разворачивает узел.
	 * 
	 * @param item - узел.
	 * @param isCollapsed - true, чтобы свернуть узел, false - чтобы развернуть.
	 * */
	public XItem setExpanded(XItem item, boolean isCollapsed) {
		// Despite the name, true collapses and false expands; the path is built from the root down
		// to the node.
		DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode) getModel().getRoot(), item);

		if (node != null) {
			DefaultMutableTreeNode parent = node;
			ArrayList nodeArray = new ArrayList();

			while (parent != null) {
				nodeArray.add(0, parent);
				parent = (DefaultMutableTreeNode) parent.getParent();
			}

			TreePath path = new TreePath(nodeArray.toArray());

			if (isCollapsed)
				collapsePath(path);
			else
				expandPath(path);

			return item;
		}

		return null;
	}

	/**
	 * Ищет узел в дереве.
	 * 
	 * @param root - узел, с которого начинается поиск.
	 * @param item - искомый объект.
	 * */
	private DefaultMutableTreeNode findNode(DefaultMutableTreeNode root,	XItem item) {
		Object obj = root.getUserObject();

		if (obj != null && obj.equals(item))
			return root;
		else {
			Enumeration children = root.children();

			while (children.hasMoreElements()) {
				// The root variable is reused as the loop node; only the first match in
				// depth-first order is returned.
				root = (DefaultMutableTreeNode) children.nextElement();

				if ((root = findNode(root, item)) != null)
					return root;
			}
		}

		return null;
	}

	/**
	 * Возвращает все узлы дерева.
	 * */
	public XItem[] getItems() {
		Object[] objects = collectUserObjects((DefaultMutableTreeNode) getModel().getRoot()).toArray();
		XItem[] items = new XItem[objects.length];

		System.arraycopy(objects, 0, items, 0, objects.length);

		return items;
	}

	/**
	 * Собирает объекты, хранящиеся в узлах дерева.
	 * */
	private ArrayList collectUserObjects(DefaultMutableTreeNode node) {
		ArrayList userObjects = new ArrayList();
		Object obj = node.getUserObject();

		if (obj != null)
			userObjects.add(obj);

		Enumeration children = node.children();

		while (children.hasMoreElements())
			userObjects.addAll(collectUserObjects((DefaultMutableTreeNode) children.nextElement()));

		return userObjects;
	}

	/**
	 * Сбрасывает фиксированную высоту строк, чтобы она определялась
	 * содержимым узлов, и устанавливает признак автопереноса.
	 * */
	public void setAutoWrapEnabled(boolean autoWrapEnabled) {
		// A row height of zero makes each row take the height the renderer asks for, which wrapped
		// text needs.
		setRowHeight(0);
		putClientProperty("autoWrapEnabled", autoWrapEnabled);
	}

	/**
	 * Не выполняет никаких действий.
	 * */
	public void setEventBinder(ComponentEventBinder eventBinder) {
	}

	/**
	 * Возвращает информацию об текущем объекте.
	 * */
	public XItem getSelectedItem() 	{
		TreePath currentSelection = getSelectionModel().getLeadSelectionPath();

		if (currentSelection == null)
			return null;

		DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) currentSelection.getLastPathComponent();

		return (XItem) currentNode.getUserObject();
	}

	/**
	 * Производит выделения элемента дерева.
	 * */
	public void selectItem(XItem item) {
		selectNode(item, (DefaultMutableTreeNode) getModel().getRoot());
	}

	/**
	 * Перебирает узлы дерева пытаясь выделить требуемый элемент.
	 * */
	public void selectNode(XItem item, DefaultMutableTreeNode node) {
		XItem nodeItem = (XItem) node.getUserObject();

		// The item id must not be null. Matching nodes are not a stop condition for siblings, so
		// with duplicate ids the last match visited ends up selected.
		if (nodeItem != null && item.getReference().equals(nodeItem.getReference())) {
				TreePath p = new TreePath(node.getPath());
				getSelectionModel().setSelectionPath(p);
				return;
		} else {
			Enumeration children = node.children();

			while (children.hasMoreElements()) {
				node = (DefaultMutableTreeNode) children.nextElement();

				selectNode(item, node);
			}
		}
	}

	/**
	 * Возвращает выделенные объекты.
	 * */
	public XItem[] getSelectedItems() {
		TreePath[] paths = getSelectionModel().getSelectionPaths();

		if (paths == null)
			return null;

		// The count comes from the selection model, and the paths array is expected to hold at
		// least that many entries.
		int count = getSelectionModel().getSelectionCount();
		XItem[] selection = new XItem[count];

		DefaultMutableTreeNode node = null;

		for (int i = 0; i < count; i++) {
			node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			selection[i] = (XItem) node.getUserObject();
		}

		return selection;
	}

	/**
	 * Возвращает родительский узел у заданного узла.
	 * */
	public XItem getParentItem(XItem item) {
		if (item == null)
			return null;

		// findNode returns null when the item is not in the tree, so this call needs an item that
		// is present.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) findNode(
				(DefaultMutableTreeNode) getModel().getRoot(), item).getParent();

		return (XItem) parentNode.getUserObject();
	}

	/**
	 * Возвращает внутреннюю таблицу развернутых путей JTree (поле expandedState),
	 * полученную через рефлексию.
	 * */
	private Hashtable getExpandedState() {
		// The private JTree field is located by name; if it is absent, null is returned and
		// getViewState will then throw.
		Field[] fields = JTree.class.getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			if ("expandedState".equals(fields[i].getName())) {
				try {
					fields[i].setAccessible(true);
					return (Hashtable) fields[i].get(this);
				} catch (IllegalAccessException ex) {
					ex.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Возвращает состояние дерева в виде Hashtable, где ключем является
	 * идентификатор узла, а значением состояние папки (открыта/закрыта).
	 * */
	public Hashtable getViewState() {
		Hashtable temp = getExpandedState();
		Iterator paths = temp.keySet().iterator();
		Hashtable treeViewState = new Hashtable();

		while (paths.hasNext()) {
			TreePath tPath = (TreePath) paths.next();
			// Keys are TreePaths whose last component must be a DefaultMutableTreeNode, and the
			// ids are cast to String.
			XItem item = (XItem) ((DefaultMutableTreeNode) tPath.getLastPathComponent()).
					getUserObject();

			if (item != null)
				treeViewState.put((String) item.getReference(), temp.get(tPath));
		}

		return treeViewState;
	}

	/**
	 * Устанавливает в дереве состояние, которое задает параметр, либо восстанавливает
	 * сохраненное состояние дерева, если в профиле включено сохранение состояния.
	 * 
	 * @param tree дерево
	 * @param treeViewState	состояние дерева
	 * */
	public static void restoreViewState(ItemTree tree, Hashtable treeViewState) {
		TreeItem expandViewState, filterViewState;
		ItemCollection profile;
		expandViewState = filterViewState = null;
		profile = ItemRegistry.getInstance().find("profile");

		if (profile != null){
			expandViewState = profile.getItem("save_view_state");
			filterViewState = profile.getItem("filter");		
		}
		String vs = null;
		
		if(expandViewState != null)
			vs = (String) expandViewState.getValue("TREEVIEWSTATEOBJ");

		// Saved state is used only when the profile holds both items, the saved hex string exists,
		// and the filter flag is the string "true".
		if (expandViewState != null && filterViewState != null && vs != null
				&& "true".equals(filterViewState.getValue("SAVE_VIEW_STATE"))) {

			Object value = null;

			try {
				value = readViewState(Utils.hexToBytes(vs));
			} catch (Exception ex) {
				// Unreadable saved state is dropped from the profile, so later calls stop trying
				// to read it again.
				profile.removeItem("save_view_state");
				ex.printStackTrace();
			}

			// A state passed in takes priority over the saved one, which is used only when none is
			// given.
			if (treeViewState == null && value != null)
				treeViewState = (Hashtable) value;

			if (treeViewState != null)
				applyViewState(tree, treeViewState);

			vs = (String) expandViewState.getValue("TREESELECTPOSITION");
			XItem item = tree.findItem(vs);
			
			if(item != null){
				tree.selectItem(item);
			}
		} else if (treeViewState != null) {
			applyViewState(tree, treeViewState);
		} else {
			// With no state at all, only this one fixed node is expanded, and only if it exists.
			vs = "grivens_doc";
			XItem item = tree.findItem(vs);
			
			if(item != null){
				tree.setExpanded(item, false);
			}
		}
	}

	/**
	 * Читает сохраненное состояние дерева (Hashtable из строк и Boolean).
	 * */
	private static Object readViewState(byte[] data) throws IOException, ClassNotFoundException {
		// Only Hashtable, String and Boolean may be deserialized; any other class in the stream
		// raises InvalidClassException.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!Hashtable.class.getName().equals(name) && !String.class.getName().equals(name)
						&& !Boolean.class.getName().equals(name))
					throw new InvalidClassException(name, "unexpected class in view state");
				return super.resolveClass(desc);
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Применяет <code>Hashtable</code>, описывающее состояние дерева 
	 * <code>treeViewState</code>
	 * к <code>JTree</code>.
	 * */
	private static void applyViewState(ItemTree tree, Hashtable treeViewState) {
		Enumeration paths = treeViewState.keys();

		while (paths.hasMoreElements()) {
			String code = (String) paths.nextElement();
			XItem item = tree.findItem(code);

			if (item != null) {
				// Stored values mean expanded, true meaning expanded, so the value is negated for
				// setExpanded, whose flag means collapse.
				tree.setExpanded(item,!((Boolean) treeViewState.get(code)).booleanValue());
			}
		}
	}

	/**
	 * Очищает модель дерева.
	 * */
	public void clearItems() {
		((DefaultTreeModel) getModel()).setRoot(new DefaultMutableTreeNode());
	}
	
	/**
	 * Разворачивает (true) или сворачивает (false) все узлы дерева.
	 * */
	public static void setAllExpanded(JTree tree, boolean expand) {    
		  TreeNode root = (TreeNode) tree.getModel().getRoot();
		  setExpandedRecursive(tree, new TreePath(root), expand);
	}
	
	private static void setExpandedRecursive(JTree tree, TreePath parent,
			boolean expand) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		// Children are handled before the parent, so when collapsing, inner paths close before
		// their ancestor does.
		if (node.getChildCount() > 0) {
			for (Enumeration e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				if (n.getChildCount() > 0) {
					setExpandedRecursive(tree, path, expand);
				}
			}
		}
		if (expand) {
			tree.expandPath(parent);
		} else {
			tree.collapsePath(parent);
		}
	}
}
