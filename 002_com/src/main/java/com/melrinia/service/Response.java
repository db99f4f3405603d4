package com.melrinia.service;

import java.util.Properties;

/**
 * Ответ сервера системы.
 * Представляет собой данные и контекстные свойства.
 */
public class Response {

  /** Уникальный идентификатор запроса. */
  public String uid;
  /** Контекстная информация. */
  public Properties props;
  /** Передаваемые данные. */
  public Object data;
  /** Полученная версия ответа сервлета. */
  public String version;
  /** Предупреждение при работе с сервером. */
  public String warnMsg;
  /** Тип передаваемых данных ("table"/"form"/"raw"/"none"). */
  public String contentType;

  public Response(String uid, Object data, String type) {
    this(uid, data, type, null);
  }

  public Response(String uid, Object data, String type, String warn) {
    this(uid, data, type, warn, null);
  }

  public Response(String uid, Object data, String type, String warn, String version) {
    this(uid, data, type, warn, version, null);
  }

  public Response(String uid, Object data, String type, String warn, String version, Properties props) {
    // The shorter constructors leave warn, version and props null; RequestQuery adds extra entries
    // only for non-null ones.
    this.uid = uid;
    this.data = data;
    this.warnMsg = warn;
    this.contentType = type;
    this.version = version;
    this.props = props;
  }

}
