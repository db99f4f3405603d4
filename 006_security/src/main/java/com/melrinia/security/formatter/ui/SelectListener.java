package com.melrinia.security.formatter.ui;

/** Слушатель события выбора устройства. */

public interface SelectListener {
	/**
	 * Событие выбора устройства.
	 * @param panel Панель, в которой произошло событие.
	 */
	public void selectDeviceEvent(AppsListPanel panel);
}
