package com.melrinia.awtx.event;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Process-wide singleton that routes masked events to registered handlers, each run on a fresh
 * thread.
 */
public class AWTEventDispatcher {
  private Vector handlers;
  private static AWTEventDispatcher dispatcher;

  private static Vector[] rollback;
  private Vector listeners = new Vector();

  public final static String ADAPTER = "Adapter";

  private boolean blackEventListEnabled = false;
  private Hashtable whiteEventList;
  private String blackEventListFunc;

  private AWTEventDispatcher() {
    handlers = new Vector();
    whiteEventList = new Hashtable();
  }

  /**
   * Создает единственный экземпляр диспетчера событий(синглтон)
   */
  public static AWTEventDispatcher getInstance() {
    // Lazy creation without locking, so two threads calling this at once can each build an
    // instance.
    if(dispatcher == null) {
      dispatcher = new AWTEventDispatcher();
    }
    return dispatcher;
  }

  /**
   * Основной метод диспетчера. Метод находит всех обработчиков событий,
   * которые являются потенциальными получателями события и запускает их.
   * Событие идентифицируется целочисленной маской, состоящей из битовых флагов.
   * Также, событие адресуется определенным типам получателей
   * с помощью Имени. Обработчики, которым не подходит по Имени получатель,
   * не вызываются, даже если задали нужную маску событий.
   * Каждый найденный обработчик запускается в отдельном потоке.
   * @param intEvent Маска фильтра событий.
   * @param sProperty Имя получателя событий, например, "Button NewClient"
   * @param source Адаптер-источник события; его имя сверяется с именем контейнера после "@"
   */
  public synchronized void handleEvent(int intEvent, String sProperty, Adapter source) {
    Vector interesteds = new Vector();
    String _source = source.getName();
    int at, i;

    // найти всех наблюдателей за маской события
    for(int j = 0; j < handlers.size(); j++) {
      EventHandler handler = (EventHandler) handlers.elementAt(j);
      // A handler qualifies only if its mask contains every bit of the event; mask 0b0110 accepts
      // event 0b0010 but not 0b0011.
      if((intEvent & handler.eventsMask) != intEvent) {
        continue;
      }
      // теперь найти текущий sProperty среди получателей этого события
      for(i = 0; i < handler.sourceFilter.length; i++) {
        String id = handler.sourceFilter[i];
        at = id.indexOf("@");
        // An "@" entry is scoped to a container: "Button OK@Main" matches only when the source
        // adapter is named "Main".
        if(at != -1) {
          // идентификатор содержит символ "@". проверить имя контейнера
          if(id.substring(at + 1).equals(_source)) {
            // если совпадает, обрезать имя до "@"
            id = id.substring(0, at);
          } else {
            // A container mismatch skips only this entry; the handler's remaining filters are
            // still tried.
            continue;
          }
        }
        
        // "any" matches every receiver name, but a scoped "any@X" still needs container X.
        if(id.equals(sProperty) || id.equals("any")) {
          interesteds.addElement(handler);
          break;
        }
      }
    }
    
    // экономия времени
    if(interesteds.size() == 0) {
      return;
    }
    
    // Handlers are prepared and started one after another; prepare sets state on the shared
    // handler, so the same handler firing twice may overlap.
    for(i = 0; i < interesteds.size(); i++) {
      EventHandler handler = (EventHandler) interesteds.get(i);
      handler.prepare(sProperty, source);
      Thread t = new Thread(handler);
      t.start();
    }
  }

  /**
   * Добавить обработчиков событий
   * @param handler Новый обработчик событий.
   */
  public void addEventHandler(EventHandler handler) {
    handlers.addElement(handler);
  }

  /**
   * Удалить обработчиков событий
   * @param handler Удаляемый обработчик событий
   */
  public void removeEventHandler(EventHandler handler) {
    handlers.remove(handler);
  }

  /**
   * Удалить все затребованные обработчики событий. (выключить диспетчер)
   */
  public void dispose() {
    handlers.removeAllElements();
    // Clears the singleton so the next getInstance builds a fresh, empty dispatcher.
    dispatcher = null;
  }

  /**
   * Найти список обработчиков событий по маске события
   * @param mask Маска событий
   */
  private Vector findHandlersByEventMask(int mask) {
    EventHandler handler;
    Vector result = new Vector();
    Enumeration e = handlers.elements();
    while(e.hasMoreElements()) {
      handler = (EventHandler) e.nextElement();
      if((mask & handler.eventsMask) == mask) {
        result.addElement(handler);
      }
    }
    return result;
  }

  /**
   * Найти список обработчиков событий по имени источника свойств.
   * @param sEventSource Имя источника событий
   * @param contString Контейнерное Имя
   * @param list Начальный список
   */
  private Vector findHandlersBySourceName(String sEventSource, String contString, Vector list) {
    EventHandler handler;
    String tmp;
    int at;

    Vector result = new Vector();
    for(int i = 0; i < list.size(); i++) {
      handler = (EventHandler) list.elementAt(i);
      for(int j = 0; j < handler.sourceFilter.length; j++) {
        tmp = handler.sourceFilter[j];
        at = tmp.indexOf("@");
        // Same "@" scoping as in handleEvent.
        if(at != -1) {
          if(tmp.substring(at + 1).equals(contString)) {
            tmp = tmp.substring(0, at);
          } else {
            continue;
          }
        }

        if(tmp.equals("any") || tmp.equals(sEventSource)) {
          result.addElement(handler);
          break;
        }
      }
    }
    return result;
  }

  /**
   * Сохраняет копию текущего списка обработчиков событий для последующего восстановления.
   */
  public static void freeze() throws CloneNotSupportedException {
    if(dispatcher != null) {
      // Holds a single snapshot; each freeze replaces the previous one.
      rollback = new Vector[1];
      // Shallow copy: the list is copied but the handler objects are shared.
      rollback[0] = (Vector) dispatcher.handlers.clone();
    }
  }

  /**
   * Возврат диспетчера событий к сохраненному списку обработчиков.
   */
  public static void unfreeze() throws CloneNotSupportedException {
    if(rollback != null) {
      if(dispatcher == null) {
        // Recreates the singleton after dispose so the snapshot can be restored into it.
        getInstance();
      }
      // Cloned again so the snapshot stays reusable for later unfreeze calls.
      dispatcher.handlers = (Vector) rollback[0].clone();
    }
  }

  public void addHotKeyHandler(final Component parent, final EventHandler handler) {
    // Only JFrame parents get hot keys; any other component is silently ignored.
    if(!(parent instanceof JFrame)) {
      return;
    }
    JComponent cp = (JComponent) ((JFrame) parent). getContentPane();
    
    // For hot-key handlers each filter entry is read as a key description, not a receiver name.
    String[] keys = handler.sourceFilter;

    ActionMap am = cp.getActionMap();
    InputMap im = cp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // associate actions
    for(int i = 0; i < keys.length; i++) {
      final String key = keys[i];
      KeyStroke stroke = parseHotKey(key);
      // The key text serves both as the ActionMap key and as the name passed to prepare.
      am.put(key, new AbstractAction(){
        public void actionPerformed(ActionEvent invoker) {
          JFrame frame;
          // get Adapter & start handler
          Object c = invoker.getSource();
          if(c instanceof JFrame) {
            frame = (JFrame) c;
          } else if(c instanceof Component) {
            frame = (JFrame) SwingUtilities.getWindowAncestor((Component) c);
          } else {
            return;
          }
          
          // The source adapter is looked up through the client property stored under ADAPTER on
          // the content pane.
          Adapter source = (Adapter) ((JComponent) frame.getContentPane()).getClientProperty(ADAPTER);
         
          handler.prepare(key, source);
          Thread t = new Thread(handler);
          t.start();
        }
      });
      im.put(stroke, key);
    }
  }

  // Преобразует описание вида "Ctrl-X" или "pressed Alt F4" в KeyStroke
  private static KeyStroke parseHotKey(String key) {
    StringTokenizer tokenizer = new StringTokenizer(key, " -");
    // Throws NoSuchElementException on an empty string or a modifier with no key after it.
    String token = tokenizer.nextToken().intern();
    String modifiers = "";

    if("pressed".equals(token)) {
      token = tokenizer.nextToken();
    }

    // Only one of Ctrl or Alt is recognised; a second modifier becomes the key token.
    if("Ctrl".equals(token)) {
      modifiers = "ctrl ";
      token = tokenizer.nextToken();
    } else if("Alt".equals(token)) {
      modifiers = "alt ";
      token = tokenizer.nextToken();
    }

    // "Ctrl-x" becomes "ctrl X"; an unrecognised name gives null from getKeyStroke.
    return KeyStroke.getKeyStroke(modifiers +
      token.toUpperCase());
  }

  public void addDispatcherListener(IDispatcherListener listener) {
    listeners.add(listener);
  }

  public void removeDispatcherListener(IDispatcherListener listener) {
    listeners.remove(listener);
  }

  protected void fireStateChange(boolean state) {
    for(IDispatcherListener listener : (Vector<IDispatcherListener>)listeners) {
      listener.stateChanged(state);
    }
  }

  public void addToWhiteEventList(String evn, String key) {
    if(whiteEventList.get(key) == null) {
      whiteEventList.put(key, new Vector());
    }
    ((Vector) whiteEventList.get(key)).addElement(evn);
  }

  public boolean isInWhiteEventList(String evn, String key) {
    if(whiteEventList.get(key) == null) {
      return false;
    }
    // A key whose sole entry is "*" accepts any event; "*" mixed with other entries is treated as
    // literal text.
    return ((Vector) whiteEventList.get(key)).contains(evn) || (((Vector) whiteEventList.get(key)).size() == 1 && "*".equals(((Vector) whiteEventList.get(key)).
      elementAt(0)));
  }

  private static final int KEY_EVENT_MASK = 14;

  public void setBlackEventListEnabled(boolean enabled) {
    this.blackEventListEnabled = enabled;
  }

  public boolean getBlackEventListEnabled() {
    return blackEventListEnabled;
  }

  public void setBlackEventListFunc(String blackEventListFunc) {
    this.blackEventListFunc = blackEventListFunc;
  }

  public String getBlackEventListFunc() {
    return blackEventListFunc;
  }
}
