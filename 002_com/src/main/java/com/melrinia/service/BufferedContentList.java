package com.melrinia.service;

import com.melrinia.document.DefaultContent;

import java.util.Vector;

/**
 * Список документов c общей структурой.
 */
public class BufferedContentList {

	/** Структура всех документов. */
	private DefaultContent header;
	/** Список-буфер документов. */
	private Vector body;
	 
	/**
	 * Конструктор.
	 */
	public BufferedContentList(DefaultContent header, Vector body) {
		this.header = header;
		this.body = body;
	}
	
	/**
	 * The vector is returned as held, so changes made through it show in this list.
	 */
	public Vector getBody() {
		return body;
	}
	
	public DefaultContent getHeader() {
		return header;
	}
}
