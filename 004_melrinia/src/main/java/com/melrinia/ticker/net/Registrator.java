/*
 * Performs login and account requests over a ServiceTransport. The constructor loads localized
 * messages and initializes the transport; if init fails, it clears state with logout and rethrows.
 * loginWithKey puts the private key that ServiceTransport signs with into CryptoHelper, taking it
 * either from a key file or from a Device session. getClientName, register and changePassword then
 * send requests. register and changePassword call logout once the reply arrives, which nulls the
 * transport, so a new Registrator is needed for any later request.
 */
package com.melrinia.ticker.net;

import com.melrinia.transport.NetworkExceptionFactory;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.security.CryptoHelper;
import com.melrinia.security.DeviceAccessException;
import com.melrinia.security.StorageKey;
import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.FileStorageLoader;
import com.melrinia.security.token.Device;
import com.melrinia.security.token.DeviceException;
import com.melrinia.security.token.LoginContext;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

public class Registrator {
	private ServiceTransport transport = null;
	private ResourceBundle messages;

	public Registrator() {
		// The bundle base name is the package path plus /rc/Registrator, that is
		// com/melrinia/ticker/net/rc/Registrator.
		messages = ResourceBundle.getBundle(Registrator.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/Registrator");
		try {
			transport = new ServiceTransport();
			transport.init();
		} catch (Exception e) {
			e.printStackTrace();
			logout();
			throw e;
		}
	}

	/**
	 * Выполняет вход с ключами, хранящимися где-то внешне. Принимает параметры
	 * для входа (собственно, одиночные для различных хранилищ - источников
	 * ключей).
	 * 
	 * @param srcObj -
	 *            ключевое хранилище
	 * @param srcPath -
	 *            физический путь к локальному хранилищу ключей
	 * @param keyPairName -
	 *            название алиаса ключа
	 * @param pass -
	 *            пароль на разблокировку ключа
	 */
	public final void loginWithKey(Object srcObj, String srcPath,
			String keyPairName, String pass)
			throws FileNotFoundException {
		// The password is checked first for every source. For a file source, the checks then run
		// in order: path given, file exists, key name given.
		if (pass == null || pass.length() == 0)
			throw new IllegalArgumentException(messages.getString("passwordNotEntered"));

		// A null srcObj selects a key file at srcPath and a Device uses its own session; any other
		// object type sets no key and raises no error.
		if (srcObj == null) {
			if (srcPath == null || srcPath.length() == 0)
				throw new IllegalArgumentException(messages.getString("storeFileNotPointed"));
			File store = new File(srcPath);
			if (!store.exists())
				throw new FileNotFoundException(messages.getString("storeNotFound")
						+ store.getAbsolutePath());

			if (keyPairName == null || keyPairName.length() == 0)
				throw new IllegalArgumentException(messages.getString("keyNotPointed"));

			FileKeystore storage = FileStorageLoader.getFileStorage(srcPath,
					null);

			CryptoHelper.setPrivateKey((StorageKey) storage.getPrivateKey(keyPairName, pass
					.toCharArray()));
		} else if (srcObj instanceof Device) {
			LoginContext loginContext = null;
			try {
				Device device = (Device) srcObj;
				device.checkAnyKeyStored();

				loginContext = device.getLoginContext();
				loginContext.openSession(pass);

				// A multi-key device takes the first key whose name equals keyPairName, so a null
				// keyPairName matches nothing and ends in IllegalArgumentException.
				if (device.canContainManyKeys()) {
					Vector privateKeys = loginContext.getPrivateKeyVector();
					boolean found = false;
					for (int i = 0; i < privateKeys.size(); i++) {
						StorageKey stored = (StorageKey) privateKeys.get(i);
						if (stored.getName().equals(keyPairName)) {
							CryptoHelper.setPrivateKey(stored);
							found = true;
							break;
						}
					}
					if (!found) {
						// The session is closed before the not-found error; that
						// IllegalArgumentException is not a DeviceException, so the catch below
						// does not handle it.
						loginContext.closeSession();
						throw new IllegalArgumentException(messages.getString("keyNotPointed"));
					}
				} else {
					// A single-key device ignores keyPairName and takes its first key;
					// checkAnyKeyStored has already run at this point.
					CryptoHelper.setPrivateKey(loginContext.getPrivateKeyList()[0]);
				}

			} catch (DeviceException e) {
				// On a device error the session is closed if it was opened, and the error is
				// rethrown wrapped in DeviceAccessException; after a successful login the session
				// stays open.
				if (loginContext != null)
					loginContext.closeSession();
				throw new DeviceAccessException(e);
			}
		}
	}

	/**
	 * Завершает сеанс работы с ЭП (выход).
	 * 
	 */
	public final void logout() {
		// Dropping the transport and clearing CryptoHelper removes both the connection settings
		// and the loaded private key.
		transport = null;
		CryptoHelper.clear();
	}

	/**
	 * Возвращает имя клиента, полученное от сервера.
	 */
	public final String getClientName() throws NetworkExceptionFactory {
		// With no current user, params stay null and ServiceTransport sends an empty parameter
		// set.
		Properties postedParams = null;
		User user = TickerApplication.getInstance().getCurrentUser();
		if (user != null) {
			postedParams = new Properties();
			postedParams.put("TICKER_LOGIN", user.getUid());
		}
		
		XmlElement response = transport.send("GET_CLIENT_NAME",
				postedParams);
		return response.getAttribute("CLIENT_NAME");
	}
	/**
     * Регистрация пользователя и создание для него учетной записи на сервере
     * @param password - пароль пользователя
     */
    public final XmlElement register(String password) throws NetworkExceptionFactory{
            Properties postedParams = new Properties();
            postedParams.put("PASSWORD", password);
            
            XmlElement response = transport.send("REG_TICKER_USER", postedParams);
            logout();
            return response;
    }
    public final XmlElement changePassword(String uid, String oldPassword, String newPassword) throws NetworkExceptionFactory{
            Properties postedParams = new Properties();
            postedParams.put("OLD_PASSWORD", oldPassword);
            postedParams.put("PASSWORD", newPassword);
            postedParams.put("UID", uid);
            
            // This uses the same service id as register; only the extra OLD_PASSWORD and UID
            // parameters make the request different.
            XmlElement response = transport.send("REG_TICKER_USER", postedParams);
            logout();
            return response;
    }
}
