package com.melrinia.harver.print;

import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.lisp.GraphicsEngine;
import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.Module;
import com.melrinia.lisp.RunTimeException;
import com.melrinia.util.ArrayEnumerator;

import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Shared buffer reused by formatString(FontMetrics, String, int, String[], boolean); it is cleared
 * on every call, so a returned Vector is only valid until the next call and concurrent callers
 * interfere.
 */
public class PrintUtil {
  private static Vector lines = new Vector();

  /**
   * Разбивает строку на строки, каждая из которых по ширине не превышает
   * заданную длину, с учетом правил подмены и разделения replsets.
   * Возвращает общий для всех вызовов Vector.
   * @param fontMetrics FontMetrics
   * @param str String - исходная строка
   * @param blockLength int - максимальная ширина строки
   * @param replsets String[] - правила подмены и разделения
   * @param replace boolean - признак применения правил подмены символов
   * @return Vector
   */

  public static Vector formatString(FontMetrics fontMetrics, String str, int blockLength,
                                    String[] replsets, boolean replace) {
    lines.clear();
    getFormatStringCount(fontMetrics, str, blockLength, replsets, replace, lines);
    return lines;
  }

  public static int getFormatStringCount(FontMetrics fontMetrics, String str, int blockLength,
                                    String[] replsets, boolean replace) {
    return getFormatStringCount(fontMetrics, str, blockLength, replsets, replace, null);
  }

  /**
   * Разбивает строку на строки по переводам строк и так, чтобы каждая
   * из них по ширине не превышала заданную длину.
   * @param fontMetrics FontMetrics
   * @param str String - исходная строка
   * @param w int - максимальная ширина строки
   * @return Vector - массив строк
   */

  public static Vector formatString(FontMetrics fontMetrics, String str, int w) {
    if (str == null || str.length() == 0) return new Vector();
    String str1 = str.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "    ");
    // Estimate of chars per line from average char width, used only for splitting tokens wider
    // than w; an all-whitespace string falls back to the full length.
    int maxLen = str1.length() == 0 ? str.length() :
                 w/(fontMetrics.stringWidth(str1)/str1.length());

    String s = str.replaceAll("\r", "");

    Vector tokens = new Vector();

    // Delimiters are returned as tokens so spaces and tabs keep their width and newlines can be
    // detected.
    StringTokenizer str_t = new StringTokenizer(s, "\n \t", true);

    int max_str = 0;
    String str2 = null;
    boolean latestIsCRLN = false;
    StringBuffer line = new StringBuffer();

    int line_size = 0;
    while (str_t.hasMoreTokens()) {
      str2 = str_t.nextToken();
      if ("\n".equals(str2)) {
        if (line_size != 0) {
          tokens.addElement(line.toString());
          line.delete(0, line.length());
        }
        line_size = 0;
        // Two newlines in a row produce an empty line so blank lines survive.
        if (latestIsCRLN) {
          tokens.addElement("");
        }
        latestIsCRLN = true;
        continue;
      } else latestIsCRLN = false;

      int str_length = fontMetrics.stringWidth(str2);
      int length1 = line_size + str_length;

      if ( length1 <= w ) {
        line.append(str2);
        line_size = length1;
        if (!str_t.hasMoreTokens()) {
          tokens.addElement(line.toString());
        }
      }
      else {
        if (line.length() != 0) {
          tokens.addElement(line.toString());
          line.delete(0, line.length());
        }
        //Лексема не влезает на целую строку. Нужно ее разбить.
        if (str_length > w) {
          String s1;
          // Each piece is the longest prefix, at most maxLen chars, that fits in w; a piece keeps
          // at least one char so progress is always made.
          for (; str2.length() > 0; str2 = str2.substring(s1.length())) {
            max_str = Math.max(1, Math.min(str2.length(), maxLen));
            s1 = str2.substring(0, max_str);
            while (fontMetrics.stringWidth(s1) > w && max_str > 1) {
              max_str--;
              s1 = str2.substring(0, max_str);
            }
            tokens.addElement(s1);
          }
          // After splitting a long token the line buffer is empty, yet line_size keeps the
          // combined width, so the next token always starts a new line.
          line_size = length1;
        }
        else {
          line.append(str2);
          line_size = str_length;
          if (!str_t.hasMoreTokens()) {
            tokens.addElement(line.toString());
          }
        }
      }
    }

    return tokens;
  }

  public static int getFormatStringCount(FontMetrics fontMetrics, String str, int blockLength) {
    return getFormatStringCount(fontMetrics, str, blockLength, null);
  }

  private static int getFormatStringCount(FontMetrics fontMetrics, String str, int blockLength,
                                    String[] replsets, boolean replace, Vector lines) {
    Vector slines = new Vector();
    if (replace) {
      String istring = new String(str);
      //каждое правило replsets[r] заменяется на replsets[r+1],
      //последний элемент задает разделители строк
      for (int r = 0; r < replsets.length - 1; r++) {
        int findc = 0;
        int hi = findc;
        while (hi != -1) {
          // Search resumes at the replacement position, or after the replacement when it
          // contains its own pattern.
          hi = istring.indexOf(replsets[r], findc);
          if (hi != -1) {
            istring = new StringBuffer().append(istring.substring(0, hi)).append(replsets[r+1]).
                      append(istring.substring(hi + replsets[r].length())).toString();
            findc = replsets[r+1].indexOf(replsets[r]) != -1 ? hi + replsets[r+1].length() : hi;
          }
        }
      }
      // The last element of replsets is used as the StringTokenizer delimiter set, i.e. each of
      // its characters separates lines; consecutive delimiters give no empty lines.
      StringTokenizer tiner = new StringTokenizer(istring, replsets[replsets.length - 1]);
      while (tiner.hasMoreTokens()) {
        slines.addElement(tiner.nextToken());
      }
    }
    else {
      boolean repldone = false;
      // Without replacement only the first rule found splits the string, into the prefix and the
      // rest starting at the match; an empty prefix counts zero lines.
      for (int r = 0; r < replsets.length && !repldone; r++) {
        int findcl = 0;
        int hil = findcl;
        //Разбиение по первому найденному правилу на два элемента:
        //префикс строки и остаток, начиная с найденного правила.
        if ((hil = str.indexOf(replsets[r], findcl)) != -1) {
          slines.addElement(str.substring(findcl, hil));
          slines.addElement(str.substring(hil));
          repldone = true;
        }
      }
      if (!repldone) {
        slines.addElement(str);
      }
    }
    int count = 0;
    Enumeration sl = slines.elements();
    while (sl.hasMoreElements()) {
      // Counts add up over all pieces, and lines (when not null) receives the pieces' lines in
      // order.
      count += getFormatStringCount(fontMetrics, (String)sl.nextElement(), blockLength, lines);
    }
    return count;
  }

  private static int getFormatStringCount(FontMetrics fontMetrics, String str, int blockLength, Vector lines) {
    int count = 0;
    if (str == null || str.length() == 0) {
      return 0;
    }

    //табуляции и переводы строк заменяются на пробел
    String str1 = str.replaceAll("\t|\r|\n", " ");
    if (str1.trim().length() == 0) {
      return  0;
    }

    // Average character width times maxl gives a first guess of chars per line; e.g. width 400
    // over 10 chars is 40 per char, so blockLength 200 gives maxl 5. A string narrower than its
    // length in pixels makes the divisor zero and throws ArithmeticException.
    int maxl = blockLength/(fontMetrics.stringWidth(str1)/str1.length());

    while (str1.length() > 0) {
      //проверка блока, а не всего текста

      int maxitl = Math.max(1, Math.min(maxl, str1.length()));

      String s1 = str1.substring(0, maxitl);
      // The guess is only a starting point; the prefix is shortened one char at a time until it
      // really fits, but keeps at least one char.
      while (fontMetrics.stringWidth(s1) > blockLength && maxitl > 1) {
        maxitl--;
        s1 = str1.substring(0, maxitl);
      }

      int index = s1.length();
      //для избежания побитых слов
      if (index < str1.length()) {
        // When the cut falls inside a word, the break moves back to the last space in the prefix
        // so words are not split.
        if (str1.charAt(index) != ' ') {
          index = s1.lastIndexOf(" ");
        }
        if (index != -1) {
          s1 = s1.substring(0, index);
          //пробел на месте разрыва пропускается
          if (str1.charAt(index) == ' ') {
            index++;
          }
        }
        else {
          // No space in the prefix means a single word wider than the block; it is cut at the
          // width limit instead.
          index = s1.length();
        }
      }

      if (lines != null) {
        lines.addElement(s1);
      }
      count++;
      // The prefix keeps at least one char, so str1 shortens on every pass.
      str1 = str1.substring(index);
    }
    return count;
  }

  /**
   * Формирует Vector страниц для печати в соответствии со строкой описания
   * страниц
   * @param sets String - строка описания страниц
   * @param pages Vector - массив всех страниц, возможных для вывода на печать
   * @return Vector - массив страниц, отмеченых для печати
   */

  public static Vector getPrintPages(String sets, Vector pages) {
    StringTokenizer tiner = new StringTokenizer(sets, ",");
    Vector printpages = new Vector();
    int ps = pages.size();
    while (tiner.hasMoreTokens()) {
      String setset = tiner.nextToken();
      int ihrov = setset.indexOf('-');
      if (ihrov == -1) {
        try {
          // Page numbers in sets are 1-based; a single number outside 1..pages.size() is an error.
          int index = Integer.parseInt(setset.trim()) - 1;
          if (index >= 0 && index < ps) {
            // Single numbers are added even if already present, unlike range pages which are added
            // once.
            printpages.addElement(pages.elementAt(index));
          } else {
            throw new RuntimeException("Incorrect index:" + index);
          }
        } catch(NumberFormatException nfe) {
          throw new RuntimeException(nfe.getMessage());
        }
      } else {
        String firstr = setset.substring(0, ihrov);
        String lastr = setset.substring(ihrov + 1);
        int first = 0;
        int last = 0;
        try {
          first = Integer.parseInt(firstr.trim());
          String s = lastr.trim();
          // An empty end such as "3-" means up to the last page; a range past the last page or
          // starting at 0 throws from elementAt.
          last = s.length() == 0 ? ps : Integer.parseInt(s.trim());
          if (first <= last) {
            for (int i = first; i <= last; i++) {
              Object page = pages.elementAt(i - 1);
              if (!printpages.contains(page)) {
                printpages.addElement(page);
              }
            }
          } else {
            throw new RuntimeException("Incorrect indexes: first=" + first + ", last=" + last);
          }
        } catch(NumberFormatException nfe) {
          throw new RuntimeException(nfe.getMessage());
        }
      }
    }
    return printpages;
  }

  /**
   * Выполняет пользовательскую lisp-функцию, заданную для формирования
   * данных печати.
   * @param graphicsEngine Object - GraphicsEngine или PreviewGraphicsEngine
   * @param userData Object - данные или Vector данных для печати
   * @param userFunc String - функция формирования данных печати
   * @param errorFunc String - функция обработки ошибки
   * @throws RunTimeException
   */
  public static void execLispFunction(Object graphicsEngine,
                                      Object userData,
                                      String userFunc,
                                      String errorFunc) throws
      RunTimeException {
    try {
      Vector usersVector = new Vector();
      // A Vector is treated as one print item per element; anything else is a single item.
      if (userData instanceof Vector) {
        usersVector = (Vector) userData;
      }
      else {
        usersVector.addElement(userData);
      }

      for (int u = 0; u < usersVector.size(); u++) {

        Object userHash = null;
        Hashtable initHash = null;
        Object user = usersVector.elementAt(u);
        if (user instanceof Hashtable) {
          initHash = (Hashtable) user;
        }
        else {
          // Non-Hashtable data is passed to the lisp function under the key "user-data".
          initHash = new Hashtable();
          initHash.put("user-data", user);
        }

        DocumentBrowser.execLispFunc(userFunc,
                                             new Object[] {initHash});
        // A new page is started between items but not after the last one.
        if (usersVector.size() > 1 && u + 1 < usersVector.size()) {
          if (graphicsEngine instanceof GraphicsEngine) {
            ( (GraphicsEngine) graphicsEngine).newPage();
          }
          else if (graphicsEngine instanceof PreviewGraphicsEngine) {
            ( (PreviewGraphicsEngine) graphicsEngine).newPage();
          }
        }
      }

      if (graphicsEngine != null) {
        // Only a GraphicsEngine is disposed here; a PreviewGraphicsEngine is left open for the
        // caller.
        if (graphicsEngine instanceof GraphicsEngine) {
          GraphicsEngine ge = (GraphicsEngine) graphicsEngine;
          ge.dispose();
        }
      }
    }
    catch (Throwable ex) {
      ex.printStackTrace();
      DocumentBrowser.execLispFunc(errorFunc, new Object[] {ex});
    }
  }

  public static void useGraphicsEngine(Class clazz) {
    try {
      Interpreter ip = Interpreter.getInstance();
      Module lispModule = ip.getModule("print");
      String classname = clazz.getName();
      // Defines PRINT_ENGINE in the "print" module as a struct including the given Java class.
      ip.eval("(defstruct PRINT_ENGINE (includej \"" + classname +
              "\"))",
              lispModule);
    }
    catch (Exception ex) {
      throw new RuntimeException("Can't initialize print engine:" + clazz);
    }
  }

  public static void restartPrintData(Object printData) {
    if (printData instanceof Hashtable) {
      Hashtable ht = (Hashtable)printData;
      Enumeration en = ht.keys();
      while (en.hasMoreElements()) {
        Object value = ht.get(en.nextElement());
        // Rewinds every ArrayEnumerator in the data so the same data can be printed again.
        if (value instanceof ArrayEnumerator) {
          ((ArrayEnumerator)value).restart();
        }
      }
    }
  }
}
