package com.melrinia.security.scmodel.apdu;

/**
 * Интерфейс слушателя на получение APDU команд
 * @see APDUData
 */
public interface APDUListener {

    /**
     * Событие получения APDU команды
     * @param data APDU данные
     */
	public void sendAPDUEvent(APDUData data);
}
