package com.melrinia.security.token;

/**
 * Интерфейс для проведения мониторинга факта подключения / отключения токенов
 * <p>
 * См. использование в классе {@link DeviceMonitor}
 */
public interface DeviceStatusListener {
    /**
     * Событие изменения статуса токена
     * 
     * @param device
     *            токен для которог произошло событие
     * @param status
     *            текущий статус токена (подключен - <code>true</code> /
     *            отключен - <code>false</code>)
     */
    void deviceStatusChangedEvent(Device device, boolean status);
}
