package com.melrinia.service;

import com.melrinia.awtx.ColorObject;
import com.melrinia.awtx.GraphicsUtil;
import com.melrinia.thesaurus.Thesaurus;

/**
 * Форматер значений поля.
 * Используется для форматирования объектов {@link com.melrinia.awtx.XTableModel}
 * полученных от сервера системы.
 * Представляет собой просто обертку источника информации о правилах 
 * проецирования значения - тезауруса.
 */
public class PushChannelFormater {

  /** Название проецируемого поля. */
  protected String field;
  /** Источник проецирования. */
  protected Thesaurus ref;
	private String refIdField;
	private String refValueField;
	private String refColorField;
	/**
	 * Default names of the thesaurus columns for the key, the shown text and the colour.
	 */
	private static final String DEFAULT_REF_ID_FIELD = "ID";
	private static final String DEFAULT_REF_VALUE_FIELD = "VALUE";
	private static final String DEFAULT_REF_COLOR_FIELD = "COLOR";

  /** 
   * Конструктор.
   * @param field название поля.
   * @param ref источник проецирования.
   */
  public PushChannelFormater(String field, Thesaurus ref) {
  	this(field, ref, DEFAULT_REF_ID_FIELD, DEFAULT_REF_VALUE_FIELD);
  }

  /** 
   * Конструктор.
   * @param field название поля.
   * @param ref источник проецирования.
   */
  public PushChannelFormater(
		String field, Thesaurus ref, String refIdField,
		String refValueField
	) {
  	this(field, ref, refIdField, refValueField, DEFAULT_REF_COLOR_FIELD);
  }

  /** 
   * Конструктор.
   * @param field название поля.
   * @param ref источник проецирования.
   */
  public PushChannelFormater(
		String field, Thesaurus ref, String refIdField, String refValueField,
		String refColorField
	) {
    this.field = field;
    this.ref = ref;
		this.refIdField = refIdField;
		this.refValueField = refValueField;
		this.refColorField= refColorField;
  }
	
	/**
	 * Получить название поля, к которому применяется форматирование.
	 * @return название поля.
	 */
	public String getFieldName() {
		return field;
	}

  /**
   * Выполнить форматирование.
   * @param obj объект, содержащий информацию о строке.
   * @return новый форматированный объект.
   */
  public Object format(Object obj) {
    if (obj instanceof String) {
      String out = 
    		(String)ref.findTopicItem(refValueField, refIdField, (String)obj);
			String color = (String)ref.findTopicItem(refColorField, refIdField, (String)obj);
			// When the entry has a colour, the text is wrapped with it; otherwise the plain text
			// is returned.
			if (color != null)
				return new ColorObject(out, GraphicsUtil.parseColor(color));
			return out;
    }
    // Values that are not strings are returned unchanged.
    return obj;
  }
}
