package com.melrinia.service;

import java.util.Properties;
import java.util.Vector;

/**
 * Сервисное сообщение клиента системы.
 * Представляет собой пару "удаленная команда-данные".
 * Целиком используется системой, если Consumer не задан (null).
 * Если же Consumer задан, то считается, что это буферизованный запрос,
 * для которого getData() вернет "успех" или "отказ" в зависимости от результата.
 */
public class Request {

  /** Уникальный идентификатор запроса. */
  public String uid;
  /** Параметры запроса. */
  public Properties param;
  /** Получатель ответа. */
  public Consumer cons;
  /** Передаваемые данные. */
  public Object data;

  /**
   * Конструктор c уже сформированным списком параметров.
   * @param cons consumer против которого формируется запрос.
   * @param uid uid запроса.
   * @param param параметры запроса.
   * @param data данные запроса.
   */
  public Request(Consumer cons, String uid, Properties param, Object data) {
    this.cons = cons;
    this.uid = uid;
    this.param = param;
    this.data = data;
  }

  /**
   * Конструктор c уже сформированным списком параметров.
   * @param cons consumer против которого формируется запрос.
   * @param uid uid запроса.
   * @param param параметры запроса.
   * @param data данные запроса.
   */
  public Request(Consumer cons, String uid, Vector param, Object data) {
    this.cons = cons;
    this.uid = uid;
    this.data = data;
    // A null list leaves param null rather than empty.
    if (param == null) return;
    this.param = new Properties();
    // The vector holds alternating names and values, all Strings. An odd last element is dropped,
    // so size 5 gives 2 pairs; a repeated name keeps its last value.
    for (int i=0; i<param.size()/2; i++)
      this.param.put((String)param.elementAt(2*i), (String)param.elementAt(2*i+1));
  }

  /**
   * Конструктор c уже сформированным списком параметров.
   * @param cons consumer против которого формируется запрос.
   * @param uid uid запроса.
   * @param param параметры запроса.
   * @param data данные запроса.
   */
  public Request(Consumer cons, String uid, String[] param, Object data) {
    this.cons = cons;
    this.uid = uid;
    this.data = data;
    if (param == null) return;
    this.param = new Properties();
    // Same pairing as the vector form: length 5 yields 2 entries.
    for (int i=0; i<param.length/2; i++)
      this.param.put(param[2*i], param[2*i+1]);
  }
}
