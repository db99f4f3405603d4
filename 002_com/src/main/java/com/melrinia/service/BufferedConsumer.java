package com.melrinia.service;

import com.melrinia.document.DefaultContent;

/**
 * Буферизованный получатель данных сервера.
 */
public interface BufferedConsumer extends Consumer {

	/**
	 * Подготовить буфер.
	 */
	public void prepareBuffer();

	/**
	 * Освободить буфер.
	 */
	public void flushBuffer();

	/**
	 * Передать данные в буфер.
	 * @param data данные.
	 * @param id идентификатор данных.
	 */
	public void altPush(DefaultContent data, String id);
}
