package com.melrinia.security.file;

import com.melrinia.security.KeyStorage;
import com.melrinia.security.StorageKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

/**<p>Реализует работу с файловыми хранилищами сертификатов
 * </p>
 */
public abstract class FileStorage extends KeyStorage{
	/**
	 * Set only by loadKeystore(URL, ...), so it stays null after createKeystore or a stream load.
	 */
	protected URL ksURL;
    /**
     * Создает ключевой носитель по указанному url.
     * @param url 	url нового ключевого файла.
     */
    public abstract void createKeystore(URL url);
	/**
     * Создает ключевой носитель по пути к файлу.
     * @param file	путь к новому ключевому файлу.
     */
	public void createKeystore(String file) {
		try {
			File realFile = new File(file);
			// A plain path is turned into a file: URL so both overloads share one code path.
			createKeystore(realFile.toURI().toURL());
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
			// Code 302 marks a path or URL that could not be converted.
			throw new FileStorageException(302);
		}
	}
	/**
	 * Создает новое хранилище.
	 */
	public abstract void createKeystore();
	
	
	/**
	 * Загружает хранилище по url и запоминает его адрес
	 */
	public void loadKeystore(URL url, char[] password) {
		try {
			// Opening any URL protocol here, not just files; the stream is closed even if the
			// subclass load throws.
			InputStream ksin = url.openConnection().getInputStream();
			try {
				loadKeystore(ksin, password);
			} finally {
				if (null != ksin)
					ksin.close();
			}
		}catch (IOException e) {
			e.printStackTrace();
			// Any read or load IO failure is reported as code 301.
			throw new FileStorageException(301);
		}
		try {
			// The address is rebuilt from protocol, host, port and file only, so any fragment of
			// the given URL is dropped.
			ksURL = new URL(url.getProtocol(), url.getHost(), url.getPort(),
					url.getFile());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new FileStorageException(302);
		}
	}

	/**
	 * Специально для приложений использующих путь к файлу, URL от него будет
	 * сформирован автоматически
	 */
	public void loadKeystore(String file, char[] password) {
		try {
			File realFile = new File(file);
			loadKeystore(realFile.toURI().toURL(),password);
		}catch (MalformedURLException e) {
			e.printStackTrace();
			throw new FileStorageException(302);
		}
	}

	/**
	 * Загружает хранилище из потока
	 */
	public abstract void loadKeystore(InputStream is, char[] password);

	/**
	 * Сохраняет хранилище в поток
	 */
	public abstract void saveKeystore(OutputStream os, char[] password);

	public URL getKeystoreURL() {
		return ksURL;
	}

	/**
	 * @return the type
	 */
	@Override
	public String getType() {
		return "FILE";
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return getVendorName() + " - " + getStorageName();
	}
	
	/**
	 * Возвращает абсолютный путь к файлу хранилища
	 */
	public String getKeystorePath() {
		File f=null;
		try {
			// Throws IllegalArgumentException, not 302, if ksURL is not a file: URL, and
			// NullPointerException if nothing was loaded from a URL.
			f = new File(ksURL.toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new FileStorageException(302);
		}
		return (String) f.getAbsolutePath();		
	}

	/**Запись ключа в ключевой носитель без даты начала действия сертификата
	 * @param keyPair
	 */
	public void copyKeyToKeyStore(StorageKey keyPair) {
		// A null start date means the certificate start date is not recorded.
		copyKeyToKeyStore(keyPair, null);
	}

	/**Запись ключа в ключевой носитель
	 * @param keyPair
	 * @param dateStartCert дата начала действия сертификата или null
	 */
	public abstract void copyKeyToKeyStore(StorageKey keyPair, Date dateStartCert);

	@Override
	public abstract void clear();

	public abstract boolean isLoad();
	
	@Override
	public boolean isDevice(){
		return false;
	}

	@Override
	public boolean isFile(){
		return true;
	}

}
