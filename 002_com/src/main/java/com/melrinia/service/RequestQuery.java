package com.melrinia.service;

import com.melrinia.document.DefaultContent;
import com.melrinia.document.ObjectContent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Последовательность синхронных запросов от компонента.
 * В пределах одной транзакции все запросы шлются последовательно.
 */
public class RequestQuery {

  /** Количество потоков для группового запроса. */
  private int thread_count;
  
  /** Список клиентских запросов. */
  private Vector requests;
  /** Наборы ключей ответов на каждый запрос (из requests). */
  private Vector keys;
  /** Ответы на каждый запрос (строго по соответствию). */
  private Hashtable responses;

  /**
   * Конструктор, создающий очередь запросов (без группировки пакетов).
   */
  public RequestQuery() {
  	// One request per send, with no grouping.
  	this(1);
  }

  /**
   * Конструктор, создающий очередь групповых запросов.
   */
  public RequestQuery(int batchSize) {
    thread_count = batchSize;
    requests = new Vector();
    keys = new Vector();
    responses = new Hashtable();
  }

  /**
   * Добавить запрос.
   * @param key ключ для коннектоов запросу
   * @param uid название запроса
   * @param param параметры запроса
   * @param data данные запроса
   */
  public void addRequest(String key, String uid, Properties param, Object data) {
    // keys and requests are parallel: entry i of one belongs to entry i of the other, so both must
    // always grow together.
    keys.addElement(key);
    requests.addElement(new Request(null, uid, param, data));
  }

  /**
   * Добавить запрос.
   * @param key ключ для коннектов запросу
   * @param uid название запроса
   * @param param параметры запроса
   * @param data данные запроса
   */
  public void addRequest(String key, String uid, Vector param, Object data) {
    keys.addElement(key);
    requests.addElement(new Request(null, uid, param, data));
  }

  /**
   * Осуществить работу.
   * Соответствие ключей запросов коннекторам сохраняется всегда. При возникновении
   * ошибки такие запросы завершаются исключительной ситуацией (коннекторы возаращаются 
   * null). Осуществляет постепенный пересбор ответов на запросы IBTP.
   * @param rcons получатель "ошибок" работы коннекторов
   */
  public Hashtable doWork(Consumer rcons) {
    try {
      TransportEngine engine = TransportEngine.getInstance();
      int i;
      // The same table is cleared and refilled on each call, so a table returned earlier changes
      // too.
      responses.clear();
      synchronized (requests) {
        for (i=0; i<requests.size(); i++) {
          String key = (String)keys.elementAt(i);
          Request curr = (Request)requests.elementAt(i);
          
          Response response = null;
          try {
						response = engine.doSyncRequest(curr);
					}
          catch (Exception e) {
            e.printStackTrace();
            if (rcons != null)
              rcons.push("ERR:" + e.getMessage());
            // A transport failure stores the exception under the request's key and moves on to the
            // next request.
            responses.put(key, e);
            continue;
          }

					// An exception returned as data is reported as an error but still stored under
					// the key.
					if (rcons != null)
    				if (response.data instanceof Exception)
      				rcons.push("ERR:" + ((Exception)response.data).getMessage());
      			else
      				rcons.push("OK");
      		
          responses.put(key, response.data);
          // Extra entries use suffixed keys: for key "TRANSACTION", a property "rows" goes under
          // "TRANSACTION-rows".
          if (response.version != null)
            responses.put(key+"-VERSION", response.version);
          if (response.warnMsg != null)
            responses.put(key+"-WARN", response.warnMsg);
          if (response.props != null) {
           	Enumeration names = response.props.propertyNames();
            while (names.hasMoreElements()) {
              String prop = (String)names.nextElement();
              responses.put(key+"-"+prop, response.props.getProperty(prop));
            }
          }
        }
        // The queue is emptied after sending, so the query can be filled and run again.
        keys.removeAllElements();
        requests.removeAllElements();
      }
    }
    catch (Throwable e) { e.printStackTrace(); }

    // Any other Throwable is only printed; whatever responses were stored so far are returned.
    return responses;
  } 

  /**
   * Осуществить работу.
   * Соответствие ключей запросов коннекторам сохраняется всегда. При возникновении
   * ошибки такие запросы завершаются исключительной ситуацией (коннекторы возаращаются 
   * null). Осуществляет постепенный пересбор ответов на запросы IBTP.
   * @param rcons получатель "ошибок" работы коннекторов
   */
  public Hashtable doGroupWork(Consumer rcons) {
    try {
      TransportEngine engine = TransportEngine.getInstance();
      int i;
      responses.clear();
     	Vector group = new Vector();
      Vector grpKey = new Vector();
      synchronized (requests) {
        Request curr = null;
        Response response;
        for (i=0; i<requests.size(); i++) {
          String key = (String)keys.elementAt(i);
          curr = (Request)requests.elementAt(i);
          // The data of every queued request goes into one vector, sent as a single request.
          group.addElement(curr.data);
          grpKey.addElement(key);
        }
        // An empty queue returns an empty table without contacting the server.
        if (curr == null) return responses;
        // The grouped request takes uid and parameters from the last queued request.
        curr = new Request(null, curr.uid, curr.param, group);
        response = null;
        try {
						response = engine.doSyncRequest(curr);
				}
        catch (Exception e) {
          e.printStackTrace();
          // A transport failure stores the same exception under every key and empties the queue.
          Enumeration enu = grpKey.elements();
          while (enu.hasMoreElements()) {
            responses.put((String)enu.nextElement(), e);
            if (rcons != null)
              rcons.push("ERR:" + e.getMessage());
          }
          keys.removeAllElements();
          requests.removeAllElements();
          return responses;
        }
        // An exception for the whole group is stored under every key.
        if (response.data instanceof Exception) {
          Exception e = (Exception)response.data;
          Enumeration enu = grpKey.elements();
          while (enu.hasMoreElements()) {
            String key = (String)enu.nextElement();
            responses.put(key, response.data);
	          if (rcons != null)
      				rcons.push("ERR:" + e.getMessage());
          }
        }
        else {
          // The reply holds a status document per key with "code" and "msg". Only when code is "0"
          // is a result element next. For keys A and B where A fails: [statusA, statusB, resultB].
          Vector group_resp = (Vector)response.data;
					Object ret;
          Enumeration enuresp = group_resp.elements();
          Enumeration enukey = grpKey.elements();
          while (enukey.hasMoreElements()) {
            String key = (String)enukey.nextElement();
            ObjectContent codeObj = (DefaultContent)enuresp.nextElement();
            if (! codeObj.getFieldValue("code").equals("0"))
              ret = new Exception((String)codeObj.getFieldValue("msg"));
            else
							ret = enuresp.nextElement();
            responses.put(key, ret);
	          if (rcons != null)
      				if (ret instanceof Exception)
      					rcons.push("ERR:" + ((Exception)ret).getMessage());
      				else
      					rcons.push("OK");
          }
        }
        keys.removeAllElements();
        requests.removeAllElements();
      }
    }
    catch (Throwable e) { e.printStackTrace(); }

    return responses;
  } 
}
