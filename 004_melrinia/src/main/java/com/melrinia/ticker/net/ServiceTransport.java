/*
 * Maps service ids to server paths and sends signed requests through an HttpTransport. init must
 * run before send. It reads Service elements from rc/transport.xml, builds the HttpTransport from
 * the current network settings, and registers the CryptoHelper for the settings' root and makes it
 * the default. send resolves the URL, signs a fresh session password when none exists, and adds
 * LOGIN and PASS. On error code 3, HttpTransport has already reset the password, so send calls
 * itself again and a new password is signed.
 */
package com.melrinia.ticker.net;

import com.melrinia.transport.NetworkExceptionFactory;
import com.melrinia.codec.HexCodec;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.security.CryptoException;
import com.melrinia.security.CryptoHelper;
import com.melrinia.security.SigningException;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ServiceTransport {
	private Properties services = new Properties();
	private HttpTransport transport;
	private String root;

	public final void init() {
		try {
			TickerLog.log("Initializing IBTP Transport. Start");
			XmlElement xml = new XmlElement();
			BufferedReader input = new BufferedReader(new InputStreamReader(
					getClass().getResourceAsStream("rc" + "/transport.xml")));
			xml.load(input);
			input.close();
			SettingsStorage storage = SettingsStorage.getInstance();
			ConfigData data = storage.getCurrent();
			Properties netProperties = data.getNetProperties();
			if (netProperties == null) {
				storage.loadNetProperties();
				data = storage.getCurrent();
				netProperties = data.getNetProperties();
			}
			transport = new HttpTransport(netProperties);
			root = netProperties.getProperty("root");
			if (root == null || root.length() == 0)
				throw new IllegalArgumentException(
						"Error initializing IBTP transport: root value is not specified in ticker settings");
			CryptoHelper.register(root);
			CryptoHelper.setDefaultInstance(root);

			// Only children named Service are used, and a repeated id overwrites the earlier name;
			// a missing id or name makes Properties.put throw NullPointerException.
			for (Enumeration children = xml.enumerateChildren(); children
					.hasMoreElements();) {
				XmlElement service = (XmlElement) children.nextElement();
				if (!"Service".equals(service.getName()))
					continue;
				String id = service.getAttribute("id");
				services.put(id, service.getAttribute("name"));
			}

			TickerLog.log("Initializing IBTP Transport. Finish");
		} catch (Throwable e) {
			// Any failure, including a checked IOException, leaves init unwrapped.
			throw sneakyThrow(e);
		}
	}

	public final XmlElement send(String serviceId, Map posted)
			throws NetworkExceptionFactory {

		String fullURL;
		boolean parsed;
		// With a URL parameter, only paths starting with "/" + root + "/" pass; with root "app",
		// "/app/x" passes and "/x" does not. Without one, serviceId must be a known id. A request
		// that passes neither check returns null without being sent.
		if (posted != null && (fullURL = (String) posted.get("URL")) != null) {
			parsed = fullURL.startsWith("/" + root + "/");
		} else
			parsed = services.containsKey(serviceId);

		if (!parsed)
			return null;

		String url = null;
		if (posted != null)
			url = (String) posted.get("URL");

		if (url == null) {
			String service = services.getProperty(serviceId);
			if (service == null)
				throw new IllegalArgumentException("Service with id="
						+ serviceId + " not found");

			// The leading slash is stripped, so the names "/list" and "list" both become
			// "/app/list" when root is "app".
			if (service.startsWith("/"))
				service = service.substring(1);

			url = "/" + root + "/" + service;
		}

		Map postedMap;

		if (posted == null)
			postedMap = new Properties();
		else
			postedMap = new HashMap(posted);

		CryptoHelper helper = CryptoHelper.getInstance(root);
		// SIG is added only when a new session password is generated. Later requests carry just
		// LOGIN and PASS, and a signing failure is printed and the request goes out without SIG.
		if (helper.getSessionPassword() == null) {
			helper.nextSessionPassword();
			try {
				postedMap.put("SIG", HexCodec.toHex(CryptoHelper.getPrivateKey(root)
						.getSignEngine().sign(helper.getSessionPassword())));
			} catch (CryptoException e) {
				e.printStackTrace();
			} catch (SigningException e) {
				e.printStackTrace();
			}
		}

		postedMap.put("LOGIN", CryptoHelper.getPrivateKey(root)
				.getStringKeypairId());
		postedMap.put("PASS", HexCodec.toHex(helper.getSessionPassword()));

		TickerLog.log("SEND REQUEST: " + serviceId + ". Start");

		try {
			return transport.send(url, postedMap);
		} catch (TransportException e) {
			// 3: the session password was rejected and reset; it is sent again with a new one signed
			if (e.getErrorCode() != 3)
				throw e;
			// The original posted map is reused, and the password that was reset makes the retry
			// sign a new one.
			return send(serviceId, posted);
		} finally {
			TickerLog.log("SEND REQUEST: " + serviceId + ". Finish");
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is thrown unchanged; the RuntimeException
		// return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
