/*
 * Sends named service requests through one shared HttpTransport and adds a login and a hex-encoded
 * password to the parameters of every request. getInstance builds the single instance lazily from
 * the network properties of the current settings, and loads those properties first if they are
 * absent. setCredentials is expected to run before send, because until then the LOGIN and PASS
 * values are the null defaults. Any IOException is logged and rethrown as ServiceTickerException.
 */
package com.melrinia.ticker.net;

import com.melrinia.codec.HexCodec;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class DigestTransport {
	private static DigestTransport instance = null;

	private HttpTransport transport;

	private String login;
	private String password;

	private DigestTransport(Properties netProperties) {
		transport = new HttpTransport(netProperties);
	}

	public static DigestTransport getInstance() {
		if (instance == null) {
			SettingsStorage storage = SettingsStorage.getInstance();
			ConfigData data = storage.getCurrent();
			Properties netProperties = data.getNetProperties();
			// When the current config has no network properties yet, storage loads them and they
			// are read again from the same config object.
			if (netProperties == null) {
				storage.loadNetProperties();
				netProperties = data.getNetProperties();
			}

			TickerLog.log("Initialize Digest IBTP Transport.Start");
			instance = new DigestTransport(netProperties);
			TickerLog.log("Initialize Digest IBTP Transport.Finish");
		}
		return instance;
	}

	public synchronized final void setCredentials(String login, String password) {
		this.login = login;
		this.password = HexCodec.toHex(HexCodec.charsToBytes(password
				.toCharArray()));
	}

	public synchronized final XmlElement send(String serviceName, Map params) {

		TickerLog.log("SEND REQUEST: " + serviceName + ". Start");

		try {
			Map posted;
			// The caller's map is copied rather than changed, and a null map becomes an empty
			// Properties.
			if (params == null)
				posted = new Properties();
			else
				posted = new HashMap(params);

			// These are put after the copy, so they replace any LOGIN or PASS keys the caller
			// supplied.
			posted.put("LOGIN", login);
			posted.put("PASS", password);

			return transport.send(serviceName, posted);
		} catch (IOException e) {
			TickerLog.logException(e);
			throw new ServiceTickerException(e);
		} finally {
			TickerLog.log("SEND REQUEST: " + serviceName + ". Finish");
		}

	}

}
