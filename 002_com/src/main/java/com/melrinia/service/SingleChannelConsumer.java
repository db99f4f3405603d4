/*
 * Extends the buffered consumer so that every call carries an owner id; setOwner claims the
 * consumer and release frees it.
 */
package com.melrinia.service;

import com.melrinia.document.DefaultContent;

/**
 * Приемник данных от PushChannelController.
 */
public interface SingleChannelConsumer extends BufferedConsumer {

	public boolean setOwner(String id);

	public boolean release(String id);

	public void push(Object data, String id);

	public void altPush(DefaultContent data, 
											String key, String id);
}
