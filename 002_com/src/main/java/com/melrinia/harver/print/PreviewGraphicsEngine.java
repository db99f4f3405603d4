/*
 * Records drawing calls as page scripts in a Lisp-like text form, one StringBuffer per page,
 * instead of drawing them directly. Each drawing method formats one form with MessageFormat and
 * appends it to the current page, which newPage opens with a module header using the static module
 * name. The static getPreviewInstance sets that name and replaces the shared engine that
 * getInstance returns. font must be called before any textbox, _textbox, formatString(String, ...)
 * or getStringWidth call, because they all measure with the static fontMetrics that font sets.
 * getPages closes every page before returning the list.
 */
package com.melrinia.harver.print;

import com.melrinia.document.ObjectContent;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.thesaurus.Topic;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * Engine to print documents.
 */

public class PreviewGraphicsEngine {
  /**
   * Topic in the "resources" thesaurus where getImage registers images so that page scripts can
   * look them up by name.
   */
  private static final String TOPIC_NAME_TEMP = "temp";
  /**
   * Shared engine; each getPreviewInstance call replaces it, so getInstance returns the most
   * recently created one.
   */
  private static PreviewGraphicsEngine engine;
  /**
   * Static so that newPage, which the constructor calls, can use it; getPreviewInstance sets it
   * before constructing.
   */
  private static String modulename;

  /** Actual page */
  private StringBuffer currentPage;
  /** List of all pages */
  private Vector pages = new Vector();

  /**
   * Static and set only by font(); it stays null until the first font call on any engine.
   */
  private static FontMetrics fontMetrics;
  /**
   * May be null; getFontMetric then falls back to the default toolkit.
   */
  private Graphics g;

  /**
   * Opens a module form that getPages later closes with ")" followed by the END-DOCUMENT marker.
   */
  private static final String LISP_NEW_PAGE =
      "(module \"{0}\"\n" +
      "(import-module \"print\")" +
      "(import-module \"thesaurus\")" +
      "(import-module \"common\")";

  private static final String LISP_LABEL =
      "    (label {0} {1} {2})\n";

  private static final String LISP_LINE =
      "    (line {0} {1} {2} {3})\n";

  private static final String LISP_RECT =
      "    (rect {0} {1} {2} {3})\n";

  private static final String LISP_TEXTAREA =
      "    (_textarea {0} {1} {2} {3})\n";

  private static final String LISP_FILL_RECT =
      "    (fill-rect {0} {1} {2} {3} \"{4}\")\n";

  private static final String LISP_DRAW_IMAGE=
      "    (draw-image {0} {1} {2})\n";

  /**
   * Expression that fetches an image registered by getImage, filled with the topic name and the
   * image's toString key.
   */
  private static final String LISP_GET_IMAGE =
      "(getTopicItem (getTopic (getThesaurus \"resources\") \"{0}\") \"{1}\")";

  private static final String LISP_FONT =
      "    (font {0} {1} {2})\n";

  public PreviewGraphicsEngine(Graphics g) {
    this.g = g;
    newPage();
  }

  public static PreviewGraphicsEngine getPreviewInstance(String modulePath) {
    return getPreviewInstance(modulePath, null);
  }

  public static PreviewGraphicsEngine getPreviewInstance(String modulePath, Graphics g) {
    modulename = modulePath;
    engine = new PreviewGraphicsEngine(g);

    return engine;
  }

  public static PreviewGraphicsEngine getInstance() {
    if(engine == null) {
      throw new IllegalStateException("Engine not initialized !!!");
    } else {
      return engine;
    }
  }

  /**
   * Each page is closed only once: a page already ending with ";END-DOCUMENT" is left alone, so
   * repeated calls do not stack closers.
   */
  public Vector getPages() {
    for(int i = 0; i < this.pages.size(); i++) {
      StringBuffer page = (StringBuffer) this.pages.elementAt(i);
      if (!page.toString().endsWith(";END-DOCUMENT")) {
        page.append("\n);END-DOCUMENT");
      }
    }
    return this.pages;
  }

  /** End page. Start new page */
  public void newPage() {
    // The new buffer is kept both as the append target and in the page list, so later appends show
    // up in the returned pages.
    currentPage = new StringBuffer(MessageFormat.format(LISP_NEW_PAGE, new Object[] {modulename}));
    pages.addElement(currentPage);
  }

  /**
   *
   * @param string String
   * @param x coordinate in points (1/72 "), from the left of paper. <b>Numerical values!!! (not strings)</b>
   * @param y coordinate in points (1/72 "), from the top of paper. <b>Numerical values!!! (not strings)</b>
   */
  public void label(String string, Number x, Number y) {
    if(string == null) {
      return;
    }

    // Coordinates are passed as strings of intValue, so fractions are truncated (10.7 becomes 10)
    // and MessageFormat cannot add grouping separators such as "1,000".
    currentPage.append(MessageFormat.format(LISP_LABEL, new Object[] {
      String.valueOf(x.intValue()),
      String.valueOf(y.intValue()),
      escape(string)
    }));
  }

  public void line(Number x1, Number y1, Number x2, Number y2) {
    currentPage.append(MessageFormat.format(LISP_LINE, new Object[] {
      String.valueOf(x1.intValue()),
      String.valueOf(y1.intValue()),
      String.valueOf(x2.intValue()),
      String.valueOf(y2.intValue())
    }));
  }

  public void rect(Number x, Number y, Number width, Number height) {
    currentPage.append(MessageFormat.format(LISP_RECT, new Object[] {
      String.valueOf(x.intValue()),
      String.valueOf(y.intValue()),
      String.valueOf(width.intValue()),
      String.valueOf(height.intValue())
    }));
  }

  public void _textarea(Number x, Number y, Number width, Number height) {
    currentPage.append(MessageFormat.format(LISP_TEXTAREA, new Object[] {
      String.valueOf(x.intValue()),
      String.valueOf(y.intValue()),
      String.valueOf(width.intValue()),
      String.valueOf(height.intValue())
    }));
  }

  public void fillRect(Number x, Number y, Number width, Number height, String state) {
    currentPage.append(MessageFormat.format(LISP_FILL_RECT, new Object[] {
      String.valueOf(x.intValue()),
      String.valueOf(y.intValue()),
      String.valueOf(width.intValue()),
      String.valueOf(height.intValue()),
      state
    }));
  }

  /**
   *
   * @param x Number
   * @param y Number
   * @param imgName String
   */
  public void drawImage(Number x, Number y, String imgName) {

  }

  /**
   *
   * @param x Number
   * @param y Number
   * @param image Image
   */
  public void drawImage(Number x, Number y, Image image) {
    if(image == null) {
      return;
    }

    currentPage.append(MessageFormat.format(LISP_DRAW_IMAGE, new Object[] {
      String.valueOf(x.intValue()),
      String.valueOf(y.intValue()),
      getImage(image)
    }));
  }

  /**
   * Stores the image once under its toString key in the "temp" topic and creates that topic on
   * first use; a second image with the same key leaves the first stored.
   */
  private String getImage(Image image) {
    String imgName = image.toString();
    Thesaurus thes = ThesaurusManager.getInstance().getThesaurus("resources");

    Topic topic = thes.getTopic(TOPIC_NAME_TEMP);
    if(topic == null) {
      topic = new Topic(TOPIC_NAME_TEMP, new ObjectContent());
      thes.addTopic(topic);
    }

    if(topic.getItem(imgName) == null) {
      topic.addItem(imgName, image, "Image");
    }

    return MessageFormat.format(LISP_GET_IMAGE, new Object[] {TOPIC_NAME_TEMP, imgName});
  }

  public void font(String fontName, Number style, Number size) {
    currentPage.append(MessageFormat.format(LISP_FONT, new Object[] {
      escape(fontName),
      String.valueOf(style.intValue()),
      String.valueOf(size.intValue())
    }));
    // Metrics for every later measurement come from this font, so text is wrapped and aligned by
    // the last font set.
    fontMetrics = getFontMetric(new Font(fontName, style.intValue(), size.intValue()));
  }

  public BigDecimal textbox(Number x, Number y, Number width, Number height, String string) {
    // Alignment 0 leaves every line flush with x.
    return textbox(x, y, width, height, string, new Integer(0));
  }

  public BigDecimal textbox(Number x, Number y, Number width, Number height, String string, Number align) {
    // Wraps the text to the box width with the current font metrics before laying out the lines.
    return textbox(x, y, width, height, formatString(string, width.intValue()), align);
  }

  public BigDecimal textbox(Number x, Number y, Number width, Number height, String string, String delims) {
    return textbox(x, y, width, height, string, false, delims);
  }

  public BigDecimal textbox(Number x, Number y, Number width, Number height, String string, boolean splitline, String delims) {
   // Delimiters arrive as one string separated by "&"; for example "a&b" becomes {"a", "b"}.
   return textbox(x, y, width, height, formatString(string, width.intValue(), delims.split("&"), splitline), new Integer(0));
  }

  /**
   * Draws each line as a label and returns the height used. Each line first moves y down by the
   * font size, so the first baseline lies one size below y. With y = 100, size 10 and three lines,
   * the labels sit at 110, 120 and 130, and 30 is returned. Height is not used to clip.
   */
  public BigDecimal textbox(Number x, Number y, Number width, Number height, Vector strings, Number align) {
    int currentY = y.intValue();
    int alignValue = align.intValue();
    // Font point size serves as both the line height and the baseline step.
    int fontAscent = fontMetrics.getFont().getSize();

    for(int i = 0; i < strings.size(); i++) {
      String string = (String) strings.elementAt(i);
      int stringWidth = fontMetrics.stringWidth(string);
      int offset = 0;

      // 2 - right alignment
      if(alignValue == 2) {
        offset = width.intValue() - stringWidth;
      }

      // 1 - center alignment
      if(alignValue == 1) {
        // Same numbers give an offset of 60; any alignment other than 1 or 2 keeps offset 0.
        offset = (width.intValue() - stringWidth)/2;
      }
      label(string, new Integer(x.intValue() + offset), new Integer(currentY += fontAscent));
    }

    return BigDecimal.valueOf(currentY - y.intValue());
  }

  public BigDecimal _textbox(Number x, Number y, Number width, Number height, String string) {
    // Measures without drawing: font size times wrapped line count. For example, size 12 and 4
    // lines give 48; null text gives 0.
    return string == null? BigDecimal.valueOf(0): this._textbox(PrintUtil.getFormatStringCount(fontMetrics, string, width.intValue()));
  }

  public BigDecimal _textbox(Number x, Number y, Number width, Number height, String string, String delims) {
    return string == null? BigDecimal.valueOf(0): this._textbox(PrintUtil.getFormatStringCount(fontMetrics, string, width.intValue(), delims.split("&"), false));
  }

    protected BigDecimal _textbox(int linesCount) {
      return BigDecimal.valueOf(currentFontSize() * linesCount);
    }

  public static Vector formatString(String string, int width) {
    return formatString(fontMetrics, string, width);
  }

  /**
   * Get lines (with verifying delimiters)
   * @param string String
   * @param width int
   * @param delims String[]
   * @param splitline boolean
   * @return Vector
   */
  public static Vector formatString(String string, int width, String[] delims, boolean splitline) {
    return PrintUtil.formatString(fontMetrics, string, width, delims, splitline);
  }

  public static Vector formatString(String string, int width, Vector delims, boolean splitline) {
    // Converts the delimiter Vector to an array for PrintUtil.
    String[] arrayDelims = new String[delims.size()];
    delims.copyInto(arrayDelims);

    return PrintUtil.formatString(fontMetrics, string, width, arrayDelims, splitline);
  }

  public static Vector formatString(FontMetrics fontMetric, String string, int width) {
    return PrintUtil.formatString(fontMetric, string, width);
  }

  public BigDecimal getStringWidth(String str){
    // Null counts as width 0 instead of being measured.
    return new BigDecimal(str == null ? 0 : fontMetrics.stringWidth(str));
  }

  /**
   * Get lines (with verifying delimiters)
   * @param fontMetric FontMetrics
   * @param string String
   * @param width int
   * @param delims String[]
   * @param splitesimb boolean
   * @return Vector
   */
  public static Vector formatString(FontMetrics fontMetric, String string, int width, String[] delims, boolean splitesimb) {
    return PrintUtil.formatString(fontMetric, string, width, delims, splitesimb);
  }

  /**
   * Produces a double-quoted literal, escaping quotes, backslashes, newlines and carriage returns;
   * null becomes an empty literal.
   */
  private String escape(String string) {
    if(string == null) {
      return "\"\"";
    }

    StringBuffer buffer = new StringBuffer("\"");
    int length = string.length();
    for (int i = 0; i < length; i++) {
      char ch = string.charAt(i);
      switch (ch) {
        case '"':
          buffer.append("\\\"");
          break;
        case '\\':
          buffer.append("\\\\");
          break;
        case '\n':
          buffer.append("\\n");
          break;
        case '\r':
          buffer.append("\\r");
          break;
        default:
          buffer.append(ch);
      }
    }
    buffer.append("\"");
    return buffer.toString();
  }

  protected FontMetrics getFontMetric(Font font) {
    FontMetrics fontMetrics;

    // Metrics from the supplied Graphics match its rendering context; without one, the default
    // toolkit's metrics are used.
    if(this.g != null) {
      fontMetrics = this.g.getFontMetrics(font);
    } else {
      fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
    }

    return fontMetrics;
  }

  protected int currentFontSize() {
    return this.fontMetrics.getFont().getSize();
  }
}
