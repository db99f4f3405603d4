package com.melrinia.security.file;

import com.melrinia.security.file.melrinia.MelriniaFileStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Поиск и загрузка доступных {@link FileStorageHelper} из java.class.path
 */
public class FileStorageLoader {
	/** Флаг для управления отладочной печатью */
	public final static boolean DEBUG = false;

	/**
	 * Resolved once at class load; getFileStorageOrCreate falls back to this helper when the file
	 * does not exist.
	 */
	private static final String DEFAULT_STORAGE_FULL_NAME;
	/** Имена классов доступных {@link FileStorageHelper} */
	private static Vector avaliableStorageHelperNames = new Vector();
	/** Доступные {@link FileStorageHelper} */
	private static ArrayList avaliableStorageHelpers = new ArrayList();

	/** Список файлов в директориях classpath*/
	private static final List allFiles = new ArrayList();

	/**
	 * Every public lookup throws IllegalStateException until one of the initFileStorages methods
	 * has run.
	 */
	private static boolean isInited = false;

	/**Указывает, какое хранилище будет использоваться как хранилище по умолчанию.
     * Хранилище по умолчанию необходимо для автоматического создания хранилища, если указанный у ключа
     * файловое хранилище не существует.*/
	static {
		// Needs a public no-arg constructor in MelriniaFileStorage; if it throws, the whole loader
		// class fails to load.
		DEFAULT_STORAGE_FULL_NAME = (new MelriniaFileStorage()).getFullName();
	}

	/**
	 * Инициализация хранилищ
	 * @param storageList -- список fileStorage'ей
	 */
	public static void initFileStorages(ArrayList storageList){
		// Helpers passed in replace the current list, and the classpath scan below then adds any
		// helper whose class name is not yet recorded.
		isInited = true;
		if(storageList != null){
			avaliableStorageHelpers = new ArrayList(storageList);
			storageList.size();
		}
		initFileStorages();
	}

	/**
	 * Инициализация хранилищ
	 * @param fileStorages - список fileStorage'ей разделенный ";"
	 */
	public static void initFileStorages(String fileStorages){
		isInited = true;
		String msg = "initFileStorages() using FileStorages array";
		if(fileStorages == null){
			initFileStorages();
			return;
		}

		// Each entry must be a fully qualified helper class name; unknown or failing names are
		// skipped silently.
		String[] strStorages = fileStorages.split(";");
		for(String str : strStorages){
			str = str.trim();
			parseClass(str, "(A)");
		}

		// Falls back to the classpath scan only when no listed class could be loaded.
		if(avaliableStorageHelpers.size() == 0){
			initFileStorages();
		}
	}

	/**
	 * Инициализация хранилищ по умолчанию
	 */
	public static void initFileStorages(){
		isInited = true;

		String msg = "initFileStorages() using java.class.path";

		String myClassPath = System.getProperty("java.class.path");

		// Each classpath entry is scanned either as a jar or as a directory of class files.
		for (String pathElem : myClassPath.split(System.getProperty("path.separator"))) {
	        boolean doParseJar = false;
	        if (pathElem.endsWith(".jar")) {
	            doParseJar = true;
	        } else {
	            try {
	            	File file = new File(pathElem);
	                // A non-.jar entry that is a regular file is still read as a jar.
	                doParseJar = file.isFile();
	            }catch (Throwable t) { t.printStackTrace(); }
	        }

	        if (doParseJar == false) {
	        	try{
	        		File file = new File(pathElem);
	        		if(file.isDirectory()){
	        			fileList(file);
	        			// allFiles is never cleared, so files from earlier directories and earlier
	        			// calls are checked again; parseClass drops duplicates.
	        			for(File f : (List<File>)allFiles){
	        				if(f.getAbsolutePath().matches(".*[a-zA-Z]+FileStorageHelper.class")){
	        					String fileName = f.getAbsolutePath().replace('\\', '.');
	        					// Cuts the ".class" suffix, 6 characters, before the separators
	        					// become dots.
	        					fileName = fileName.substring(0,f.getAbsolutePath().length()-6);
	        					fileName = fileName.replace('/', '.');
	        					// Everything before the package root is cut off; a path without
	        					// "com.melrinia.security" throws and is caught below.
	        					fileName = fileName.substring(fileName.indexOf("com.melrinia.security"));
	        					parseClass(fileName, "(C)");
	        				}
	        			}
	        		}
	        	}catch(Throwable t){
	        		t.printStackTrace();
	        	}
	        }
	        if (doParseJar == true){
	            parseJar(new File(pathElem));
	        }
		}

	}

	private static void fileList(File dir)
    {
        // listFiles returns null for unreadable directories, which throws here and aborts the scan
        // of this entry.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory())
                fileList(files[i]);
            else
                allFiles.add(files[i]);
        }
    }

	/**
	 * Пробует добавить FileStorageHelper если с таким именем класса ещё нет в списке
	 */
	private synchronized static void parseClass(String s, String type){
		String msg = "parseClass(): "+s;
		debugPrint(msg);
		try {
			// The class is loaded and instantiated by reflection, so a helper needs a public
			// no-arg constructor.
			Class c = Class.forName(s);

			// Deduplicates by canonical name, so the same helper found in a jar and a directory is
			// added once.
			if(!avaliableStorageHelperNames.contains(c.getCanonicalName())){
				FileStorageHelper helper = (FileStorageHelper) c.newInstance();
				avaliableStorageHelpers.add(helper);
				avaliableStorageHelperNames.add(c.getCanonicalName());
				System.out.println("Can use storage"+type+": "+helper.getStorageName());
			}

        } catch(Throwable t){
        	// Classes that are not FileStorageHelper or fail to load are ignored; the error is
        	// shown only with DEBUG.
        	debugPrint(t);
        }
	}

	/**
	 * ищем ключевые классы в jar файлах
	 */
	private static void parseJar(File f){
		String msg = "parseJar: ";
		try {
			msg += f.getCanonicalPath();
			debugPrint(msg);
			JarInputStream jis = new JarInputStream(new FileInputStream(f));
			JarEntry je;
			while ((je = jis.getNextJarEntry()) != null) {
				String s = je.getName();

				// Matches helper classes one or two package levels below a "file" package, e.g.
				// com/melrinia/security/file/x/XFileStorageHelper.class.
				if (s.matches(".*/file/[^/]*/[^/]*/[^/]*FileStorageHelper\\.class")	|| s.matches(".*/file/[^/]*/[^/]*FileStorageHelper\\.class")) {
					s = s.replace('/', '.');
					// Drops ".class" (6 characters) to leave the binary class name.
					s = s.substring(0, s.length() - 6);
					parseClass(s, "(J)");
				}
			}
			jis.close();
		}catch (Throwable e) {
			debugPrint(e);
		}
	}

	/**Возвращает список имен классов {@link FileStorageHelper helper'ов}, доступных для
	 * использования в приложениях-потребителях.</p><p> Данный метод может вызваться только после того,
	 * как хранилища инициализированы, иначе-исключение.</p>
	 */
	public static Vector listAvaliableStorageHelperNames(){
		if (isInited) {
			// Returns the live internal collection, not a copy.
			return avaliableStorageHelperNames;
		} else {
			throw new IllegalStateException("FileStorages must be inited before using");
		}
	}

	/**
	 * Возвращает список {@link FileStorageHelper helper'ов}.
	 * @return список {@link FileStorageHelper helper'ов}
	 */
	public static ArrayList listAvaliableStorageHelpers() {
		if (isInited) {
			return avaliableStorageHelpers;
		} else {
			throw new IllegalStateException("FileStorages must be inited before using");
		}
	}

	/**
	 * Возвращает новый {@link FileKeystore файловый носитель} по полному имени его helper'а.
	 * @param FCHelperName - полное имя helper'а файлового хранилища.
	 * @return fileStorage - {@link FileKeystore файловый носитель}.
	 */
	public static FileKeystore getFileStorageByFullName(String FCHelperName){
		if (isInited) {
			FileKeystore fileStorage = null;
			if(avaliableStorageHelpers.size() ==0){
				throw new IllegalArgumentException("Undefined storage full name");
			}
			// The first helper whose full name equals the argument wins.
			for(Object o : avaliableStorageHelpers){
				FileStorageHelper fcHelper = (FileStorageHelper)o;
				// The first helper in list order that accepts the file decides the format, so
				// order affects detection.
				if(fcHelper.getFullName().equals(FCHelperName)){
					fileStorage = fcHelper.createStorage();
					break;
				}
			}

			if (fileStorage != null){
				return fileStorage;
			} else{
				throw new IllegalArgumentException("Undefined storage full name");
			}
		} else{
			throw new IllegalStateException("FileStorages must be inited before using");
		}
	}

	/** <p>Возвращает загруженный {@link FileKeystore файловый носитель} по пути к файлу.</p>
	 *
	 * @param fileName   - путь к хранилищу.
	 * @param password - пароль.
	 * @return fileStorage - {@link FileKeystore файловый носитель} или null, если файла нет.
	 */
	public static FileKeystore getFileStorage(String fileName, char[] password){
		if (isInited) {
			File file = new File(fileName);
			// A missing file returns null instead of throwing; getFileStorageOrCreate relies on
			// this.
			if (!file.exists()) {
				return null;
			}
			FileKeystore storageForSelectedFile = null;
			if(avaliableStorageHelpers.size() == 0){
				throw new IllegalArgumentException("Undefined storage full name");
			}
			for(Object o : avaliableStorageHelpers){
				FileStorageHelper ksh = (FileStorageHelper)o;
				if(ksh.isMyStorageFormat(fileName, password)){
					storageForSelectedFile = ksh.createStorage();
					break;
				}
			}
			if (storageForSelectedFile != null){
				storageForSelectedFile.loadKeystore(fileName, password);
				return storageForSelectedFile;
			}else{
				// Code 301 when the file exists but no helper recognizes it, for example with a
				// wrong password.
				throw new FileStorageException(301);
			}
		} else {
			throw new IllegalStateException("FileStorages must be inited before using");
		}
	}

	/**
	 * Создать указанное хранилище или вернуть автоматически созданное DefaultStorage по переданному пути
	 * @param fileName - путь к хранилищу
	 * @param password - пароль на хранилище
	 * @return FileKeystore
	 */
	public static FileKeystore getFileStorageOrCreate(String fileName, char[] password) {
		if (isInited) {
            FileKeystore fs = null;
            if(avaliableStorageHelpers.size() ==0){
                throw new IllegalArgumentException("Undefined storage full name");
            }
            
            fs = getFileStorage(fileName, password);
            
            if (fs == null) { //хранилища не существует
            	// Only reached when the file is absent; an existing unrecognized file throws 301
            	// from getFileStorage instead.
            	fs = getFileStorageByFullName(DEFAULT_STORAGE_FULL_NAME);
            	fs.createKeystore(fileName);
            }
            return fs;         
        } else {
            throw new IllegalStateException("FileStorages must be inited before using");
        }
	}

	/**
	 * Возвращает загруженный {@link FileKeystore файловый носитель} по url.
	 * @param url - путь к хранилищу.
	 * @param password - пароль.
	 * @return fileStorage - {@link FileKeystore файловый носитель}.
	 */
	public static FileKeystore getFileStorage(URL url, char[] password){
		FileKeystore storageForSelectedFile = null;
		if (isInited) {
			if(avaliableStorageHelpers.size() ==0){
				throw new IllegalArgumentException("Undefined storage full name");
			}
			for(Object o : avaliableStorageHelpers){
				FileStorageHelper ksh = (FileStorageHelper)o;
				if(ksh.isMyStorageFormat(url, password)){
					storageForSelectedFile = ksh.createStorage();
					break;
				}
			}

			if (storageForSelectedFile != null) {
				storageForSelectedFile.loadKeystore(url, password);
				return storageForSelectedFile;
			} else {
				throw new FileStorageException(301);
			}
		} else {
			throw new IllegalStateException("FileStorages must be inited before using");
		}
	}

	/**
	 * Поток должен поддерживать mark(int), поэтому в этом методе для начала проверяем markSupported()
	 */
	public static FileKeystore getFileStorage(InputStream is, char[] password){
		FileKeystore storageForSelectedFile = null;
		if (isInited) {
			if(avaliableStorageHelpers.size() ==0){
				throw new IllegalArgumentException("Undefined storage full name");
			}
			// Every helper reads the same stream, so it must be rewindable; the helpers are
			// expected to reset it after probing.
			if(!is.markSupported()){
				throw new IllegalArgumentException("Mark is not supported");
			}
			for(Object o : avaliableStorageHelpers){
				FileStorageHelper ksh = (FileStorageHelper)o;
				if(ksh.isMyStorageFormat(is, password)){
					storageForSelectedFile = ksh.createStorage();
					break;
				}
			}

			if(storageForSelectedFile!=null){
				// Loading reads from the same stream used for detection.
				storageForSelectedFile.loadKeystore(is, password);
				return storageForSelectedFile;
			}else{
				throw new FileStorageException(301);
			}
		} else {
			throw new IllegalStateException("FileStorages must be inited before using");
		}
	}

	private static void debugPrint(String message){
		if(DEBUG)
			System.out.println(message);
	}
	private static void debugPrint(Throwable throwable){
		if(DEBUG)
			throwable.printStackTrace();
	}
}
