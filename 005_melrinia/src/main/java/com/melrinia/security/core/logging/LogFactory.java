/*
 * Checks once, at class initialization, whether SLF4J can be loaded; create then returns an
 * SLF4J-backed sink or one that discards everything.
 */
package com.melrinia.security.core.logging;

/**
 * Возвращает журнал SLF4J, если библиотека доступна, иначе пустой журнал.
 */
final public class LogFactory {
	
	private static boolean slf4jAvailable = false;

    static{
        try{
            // Loading by name avoids a direct link to SLF4J, so this class initializes even when
            // the library is absent.
            Class.forName("org.slf4j.LoggerFactory");
            slf4jAvailable = true;
        }catch(java.lang.ClassNotFoundException ex) {
            slf4jAvailable = false;
        }
    }

    public static LogSink create(Class aClass){
        if(slf4jAvailable)
            return new Slf4jLogger(aClass);
        else
            return new NullLogger();
    }

}
