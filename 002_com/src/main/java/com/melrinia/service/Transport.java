package com.melrinia.service;

import com.melrinia.util.xml.XMLElement;

import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Путь к серверу (или к локальному источнику) для набора сервисов.
 * TransportEngine передает запрос транспорту, который поддерживает его сервис.
 * Синхронный запрос исполняется в потоке вызывающего; запрос с получателем (Consumer)
 * ставится в очередь и исполняется в потоке транспорта, который запускает start()
 * и останавливает stop(); ответ передается получателю.
 */
public abstract class Transport implements Runnable {

  /** Транспорт настроен (выставляется в init). */
  protected boolean initialize = false;
  /** Использовать кэш ответов. */
  protected boolean useCache = true;
  /** Извещения о состоянии ("engine-state"); TransportEngine подставляет свои. */
  protected PropertyChangeSupport changes = new PropertyChangeSupport(this);

  /** Очередь асинхронных запросов. */
  private Vector queue = new Vector();
  /**
   * Worker thread of the queue, null when stopped. Like the queue, it is guarded by the queue's
   * monitor.
   */
  private Thread worker;

  /**
   * Настройка транспорта.
   * @param config элемент Handler (или иной) с описанием сервисов.
   * @param transports зарегистрированные транспорты по внутреннему имени.
   */
  public abstract void init(XMLElement config, Hashtable transports) throws Exception;

  /** Перечень идентификаторов поддерживаемых сервисов. */
  public abstract Enumeration getServices();

  public abstract String[] getProtocols();

  public abstract void startEngine();

  public abstract void destroyEngine();

  /** Исполнение запроса. */
  protected abstract Response doRequest(Request request) throws Exception;

  public String getIntName() {
    return getClass().getName();
  }

  /**
   * Only the ids from getServices are checked. info is not used here.
   */
  public boolean isSupportedService(String serviceName, Properties info) {
    Enumeration e = getServices();
    while (e.hasMoreElements()) {
      if (e.nextElement().equals(serviceName)) return true;
    }
    return false;
  }

  public void addServices(Properties props) {
    // Subclasses that accept added services override these. Here every call is refused.
    throw new IllegalArgumentException("Services of " + getIntName() + " are fixed");
  }

  public void addService(String id, String path, String desc) {
    throw new IllegalArgumentException("Services of " + getIntName() + " are fixed");
  }

  /** Добавление сервиса из элемента Service (id, name, desc). */
  public void addService(XMLElement service) {
    // A missing desc becomes "".
    addService(service.getProperty("id"), service.getProperty("name"), service.getProperty("desc", ""));
  }

  public void addServicesContentsTypes(Properties props) {
    throw new IllegalArgumentException("Services of " + getIntName() + " are fixed");
  }

  /** Синхронный запрос. */
  public Response request(Request request) throws Exception {
    // Set by init. Until then every request fails, queued ones too.
    if (!initialize)
      throw new IllegalStateException("Transport " + getIntName() + " is not initialized");
    return doRequest(request);
  }

  /** Асинхронный запрос: ответ получит request.cons. */
  public void post(Request request) {
    synchronized (queue) {
      // A request posted before start() waits in the queue until a worker starts.
      queue.addElement(request);
      queue.notifyAll();
    }
  }

  /** Запуск потока обработки очереди. */
  public void start() {
    synchronized (queue) {
      // A second start while the worker runs does nothing.
      if (worker != null) return;
      worker = new Thread(this, getIntName());
      // Daemon, so a waiting worker doesn't keep the JVM alive.
      worker.setDaemon(true);
      worker.start();
    }
  }

  /** Остановка потока обработки очереди; необработанные запросы остаются в очереди. */
  public void stop() {
    synchronized (queue) {
      // The worker sees it is no longer the current one and returns. A request already being run
      // is finished, and its response is still delivered.
      worker = null;
      queue.notifyAll();
    }
  }

  public void run() {
    // Compared with worker so that an old thread exits after stop(), or after stop() followed by a
    // new start().
    Thread me = Thread.currentThread();
    while (true) {
      Request request;
      synchronized (queue) {
        while (worker == me && queue.isEmpty()) {
          try {
            queue.wait();
          } catch (InterruptedException e) {
            return;
          }
        }
        if (worker != me) return;
        request = (Request) queue.firstElement();
        queue.removeElementAt(0);
      }
      Response response;
      try {
        // Runs outside the lock, so post() doesn't block while a request is served.
        response = request(request);
      } catch (Exception e) {
        // Any failure, including a transport not yet initialized, becomes an error Response with
        // the request's uid.
        response = new Response(request.uid, e, "error");
      }
      // Without a Consumer the response is dropped.
      if (request.cons != null) request.cons.push(response);
    }
  }
}
