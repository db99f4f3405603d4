package com.melrinia.security.file;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * One helper per file storage format; it detects its format and creates matching FileStorage
 * instances.
 */
public abstract class FileStorageHelper {

	public abstract FileStorage createStorage();

	/**
	 * Проверяет формат хранилища, открывая поток по url
	 */
	public boolean isMyStorageFormat(URL url, char[] password) {
		try {
			// Any failure, including a wrong password or an unreachable URL, yields false so the
			// caller can try the next helper.
			InputStream ksin = url.openConnection().getInputStream();
			try {
				return isMyStorageFormat(ksin, password);
			} finally {
				if (null != ksin)
					ksin.close();
			}
		}catch (Exception e) {

		}
		return false;
	}

	/**
	 * Передавать InputStream!
	 *
	 * @param is  файл хранилища
	 * @param password - пароль на хранилище
	 */
	public abstract boolean isMyStorageFormat(InputStream is, char[] password);

	/**
	 * Проверяет методом {@link #isMyStorageFormat(InputStream , char[]) isMyStorageFormat}, каким
	 * образом создано хранилище сертификатов по пути к файлу на локальной машине
	 *
	 * @param file		путь.
	 * @param password	пароль к ключевой группе.
	 * @return <tt>true</tt> если хранилище в формате этого helper'а, иначе <tt>false</tt>.
	 */
	public boolean isMyStorageFormat(String file, char[] password) {
		try {
			File realFile = new File(file);
			// Any failure here, including an unconvertible path, is reported as false rather than
			// thrown.
			return isMyStorageFormat(realFile.toURI().toURL(),password);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return "FILE";
	}

	/**
	 * @return the vendorName
	 */
	public abstract String getVendorName();

	/**
	 * @return the productName
	 */
	public abstract String getProductName();

	/**
	 * @return the storageName
	 */
	public abstract String getStorageName();

	/**
	 * @return the fullname
	 */
	public String getFullName() {
		// The full name is the key used by FileStorageLoader.getFileStorageByFullName, e.g.
		// "FILE.<vendor>.<product>".
		return getType() + "." + getVendorName() + "." + getProductName();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return getVendorName() + " - " + getStorageName();
	}

}
