package com.melrinia.entity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * A utility class to read properties.
 *
 */

public class NativeReader
{
  // Constants
  private static final String keyValueSeparators = "=: \t\r\n\f";
  /**
   * Only '=' or ':' is consumed as a separator after whitespace; whitespace alone also ends the
   * key.
   */
  private static final String strictKeyValueSeparators = "=:";
  private static final String whiteSpaceChars = " \t\r\n\f";

  /**
   * Reads a property list (key and element pairs) from the input
   * string which is in the provided file.
   *
   * @param file the file containing the list to be parsed
   * @return     the properties read
   * @exception  IOException if error occurs during reading from the input file.
   */
  public static Properties read(File file, String encoding) throws IOException {
    return read(new FileInputStream(file), encoding);
  }

  /**
   * Reads a property list (key and element pairs) from the input
   * stream.
   *
   * @param in    the input stream
   * @return      the properties read
   */
  public static Properties read(InputStream in, String encoding) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
    try {
      String line;
      String key;
      String value;
      Properties properties = new Properties();
      int len, i, j, k;

      while ((line = reader.readLine()) != null) {
        // Skip blank lines.
        if (line.length() == 0)
          continue;

        // Skip comment lines.
        char c = line.charAt(0);
        if (c == '#' || c == '!')
          continue;

        while (continueLine(line)) {
          String nextLine = reader.readLine();
          // A continuation on the last line joins with an empty line, so the trailing backslash is
          // simply dropped.
          if (nextLine == null)
            nextLine = new String("");
          String loppedLine =
            line.substring(0, line.length()-1);
          // Skip leading whitespace of the continuation line.
          for (i = 0; i < nextLine.length()
            && whiteSpaceChars.indexOf(nextLine.charAt(i)) != -1; i++)
            ;
          nextLine = nextLine.substring(i, nextLine.length());
          line = new String(loppedLine+nextLine);
        }

        len = line.length();

        // Skip leading whitespace.
        for (i = 0; i < len
          && whiteSpaceChars.indexOf(line.charAt(i)) != -1; i++)
          ;

        if (i == len)
          continue;

        // Find the end of the key.
        for (j = i; j < len; j++) {
          c = line.charAt(j);
          // A backslash protects the next character from ending the key; the backslash itself
          // stays in the key text.
          if (c == '\\')
            j++;
          else if (keyValueSeparators.indexOf(c) != -1)
            break;
        }

        // Skip whitespace after the key.
        for (k = j; k < len
          && whiteSpaceChars.indexOf(line.charAt(k)) != -1; k++)
          ;

        if (k < len
          && strictKeyValueSeparators.indexOf(line.charAt(k)) != -1)
          k++;

        // Skip whitespace before the value.
        for (; k < len
          && whiteSpaceChars.indexOf(line.charAt(k)) != -1; k++)
          ;

        key = line.substring(i, j);
        // Key with no separator gets an empty value; e.g. "a b" yields key "a", value "b", and "a"
        // yields key "a", value "".
        value = (j < len) ? line.substring(k, len) : new String("");

        // Duplicate keys keep the last value.
        properties.put(key, value);
      }
      return properties;
    }
    finally {
      reader.close();
    }
  }

  // If a line ends in '\' and there are an even number of '\'s
  // before it, then the line continues on the next line.
  private static boolean continueLine(String line) {
    int backslashCount = 0;
    // Counts trailing backslashes; e.g. "x\\" (two) is an escaped backslash, "x\" (one) continues.
    for (int i = line.length()-1;
        i >= 0 && line.charAt(i--) == '\\'; )
      backslashCount++;
    return backslashCount%2 == 1;
  }
}
