/*
 * Sets up an IBTP transport that maps service IDs to server paths and opens one connection per
 * request from settings stored in a thesaurus. init fills the inherited SAT (path) and DAT
 * (description) tables, and constructServicePath reads SAT later, so init must run before
 * createChannel. createChannel reads host, port and the server RSA key from the "transport" topic
 * of "common_profile". It registers a GSL context for that host and port, then builds a direct or
 * proxied IBTPConnection and attaches the service path and request properties. Every missing or
 * malformed setting is reported through validateValue as an exception with a localized message.
 */
package com.melrinia.harver.core;

import com.melrinia.net.gsl.GSLContext;
import com.melrinia.net.protocol.IBTPConnection;
import com.melrinia.security.CryptoHelper;
import com.melrinia.security.rsa.RSAPublic;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.thesaurus.Topic;
import com.melrinia.util.Utils;
import com.melrinia.util.xml.XMLElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class OfflineIBTPTransport extends IBTPTransport {
	public OfflineIBTPTransport() {}
	
	/**
	 * REG_KEY and TEST_KEY are put into SAT and DAT directly, so unlike the services registered
	 * through addService they are not entered in excludedFromCache; the cfg and params arguments
	 * are not read.
	 */
	public void init(XMLElement cfg, Hashtable params) throws Exception {
		SAT.put("REG_KEY", "registry/RegisterNewKey");
		DAT.put("REG_KEY", "Регистрация нового ключа (пользователя) в банке");
		SAT.put("TEST_KEY", "registry/TestNewKey");
		DAT.put("TEST_KEY", "Проверка нового открытого ключа");
		addService("GET_CLIENT_INFO", "registry/GetClientInfo", "Получение информации о клиенте");		
		addService("SYNCHRONIZER", "sinker/protected/Synchronizer", "Синхронизация");		
		addService("UGET_TIME", "sinker/protected/DateTime", "Получение текущего времени");
		addService("PSYNCHRONIZER", "psinker/protected/Synchronizer", "Синхронизация");		
		addService("PGET_TIME", "psinker/protected/DateTime", "Получение текущего времени");
		addService("MSYNCHRONIZER", "msinker/protected/Synchronizer", "Синхронизация");		
		addService("MGET_TIME", "msinker/protected/DateTime", "Получение текущего времени");
		root = "";
		initialize = true;
	}
	
	/**
	 * Records the path and description under the ID and also enters the ID in excludedFromCache,
	 * keyed and valued by itself.
	 */
	public void addService(String userID, String SAT, String DAT) {
		super.SAT.put(userID, SAT);
		super.DAT.put(userID, DAT);
		super.excludedFromCache.put(userID, userID);
	}

	/**
	 * A stored path gets exactly one leading slash: "registry/GetClientInfo" and
	 * "/registry/GetClientInfo" both become "/registry/GetClientInfo"; an unknown ID throws
	 * IllegalArgumentException.
	 */
	protected String constructServicePath(String serviceID) {
		String path = SAT.getProperty(serviceID);
		if (path == null) throw new IllegalArgumentException("Service with id="+serviceID+" not found!");
		return ("/"+(path.startsWith("/")? path.substring(1) : path));
	}
	
	/**
	 * Both engine methods only delegate to stop() or start() while holding this object's lock.
	 */
	public synchronized void destroyEngine() {
		stop();
	}
	
	public synchronized void startEngine() {
		start();
	}

  /**
   * Only null fails; an empty string passes, and the thrown message is a localized
   * connection-error prefix followed by the caller's text.
   */
  private void validateValue(Object val, String bundleString) throws Exception {
    String loc = DocumentBrowser.getInstance().getCurrentLocale();
    if (val == null) {
      bundleString = (loc.equals("uk_UA")? "Помилка пiдключення до банкiвського сервера : " : "Ошибка подключения к банковскому серверу : ") + bundleString;
      throw new Exception(bundleString);
    }
  }
  
	protected void createChannel(String serviceID, Properties userOptions) throws Exception {
    String loc = DocumentBrowser.getInstance().getCurrentLocale();
    String bundleString;
		Thesaurus th = ThesaurusManager.getInstance().getThesaurus("common_profile");
    bundleString = (loc.equals("uk_UA")? "Неможливо отримати данi про пiдключення" : "Невозможно получить данные о подключении");
    validateValue(th, bundleString);
		Topic th_topic = th.getTopic("transport");
    validateValue(th_topic, bundleString);
		hostName = (String)th_topic.getItem("HOST");        
    bundleString = (loc.equals("uk_UA")? "Не вказано IР-адрес банкiвського сервера" : "Не указан IP-адрес банковского сервера");
    validateValue(hostName, bundleString);
		String sport = (String)th_topic.getItem("PORT");      
    bundleString = (loc.equals("uk_UA")? "Не вказан порт банкiвського сервера" : "Не указан порт банковского сервера");
    validateValue(sport, bundleString);
		// On a parse failure validateValue(null, ...) always throws, so a bad port never reaches
		// the connection.
		try {
			port = Integer.parseInt(sport);
		}
		catch (Exception e) {
      bundleString = (loc.equals("uk_UA")? "Порт банкiвського сервера задано у невiрному форматi" : "Порт банковского сервера задан в неверном формате");
      validateValue(null, bundleString);
		}
		String RSAmodulus = (String)th_topic.getItem("RSAMODULUS");
    bundleString = (loc.equals("uk_UA")? "Неможливо отримати вiдкритий ключ банкiвського сервера" : "Невозможно получить открытый ключ банковского сервера");
    validateValue(RSAmodulus, bundleString);
		String RSAexp = (String)th_topic.getItem("RSAPUBLICEXPONENT");
    validateValue(RSAexp, bundleString);		
		// The hex modulus and exponent are turned into bytes for the RSA public key, and the
		// context is stored under this host and port before any connection is created.
		GSLContext glCtx = GSLContext.createContext(new RSAPublic(Utils.hexToBytes(RSAmodulus), Utils.hexToBytes(RSAexp)));
		GSLContext.putContext(hostName, port, glCtx);
		// Any value of USE_PROXY, even an empty string, selects the proxy branch; only its absence
		// gives a direct connection.
		if ((String)th_topic.getItem("USE_PROXY") == null) {
			connection = new IBTPConnection(hostName, port);
		}
		else {
			String proxyHost = (String)th_topic.getItem("PROXY_HOST");
      bundleString = (loc.equals("uk_UA")? "Не вказано IP-адрес проксi-серверу" : "Не указан IP-адрес прокси-сервера");
      validateValue(proxyHost, bundleString);	
			String sproxyPort = (String)th_topic.getItem("PROXY_PORT");
      bundleString = (loc.equals("uk_UA")? "Не вказано порт проксi-серверу" : "Не указан порт прокси-сервера");
      validateValue(sproxyPort, bundleString);	
			int proxyPort = -1;
			try {
				proxyPort = Integer.parseInt(sproxyPort);
			}
			catch (Exception e) {
        bundleString = (loc.equals("uk_UA")? "Порт проксi-серверу задано у невiрному форматi" : "Порт прокси-сервера задан в неверном формате");
        validateValue(null, bundleString);	
			}
			String proxyLogin = (String)th_topic.getItem("PROXY_LOGIN");
			// The proxy password is null when PROXY_PASS is absent; the proxy login may also be
			// null.
			char[] proxyPass = (th_topic.getItem("PROXY_PASS") != null)? ((String)th_topic.getItem("PROXY_PASS")).toCharArray() : null;
			connection = new IBTPConnection(hostName, port, proxyHost, proxyPort, proxyLogin, proxyPass);
		}
		connection.setServiceName(constructServicePath(serviceID));
		connection.setRequestEncoding("Cp1251");
		// The session password is created and signed only while none exists, so SIG is sent only
		// on the call that creates it, while LOGIN and PASS are sent on every authenticated call.
		if (useAuth) {
			CryptoHelper crypto = CryptoHelper.getInstance();
			if (crypto.getSessionPassword() == null) {
				crypto.nextSessionPassword();
				byte[] sign = (CryptoHelper.getEngine()).sign(crypto.getSessionPassword());
				connection.setRequestProperty("SIG", Utils.bytesToHex(sign));
			}
			connection.setRequestProperty("LOGIN", (CryptoHelper.getEngine()).getKeySN());
			connection.setRequestProperty("PASS", Utils.bytesToHex(crypto.getSessionPassword()));
		}
		connection.setRequestProperty("ENCODING", "Cp1251");
		connection.setRequestProperty("LOC", DocumentBrowser.getInstance().getCurrentLocale());
		if (IBTPConnection.getPass2() != null) 
			connection.setRequestProperty("PASS2", IBTPConnection.getPass2());
		// Caller-supplied options are set last, after the fixed ENCODING, LOC and optional PASS2
		// properties.
		if (userOptions != null) {
			Enumeration enumz = userOptions.keys();
			while (enumz.hasMoreElements()) {
				String name = (String)enumz.nextElement();
				connection.setRequestProperty(name, userOptions.getProperty(name));
			}
		}
	}

	/**
	 * Always throws a localized proxy-authentication error instead of asking the user for
	 * anything.
	 */
	protected void requestProxyParamsFromUser() throws Exception {
    String loc = DocumentBrowser.getInstance().getCurrentLocale();
    String bundleString = (loc.equals("uk_UA")? "Помилка аутентифiкацiї при пiдключення до прокси-серверу : " : "Ошибка аутентификации при подключении к прокси-серверу");
		throw new Exception(bundleString);
	}
}
