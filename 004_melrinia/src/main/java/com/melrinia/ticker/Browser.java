/*
 * Chooses once, at class load, which Browser implementation getInstance creates. The Web Start one
 * is used when the JNLP BasicService lookup returns an object, and the local one otherwise,
 * including when the lookup throws. getInstance builds it reflectively on the first call and then
 * reuses it.
 */
package com.melrinia.ticker;

import javax.jnlp.ServiceManager;

abstract public class Browser {
	
	private static Browser instance;
	private static String implClassName = "com.melrinia.ticker.impl.LocalBrowser";
	
	static
	{
		try {
			Class.forName("javax.jnlp.ServiceManager");
			Object basicService = ServiceManager.lookup("javax.jnlp.BasicService");
			if (basicService != null)
				implClassName = "com.melrinia.ticker.impl.WebStartBrowser";
		} catch (Exception e) {
		}
	}

	public static Browser getInstance() {
		if (instance == null) {
			try {
				instance = (Browser) Class.forName(implClassName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(
						"class for settings storage not found:" + implClassName);
			}
		}
		return instance;
	}
	
	abstract public void showPage(String url);
}
