/*
 * Holds one eagerly created logger wrapper whose construction reloads the logging configuration
 * from a classpath properties resource, then writes each APDU's string form at INFO level.
 */
package com.melrinia.security.formatter.ui.log;

import com.melrinia.security.scmodel.apdu.APDUData;

import java.util.logging.LogManager;
import java.util.logging.Logger;

public class APDULogger {

    private static Logger log = Logger.getLogger(APDULogger.class.getName());
    private static APDULogger instance = new APDULogger();

    /**
     * readConfiguration affects the whole JVM's LogManager, so every logger picks up this
     * resource's settings.
     */
    private APDULogger() {
        try {
            //Включаем назначение индивидуральной конфигурации
            LogManager.getLogManager().readConfiguration(APDULogger.class.getResourceAsStream("/props/APDULogger.properties"));
        } catch (Exception e) {
            // A missing or unreadable resource only prints the error, so construction and
            // getInstance still succeed.
            System.err.println("Could not setup logger configuration: " + e.toString());
        }
    }

    public static APDULogger getInstance() {
        return instance;
    }

    public void logAPDU(APDUData data) {
        log.info(data.toString());
    }

}
