package com.melrinia.ticker.dialogs;

import com.melrinia.security.token.DeviceStorageHelper;

/**
 * Поток для получения списка подключённых устройств.
 */
final class RegisterDeviceListThread extends Thread {
	/** Поток для получения списка подключённых устройств */
	RegisterDeviceListThread(RegisterDialog dialog) {
	}

	/** Получение списка подключённых устройств */
	public final void run() {
		// Result is not stored here; presumably kept inside DeviceStorageHelper.
		DeviceStorageHelper.listConnectedDevices();
	}
}
