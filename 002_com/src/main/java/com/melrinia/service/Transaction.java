package com.melrinia.service;

import com.melrinia.document.DefaultContent;
import com.melrinia.document.DocumentContent;
import com.melrinia.document.SimpleContent;
import com.melrinia.util.transaction.BinaryData;
import com.melrinia.util.transaction.Command;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Транзакция с сервером.
 * Представляет собой набор команд на сервер, который отсылаются все сразу. Гарантируется
 * выполнение транзакции как единое целое.
 */
public class Transaction {

  /** Строка подключения к серверу. */
  private String url;
  /** Название транзакции. */
  private String uid;
  /** Последовательность команд транзакции. */
  private Vector commands;
  /** Набор команд (для быстрого определения результата по uid). */
  private Hashtable commandMap;
  /** Результаты выполнения каждой команды. */
  private Vector results;
  /** Набор результатов выполнения команд (для быстрого определения по uid). */
  private Hashtable resultsMap;
  /** Исключение запроса. */
  private Throwable error;
  /** Кодировка транзакции. */
  private String encoding;
  /** Рабочий счетчик uid. */
  private int count;
  
  /**
   * Конструктор с url.
   * @param uid название транзакции.
   * @param url строка подключения к серверу.
   */
  public Transaction(String uid, String url) {
    this.url = url;
    this.uid = uid;
    // Cp1251 is used unless setEncoding changes it.
    encoding = "Cp1251";
    commandMap = new Hashtable();
    commands = new Vector();
  }


  /**
   * Добавить команду к транзакции.
   * Uid команды должен быть уникальным иначе он будет перезаписан в принимающей Document структуре.
   * @param cmd команда.
   * @param id идентификатор команды.
   */
  public void addCommand(String id, Command cmd) {
    // чтобы вычленить результат выполнения данной команды
    id = id == null ? "TR_ID_"+(count++) : id;
    // A repeated id replaces the earlier command in the map, but both stay in the list that is
    // sent. Generated "TR_ID_n" ids can clash with ids a caller supplies.
    commandMap.put(id, cmd);
    // The id is set on the command so commit can match each returned command to its key.
    cmd.setId(id);
    commands.addElement(cmd);
  }

  /**
   * Добавить команду к транзакции.
   * Uid команды должен быть уникальным иначе он будет перезаписан в принимающей Document структуре.
   * @param id идентификатор команды.
   * @param name команда.
   * @param props настройки команды.
   * @param data ceбор данных команды.
   */
  public void addCommand(String id, String name, Properties props, DocumentContent data) {
    Command cmd = new Command(name);
    if (props != null) {
	    Enumeration enu = props.propertyNames();
	    while (enu.hasMoreElements()) {
	      String param = (String)enu.nextElement();
	      cmd.setProperty(param, props.getProperty(param));
	    }
    }
    addContentToCommand(cmd, data);
    addCommand(id, cmd);
  }

  /**
   * Добавить данные к команде.
   * @param cmd команда транзакции.
   * @param data новые данные команды.
   */
  private void addContentToCommand(Command cmd, Object data) {
  	if (data instanceof DefaultContent) {
  		cmd.addContent((DefaultContent)data);
  	}
  	else if (data instanceof DocumentContent) {
    	DefaultContent dc = ((DocumentContent)data).toDefaultContent();
  		DefaultContent sc = new SimpleContent();
	    for (int j=0; j<dc.getNumKeys(); j++) {
	      // The "Content-Type" entry is left out of the copied content.
	      if ("Content-Type".equals(dc.getKey(j))) continue;
	      sc.add(dc.getKey(j), dc.getValue(j));
	    }
  		cmd.addContent(sc);
  	}
  	else if (data instanceof File) {
  		cmd.addContent(new BinaryData((File)data, null));
  	}
  	else if (data instanceof String) {
  		try {
				// A null encoding falls back to Cp1251; an unknown one throws
				// IllegalArgumentException when the command is added.
				cmd.addContent(new BinaryData(((String)data).getBytes(encoding == null ? "Cp1251" : encoding), null));
			} 
			catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
  	}
  	else if (data instanceof Vector) {
  		// Elements are added in order, nested vectors are flattened, and values of other types or
  		// null are skipped.
  		Vector datas = (Vector)data;
  		for (int i=0; i<datas.size(); i++) {
  			addContentToCommand(cmd, datas.elementAt(i));
  		}
  	}
  }

  /**
   * Добавить команду к транзакции.
   * Uid команды должен быть уникальным иначе он будет перезаписан в принимающей Document структуре.
   * @param id идентификатор команды.
   * @param name команда.
   * @param props настройки команды.
   * @param data ceбор данных команды.
   */
  public void addCommand(String id, String name, Properties props, Object data) {
    Command cmd = new Command(name);
    if (props != null) {
	    Enumeration enu = props.propertyNames();
	    while (enu.hasMoreElements()) {
	      String param = (String)enu.nextElement();
	      cmd.setProperty(param, props.getProperty(param));
	    }
    }
    addContentToCommand(cmd, data);
    addCommand(id, cmd);
  }

  /**
   * Подтвердить выполнение транзакции (соиздать связь с сервером, передать сообщения и принять ответь).
   */
  public boolean commit(Consumer requestCons) {
    synchronized(commands) {
      // Results are reset on every commit, so a failed commit leaves them empty.
      results = new Vector();
      resultsMap = new Hashtable();
      Properties props = new Properties();
      // URL is passed only when it is not blank.
      if (url != null && url.trim().length() > 0)
      	props.put("URL", url);
      props.put("Format", "gzip");
			props.put("Content-Type", "command");
      RequestQuery query = new RequestQuery();
      // The whole command list travels as the data of one request under the key "TRANSACTION".
      // Commands stay in place afterwards, so a second commit sends them again.
      query.addRequest("TRANSACTION", uid, props, commands);
      Object res = query.doWork(requestCons).get("TRANSACTION");
      if (res instanceof Throwable) {
        error = (Throwable)res;
      } 
      else if (res instanceof Vector) {
      	Vector ress = (Vector)res;
      	for (int i=0; i<ress.size(); i++) {
      		// Each returned element must be a Command; one with a null id appears only in the
      		// results list.
      		String key = ((Command)ress.elementAt(i)).getId();
      		if (key != null) resultsMap.put(key, ress.elementAt(i));
      	}
        results = ress;
      	return true;
      }
    }
    // False when the reply is an exception, null or of any type other than Vector.
    return false;
  }

  /**
   * Получить исключение при выполнении транзакции.
   */
  public Throwable getError() {
    return error;
  }

  /**
   * Получить результаты выполнения транзакции. Результаты сформированы в соответствии с порядком команд.
   */
  public Vector getResults() {
    return results;
  }

  /**
   * Получить название транзакции.
   */
  public String getUid() {
    return uid;
  }

  /**
   * Получить строку подключения.
   * @return строка подключения.
   */
  public String getUrl() {
    return url;
  }

  /**
   * Получить данные о результатах транзакции.
   */
  public Hashtable getResultsMap() {
    return resultsMap;
  }

  /**
   * Получить кодировку.
   * @return кодировка.
   */
  public String getEncoding() {
    return encoding;
  }

  /**
   * Задать кодировку.
   * @param encoding кодировка сообщений.
   */
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }
}
