package com.melrinia.security.file;

import com.melrinia.security.file.melrinia.MelriniaFileStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Реестр фабрик {@link FileStorageHelper}, найденных в classpath.
 */
public final class FileStorageRegistry {
    static {
        // инициализирует класс стандартного хранилища
        new MelriniaFileStorage().getFullName();
    }

    /**
     * Shared accumulator for scanDirectory; it is never cleared, so files from earlier directories
     * are matched again and skipped only by the duplicate check in registerHelper.
     */
    private static final List classFiles = new ArrayList();
    private static boolean initialized = false;
    private static Vector helperNames = new Vector();
    private static ArrayList storages = new ArrayList();

    /**
     * Сканирует classpath (каталоги и jar-файлы) и регистрирует найденные фабрики хранилищ.
     */
    public static void scanClassPath() {
        // Set first, so getStorages and openStorage work even if the scan finds nothing or fails
        // part way.
        initialized = true;
        String classpath = System.getProperty("java.class.path");
        String pathSeparator = System.getProperty("path.separator");
        String[] pathNodes = classpath.split(pathSeparator);
        for (String pathNode : pathNodes) {
            boolean isJarFile = false;
            // Names ending in .jar are treated as archives without checking that the file exists.
            if (pathNode.endsWith(".jar")) {
                isJarFile = true;
            } else try {
                final File f = new File(pathNode);
                if (f.isFile())
                    isJarFile = true;
                else if (f.isDirectory()) {
                    scanDirectory(f);
                    // parse directory
                    for (final Object classFile : classFiles) {
                        final File childClassFile = (File) classFile;
                        // Matches any path ending in a letter-prefixed FileStorageHelper.class
                        // file.
                        if (childClassFile.getAbsolutePath().matches(".*[a-zA-Z]+FileStorageHelper.class")) {
                            // Drops the 6 chars of ".class" and turns separators into dots, e.g.
                            // ".../com/melrinia/security/file/melrinia/MelriniaFileStorageHelper.class"
                            // becomes "com.melrinia.security.file.melrinia.MelriniaFileStorageHelper".
                            String className = childClassFile.getAbsolutePath().replace('\\', '.').substring(0,
                                    childClassFile.getAbsolutePath().length() - 6).replace('/', '.');
                            // Cuts the directory prefix at the package root; a class outside
                            // com.melrinia.security gives indexOf -1 and substring throws, which is
                            // caught below.
                            registerHelper(className.substring(className.indexOf("com.melrinia.security")), "(C)");
                        }
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            if (isJarFile) {
                scanJar(new File(pathNode));
            }
        }
    }

    private static void scanDirectory(final File dir) {
        // listFiles returns null for unreadable directories; the resulting exception is caught by
        // the caller's Throwable handler.
        File[] childs = dir.listFiles();
        for (int i = 0; i < childs.length; i++) {
            final File child = childs[i];
            if (child.isDirectory())
                scanDirectory(child);
            else classFiles.add(child);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized void registerHelper(String className, String logSuffix) {
        try {
            new StringBuilder("parseClass(): ").append(className).toString();
            final Class classData = java.lang.Class.forName(className);
            // Deduplicates by canonical name, so the same helper found in a directory and in a jar
            // is registered once.
            if (!helperNames.contains(classData.getCanonicalName())) {
                // Needs a public no-arg constructor; any failure to load or instantiate is
                // silently skipped.
                final FileStorageHelper fileStorageHelper = (FileStorageHelper) classData.newInstance();
                storages.add(fileStorageHelper);
                helperNames.add(classData.getCanonicalName());
                System.out.println("Can use storage" + logSuffix + ": " + fileStorageHelper.getStorageName());
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Просмотр jar-файла на наличие фабрик для хранилищ
     */
    private static void scanJar(final File file) {
        try {
            new StringBuilder("parseJar: ").append(file.getCanonicalPath()).toString();
            JarInputStream jarStream = new JarInputStream(new FileInputStream(file));
            JarEntry jarEntry;
            while ((jarEntry = jarStream.getNextJarEntry()) != null) {
                final String currentEntryName = jarEntry.getName();
                // Accepts helpers one or two package levels below a "file" directory.
                if (currentEntryName.matches(".*/file/[^/]*/[^/]*/[^/]*FileStorageHelper\\.class") ||
                        currentEntryName.matches(".*/file/[^/]*/[^/]*FileStorageHelper\\.class")) {
                    String className = currentEntryName.replace('/', '.').substring(0,
                            currentEntryName.length() - 6);
                    registerHelper(className, "(J)");
                }
            }
            // Not reached when reading fails, so the stream stays open in that case.
            jarStream.close();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Получение списка всех доступных хранилищ
     *
     * @return список фабрик хранилищ.
     *         Пустой список вернется, если ничего не найдено.
     * @see FileStorageHelper#getType()
     * @see FileStorageHelper#getVendorName()
     * @see FileStorageHelper#getProductName()
     * @see com.melrinia.security.file.FileStorageRegistry#scanClassPath()
     */
    public static ArrayList getStorages() {
        // scanClassPath must run first; the returned list is the live registry, not a copy.
        if (!initialized)
            throw new IllegalStateException("FileStorages must be inited before using");
        return FileStorageRegistry.storages;
    }

    /**
     * Обнаруживает хранилище определенного типа, и создает объект для использования с ним.
     * Если хранилище не относится ни к одному из зарегистрированных типов,
     * подходящий хелпер невозможно найти.
     *
     * @param storageUrl - путь к файлу с хранилищем
     * @param password   - пароль
     * @return хранилище подходящего типа, или null, если файл не существует.
     * @throws com.melrinia.security.file.KeystoreException когда хранилище подходящего типа не может быть найдено,
     *                                                   или если обнаруженное хранилище не может быть загружено по какой-либо причине
     * @see File#File(String)
     */
    public static FileKeystore openStorage(final String storageUrl, final char[] password) throws KeystoreException {
        if (!initialized)
            throw new IllegalStateException("FileStorages must be inited before using");
        File keystoreFile = new File(storageUrl);
        // A missing file is reported by null, not an exception.
        if (!keystoreFile.exists())
            return null;
        if (storages.size() == 0)
            throw new IllegalArgumentException("Undefined storage full name");
        for (Object storage : storages) {
            FileStorageHelper helper = (FileStorageHelper) storage;
            // Detection and loading use the given password; the first matching helper wins, so
            // registration order matters.
            if (helper.isMyStorageFormat(storageUrl, password)) {
                final FileKeystore keystore = helper.createStorage();
                keystore.loadKeystore(storageUrl, password);
                return keystore;
            }
        }
        // Existing file that no registered helper recognises.
        throw new KeystoreException(301);
    }
}
