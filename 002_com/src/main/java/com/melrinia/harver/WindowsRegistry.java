package com.melrinia.harver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Класс для чтения параметров windows из реестра.
 * В основе лежит стандартный класс <code>java.util.prefs.WindowsPreferences</code>,
 * используются его методы через рефлексию, т.к. доступ к ним управляется из java кода.
 * Они не используются публично из JDK, но используются внутри JDK для windows (стандартная
 * реализаци java.util.prefs.Preferences).
 */
class WindowsRegistry {

    /**
     * Windows коды местоположений HKEY_LOCAL_MACHINE см. в winreg.h
     * (из JDK's WindowsPreferences)
     */
    private static final int HKEY_CURRENT_USER = 0x80000001;
    /**
     * Only this root is passed to the registry calls; the other key constants are never used in
     * the calls.
     */
    private static final int HKEY_LOCAL_MACHINE = 0x80000002;
    // Maximum path length is 256 for windows
    private static final int MAX_WINDOWS_PATH_LENGTH = 256;
    /**
     * Windows коды из Winerror.h (см. MSDN) (из JDK's WindowsPreferences)
     */
    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_FILE_NOT_FOUND = 2;
    private static final int ERROR_ACCESS_DENIED = 5;
    /**
     * Native methods return { handle, ERROR_SUCCESS }
     * on success, { null, errorCode } otherwise (из JDK's WindowsPreferences)
     */
    private static final int NATIVE_HANDLE = 0;
    /**
     * Indexes into the int[] returned by the native open call.
     */
    private static final int ERROR_CODE = 1;
    private static final int SUBKEYS_NUMBER = 0;
    private static final int VALUES_NUMBER = 2;
    private static final int MAX_KEY_LENGTH = 3;
    private static final int MAX_VALUE_NAME_LENGTH = 4;
    /**
     * WindowsRegCreateKeyEx(...) returns one of the following two constants as
     * the result disposition. (из JDK's WindowsPreferences)
     */
    private static final int DISPOSITION = 2;
    private static final int REG_CREATED_NEW_KEY = 1; // New Registry Key created

    private static final int REG_OPENED_EXISTING_KEY = 2; // Existing Key opened
    private static final int NULL_NATIVE_HANDLE = 0;
    // Windows security masks
    private static final int DELETE = 0x10000;
    private static final int KEY_QUERY_VALUE = 1;
    private static final int KEY_SET_VALUE = 2;
    private static final int KEY_CREATE_SUB_KEY = 4;
    private static final int KEY_ENUMERATE_SUB_KEYS = 8;
    private static final int KEY_READ = 0x20019;
    private static final int KEY_WRITE = 0x20006;
    private static final int KEY_ALL_ACCESS = 0xf003f;
    /** Initial time between registry access attempts, in ms */
    private static int INIT_SLEEP_TIME = 50;
    /** Maximum number of registry access attempts */
    private static int MAX_ATTEMPTS = 5;

    /**
     * Читает указанные значения из ветки реестра HKLM.
     *
     * @return Properties ключ-значение для указанных значений. Если какое-то
     * значение не найдено, то ключ существует, но значение - пустая строка.
     */
    public static Properties get(String sub_key, String[] values) {
        // Any error is printed and an empty or partial result is returned, so callers must handle
        // missing keys.
        Properties properties = new Properties();
        try {
            int handle = openKey(sub_key);
            try {
                for (int i = 0; i < values.length; i++) {
                    String valueName = values[i];
                    String valueContent = getStringValue(handle, valueName);
                    properties.put(valueName, valueContent);
                }
            } finally {
                // The handle is closed even when reading a value throws.
                closeKey(handle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return properties;
    }

    /**
     * Open specified key HKLM\sub_key for querying values.
     */
    private static int openKey(String sub_key) {
        // Opened only with KEY_QUERY_VALUE, which allows reading values and nothing else.
        int[] result = WindowsRegOpenKey1(HKEY_LOCAL_MACHINE, sub_key, KEY_QUERY_VALUE);
        if (result[ERROR_CODE] != ERROR_SUCCESS) {
            throw new RuntimeException("Could not open windows registry node HKLM\\" + sub_key + ". "
                    + "Windows RegOpenKey(...) returned error code " + result[ERROR_CODE] + ".");
        } else {
            return result[NATIVE_HANDLE];
        }
    }

    /**
     * Закрывает указанный handle.
     *
     * @param handle
     */
    private static void closeKey(int handle) {
        // A failure to close is only logged and never thrown, so it cannot hide an exception
        // raised inside get.
        int result = WindowsRegCloseKey(handle);
        if (result != ERROR_SUCCESS) {
            System.out.println("Could not close windows registry node " + "0x" + Integer.toHexString(handle) + ". "
                    + "Windows RegCloseKey(...) returned error code " + result + ".");
        }
    }

    /**
     * Читает строковое значение (если значения нет - пустая строка).
     */
    private static String getStringValue(int handle, String valueName) {
        // The result is null when the value is missing.
        byte[] bytes = WindowsRegQueryValueEx(handle, valueName);
        if (bytes == null) {
            return "";
        }
        StringBuffer res = new StringBuffer();
        // Stops one byte short so the trailing zero terminator is dropped. Each byte is widened as
        // a signed value, so non-ASCII bytes do not become the characters they stand for.
        for (int i = 0; i < bytes.length - 1; i++) {
            res.append((char) bytes[i]);
        }
        return res.toString();
    }

    /**
     * Kind of hack нужно потому что в параметры
     * WindowsRegOpenKey, WindowsRegQueryValueEx передаются массивы байт,
     * завершённые нулём.
     */
    private static byte[] stringToByteArray(String str) {
        // Holds one byte per char plus a terminating zero. The cast keeps only the low 8 bits of
        // each char, so only ASCII names survive unchanged.
        byte[] result = new byte[str.length() + 1];
        for (int i = 0; i < str.length(); i++) {
            result[i] = (byte) str.charAt(i);
        }
        result[str.length()] = 0;
        return result;
    }

    /**
     * Returns at once on success, on "not found" and on "access denied". Any other error is
     * retried up to MAX_ATTEMPTS times with a doubling wait. If the thread is interrupted, the
     * last result is returned.
     */
    private static int[] WindowsRegOpenKey1(int hKey, String subKey, int securityMask) {
        int[] result = WindowsRegOpenKey(hKey, subKey, securityMask);
        if (result[ERROR_CODE] == ERROR_SUCCESS) {
            return result;
        } else if (result[ERROR_CODE] == ERROR_FILE_NOT_FOUND) {
            return result;
        } else if (result[ERROR_CODE] != ERROR_ACCESS_DENIED) {
            long sleepTime = INIT_SLEEP_TIME;
            for (int i = 0; i < MAX_ATTEMPTS; i++) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // The interrupt flag is cleared by the exception and is not set again.
                    return result;
                }
                sleepTime *= 2;
                result = WindowsRegOpenKey(hKey, subKey, securityMask);
                if (result[ERROR_CODE] == ERROR_SUCCESS) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Simply open key
     */
    private static int[] WindowsRegOpenKey(int hKey, String subKey, int securityMask) {
        byte[] subKeyAsBytes = stringToByteArray(subKey);
        int[] result = null;
        try {
            // The class is not public, so it is reached by name through reflection. If it is
            // missing, as on non-Windows JVMs, a RuntimeException is thrown.
            Class clazz = Class.forName("java.util.prefs.WindowsPreferences");
            result = (int[]) call(clazz, "WindowsRegOpenKey", new Object[]{new Integer(hKey), subKeyAsBytes, new Integer(securityMask)});
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return result;
    }

    /**
     * Читает значение через WindowsPreferences.WindowsRegQueryValueEx.
     */
    private static byte[] WindowsRegQueryValueEx(int hKey, String valueName) {
        byte[] valueNameAsBytes = stringToByteArray(valueName);
        byte[] result = null;
        try {
            Class clazz = Class.forName("java.util.prefs.WindowsPreferences");
            result = (byte[]) call(clazz, "WindowsRegQueryValueEx", new Object[]{new Integer(hKey), valueNameAsBytes});
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return result;
    }

    /**
     * Closes specified registry key handle.
     */
    private static int WindowsRegCloseKey(int handle) {
        int result = -1;
        try {
            Class clazz = Class.forName("java.util.prefs.WindowsPreferences");
            // Unboxed to int by auto-unboxing.
            result = ((Integer) call(clazz, "WindowsRegCloseKey", new Object[]{new Integer(handle)}));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return result;
    }

    private static Object call(Object o, String method) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        return call(o, method, null);
    }

    private static Object call(Object o, String method, Object[] params) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        Class[] param_classes = null;
        if (params == null) {
            param_classes = new Class[0];
        } else {
            param_classes = new Class[params.length];
            for (int i = 0; i < params.length; i++) {
                Class class1 = params[i].getClass();
                // Integer arguments are matched as int parameters, because the native methods take
                // primitive ints. No other wrapper type is mapped, and a null element throws
                // NullPointerException.
                if (class1 == (integerClass == null ? (integerClass = classForName ("java.lang.Integer")) : integerClass)) {
                    // Для примитивных типов данных класс определяем по другому
                    class1 = Integer.TYPE;
                }
                param_classes[i] = class1;
            }
        }
        Class clazz = null;
        // A Class or a class name means a static call, so the target object is set to null.
        if (o instanceof Class) {
            clazz = (Class) o;
            o = null;
        } else if (o instanceof String) {
            clazz = Class.forName((String) o);
            o = null;
        } else {
            clazz = o.getClass();
        }
        // getDeclaredMethod finds private methods, but only those declared on that exact class,
        // not on its superclasses.
        Method met = clazz.getDeclaredMethod(method, param_classes);
        if (!met.isAccessible()) {
            // Needed to call the private static natives of WindowsPreferences. A security manager
            // or module rules can reject this.
            met.setAccessible(true);
        }
        return met.invoke(o, params);
    }

    static Class integerClass;

    static Class classForName(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
