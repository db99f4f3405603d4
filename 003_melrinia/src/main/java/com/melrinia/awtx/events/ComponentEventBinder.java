/*
 * Bridges AWT and Swing listener callbacks from registered components to AWTEventDispatcher. Each
 * component is registered under a name with a bit set of event flags, and attachListeners
 * subscribes this single binder to the listener types those flags call for. Each callback then
 * calls handleEvent with a flag and a name, usually the source's registered name. Two Hashtables
 * keep the name-to-object map and its reverse; the reverse map also holds each text component's
 * document and each table, tree or list selection model, because those objects, not the
 * components, are the sources of some events. Text edits are detected from key events and
 * dispatched later on the event queue. clear detaches the binder and empties the maps, so
 * components must be registered again afterwards.
 */
package com.melrinia.awtx.events;

import com.melrinia.awtx.XItem;
import com.melrinia.awtx.event.AWTEventDispatcher;
import com.melrinia.awtx.event.AWTEventAdapter;
import com.melrinia.ui.LinkButton;
import com.melrinia.grid.XmlFormPanel;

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
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * One instance acts as every listener type it implements, so the same object is added to many
 * components, and hasListener checks identity against this.
 */
public class ComponentEventBinder extends AWTEventAdapter implements ActionListener, FocusListener, DocumentListener, KeyListener, 
                MouseListener, MouseMotionListener, TextListener, ItemListener, WindowListener, TreeSelectionListener, ListSelectionListener, ChangeListener,
                TreeExpansionListener {
    

  /**
   * Order matters: the name at index i maps to TEXT_FLAG << i in the static block, and
   * attachListeners walks the same indexes, so each constant below must equal 2 << its index; for
   * example index 11, event-tree-expanded, gives 4096, which is TREE_EXPANDED_FLAG.
   */
  public static final String[] EVENT_NAMES = new String[] { "event-text", "event-select", "event-action", "event-focus-gained", "event-focus-lost", "event-key", "event-mouse", "event-window-closing", "hot-key", "event-window-deactivated", "event-window-opened", 
    "event-tree-expanded"};
   
  /**
   * Single bits starting at 2, combined with bitwise OR; the value 1 is not a flag, and NONE
   * stands for no event.
   */
  public static final int
        TEXT_FLAG = 2,
        SELECT_FLAG = 4,
        ACTION_FLAG = 8,
        FOCUS_GAINED_FLAG = 16,
    
        FOCUS_LOST_FLAG = 32,
    
        KEY_FLAG = 64,
    
        MOUSE_FLAG = 128,
    
        WINDOW_CLOSING_FLAG = 256,
    
        HOT_KEY_FLAG = 512,    
    
        WINDOW_DEACTIVATED_FLAG = 1024,
    
        WINDOW_OPENED_FLAG = 2048,    
        
        TREE_EXPANDED_FLAG = 2*WINDOW_OPENED_FLAG
        
        ;


  public static final int NONE = 0;

  public static final String ANY_NAME = "any";

  /**
   * Maps a name to its registered object; a repeated name replaces the earlier entry here, while
   * the older object keeps its reverse entry. Hashtable rejects null keys and values, so register
   * with a null name or component throws NullPointerException.
   */
  private Hashtable componentsByName;

  /**
   * getName looks event sources up here and gets null for anything never registered.
   */
  private Hashtable namesByComponent;// Component-->name (selection models also)

  private String groupName;
  
  /**
   * Maps a command string to an Action, written by setAction and read by getAction; clear replaces
   * it with an empty map.
   */
  private HashMap actions = new HashMap();

  /**
   * Maps an event name to its flag; it is filled once in the static block and read by flagOf.
   */
  private static final HashMap flagsByName  = new HashMap();

  static {
    for (int i = 0; i < EVENT_NAMES.length; i++) {      
      // Index 0 gives 2, index 1 gives 4, and so on, doubling with each name.
      flagsByName.put(EVENT_NAMES[i], new Integer(TEXT_FLAG << i));
    }    
    // Aliases for two of the flags, plus the catch-all any, which yields 0.
    flagsByName.put("action-event", new Integer(ACTION_FLAG));
    flagsByName.put("event-select-item", new Integer(SELECT_FLAG));    
    flagsByName.put(ANY_NAME, new Integer(NONE));
  }

  /**
   * Both maps start empty; the group name goes to the superclass and is also kept for
   * getGroupName.
   */
  public ComponentEventBinder(String groupName) {
    super(groupName);
    componentsByName = new Hashtable();
    namesByComponent = new Hashtable();
    this.groupName = groupName;
  }

  /**
   * Records the name in both directions, then attaches listeners only when the object is an AWT
   * Component and events is not -1, the value flagOf returns for an unknown name; any other object
   * is only made findable by name.
   */
  public void register(String name, Object component, int events) {
    componentsByName.put(name, component);
    namesByComponent.put(component, name);
    if (component instanceof JTextComponent) {
      // Document events report the document as their source, so the document is mapped to the same
      // name for insertUpdate and removeUpdate.
      namesByComponent.put(((JTextComponent)component).getDocument(), name);
    } else if (component instanceof JTable) {
      // Selection models are the sources of table, tree and list selection events, so they resolve
      // to the owning component's name.
      namesByComponent.put(((JTable)component).getSelectionModel(), name);
    } else if (component instanceof JTree) {
      namesByComponent.put(((JTree)component).getSelectionModel(), name);
    } else if(component instanceof JList) {
      namesByComponent.put(((JList) component).getSelectionModel(), name);
    }
    if (component instanceof Component && events != -1) 
      attachListeners((Component)component, events);
  }

  /**
   * Picks default flags from the component's type and delegates; the first matching branch wins,
   * so a JTextComponent never reaches the later checks. Example: a JTable gets 8 | 4 | 128 = 140,
   * and a plain JButton falls through to ACTION_FLAG alone.
   */
  public void register(String name, Object component) {
    int events = ACTION_FLAG;
    if (component instanceof JTextComponent) {
      events = TEXT_FLAG | FOCUS_LOST_FLAG | ACTION_FLAG;
    } else if (component instanceof JComboBox
        || component instanceof JCheckBox
        || component instanceof JRadioButton) {
      events = ACTION_FLAG | SELECT_FLAG;
    } else if (component instanceof JTable) {
      events = ACTION_FLAG | SELECT_FLAG | MOUSE_FLAG;
    } else if (component instanceof JList) {
      events = SELECT_FLAG;
    } else if(component instanceof JTree) {
      events = TREE_EXPANDED_FLAG | SELECT_FLAG;
    }
    register(name, component, events);
    
  }

  // Attaches the listeners required by each flag set in events
  private void attachListeners(Component component, int events) {    
    // Tests each of the twelve bits in turn, so one call can attach several listeners; only the
    // key, focus and action helpers guard against adding this twice.
    for (int i = 0; i < EVENT_NAMES.length; i++) {
      // The masked value is either 0, which matches no case, or the single bit itself.
      switch(events & (TEXT_FLAG << i)) {
        // Text changes are watched through key events here, not through a document listener.
        case TEXT_FLAG:
          attachKeyListener(component);
          break;
        case SELECT_FLAG:
          attachItemListener(component);
          break;
        case HOT_KEY_FLAG:          
          attachKeyListener(component);
          break;
        case ACTION_FLAG:
          attachActionListener(component);
          break;          
        // No break: after adding the mouse listener to a table, control falls into the focus case,
        // whose helper returns at once for non-text components.
        case MOUSE_FLAG:
          if (component instanceof JTable) component.addMouseListener(this);
        case FOCUS_GAINED_FLAG:
        case FOCUS_LOST_FLAG:      
        // KEY_FLAG, like the two focus flags, only adds a focus listener.
        case KEY_FLAG:                 
          attachFocusListener(component);
          break;
        // The component must be a Window here, or the cast throws ClassCastException; each window
        // flag that is set calls addWindowListener again.
        case WINDOW_CLOSING_FLAG:
        case WINDOW_DEACTIVATED_FLAG:
        case WINDOW_OPENED_FLAG:
          ((Window)component).addWindowListener(this);
          break;
        case TREE_EXPANDED_FLAG:
          if (component instanceof JTree) ((JTree)component).addTreeExpansionListener(this);
          break;
      }
    }
  }

  /**
   * Compares by identity, so only this binder counts, not another listener of the same type.
   */
  private boolean hasListener(Component c, Class listenerClass) {
    EventListener[] ll = c.getListeners(listenerClass);
    for (int i = 0; i < ll.length; i++) {
      if (ll[i] == this) return true;
    }
    return false;
  }

  /**
   * Only text components get key listeners; the duplicate check stops TEXT_FLAG and HOT_KEY_FLAG
   * from adding this twice.
   */
  private void attachKeyListener(Component component) {
    if (!(component instanceof JTextComponent)) return;
    if (hasListener(component, KeyListener.class)) {
      return;
    }
    ((JTextComponent)component).addKeyListener(this);
  }

  private void attachActionListener(Component component) {                
    // Returns early when this binder already listens, so a second register call does not double
    // the actionPerformed dispatches.
    if (hasListener(component, ActionListener.class)) return;
    // Branch order decides which add method is used; a JTabbedPane gets a change listener instead,
    // and its stateChanged reports tab switches as ACTION_FLAG.
    if (component instanceof AbstractButton) {
      ((AbstractButton)component).addActionListener(this);  
    } else if (component instanceof com.melrinia.awtx.event.ActionSource) {
      ((com.melrinia.awtx.event.ActionSource)component).addActionListener(this);
    } else if (component instanceof JTextField) {
      ((JTextField)component).addActionListener(this);
    } else if (component instanceof JMenuItem) {
      JMenuItem mi = (JMenuItem)component;
      if (getAction(mi.getActionCommand()) == null)
        mi.addActionListener(this); 
    } else if (component instanceof  XmlFormPanel) {
      ((XmlFormPanel)component).addActionListener(this);    
    } else if (component instanceof JTabbedPane) {
      ((JTabbedPane)component).addChangeListener(this);
    }
    
  }

  /**
   * Adds with no duplicate check, so registering the same component twice with SELECT_FLAG makes
   * each selection change dispatch twice.
   */
  private void attachItemListener(Component component) {    
    // Trees and lists are not ItemSelectable, so they are watched through their selection models,
    // which register keyed to the component's name.
    if (component instanceof ItemSelectable) {
      ((ItemSelectable)component).addItemListener(this);
    } else if (component instanceof JTree) {
      ((JTree) component).getSelectionModel().addTreeSelectionListener(this);
    } else if (component instanceof JList) {
      ((JList)component).getSelectionModel().addListSelectionListener(this);
    }
  }

  /**
   * Only text components receive focus events; the duplicate check matters because several flags
   * lead here.
   */
  private void attachFocusListener(Component component) {
    if (!(component instanceof JTextComponent)) return;
    if (hasListener(component, FocusListener.class)) {
      return;
    }
    ((JTextComponent)component).addFocusListener(this);
  }
  
  /**
   * Returns null for an unknown name.
   */
  public Object getComponent(String name) {      
    return componentsByName.get(name);
  }

  /**
   * Enumerates the registered objects, not their names.
   */
  public Enumeration getComponents() {
    return componentsByName.elements();
  }

  /**
   * Accepts components, documents and selection models alike.
   */
  public String getName(Object component) {
    return (String)namesByComponent.get(component);
  }

  public String getGroupName() {
    return groupName;
  }

  public Action getAction(String command) {            
    return (Action)actions.get(command);
  }
  
  /**
   * A null command is ignored, so getAction(null) returns null; a null action is stored.
   */
  public void setAction(String command, Action action) {
    if (command != null) actions.put(command, action);
  }

  public void itemStateChanged(final ItemEvent e) {
    ItemSelectable selectable = e.getItemSelectable();
    String name = getName(selectable);
    if (name == null) return; 
    // Combo boxes and radio buttons fire for both deselection and selection; only SELECTED passes,
    // so one change dispatches once. Other sources, such as check boxes, pass both states but only
    // on the event dispatch thread, and so do radio buttons; a combo box dispatches from any
    // thread. Example: ticking a check box on the EDT dispatches SELECT_FLAG, and unticking it
    // dispatches again.
    if ((selectable instanceof JComboBox || selectable instanceof JRadioButton || selectable instanceof JTable) 
      && e.getStateChange() != ItemEvent.SELECTED) return;                       
    else if (!(selectable instanceof JComboBox) && !EventQueue.isDispatchThread()) return;
    AWTEventDispatcher.getInstance().handleEvent(SELECT_FLAG, name, this);
  }

  public void actionPerformed(ActionEvent e) {
      if (getName(e.getSource()) != null) {
          // A LinkButton dispatches only while isLinkEnabled is true; every other registered
          // source dispatches every time.
          if (e.getSource() instanceof LinkButton) {
              if (((LinkButton)e.getSource()).isLinkEnabled())                 
                AWTEventDispatcher.getInstance().handleEvent(ACTION_FLAG, getName(e.getSource()), this);
          }
          else 
              AWTEventDispatcher.getInstance().handleEvent(ACTION_FLAG, getName(e.getSource()), this);
      }
  }

  public void focusGained(FocusEvent e) {
      String name = getName(e.getSource());
      // Unregistered sources are ignored here, unlike the window and text handlers, which pass a
      // possibly null name on.
      if (name != null)
          AWTEventDispatcher.getInstance().handleEvent(FOCUS_GAINED_FLAG, name, this);
  }

  public void focusLost(FocusEvent e) {      
      String name = getName(e.getSource());
      if (name != null) 
          AWTEventDispatcher.getInstance().handleEvent(FOCUS_LOST_FLAG, name, this);
  }

  public void keyTyped(final KeyEvent e) {
    // Held as final so the deferred Runnable can build its TextEvent from it.
    final Object source = e.getSource();
      if (e.getSource() instanceof JTextComponent) {
          char k = e.getKeyChar();
          // Ctrl+X, Ctrl+V or a printable character changes the text
          if (k == '\u0018' || k == '\u0016' || (!e.isActionKey() && k > '\u001f' && k != '\u007f')) {
              // keyTyped arrives before the text component inserts the character, so dispatch is
              // deferred with invokeLater, letting handlers read the new text.
              SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      textValueChanged(new TextEvent(source, TextEvent.TEXT_VALUE_CHANGED));
                  }
              });
          }
      }
  }

  public void keyPressed(KeyEvent e) {           
      final JTextComponent c = e.getSource() instanceof JTextComponent ? 
        (JTextComponent)e.getSource() : null;
      if (c == null) return;    
      // These deletion keys yield no printable typed character, so they are caught by key code and
      // deferred the same way.
      switch(e.getKeyCode()) {
          case KeyEvent.VK_BACK_SPACE:              
          case KeyEvent.VK_CLEAR:
          case KeyEvent.VK_DELETE:              
              SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                      textValueChanged(new TextEvent(c, TextEvent.TEXT_VALUE_CHANGED));     
                  }
              });              
              break;
      }
  }

  public void keyReleased(KeyEvent e) {} 

  public void mouseClicked(final MouseEvent e) {
    // Example for a double click on a table: the first press (count 1) sends MOUSE_FLAG, the first
    // click does nothing, the second press (count 2) does nothing, and the second click sends
    // ACTION_FLAG.
    if (e.getClickCount() > 1)
    dispatchMouseEvent(ACTION_FLAG, e); 
  }

  public void mousePressed(MouseEvent e) {    
    // Only the first press of a click sequence dispatches MOUSE_FLAG.
    if (e.getClickCount() < 2) dispatchMouseEvent(MOUSE_FLAG, e);    
  }
  
  private void dispatchMouseEvent(int flag, MouseEvent e) {
    Component source = (Component)e.getSource();
    if (source instanceof JTable) {
      JTable table = (JTable)source;
      int column = table.columnAtPoint(e.getPoint());
      // A point outside every column gives -1, and nothing is dispatched.
      if (column != -1) {
        // TableColumn falls back to the header value when no identifier was set.
        String identifier = table.getColumnModel().getColumn(column).getIdentifier().toString();
        // The dispatched name joins the column identifier and the table name; for example, column
        // price in table orders gives price#orders.
        AWTEventDispatcher.getInstance().handleEvent(flag, identifier + '#' + getName(source), this);
      }
    }
  }
  
  public void mouseReleased(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mouseDragged(MouseEvent e) {}

  public void mouseMoved(MouseEvent e) {}

  /**
   * Reached from the deferred key handlers; an unregistered source passes a null name to the
   * dispatcher.
   */
  public void textValueChanged(final TextEvent e) { 
    AWTEventDispatcher.getInstance().handleEvent(TEXT_FLAG, getName(e.getSource()), this);
  }
    
  
  public void windowOpened(WindowEvent e) {    
    // Uses the window's registered name, or null when the window was never registered.
    AWTEventDispatcher.getInstance().handleEvent(WINDOW_OPENED_FLAG, getName(e.getSource()), this);
  }  
  
  public void windowClosing(WindowEvent e) {
    AWTEventDispatcher.getInstance().handleEvent(WINDOW_CLOSING_FLAG, getName(e.getSource()), this);      
  }

  public void windowClosed(WindowEvent e) {}

  public void windowIconified(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {}

  public void windowActivated(WindowEvent e) {}

  public void windowDeactivated(WindowEvent e) {
    AWTEventDispatcher.getInstance().handleEvent(WINDOW_DEACTIVATED_FLAG, getName(e.getSource()), this);
  }
  
  /**
   * Attribute changes dispatch nothing; insertions and removals each dispatch TEXT_FLAG.
   */
  public void changedUpdate(DocumentEvent e) {}

  public void insertUpdate(final DocumentEvent e) {    
      AWTEventDispatcher.getInstance().handleEvent(TEXT_FLAG, getName(e.getDocument()), this);
  }

  public void removeUpdate(final DocumentEvent e) {        
        AWTEventDispatcher.getInstance().handleEvent(TEXT_FLAG, getName(e.getDocument()), this);
  }    
  
  public void valueChanged(TreeSelectionEvent e) {        
    // Captured because this, inside the anonymous Runnable, would mean the Runnable rather than
    // the binder.
    final ComponentEventBinder binder = this;
    // The source is the tree's selection model; only events whose first path was added dispatch,
    // so a pure deselection sends nothing.
    if (getName(e.getSource()) != null && e.isAddedPath()) {
        // Assumes every tree node is a DefaultMutableTreeNode holding a XItem; other nodes
        // throw ClassCastException. The node's own name is dispatched, not the tree's.
        final String nodeName = ((XItem)((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getUserObject()).getLabel();
        // Deferred to the event queue, so the dispatch runs after the current selection event has
        // been delivered.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AWTEventDispatcher.getInstance().handleEvent(ACTION_FLAG, nodeName, binder);
            }
        });
    }
  }

  public void valueChanged(ListSelectionEvent e) {
    // Events from other threads are dropped.
    if (!EventQueue.isDispatchThread()) return;
    String listName = getName(e.getSource());           
    // The source is the list's selection model; interim events sent while the selection is still
    // adjusting are skipped.
    if (listName == null || e.getValueIsAdjusting()) return;
    // The cast requires the name to be registered to a JList.
    JList list = (JList)getComponent(listName);    
    if (list.getSelectedIndex() == -1) return; 
    // Sends one SELECT_FLAG for each selected index in the changed range: if indexes 2 to 4
    // changed and 3 and 4 are now selected, two dispatches follow.
    int firstIndex = e.getFirstIndex(), lastIndex = e.getLastIndex();
    for (int i = firstIndex; i <= lastIndex; i++) {
      if (list.isSelectedIndex(i)) {
        AWTEventDispatcher.getInstance().handleEvent(SELECT_FLAG, listName, this);
      }
    }
  }
  
  public void stateChanged(ChangeEvent e) {
    // A registered tab pane reports a tab switch as ACTION_FLAG under the pane's name.
    if (getName(e.getSource()) != null) {      
      AWTEventDispatcher.getInstance().handleEvent(ACTION_FLAG, getName(e.getSource()), this);
    }
    
  }
  
  public void treeExpanded(TreeExpansionEvent event) {
    if (getName(event.getSource()) != null) {
      // Dispatches the row number, not the tree's name; expanding the node on row 3 sends "3", and
      // a path that is not shown gives -1.
      int selectedRow = ((JTree)event.getSource()).getRowForPath(event.getPath());
      AWTEventDispatcher.getInstance().handleEvent(TREE_EXPANDED_FLAG, String.valueOf(selectedRow), this);
    }
  }
  
  public void treeCollapsed(TreeExpansionEvent event) {
  }
  
  
  /**
   * Walks every key of the reverse map, so documents and selection models are visited along with
   * components, and removes this binder from each listener type it might have joined; removing a
   * listener that was never added has no effect. The three maps are then replaced, so register
   * must run again before any event resolves to a name; groupName is kept.
   */
  public void clear() {
    Enumeration computs = namesByComponent.keys();
    while (computs.hasMoreElements()) {
      Object component = computs.nextElement();
      if (component instanceof JTextArea) {
        ((JTextArea)component).getDocument().removeDocumentListener(this);
      } 
      if (component instanceof JComboBox) {
        ((JComboBox)component).removeItemListener(this);
      } else if (component instanceof ItemSelectable) {
        ((ItemSelectable)component).removeItemListener(this);
      } else if (component instanceof TreeSelectionModel) {
        ((TreeSelectionModel)component).removeTreeSelectionListener(this);
      } else if (component instanceof ListSelectionModel) {
        ((ListSelectionModel)component).removeListSelectionListener(this);
      }
      if (component instanceof AbstractButton) {
        ((AbstractButton)component).removeActionListener(this);
      }
      if (component instanceof JTree || component instanceof JTable) {
        ((JComponent)component).removeMouseListener(this);
      }
      if (component instanceof JTree) {
        ((JTree)component).removeTreeExpansionListener(this);
      }
      if(component instanceof com.melrinia.awtx.event.ActionSource) {
        ((com.melrinia.awtx.event.ActionSource)component).removeActionListener(this);
      }
      if (component instanceof JTextField) {
        ((JTextField)component).removeActionListener(this);
      }
      if (component instanceof JMenuItem) {
        ((JMenuItem)component).removeActionListener(this);
      }
      if (component instanceof XmlFormPanel) {
        ((XmlFormPanel)component).removeActionListener(this);
      }
      if (component instanceof JTabbedPane) {
        ((JTabbedPane)component).removeChangeListener(this);
      }
      if (component instanceof Window) {
        ((Window)component).removeWindowListener(this);
      }
      // Focus and key listeners are removed from every Component, whether or not they were added.
      if (component instanceof Component) {
        ((Component)component).removeFocusListener(this);
        ((Component)component).removeKeyListener(this);
      }
    }
    actions = new HashMap(); 
    namesByComponent = new Hashtable(); 
    componentsByName = new Hashtable();   
  }
  
  /**
   * Case-insensitive lookup: EVENT-TEXT gives 2, any gives 0, and an unknown name gives -1, which
   * register treats as no listeners; a null name throws NullPointerException.
   */
  public static int flagOf(String eventName){
    eventName = eventName.toLowerCase();
    Integer i = (Integer)flagsByName.get(eventName);
    if (i == null) return -1;
    return i.intValue();
  }
      
}
