/*
 * Application log in ~/.ticker/ticker.log. The static initializer creates the directory if needed,
 * opens the file, sets a millisecond timestamp format and writes an opening entry. The static
 * methods write through that TraceLog and fall back to stderr when it is not set. If the directory
 * or file cannot be created or opened, class initialization fails with a RuntimeException.
 */
package com.melrinia.ticker;

import com.melrinia.log.TraceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public final class TickerLog
{
  private static TraceLog logger;

  static
  {
    String userDir = System.getProperty("user.home");

    File dir = new File(userDir);

    File logDir = new File(dir, ".ticker");

    if (!logDir.exists())
      if (!logDir.mkdir())
        throw new RuntimeException("CanNotCreateLog");

    File file = new File(logDir, "ticker.log");
    try
    {
      // false means each start overwrites the file, so only the latest run's log is kept.
      FileOutputStream fos = new FileOutputStream(file, false);
      logger = new TraceLog(fos);
      logger.setDateFormat(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS"));
      logger.writeChunks( "Начало работы");
    } catch (IOException e)
    {
      e.printStackTrace();
      throw new RuntimeException("CanNotCreateLog");
    }
  }

  public static void log(String str)
  {
    if (logger != null)
      logger.writeChunks(str);
    else
      System.err.println(str);
  }

  public static void logWithException(String str, Throwable e)
  {
    if (logger != null)
    {
      logger.writeChunks(str);
      logger.logThrowable(e);
    } else
      e.printStackTrace();
  }

  public static void logException(Throwable e)
  {
    if (logger != null)
      logger.logThrowable(e);
    else
      e.printStackTrace();
  }

}
