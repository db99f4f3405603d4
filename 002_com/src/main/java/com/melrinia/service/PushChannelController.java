package com.melrinia.service;

import com.melrinia.document.DefaultContent;
import com.melrinia.document.ObjectContent;
import com.melrinia.net.protocol.IBTPConnection;
import com.melrinia.util.ArrayEnumerator;

import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Поток получения данных от push-канала системы.
 * Поток считывает данные с канала, подготавливает контектные объекты и передает
 * их на клиент.
 */
public class PushChannelController extends Thread {

  private Consumer consumer;
  private Consumer listener;
  private InputStream in;
  private IBTPConnection conn;
 
  /** Группа потоков, в которой создаются контроллеры. */
  private static ThreadGroup group;

  protected PropertyChangeSupport changes = new PropertyChangeSupport(this);

  /**
   * Конструктор по умолчанию.
   */
  public PushChannelController() {
    // The static group is read at construction, so setChannelGroup must come first. A null group
    // makes the thread join its creator's group.
    super(group, "pcc");
  }
  
  /**
   * Конструктор с явным указанием источника получения данных.
   * @param in поток чтения данных.
   * @param conn соединение с сервером.
   * @param consumer получатель данных.
   */
  public PushChannelController(InputStream in,
                               IBTPConnection conn,
                               Consumer consumer)
      throws Exception {
    super(group, "pcc");
    this.in = in;
    this.conn = conn;
    this.consumer = consumer;
  }

  /**
   * Установить получателя события "конец канала".
   * @param listener получатель.
   */
  public void setListener(Consumer listener) throws Exception {
    this.listener = listener;
  }
  
  /**
   * Получить получателя события "конец канала".
   * @return получатель.
   */
  protected Consumer getListener() {
    return listener;
  }

  /**
   * Указать получателя данных потока.
   */
  public synchronized void registerConsumer(Consumer consumer) {
    this.consumer = consumer;
  }

  /**
   * Снять получателя данных потока.
   */
  public synchronized void deregisterConsumer(Consumer consumer) {
    this.consumer = null;
  }

  /**
   * Уничтожить канал.
   */
  public void destroyChannel() {
    stop();
  }

  /**
   * Получить получателя данных потока.
   * @return получатель данных.
   */
  public Consumer getConsumer() {
    return consumer;
  }

  /**
   * Запуск работы потока.
   */
  public void run() {
    try {
      // SingleChannelConsumer extends BufferedConsumer, so it must be tested first or it would
      // take the buffered path. Any other consumer reads nothing, but the finally block still
      // closes and notifies.
      if (consumer instanceof SingleChannelConsumer)
        pushSingleChannel((SingleChannelConsumer)consumer);
      else if (consumer instanceof BufferedConsumer)
        pushBufferedChannel((BufferedConsumer)consumer);
    } 
    catch (Exception e) {
      e.printStackTrace();
    } 
    finally {
      // Close errors are swallowed so the listener is always notified, after the stream and
      // connection are closed.
      try {
        in.close();
        conn.disconnect();
      } catch (Exception ee) { }
      fireWorkFinished();
    }
  }


  /**
   * Известить о завершении работы.
   */
  protected void fireWorkFinished() {
    if (listener != null) {
      // The notice carries the consumer itself as data, with uid "USER" and type "table".
      listener.push(new Response("USER", getConsumer(), "table"));
    }
  }


  /**
   * Запуск работы с буфером.
   * @param consumer буфер данных.
   */
  private void pushBufferedChannel(BufferedConsumer consumer) {
    try {
      // The marker goes out before the buffer is prepared.
      consumer.push("D\tq\t");
      consumer.prepareBuffer();
      DefaultContent data;
      int counter = 0;
      for (data = DefaultContent.createFrom(in, "Cp1251"); data != null;
      		data = DefaultContent.createFrom(in, "Cp1251")) {
        // A document with no keys ends the stream, just as null does.
        if (data.getNumKeys() == 0) {
          break;
        }
        Object key = data.getValue("ID");
        // A document without an ID is keyed by its position from 0. The third document gets "2"
        // even if earlier ones had IDs.
        if (key == null)
          key = Integer.toString(counter);
        if (consumer != null)
          consumer.altPush(data, key.toString());
        counter++;
      }
    }
    finally {
      // The buffer is flushed even when reading throws.
      consumer.flushBuffer();
    }
  }


  /**
   * Запуск работы с обычным буфером.
   * @param consumer получатель данных.
   */
  private void pushSingleChannel(SingleChannelConsumer consumer) {
    DefaultContent data;
    String oid = ""+hashCode();
    // If ownership is refused, nothing is read or flushed; run still closes the stream.
    if (! consumer.setOwner(oid)) return;
    consumer.push("D\tq\t", oid);
    try {
      consumer.prepareBuffer();
      int counter = 0;
      for (data = DefaultContent.createFrom(in, "Cp1251"); data != null;
      		data = DefaultContent.createFrom(in, "Cp1251")) {
        if (data.getNumKeys() == 0) {
          break;
        }
        Object key = data.getValue("ID");
        if (key == null)
          key = Integer.toString(counter);
        if (consumer != null)
          consumer.altPush(data, key.toString(), oid);
        counter++;
      }
    }
    finally {
      consumer.flushBuffer();
      // Ownership is released after the flush, also on failure.
      consumer.release(oid);
    }
  }

  /**
   * Reads the rest of the stream up to the first empty document; the stream is left open.
   */
  public ArrayEnumerator getAll() throws IOException {
    ObjectContent data;
    Vector vector = new Vector();
    for (data = DefaultContent.createFrom(in, "Cp1251"); data != null;
      		data = DefaultContent.createFrom(in, "Cp1251")) {
      
      if (data.getNumKeys() == 0) break;
      vector.addElement(data);
    }
    Object[] objects = new Object[vector.size()];
    vector.copyInto(objects);
    return new ArrayEnumerator(objects);
  }

	public static ThreadGroup getChannelGroup() {
		return group;
	}

	public static void setChannelGroup(ThreadGroup aGroup) {
		group = aGroup;
	}
}
