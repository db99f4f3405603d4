package com.melrinia.service;

import com.melrinia.awtx.GraphicsUtil;
import com.melrinia.awtx.XItem;
import com.melrinia.document.ContentFieldAccessor;

import java.awt.Color;

/**
 * Форматер, выделяющий строку цветом.
 * Используется для форматирования объектов {@link com.melrinia.awtx.XTableModel}
 * полученных от сервера системы. Выделяет цветом строку, если указанная
 * колонка содержит значение, начинающиеся на указанную шаблонную строку.
 */
public class ColorRowFormater {

	/** Название колонки. */
	private String columnName;
	/** Шаблон(начальная подстрока) значения. */
	private String pattern;
	/** Цвет строки. */
	private Color color;
	/** Имя свойства строки. */
	private String propertyName;

	/**
	 * Конструктор, устанавливающий свойство "backgroundColor".
	 * @param columnName название колонки.
	 * @param pattern шаблон.
	 * @param colorName цвет строки в формате XGUI (HEX).
	 */
	public ColorRowFormater(String columnName, String pattern, String colorName) {
		// Rows are marked through the "backgroundColor" property by default.
		this(columnName, pattern, "backgroundColor", colorName);
	}

	/**
	 * Конструктор с явным указанием свойства.
	 * @param columnName название колонки.
	 * @param pattern шаблон.
	 * @param propertyName свойство.
	 * @param colorName цвет строки в формате XGUI (HEX).
	 */
	public ColorRowFormater(String columnName, String pattern, String propertyName, String colorName) {
		this.columnName = columnName;
		this.pattern = pattern;
		this.propertyName = propertyName;
		// The colour is parsed once here, not on every format call.
		this.color = GraphicsUtil.parseColor(colorName);
	}

	/**
	 * Выполнить форматирование.
	 * @param row существующая строка, или пустая.
	 * @param document документ, из которого сформирована создаваемая строка.
	 */
	public void format(XItem row, ContentFieldAccessor document) {
		Object val = document.getFieldValue(columnName);
		// A row whose column value is null is left unchanged.
		if (val == null) return;
		String str = val.toString();
		// This is a case-sensitive prefix test on the value's text, so an empty pattern marks
		// every row with a non-null value. The pattern must not be null.
		if (str.startsWith(pattern))
			row.addField(propertyName, color);
	}
}
