package com.melrinia.service;

import com.melrinia.util.xml.XMLElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Диспетчер запросов к серверу системы.
 * Держит транспорты, созданные по описаниям
 * &lt;Handler name="класс" id protocol useAuth&gt;&lt;Service id name desc cache/&gt;&lt;/Handler&gt;,
 * передает каждый запрос транспорту, поддерживающему его сервис, хранит получателей
 * (Consumer) по имени и рассылает извещения транспортов ("engine-state").
 */
public class TransportEngine {

  private static TransportEngine instance;

  /** Транспорты в порядке регистрации. */
  private Vector transports = new Vector();
  /** Транспорты по внутреннему имени. */
  private Hashtable transportTable = new Hashtable();
  /** Получатели по имени. */
  private Hashtable consumers = new Hashtable();

  private PropertyChangeSupport changes = new PropertyChangeSupport(this);

  private TransportEngine() {
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized TransportEngine getInstance() {
    if (instance == null) instance = new TransportEngine();
    return instance;
  }

  /**
   * Создание транспортов по описанию: сам элемент Handler или элемент с дочерними Handler.
   */
  public void init(XMLElement config) throws Exception {
    Vector handlers = new Vector();
    // Handler order is kept: each transport's init sees only the transports registered before it.
    if ("Handler".equals(config.getTagName())) {
      handlers.addElement(config);
    } else {
      Enumeration e = config.enumerateChildren();
      while (e.hasMoreElements()) {
        XMLElement child = (XMLElement) e.nextElement();
        if ("Handler".equals(child.getTagName())) handlers.addElement(child);
      }
    }
    for (int i = 0; i < handlers.size(); i++) {
      XMLElement handler = (XMLElement) handlers.elementAt(i);
      // The name attribute is a class name and needs an accessible no-argument constructor. An
      // exception stops init, and transports made earlier stay registered.
      Transport t = (Transport) Class.forName(handler.getProperty("name")).getDeclaredConstructor().newInstance();
      t.init(handler, transportTable);
      addTransport(t);
    }
  }

  /** Регистрация и запуск настроенного транспорта. */
  public synchronized void addTransport(Transport transport) {
    // Replaced so that listeners added to the engine receive the transport's "engine-state"
    // events.
    transport.changes = changes;
    transports.addElement(transport);
    // Keyed by getIntName, the class name by default. A second transport with the same name
    // replaces the first here, but both stay in the list.
    transportTable.put(transport.getIntName(), transport);
    // Only startEngine is called. The request queue is served only after the transport's start()
    // has run.
    transport.startEngine();
  }

  /**
   * Hashtable is itself synchronized, so no engine lock is taken.
   */
  public Transport getTransport(String intName) {
    return (Transport) transportTable.get(intName);
  }

  /** Транспорт, поддерживающий сервис запроса. */
  public synchronized Transport findTransport(Request request) {
    // The first registered transport that supports the service wins.
    for (int i = 0; i < transports.size(); i++) {
      Transport t = (Transport) transports.elementAt(i);
      if (t.isSupportedService(request.uid, request.param)) return t;
    }
    throw new IllegalArgumentException("Service " + request.uid + " is not supported");
  }

  /** Синхронный запрос. */
  public Response doSyncRequest(Request request) throws Exception {
    // Runs in the caller's thread.
    return findTransport(request).request(request);
  }

  /** Асинхронный запрос: ответ будет передан request.cons. */
  public void doRequest(Request request) {
    findTransport(request).post(request);
  }

  public void addConsumer(Consumer consumer) {
    // A consumer with the same name replaces the earlier one.
    consumers.put(consumer.getName(), consumer);
  }

  public Consumer getConsumer(String name) {
    return name == null ? null : (Consumer) consumers.get(name);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    changes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    changes.removePropertyChangeListener(l);
  }

  /** Остановка всех транспортов. */
  public synchronized void shutdown() {
    for (int i = 0; i < transports.size(); i++) {
      ((Transport) transports.elementAt(i)).destroyEngine();
    }
    // Consumers and listeners are kept. Transports must be added again.
    transports.removeAllElements();
    transportTable.clear();
  }
}
