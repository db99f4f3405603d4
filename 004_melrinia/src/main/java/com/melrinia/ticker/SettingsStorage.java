/*
 * Abstract store for saved users, profiles and network settings, with one shared instance chosen
 * at class load. The Web Start storage is chosen when the JNLP PersistenceService lookup returns
 * an object, and the local one otherwise. Callers run the load methods first and then read the
 * results through getCurrent's ConfigData; TickerApplication.initialize calls loadUsers before
 * getCurrent.
 */
package com.melrinia.ticker;

import javax.jnlp.ServiceManager;

abstract public class SettingsStorage
{
	private static SettingsStorage instance;
	private static String implClassName = "com.melrinia.ticker.impl.LocalSettingsStorage";
	
	static
	{
		try {
			Class.forName("javax.jnlp.ServiceManager");
			Object persitanceService = ServiceManager.lookup("javax.jnlp.PersistenceService");
			if (persitanceService != null)
				implClassName = "com.melrinia.ticker.impl.WebStartSettingsStorage";
		} catch (Exception e) {
		}
	}

	public static SettingsStorage getInstance() {
		if (instance == null) {
			try {
				instance = (SettingsStorage) Class.forName(implClassName).newInstance();
			} catch (ClassNotFoundException e) {
				// Each reflective failure becomes an unchecked IllegalStateException.
				throw new IllegalStateException("class for settings storage not found:" + implClassName);
			} catch (InstantiationException e) {
				throw new IllegalStateException(e.getMessage());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e.getMessage());
			}
		}
		return instance;
	}

	abstract public void loadProfile(User u);

	abstract public void loadUsers();
	
	abstract public void loadNetProperties();

	abstract public void saveUsers();

	abstract public void	saveProfile(User user);

	abstract public ConfigData getCurrent();
}
