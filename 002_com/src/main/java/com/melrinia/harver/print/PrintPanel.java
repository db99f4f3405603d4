/*
 * Shows a preview page as a centred, grey-bordered image inside a single shared scroll pane. All
 * pages are drawn into one static grayscale buffer obtained through getImageGraphics. init resets
 * the scale and locks the image so that a blank page shows while drawing is under way; unLockImage
 * then reveals the image and repaints. getInstance must have run before unLockImage, which
 * repaints through the instance.
 */
package com.melrinia.harver.print;

import com.melrinia.awtx.XTheme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel to preview documents.
 */

public class PrintPanel extends JScrollPane {
  private static PrintPanel instance;

  // width and height in points
  public static final int WIDTH = 594;
  /**
   * Portrait page size; landscape swaps the two values everywhere.
   */
  public static final int HEIGHT = 842;

  // square buffer large enough for either orientation at maximum scale
  private static Image image = new BufferedImage(HEIGHT * 2, HEIGHT * 2, BufferedImage.TYPE_BYTE_GRAY);
  private static int scale;
  private static boolean landscape;
  private static boolean lock;

  private static ImagePanel panel = new ImagePanel();

  private PrintPanel() {
    this.getViewport().setView(this.panel);
    this.panel.setBackground(XTheme.getTheme().getControlDisabled());
  }

  public static PrintPanel getInstance() {
    // Creates the panel lazily on first call and returns that same panel afterwards.
    return instance == null? instance = new PrintPanel() : instance;
  }

  public static void init(boolean landscape) {
    scale = 1;
    PrintPanel.landscape = landscape;
    lockImage();
   }

  public void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
    // Also registered on the inner panel so clicks on the page image reach the listener.
    panel.addMouseListener(l);
  }

  public static Graphics getImageGraphics() {
    // Scaling is applied before clearing, so the page-unit rectangle covers the scaled area; at
    // scale 2 in portrait that is 1188 × 1684 pixels. A later setScale does not affect graphics
    // already returned.
    Graphics res = image.getGraphics();
    ((Graphics2D) res).scale(scale, scale);
    res.setColor(Color.white);
    res.clearRect(0, 0, landscape? HEIGHT: WIDTH, landscape? WIDTH: HEIGHT);
    res.fillRect(0, 0, landscape? HEIGHT: WIDTH, landscape? WIDTH: HEIGHT);
    return res;
  }

  public static void setScale(int i) {
    // Clamps to 1 or 2: setScale(5) gives 2 and setScale(0) gives 1.
    scale = Math.max(1, Math.min(i, 2));
  }

  public static void lockImage() {
    lock = true;
  }

  public static void unLockImage() {
    lock = false;
    instance.repaint();
  }

  public Dimension getPreferredSize() {
    return new Dimension((landscape? HEIGHT: WIDTH) * scale, (landscape? WIDTH: HEIGHT) * scale);
  }

  private static class ImagePanel extends JPanel {

    public void paintComponent(Graphics g) {
      int w = (landscape? HEIGHT: WIDTH) * scale;
      int h = (landscape? WIDTH: HEIGHT) * scale;
      Dimension size = getSize();
      int realWidth = size.width;
      int realHeight = size.height;

      g.setColor(Color.lightGray);
      g.fillRect(0, 0, realWidth, realHeight);
      // Centres the page, but never shifts it left or up. A panel 800 wide with a 594-wide page
      // gives an offset of 103.
      g.translate(Math.max((realWidth - w) / 2, 0), Math.max((realHeight - h) / 2, 0));

      if(image != null && !lock) {
        Shape clip = g.getClip();
        // Clipped one pixel short so the border drawn afterwards stays on top of the image.
        g.clipRect(0, 0, w - 1, h - 1);
        g.drawImage(image, 0, 0, null);
        g.setClip(clip);
      } else {
        // While locked, a blank white page is shown in place of the image.
        g.setColor(Color.white);
        g.clearRect(0, 0, w, h);
        g.fillRect(0, 0, w, h);
      }
      g.setColor(Color.black);
      g.drawRect(0, 0, w - 1, h - 1);
    }

    public Dimension getPreferredSize() {
      return new Dimension((landscape? HEIGHT: WIDTH) * scale, (landscape? WIDTH: HEIGHT) * scale);
    }
  }
}
