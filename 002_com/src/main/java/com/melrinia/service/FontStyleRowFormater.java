package com.melrinia.service;

import com.melrinia.awtx.XItem;

/**
 * Форматер, выделяющий строку жирным шрифтом.
 * Используется для форматирования объектов {@link com.melrinia.awtx.XTableModel}
 * полученных от сервера системы. Выделяет жирным шрифтом строку, если указанная
 * колонка содержит определенное значение.
 */
public class FontStyleRowFormater {

	/** Название колонки. */
	String columnName;
	/** Значение для выделения строки жирным шрифтом. */
	Object ethalon;

	/**
	 * Конструктор, устанавливающий проверку на любое значение колонки.
	 * @param columnName название колонки.
	 */
	public FontStyleRowFormater(String columnName) {
		// With no reference value, any non-null column value marks the row bold.
		this.columnName = columnName;
	}

	/**
	 * Конструктор с явным указанием значения.
	 * @param columnName название колонки.
	 * @param val проверочное значение.
	 */
	public FontStyleRowFormater(String columnName, Object val) {
		this.columnName = columnName;
		this.ethalon = val;
	}

	/**
	 * Выполнить форматирование.
	 * @param obj объект, содержащий информацию о строке.
	 * @return новый форматированный объект.
	 */
	public Object format(Object obj) {
		if (obj instanceof XItem) {
			XItem row = (XItem)obj;
			// The reference value is compared with equals, so its type must match the field
			// value's type, not only its text.
			if (row.getField(columnName) != null)
				if (((ethalon == null)
					||
					row.getField(columnName).equals(ethalon)))
					row.addField("fontStyle", "bold");
		}
		// The same object is returned; an XItem is changed in place and other types pass through
		// untouched.
		return obj;

	}
}
