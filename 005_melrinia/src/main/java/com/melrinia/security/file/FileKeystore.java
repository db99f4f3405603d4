package com.melrinia.security.file;

import com.melrinia.security.KeyContainer;
import com.melrinia.security.KeyStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

/**
 * Хранилище ключей в файле.
 */
public abstract class FileKeystore extends KeyStorage {
    /**
     * Местоположение хранилища. Заполняется при загрузке хранилища по ссылке
     * и используется для последующих записей в хранилище.
     */
    protected URL keystoreUrl;

    /**
     * Создает пустое хранилище в памяти.
     *
     * @throws KeystoreException при любой ошибке
     */
    public abstract void createKeystore() throws KeystoreException;

    /**
     * Создает новое пустое хранилище и немедленно записывает его в {@code keystoreUrl}
     *
     * @param keystoreUrl хранилище для записи
     * @throws KeystoreException при любой ошибке
     */
    public abstract void createKeystore(URL keystoreUrl) throws KeystoreException;

    /**
     * Создает новое пустое хранилище и немедленно записывает его в {@code keystorePath}
     *
     * @param keystorePath путь к файлу, как описано для {@link File#File(String)}
     * @throws KeystoreException если путь не удается преобразовать в URL, или любая другая ошибка
     * @see #createKeystore(URL)
     */
    public void createKeystore(String keystorePath) throws KeystoreException {
        try {
            // A relative path is resolved against the working directory before conversion to a
            // file URL.
            createKeystore(new File(keystorePath).toURI().toURL());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Code 302 is the shared code for any path or URL that cannot be converted.
            throw new KeystoreException(302);
        }
    }

    /**
     * Загрузка хранилища по ссылке.
     * Этот метод использует {@link #loadKeystore(InputStream,char[])}
     *
     * @param keystoreUrl из которого загружается хранилище
     * @param password    пароль для хранилища
     * @throws KeystoreException при любой ошибке
     * @see #loadKeystore(InputStream,char[])
     */
    public void loadKeystore(URL keystoreUrl, char[] password) throws KeystoreException {
        try {
            // Any URL scheme with an input stream can be read; the stream is closed even when
            // parsing fails.
            final InputStream is = keystoreUrl.openConnection().getInputStream();
            try {
                loadKeystore(is, password);
            } finally {
                if (is != null)
                    is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Code 301 covers open and read failures; the format subclass may throw its own
            // KeystoreException from loadKeystore.
            throw new KeystoreException(301);
        }
        try {
            // The location is remembered only after a successful load, so a failed load keeps the
            // previous keystoreUrl for later writes.
            this.keystoreUrl = new URL(keystoreUrl.getProtocol(), keystoreUrl.getHost(),
                    keystoreUrl.getPort(), keystoreUrl.getFile());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new KeystoreException(302);
        }
    }

    /**
     * Загрузка хранилища из файла.
     * Этот метод использует {@link #loadKeystore(InputStream,char[])}
     *
     * @param keystorePath is a filename path of a file with keystore to load
     * @param password     a password for the keystore
     * @throws KeystoreException when any error occurs
     * @see #loadKeystore(InputStream,char[])
     * @see File#File(String)
     */
    public void loadKeystore(String keystorePath, char[] password) throws KeystoreException {
        try {
            // Routed through the URL overload so keystoreUrl is set and later saves go back to the
            // same file.
            loadKeystore(new File(keystorePath).toURI().toURL(), password);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new KeystoreException(302);
        }
    }

    /**
     * Читает хранилище из потока.
     *
     * @param in       where is a stream - keystore will be loaded from here
     * @param password is a password for the keystore
     */
    public abstract void loadKeystore(InputStream in, char[] password) throws KeystoreException;

    /**
     * Записывает свое внутреннее хранилище в поток. Не использует keystoreUrl
     *
     * @param out куда записать содержимое хранилища
     * @throws KeystoreException default exception
     */
    public abstract void saveKeystore(OutputStream out, char[] password) throws KeystoreException;

    /**
     * Получает URL текущего хранилища.
     * При создании хранилища от InputStream, URL будет null.
     *
     * @return ссылка текущего хранилища.
     */
    public URL getKeystoreURL() {
        // Null until the storage was loaded or created from a URL or path.
        return keystoreUrl;
    }

    /**
     * Дает строковое представление типа хранилища.
     *
     * @return "FILE"
     */
    @Override
    public String getType() {
        return "FILE";
    }

    /**
     * Возвращает имя хранилища: вендор и название хранилища.
     *
     * @return полное имя
     */
    public String getName() {
        return getVendorName() + " - " + getStorageName();
    }

    /**
     * Это удобный метод, который можно использовать,
     * чтобы получить путь к файлу хранилища, когда оно известно.
     *
     * @return абсолютный путь к файлу хранилища.
     */
    public String getKeystorePath() {
        try {
            // Only meaningful for file URLs; throws NullPointerException when no location is
            // known.
            return new File(keystoreUrl.toURI()).getAbsolutePath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new KeystoreException(302);
        }
    }

    /**
     * Добавляет ключ в хранилище.
     *
     * @param keyObj  объект, с которого снимается копия
     * @param expDate дата, сохраняемая вместе с ключом
     * @throws KeystoreException при ошибке работы с хранилищем
     */
    public abstract void copyKeyToKeyStore(KeyContainer keyObj, Date expDate) throws KeystoreException;

    /**
     * Stores the key with no date.
     */
    public void copyKeyToKeyStore(KeyContainer keyObj) throws KeystoreException {
        copyKeyToKeyStore(keyObj, null);
    }

    /**
     * Очищает и освобождает системные ресурсы, не дожидаясь GC.
     */
    @Override
    public abstract void clear();

    /**
     * @return true, если хранилище загружено
     */
    public abstract boolean isLoad();

    /**
     * File storages are never hardware devices.
     */
    @Override
    public boolean isDevice() {
        return false;
    }

    @Override
    public boolean isFile() {
        return true;
    }
}
