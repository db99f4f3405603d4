/*
 * Runs the Lisp print function once against a preview engine, which collects each page as Lisp
 * text. It then replays every page against a Graphics2D on its own image.
 * PrintUtil.useGraphicsEngine selects the preview class for the first run, and the class is
 * switched back to GraphicsEngine before the replay. Each image is PNG-encoded and hex-written
 * into a \pict group, and \page separates the pages.
 */
package com.melrinia.harver.print;

import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.lisp.GraphicsEngine;
import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.RunTimeException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

/**
 * Печать в файл RTF: страницы, построенные функцией печати Lisp так же, как для печати на
 * принтер, рисуются на листах A4 (72 точки на дюйм, с учетом "awt.print.orientation") и
 * помещаются в документ RTF картинками PNG, по одной на страницу.
 * Файл задается параметром "file", иначе выбирается в диалоге сохранения.
 */
public class RTFPrint {

  /** Масштаб отрисовки страницы: 2 точки картинки на пункт (144 dpi). */
  private static final int SCALE = 2;
  /**
   * A4 in points; width and height are swapped for landscape.
   */
  private static final int A4_WIDTH = 595;
  private static final int A4_HEIGHT = 842;
  /**
   * RTF measures in twips, so the portrait width is 595 * 20 = 11900.
   */
  private static final int TWIPS_PER_POINT = 20;

  private String funcName;
  private Object printdata;
  private String errorHandler;
  private Properties params;

  public RTFPrint(String funcName, Object printdata, String errorHandler, Properties params) {
    this.funcName = funcName;
    this.printdata = printdata;
    this.errorHandler = errorHandler;
    // A null params becomes empty, so the getProperty calls below never hit null.
    this.params = params == null ? new Properties() : params;
  }

  public void print() throws RunTimeException {
    try {
      File file = getFile();
      if (file == null) {
        // A cancelled dialog ends printing without calling the error handler.
        return;
      }
      boolean landscape = "landscape".equals(params.getProperty("awt.print.orientation"));
      int width = landscape ? A4_HEIGHT : A4_WIDTH;
      int height = landscape ? A4_WIDTH : A4_HEIGHT;

      // pages are laid out against the same graphics they are drawn on
      BufferedImage measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      PreviewGraphicsEngine pge = PreviewGraphicsEngine.getPreviewInstance("preview-print-module",
          measure.getGraphics());
      PrintUtil.useGraphicsEngine(PreviewGraphicsEngine.class);
      PrintUtil.execLispFunction(pge, printdata, funcName, errorHandler);
      // Each element is a StringBuffer of Lisp text, as the cast during replay expects.
      Vector pages = pge.getPages();

      PrintUtil.useGraphicsEngine(GraphicsEngine.class);
      Interpreter lisp = Interpreter.getInstance();
      OutputStream out = new FileOutputStream(file);
      try {
        // The header sets the paper size in twips and zero margins so that each picture fills the
        // sheet; portrait gives \paperw11900\paperh16840.
        out.write(("{\\rtf1\\ansi\\deff0\\paperw" + width * TWIPS_PER_POINT + "\\paperh"
            + height * TWIPS_PER_POINT + (landscape ? "\\landscape" : "")
            + "\\margl0\\margr0\\margt0\\margb0\n").getBytes("US-ASCII"));
        for (int i = 0; i < pages.size(); i++) {
          // Pixel size is twice the point size, for example 1190 x 1684 in portrait.
          BufferedImage image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_RGB);
          Graphics2D g = image.createGraphics();
          // The white fill comes first because a new TYPE_INT_RGB image starts black.
          g.setColor(Color.white);
          g.fillRect(0, 0, image.getWidth(), image.getHeight());
          g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
          // Scaling after the fill lets the page draw in points while each point covers two
          // pixels.
          g.scale(SCALE, SCALE);
          GraphicsEngine.getInstance(g);
          // Evaluated right after GraphicsEngine.getInstance received this page's graphics.
          lisp.eval(((StringBuffer) pages.elementAt(i)).toString(), null);
          g.dispose();
          // \page goes only between pages, not before the first page or after the last.
          if (i > 0) {
            out.write("\\page\n".getBytes("US-ASCII"));
          }
          writePicture(out, image, width, height);
        }
        out.write("}\n".getBytes("US-ASCII"));
      } finally {
        // Closed even when drawing fails; any partly written file is left on disk.
        out.close();
      }
    } catch (Throwable t) {
      // Any Throwable, errors included, is printed and passed to the Lisp error handler as its
      // only argument instead of being rethrown.
      t.printStackTrace();
      DocumentBrowser.execLispFunc(errorHandler, new Object[]{t});
    }
  }

  private File getFile() {
    // A file parameter bypasses the dialog, and the name is used exactly as given.
    String name = params.getProperty("file");
    if (name != null) {
      return new File(name);
    }
    JFileChooser chooser = new JFileChooser();
    chooser.setSelectedFile(new File("print.rtf"));
    if (chooser.showSaveDialog(DocumentBrowser.getInstance().getMainFrame()) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    return chooser.getSelectedFile();
  }

  private static void writePicture(OutputStream out, BufferedImage image, int width, int height)
      throws IOException {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    StringBuffer sb = new StringBuffer();
    // \picw and \pich hold the pixel size, while \picwgoal and \pichgoal hold the shown size in
    // twips, so the double-size image is displayed at page size.
    sb.append("{\\pict\\pngblip\\picw").append(image.getWidth()).append("\\pich").append(image.getHeight())
        .append("\\picwgoal").append(width * TWIPS_PER_POINT)
        .append("\\pichgoal").append(height * TWIPS_PER_POINT).append('\n');
    byte[] bytes = png.toByteArray();
    for (int i = 0; i < bytes.length; i++) {
      // Two lowercase hex digits per byte, high nibble first; the mask after the shift removes the
      // sign extension of negative bytes.
      sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
      // A newline after every 64 bytes (128 hex characters) keeps the lines short; RTF readers
      // skip line breaks inside hex data.
      if (i % 64 == 63) {
        sb.append('\n');
      }
    }
    sb.append("}\n");
    out.write(sb.toString().getBytes("US-ASCII"));
  }
}
