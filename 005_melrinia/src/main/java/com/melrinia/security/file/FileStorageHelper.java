package com.melrinia.security.file;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Фабрика для создания {@link FileKeystore} своего типа.
 * Находится и регистрируется {@link FileStorageRegistry}.
 */
public abstract class FileStorageHelper {
    /**
     * Each call returns a fresh, unloaded storage.
     */
    public abstract FileKeystore createStorage();

    /**
     * The storage that {@link FileStorages} opens; each call returns a fresh one.
     */
    public FileStorage getStorage() {
        throw new UnsupportedOperationException(getName());
    }

    /**
     * The form of {@link #isMyStorageFormat(InputStream, char[])} that {@link FileStorages} calls.
     */
    public boolean verifyStream(InputStream in, char[] password) {
        return isMyStorageFormat(in, password);
    }

    /**
     * The form of {@link #isMyStorageFormat(String, char[])} that {@link FileStorages} calls.
     */
    public final boolean checkFile(String file, char[] password) {
        return isMyStorageFormat(file, password);
    }

    /**
     * Определяет, относится ли поток к хранилищу этого типа.
     *
     * @param in       поток, позиционированный в начале файла.
     * @param password пароль для хранилища или {@code null} (для стандартного пароля)
     * @return {@code true}, если в потоке содержится хранилище данного типа
     */
    public abstract boolean isMyStorageFormat(InputStream in, char[] password);

    /**
     * Это удобная версия метода, который берет путь как параметр.
     *
     * @param keystorePath путь к файлу {@code File.getAbsolutePath()}
     * @param password     пароль для хранилища или {@code null} (для стандартного пароля)
     * @return значение, возвращаемое isMyStorageFormat(InputStream), или {@code false} при ошибке
     * @see File#File(String)
     * @see #isMyStorageFormat(InputStream,char[])
     */
    public boolean isMyStorageFormat(String keystorePath, char[] password) {
        try {
            // A bad path or missing file yields false instead of an exception, so detection can
            // try every helper.
            return isMyStorageFormat(new File(keystorePath).toURI().toURL(), password);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Это удобная версия метода, который берет ссылку как параметр.
     *
     * @param keysrotreUrl ссылка на хранилище,
     * @param password     пароль для хранилища или {@code null} (для стандартного пароля)
     * @return значение, возвращаемое isMyStorageFormat(InputStream), или {@code false} при ошибке
     * @see #isMyStorageFormat(InputStream,char[])
     */
    public boolean isMyStorageFormat(URL keysrotreUrl, char[] password) {
        try {
            // The stream is closed before returning; any error, including a format error, means
            // false.
            final InputStream in = keysrotreUrl.openConnection().getInputStream();
            try {
                return isMyStorageFormat(in, password);
            } finally {
                if (in != null)
                    in.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Это константа "FILE".
     *
     * @return "FILE".
     */
    public String getType() {
        return "FILE";
    }

    /**
     * Возвращает имя вендора (владельца) хранилища
     *
     * @return вендор хранилища
     */
    public abstract String getVendorName();

    /**
     * Возвращает продукт, частью которого является это хранилище
     *
     * @return продукт для хранилища
     */
    public abstract String getProductName();

    /**
     * Возвращает название хранилища для показа в списках
     *
     * @return название хранилища
     */
    public abstract String getStorageName();

    /**
     * Возвращает полное имя хранилища: тип, вендор и продукт
     *
     * @return полное имя
     */
    public String getFullName() {
        // For the MELRINIA helper this gives "FILE.MELRINIA.IBANK".
        return getType() + "." + getVendorName() + "." + getProductName();
    }

    /**
     * Возвращает имя хранилища: вендор и название хранилища.
     *
     * @return полное имя хранилища
     */
    public String getName() {
        return getVendorName() + " - " + getStorageName();
    }
}
