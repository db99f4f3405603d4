/*
 * Collects named AWT and Swing components, attaches itself as the listener for the event kinds
 * chosen by a bit mask, and forwards each event to the shared AWTEventDispatcher as an event code
 * plus the component's registered name. Registration goes through add, which fills a
 * name-to-object map and a reverse map. The reverse map also covers a text component's document
 * and a table, tree or list selection model, so events raised by those models resolve to the
 * component's name. The callbacks look up the source in the reverse map, and several drop events
 * from unnamed sources or from outside the event dispatch thread. Commands can carry registered
 * Actions, and dispose detaches the listeners and resets all maps.
 */
package com.melrinia.awtx.event;

import com.melrinia.awtx.XCheckBoxMenuItem;
import com.melrinia.awtx.XItem;
import com.melrinia.swing.table.XHtmlTablePanel;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class Adapter
  implements ActionListener, FocusListener, DocumentListener,
             KeyListener, MouseListener, MouseMotionListener,
             TextListener, ItemListener, WindowListener, TreeSelectionListener,
			 ListSelectionListener, ChangeListener {

  /**
   * Each event kind is one bit, and bit 1 << (i+1) belongs to EVENT_NAMES[i]: TEXT_EVENT (2) is
   * "event-text" and WINDOW_DEACTIVATED_EVENT (1024) is the tenth name. Bit 0 is never used.
   */
  public static final int TEXT_EVENT = 1 << 1;
  public static final int SELECT_EVENT = 1 << 2;
  public static final int ACTION_EVENT = 1 << 3;
  public static final int FOCUS_GAINED_EVENT = 1 << 4;
  public static final int FOCUS_LOST_EVENT = 1 << 5;
  public static final int KEY_EVENT = 1 << 6;
  public static final int MOUSE_EVENT = 1 << 7;
  public static final int WINDOW_CLOSING_EVENT = 1 << 8;
  public static final int HOT_KEY_EVENT = 1 << 9;
  public static final int WINDOW_DEACTIVATED_EVENT = 1 << 10;
  /**
   * Order and length matter: addListener tests one bit per entry, 1 << (index+1), so a new
   * constant needs its name in the matching slot here.
   */
  public static final String[] EVENT_NAMES = { "event-text", "event-select", "event-action",
                                               "event-focus-gained", "event-focus-lost",
                                               "event-key", "event-mouse", "event-window-closing",
                                               "hot-key", "event-window-deactivated"};
  /**
   * Code 0 sets no bits; the static table maps "any" to it.
   */
  public static final int ANY_SOURCE = 0;
  public static final String ANY_SOURCE_NAME = "any";



  private String name;
  /**
   * Command name to Action, filled by registerAction and read by findAction.
   */
  private HashMap actions = new HashMap();
  /**
   * Registered name to the object passed to add.
   */
  private Hashtable elements;
  /**
   * Reverse lookup used by the callbacks: component to name, plus the component's document or
   * selection model to the same name.
   */
  private Hashtable names;
  /**
   * Lower-case event name to bit, read by getEventMaskCode.
   */
  private static final HashMap EVENT_MASK_TABLE;
  static {
      // Bits are assigned by array position, as in addListener. Then "action-event" is added as an
      // alias for 8, "event-select-item" for 4, and "any" for 0.
      String[] names = AWTEventAdapter.EVENT_NAMES;
      EVENT_MASK_TABLE = new HashMap();
      int indexCode;
      for (int i=0; i < names.length; i++) {
          indexCode = 1 << (i+1);
          EVENT_MASK_TABLE.put(names[i], new Integer(indexCode));
      }
      EVENT_MASK_TABLE.put("action-event", ACTION_EVENT);
      EVENT_MASK_TABLE.put("event-select-item", SELECT_EVENT);
      EVENT_MASK_TABLE.put(ANY_SOURCE_NAME,0);
  }


  /**
   * The name is only reported back through getName; both lookup tables start empty.
   */
  public Adapter(String name) {
    super();
    elements = new Hashtable();
    names = new Hashtable();
    this.name = name;
  }

  /**
   * Add existing component.
   *
   * @param name String
   * @param obj Object
   * @param eventsMask int. If eventsMask == -1, then skip listener initialization
   */
  public void add(String name, final Object obj, int eventsMask) {
    // Re-adding a name overwrites its element entry, but the earlier object's reverse entry stays
    // in names.
    elements.put(name, obj);
    names.put(obj, name);

    // Document and selection-model events report the model, not the component, as their source.
    // Mapping the model to the same name lets insertUpdate, removeUpdate and the valueChanged
    // callbacks find the component.
    if (obj instanceof JTextComponent) {
      names.put(((JTextComponent)obj).getDocument(), name);
    }
    else if (obj instanceof JTable) {
      names.put(((JTable) obj).getSelectionModel(), name);
    }
    else if (obj instanceof  JTree) {
      names.put(((JTree) obj).getSelectionModel(), name);
    }
    else if (obj instanceof  JList) {
      names.put(((JList) obj).getSelectionModel(), name);
    }

    // Non-component objects are only stored, and a mask of -1 stores a component without attaching
    // any listener.
    if (obj instanceof Component) {
       if (eventsMask != -1)
          addListener((Component) obj, eventsMask);
    }
  }

  /**
   * Add listeners for Component by default.
   *
   * @param name String
   * @param obj Object
   */
  public void add(String name, final Object obj) {
    // Defaults by type, first match wins. Text components get TEXT|ACTION|FOCUS_LOST = 2|8|32 =
    // 42, and combo boxes, check boxes, radio buttons and tables get SELECT|ACTION = 12. Trees and
    // lists get only SELECT = 4, and anything else gets ACTION = 8.
    int eventsMask = ACTION_EVENT;
    if (obj instanceof JTextComponent) {
      eventsMask = TEXT_EVENT | ACTION_EVENT | FOCUS_LOST_EVENT;
    }
    else if ((obj instanceof JComboBox) ||
             (obj instanceof JCheckBox) ||
             (obj instanceof JRadioButton)) {
      eventsMask = SELECT_EVENT | ACTION_EVENT;
    }
    else if (obj instanceof JTable) {
      eventsMask = SELECT_EVENT | ACTION_EVENT;
    }
    else if (obj instanceof JTree) {
      eventsMask = SELECT_EVENT;
    }
    else if (obj instanceof JList) {
      eventsMask = SELECT_EVENT;
    }
    else if (obj instanceof XCheckBoxMenuItem) {
      eventsMask = ACTION_EVENT;
    }

    add(name, obj, eventsMask);
  }

  /**
   * Walks bits 2 through 1024 and runs the case for each bit set in eventsMask; an unset bit
   * yields 0, which matches no case. For mask 42, bit 2 calls setKeyListener and bit 8 calls
   * setActionListener, while bit 32 reaches the empty focus-lost case. Focus, key and mouse bits
   * therefore attach nothing here.
   */
  private void addListener(final Component element, int eventsMask) {

    int eventMaskCode;
    for (int i=0; i < EVENT_NAMES.length; i++) {
        eventMaskCode = 1 << (i + 1);
        switch (eventsMask & eventMaskCode) {
             case TEXT_EVENT: {
               setKeyListener(element);
             }; break;
             case FOCUS_GAINED_EVENT: {
             }; break;
             case FOCUS_LOST_EVENT: {
             }; break;
             case KEY_EVENT: {
             }; break;
             case MOUSE_EVENT: {
             }; break;
             case SELECT_EVENT: {
               setSelectListener(element);
             }; break;
             case ACTION_EVENT: {
               setActionListener(element);
             }; break;
             // Both window bits share WindowListener, so hasListener stops a second registration
             // when both are set. The element must be a Window, or the cast throws
             // ClassCastException.
             case WINDOW_CLOSING_EVENT: {
               if (!hasListener(element, WindowListener.class))
                 ((Window)element).addWindowListener(this);
             };break;
             case WINDOW_DEACTIVATED_EVENT: {
               if (!hasListener(element, WindowListener.class))
                 ((Window)element).addWindowListener(this);
             }; break;
             case HOT_KEY_EVENT: {
               setKeyListener(element);
             }; break;
        }
   }

  }

   /**
    * Compares by identity against this adapter among the listeners of the given type, so callers
    * can skip a second registration.
    */
   private boolean hasListener(Component element, Class listenerClass) {
       EventListener[] listenerList = element.getListeners(listenerClass);
       for (int j=0; j < listenerList.length; j++)
           if (listenerList[j]==this)
               return true;

       return false;
   }

   /**
    * Only text components get the key listener, and only once even when TEXT_EVENT and
    * HOT_KEY_EVENT are both set.
    */
   private void setKeyListener(Component element) {
      if (!(element instanceof JTextComponent))
          return;
      if (hasListener(element, KeyListener.class))
          return;

      ((JTextComponent)element).addKeyListener(this);
   }

   /**
    * Type checks run in order and the first match wins, so XCheckBoxMenuItem is tested before
    * AbstractButton. Tabbed panes report tab switches through stateChanged. Trees get a mouse
    * listener so mousePressed can turn a leaf double-click into an action.
    */
   private void setActionListener(Component element) {

      if (hasListener(element, ActionListener.class))
          return;

      if (element instanceof XCheckBoxMenuItem) {
        ((XCheckBoxMenuItem) element).addActionListener(this);
        ((XCheckBoxMenuItem) element).addCheckActionEvent(this);
      }
      else if (element instanceof AbstractButton)
        ((AbstractButton) element).addActionListener(this);
      else if (element instanceof ActionSource)
        ((ActionSource) element).addActionListener(this);
      else if (element instanceof JTextField)
        ((JTextField) element).addActionListener(this);
      else if (element instanceof JMenuItem)
        {
        final JMenuItem menuItem = (JMenuItem)element;
        final Action action = findAction(menuItem.getActionCommand());
        if (action == null) {
            menuItem.addActionListener(this);
          }
      }
      else if (element instanceof XHtmlTablePanel)
        ((XHtmlTablePanel) element).addActionListener(this);
      else if (element instanceof JTabbedPane)
          ((JTabbedPane)element).addChangeListener(this);
      else if (element instanceof JTree)
          ((JTree)element).addMouseListener(this);
	}

    /**
     * Check boxes, radio buttons and combo boxes are ItemSelectable; trees and lists are observed
     * through their selection models, which add already mapped to the component name. Nothing
     * checks for an existing listener, so a second call attaches a second one.
     */
    private void setSelectListener(Component element) {

		if (element instanceof ItemSelectable)
			((ItemSelectable)element).addItemListener(this);
        else if (element instanceof JTree)
            ((JTree)element).getSelectionModel().addTreeSelectionListener(this);
        else if (element instanceof JList)
            ((JList)element).getSelectionModel().addListSelectionListener(this);

    }

  public Object get(String name) {
    return elements.get(name);
  }

  public Enumeration elements() {
    return elements.elements();
  }

  /**
   * Returns null for an object that was never passed to add and is not the document or selection
   * model of one that was.
   */
  public String getCompName(Object obj) {
    return (String) names.get(obj);
  }

  public String getName() {
    return name;
  }

  /**
   * Returns null when no Action was registered for the command.
   */
  public Action findAction(String commandName) {
    return (Action) actions.get(commandName);
  }


  public void registerAction(String commandName, Action action) {
	// A null command name is ignored, and a repeated name replaces the earlier Action.
	if (commandName != null)
		actions.put(commandName, action);
  }


  public void itemStateChanged(ItemEvent e) {

    ItemSelectable is = e.getItemSelectable();
    String compName = getCompName(is);


    // An unregistered check box may belong to an XCheckBoxMenuItem. getChekBoxMap yields that
    // item, and its registered name is used instead. Other unregistered sources are ignored.
    if (compName==null) {
      if (is instanceof JCheckBox) {
          XCheckBoxMenuItem mi = (XCheckBoxMenuItem) XCheckBoxMenuItem.getChekBoxMap().get(is);
          compName = getCompName(mi);
      } else return;
    }

    // Combo boxes and radio buttons fire one event for the item left and one for the item chosen,
    // and only the SELECTED one is dispatched. Check boxes dispatch both states.
    if ((is instanceof JComboBox) ||
        (is instanceof JRadioButton) ||
        (is instanceof JTable))
       if (e.getStateChange() != ItemEvent.SELECTED)
         return;

    // Item events delivered off the event dispatch thread are dropped without dispatch.
    if (!EventQueue.isDispatchThread())
        return;

    AWTEventDispatcher.getInstance().handleEvent(SELECT_EVENT, compName, this);

 }

  /**
   * Only sources with a registered name are dispatched, as ACTION_EVENT under that name.
   */
  public void actionPerformed(ActionEvent e) {
    if (getCompName(e.getSource()) != null)  {
       AWTEventDispatcher.getInstance().handleEvent(ACTION_EVENT, getCompName(e.getSource()), this);
    }
  }


  public void focusGained(FocusEvent e) {
     if (getCompName(e.getSource()) != null)
       AWTEventDispatcher.getInstance().handleEvent(FOCUS_GAINED_EVENT, getCompName(e.getSource()), this);
  }

  public void focusLost(FocusEvent e) {
    if (getCompName(e.getSource()) != null)
      AWTEventDispatcher.getInstance().handleEvent(FOCUS_LOST_EVENT, getCompName(e.getSource()), this);
  }

  public void keyTyped(final KeyEvent e) {
      final Object source = e.getSource();
      if (e.getSource() instanceof JTextComponent) {
          char ch = e.getKeyChar();
          // Ctrl-X and Ctrl-V arrive as control characters 0x18 and 0x16 and change the text.
          // Otherwise only printable characters count, meaning above 0x1F and not DEL (0x7F), so
          // Enter, Tab and other controls are skipped.
          if (ch == '\u0018' || // Ctrl-X
              ch == '\u0016' || //Ctrl-V
              (!e.isActionKey() && (ch > '\u001F') && (ch != '\u007F'))) {
              // Key listeners run before the component applies the keystroke, so the text-change
              // dispatch is deferred with invokeLater until the document holds the new text.
              SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      textValueChanged(new TextEvent(source, TextEvent.TEXT_VALUE_CHANGED));
                  }
              });
          }
      }
  }

  public void keyPressed(KeyEvent e) {

      if (e.getSource() instanceof JTextComponent) {
          final JTextComponent source = (JTextComponent)e.getSource();
          // Deletions produce no printable typed character, so they are caught here. Backspace and
          // clear have empty blocks with no break and fall through into the delete case, so all
          // three schedule a text change. Space is skipped because keyTyped already reports it.
          switch (e.getKeyCode()) {
              case (KeyEvent.VK_SHIFT) : break;
              case (KeyEvent.VK_SPACE) : break;
              case (KeyEvent.VK_BACK_SPACE) : {
              }
              case (KeyEvent.VK_CLEAR) : {
              }
              case (KeyEvent.VK_DELETE) : {
                  SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                          textValueChanged(new TextEvent(source, TextEvent.TEXT_VALUE_CHANGED));
                      }
                  }
                      );
              }; break;

          }
      }

  }

  public void keyReleased(KeyEvent e) {
  }

  public void mouseClicked(MouseEvent e) { }

  public void mousePressed(MouseEvent e) {

      Object obj = e.getSource();
      // Only an exact double-click (click count 2) on a leaf counts. The leaf's user object must
      // be an XItem, and its reference, not the tree's registered name, becomes the action name.
      if (obj instanceof JTree) {
          JTree tree = (JTree)obj;
          TreePath path = tree.getPathForLocation(e.getX(), e.getY());
          if (path!=null && e.getClickCount() == 2) {
             DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
             if (node.isLeaf()) {
                  XItem item = (XItem) node.getUserObject();
                  AWTEventDispatcher.getInstance().handleEvent(ACTION_EVENT, (String)item.getReference(), this);
             }

          }
      }
  }

  public void mouseReleased(MouseEvent e) { }

  public void mouseEntered(MouseEvent e) { }

  public void mouseExited(MouseEvent e) { }

  public void mouseDragged(MouseEvent e) { }

  public void mouseMoved(MouseEvent e) { }

  /**
   * Also called directly by the key callbacks; an unregistered source is dispatched with a null
   * name rather than skipped.
   */
  public void textValueChanged(TextEvent e) {
    AWTEventDispatcher.getInstance().handleEvent(TEXT_EVENT, getCompName(e.getSource()), this);
  }

  public void windowOpened(WindowEvent e) { }

  /**
   * Window events are dispatched even when the window has no registered name, passing null.
   */
  public void windowClosing(WindowEvent e) {
      AWTEventDispatcher.getInstance().handleEvent(WINDOW_CLOSING_EVENT, getCompName(e.getSource()), this);
  }

  public void windowClosed(WindowEvent e) { }

  public void windowIconified(WindowEvent e) { }

  public void windowDeiconified(WindowEvent e) { }

  public void windowActivated(WindowEvent e) { }

  public void windowDeactivated(WindowEvent e) {
      AWTEventDispatcher.getInstance().handleEvent(WINDOW_DEACTIVATED_EVENT, getCompName(e.getSource()), this);
  }

  /**
   * Attribute-only changes leave the text as it was, so only inserts and removals dispatch
   * TEXT_EVENT.
   */
  public void changedUpdate(DocumentEvent e) { }

  /**
   * The source is the document, which add mapped to the text component's name.
   */
  public void insertUpdate(DocumentEvent e) {
    AWTEventDispatcher.getInstance().handleEvent(TEXT_EVENT, getCompName(e.getDocument()), this);

  }

  public void removeUpdate(DocumentEvent e) {
    AWTEventDispatcher.getInstance().handleEvent(TEXT_EVENT, getCompName(e.getDocument()), this);
  }

  public void valueChanged(TreeSelectionEvent e) {

      if (!EventQueue.isDispatchThread())
          return;

      // Only selections that add a path are dispatched; deselections are ignored.
      if ((getCompName(e.getSource()) == null)||
          (e.isAddedPath()==false))
          return;

      String treeCompName = getCompName(e.getSource());
      // The selection model's name leads back to the registered JTree. If any of its mouse
      // listeners is an AWTEventAdapter, the tree reports SELECT_EVENT under its own name.
      // Otherwise the newly selected node's XItem reference is dispatched as ACTION_EVENT.
      MouseListener[] el = ((JTree) get(treeCompName)).getMouseListeners();
      boolean singleSelect=false;
      for (int i=0; ((i < el.length)&&(singleSelect==false)); i++) {
          singleSelect = el[i] instanceof AWTEventAdapter;
      }

      int actEventCode = 0;
      String itemName ="";

      if (singleSelect==true) {
          actEventCode = SELECT_EVENT;
          itemName = treeCompName;
      }
      else {
          actEventCode = ACTION_EVENT;
          // The last path component must be a DefaultMutableTreeNode holding an XItem, or the
          // casts throw.
          DefaultMutableTreeNode tnode = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
          XItem item = (XItem) tnode.getUserObject();
          itemName = (String)item.getReference();
      }
      AWTEventDispatcher.getInstance().handleEvent(actEventCode, itemName , this);

  }

  public void valueChanged(ListSelectionEvent e) {
     if (!EventQueue.isDispatchThread())
          return;

      String compName = getCompName(e.getSource());
      // Intermediate events while the selection is still adjusting are skipped, as is a change
      // that leaves nothing selected.
      if ((compName != null)&&
          (e.getValueIsAdjusting() == false)) {
          JList list = (JList) get(compName);
          if (list.getSelectedIndex()==-1)
              return;

          // One SELECT_EVENT is dispatched per selected index inside the changed range. For
          // example, range 2..5 with rows 3 and 4 selected dispatches twice, both under the list's
          // name.
          int firstIndex = e.getFirstIndex();
          int lastIndex = e.getLastIndex();
          for (int i=firstIndex; i <= lastIndex; i++) {
              if (list.isSelectedIndex(i)) {
                    AWTEventDispatcher.getInstance().handleEvent(SELECT_EVENT, compName, this);
                }
          }

      }

  }

      /**
       * Reported as ACTION_EVENT, matching the ACTION bit whose handling attached this change
       * listener.
       */
      public void stateChanged(ChangeEvent e) { // tab panel
          if (getCompName(e.getSource()) != null)  {
              AWTEventDispatcher.getInstance().handleEvent(ACTION_EVENT, getCompName(e.getSource()), this);
          }
      }


  /**
   * Walks every key of names, including documents and selection models, and removes this adapter
   * from each listener list its type offers; removing a listener that was never added has no
   * effect. The actions and both lookup maps are then replaced, so the adapter can be filled again
   * through add.
   */
  public void dispose() {
      for (Enumeration enumeration = names.keys(); enumeration.hasMoreElements();) {
          Object obj = enumeration.nextElement();
          if (obj instanceof JTextArea) {
              ((JTextArea) obj).getDocument().removeDocumentListener(this);
          }

          if (obj instanceof JComboBox) {
              ((JComboBox) obj).removeItemListener(this);
          }
          else if (obj instanceof ItemSelectable) {
              ((ItemSelectable) obj).removeItemListener(this);
          }
          else if (obj instanceof TreeSelectionModel) {
              ((TreeSelectionModel) obj).removeTreeSelectionListener(this);
          }

          if (obj instanceof AbstractButton) {
              ((AbstractButton) obj).removeActionListener(this);
          }
          if (obj instanceof JTree) {
              ((JTree) obj).removeMouseListener(this);
          }
          if (obj instanceof ActionSource) {
              ((ActionSource) obj).removeActionListener(this);
          }
          if (obj instanceof JTextField) {
              ((JTextField) obj).removeActionListener(this);
          }
          if (obj instanceof JMenuItem) {
              ((JMenuItem) obj).removeActionListener(this);
          }
          if (obj instanceof XHtmlTablePanel) {
              ((XHtmlTablePanel) obj).removeActionListener(this);
          }
          if (obj instanceof JTabbedPane) {
              ((JTabbedPane)obj).removeChangeListener(this);
          }

          if (obj instanceof Window) {
              ((Window) obj).removeWindowListener(this);
          }
          if (obj instanceof Component) {
              ((Component)obj).removeFocusListener(this);
              ((Component)obj).removeKeyListener(this);
          }

    }

    actions = new HashMap();

    names = new Hashtable();
    elements = new Hashtable();

 }

 /**
  * Case-insensitive lookup: "EVENT-ACTION" gives 8, "any" gives 0, and an unknown name gives -1. A
  * null name throws NullPointerException.
  */
 public static int getEventMaskCode(String eventName) {
     String key = eventName.toLowerCase();
     final Integer codeObj = (Integer)EVENT_MASK_TABLE.get(key);
     if (codeObj == null)
         return -1;
     else
         return codeObj.intValue();
 }

}
