package com.melrinia.service;

import com.melrinia.document.DefaultContent;

/**
 * Список документов c общей структурой.
 */
public class ContentList {

	/** Структура всех документов. */
	private DefaultContent header;
	/** Контроллер канала push-сервера. */
	private PushChannelController controller;
	 
	/**
	 * Конструктор.
	 */
	public ContentList(DefaultContent header, PushChannelController controller) {
		// Header and controller are kept as given; neither is checked for null.
		this.header = header;
		this.controller = controller;
	}
	
	public PushChannelController getController() {
		return controller;
	}
	
	public DefaultContent getHeader() {
		return header;
	}
}
