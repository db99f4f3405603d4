/*
 * Runs a timing check and a file check. It writes a freshly generated key store and a random-byte
 * file of the same length into the user's home directory, reads each one end to end, and compares
 * the two read times. It also looks for a fixed file under the Program Files directory, whose
 * location it reads from the Windows registry. Either condition makes detect return true. Both
 * temporary files are deleted in a finally block, and an error is printed and leaves the result as
 * it stood when the error was thrown.
 */
package com.melrinia.harver;

import com.melrinia.security.KeyInfo;
import com.melrinia.security.KeyStore;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.KeyGen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;
import java.util.Random;

public class TroyDetector {

  public TroyDetector() {
  }

  /**
   * Сравнивает время чтения сгенерированного файла ключей со временем чтения
   * обычного файла того же размера и проверяет наличие контрольного файла.
   *
   * @return true, если отношение времён не меньше ratio или файл найден
   */
  public static boolean detect(double ratio) {
    boolean res = false;
    String home_path = System.getProperty("user.home");
    // The two names differ by the underscore, so they cannot refer to the same file.
    File key_file = new File(home_path + File.separator + "keys" + rndInt(100) + ".dat");
    File ord_file = new File(home_path + File.separator + "keys_" + rndInt(100) + ".dat");
    try {
      createKeyFile(key_file);
      // The ordinary file gets the key file's exact length, so both timings cover the same number
      // of bytes.
      createOrdinaryFile(ord_file, key_file.length());
      long key_time = readFile(key_file);
      long ord_time = readFile(ord_file);
      // A zero-length timing is counted as one unit to avoid dividing by zero. Example: with
      // key_time 30 and ord_time 10, key_ratio is 3.0, and passing ratio 2.0 gives true.
      if (ord_time == 0) {
        ord_time = 1;
      }
      double key_ratio = (double)key_time / (double)ord_time;
      res = (key_ratio >= ratio);
      boolean is_file = checkFile();
      System.out.println("Check result = " + res + ", ratio = " + key_ratio + ", file = " + is_file);
      res = res || is_file;
    }
    catch (Throwable ex) {
      ex.printStackTrace();
    }
    finally {
      // Cleanup failures are swallowed, so they cannot change the returned result.
      try {
        if (key_file.exists()) {
          key_file.delete();
        }
        if (ord_file.exists()) {
          ord_file.delete();
        }
      }
      catch (Exception ex1) {
      }
    }
    return res;
  }

  /**
   * Looks up currentTimeMillis first, then replaces it with nanoTime when that lookup succeeds, so
   * the result is in nanoseconds or milliseconds. The start time is taken before the stream is
   * opened, so opening the file counts toward the time.
   */
  private static long readFile(File ord_file) throws Throwable {
    Method met_curr = null;
    try {
      // System.currentTimeMillis
      met_curr = (systemClass==null ? (systemClass = classForName ("java.lang.System")) : systemClass).getMethod ("currentTimeMillis", null);
      // System.nanoTime, если доступен
      met_curr = (systemClass==null ? (systemClass = classForName ("java.lang.System")) : systemClass).getMethod ("nanoTime", null);
    } catch (Throwable ex) {
    }
    long t1 = ((Long)met_curr.invoke (null, null)).longValue();
    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(ord_file));
    byte[] rv = new byte[1024];
    int len = 0;
    // The loop body is empty; 1024-byte blocks are read and discarded until end of stream.
    while ( (len = bis.read(rv)) >= 0) {
    }
    bis.close();
    long t2 = ((Long)met_curr.invoke (null, null)).longValue();
    return t2 - t1;
  }

  /**
   * Builds a file key store holding one generated private key with a random id, system number and
   * alias. It temporarily allows and selects the "std" crypto, and the finally block restores the
   * previous allowed state and the active crypto type even when generation fails.
   */
  private static void createKeyFile(File key_file) throws Exception {
    URL url = new URL("file:///" + key_file.getAbsolutePath());
    KeyStore key_store = KeyStore.getInstance("file");
    key_store.create(url);
    KeyInfo key_info = new KeyInfo();
    Calendar cal = Calendar.getInstance();
    Random rnd = new Random();
    // The random hour, minute and second values can exceed their normal ranges, and lenient
    // Calendar rolls them over.
    cal.set(1999, Calendar.FEBRUARY, 15, rndInt(25), rndInt(61), rndInt(61));
    // The calendar milliseconds are multiplied by 100000, so the added random value occupies the
    // low five decimal digits.
    key_info.key_id = Long.toString(cal.getTimeInMillis() * 100000 + rndInt(100000));
    int sys_num = rndInt(9999);
    key_info.system_id = sys_num;
    key_info.system_name = Integer.toString(sys_num);
    String[] aliases = {"Ключ ", "Бухгалтер", "Директор", "Глав.бух", "Управляющий"};
    key_info.key_alias = aliases[rndInt(aliases.length)];
    key_info.crypto_type = "std";
    boolean is_allow_std = CryptoFactory.isAllowedCrypto("std");
    if (!is_allow_std) {
      CryptoFactory.allowCrypto("std");
    }
    String curr_crypto = CryptoFactory.getInstance().getType();
    try {
      CryptoFactory.useInstance ("std");
      KeyGen keyGen = CryptoFactory.getInstance ().getKeyGenerator();
      keyGen.generate ();
      key_store.setKey(key_info, keyGen.getPrivate (), "123456".toCharArray());
      key_store.store(url, "111111".toCharArray());
    }
    finally {
      if (!is_allow_std) {
        CryptoFactory.disallowCrypto("std");
      }
      if (!"std".equals(curr_crypto)) {
        CryptoFactory.useInstance(curr_crypto);
      }
    }
  }

  /**
   * Only the low 8 bits of each random int are written, giving one byte per iteration; the stream
   * is flushed at i = 0, 1024, 2048 and so on.
   */
  private static void createOrdinaryFile(File ord_file, long size) throws
      IOException {
    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
        ord_file));
    Random rnd = new Random();
    for (long i = 0; i < size; i++) {
      bos.write(rnd.nextInt());
      if (i % 1024 == 0) {
        bos.flush();
      }
    }
    bos.flush();
    bos.close();
  }

  /**
   * Reads ProgramFilesDir from HKLM through WindowsRegistry; any failure is printed and yields
   * false.
   */
  private static boolean checkFile() {
    boolean res = false;
    try {
      Properties prop = WindowsRegistry.get("SOFTWARE\\Microsoft\\Windows\\CurrentVersion",
          new String[]{"ProgramFilesDir"});
      String directory = prop.getProperty("ProgramFilesDir");
      String sep = File.separator;
      String path = directory + sep + "Internet Explorer" + sep + "setupapi.dll";
      File file = new File(path);
      res = file.exists();
    }
    catch(Throwable ex) {
      ex.printStackTrace();
    }
    return res;
  }

  /**
   * Throws IllegalArgumentException when last is not positive, and creates a new Random on each
   * call.
   */
  private static int rndInt(int last) {
    Random rnd = new Random();
    if (last <= 0) {
      throw new IllegalArgumentException("n must be positive");
    }

    if ( (last & -last) == last) { // i.e., last is a power of 2
      return (int) ( (last * (long) rnd.nextInt()) >> 31);
    }

    int bits, val;
    do {
      bits = rnd.nextInt();
      val = bits % last;
    }
    while (bits - val + (last - 1) < 0);
    return val;
  }

   /**
    * Caches the System class, filled lazily on the first readFile call.
    */
   static Class systemClass;

   /**
    * Rethrows ClassNotFoundException as NoClassDefFoundError, with the original exception kept as
    * its cause.
    */
   static Class classForName (String cls) {
       try {
           return Class.forName (cls);
       } catch (ClassNotFoundException e) {
           throw (NoClassDefFoundError)new NoClassDefFoundError ().initCause (e);
       }
   }


}
