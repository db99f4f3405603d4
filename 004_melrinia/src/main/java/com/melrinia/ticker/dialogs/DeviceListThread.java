package com.melrinia.ticker.dialogs;

import com.melrinia.security.token.DeviceStorageHelper;

/**
 * Поток для получения списка подключённых устройств.
 */
final class DeviceListThread extends Thread {
	/** Поток для получения списка подключённых устройств */
	DeviceListThread(RegisterDialog2 dialog) {
	}

	/** Получение списка подключённых устройств */
	public final void run() {
		DeviceStorageHelper.listConnectedDevices();
	}
}
